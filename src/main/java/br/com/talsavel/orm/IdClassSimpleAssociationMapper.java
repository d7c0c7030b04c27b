/*
 * Maps one primary-key column that is also a foreign key declared through a JPA @IdClass. The
 * constructor resolves everything once: it matches the entity getter by name to a method on the id
 * class, takes the local column from that method's @JoinColumn, and builds a getter chained into
 * the associated type's own mapper. The SQL-building methods then write only the join column's
 * name and a single placeholder, while reads and writes both go through that one chained getter.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.PreparacaoFRMStatementException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.Set;

import javax.persistence.GeneratedValue;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;

public class IdClassSimpleAssociationMapper implements PropertyMapper
{

	/**
	 * Taken from the id-class method, not the entity getter; it must be present there, since
	 * nearly every method here dereferences it.
	 */
	private JoinColumn jc;
	private Getter valueGetter;
	private boolean lazy;
	private boolean generatedValue;
	private String columnName;

	public IdClassSimpleAssociationMapper(Class<?> declaringClass,
			Method firstGetter)
	{
		this.lazy = firstGetter.getAnnotation(Lazy.class) != null;
		this.generatedValue = firstGetter.getAnnotation(GeneratedValue.class) != null;
		// Precondition: declaringClass carries @IdClass; otherwise idClassAnnotation is null and
		// value() throws NullPointerException.
		IdClass idClassAnnotation = declaringClass.getAnnotation(IdClass.class);
		Class<?> idClass = idClassAnnotation.value();
		try
		{
			// getMethod finds only public methods, so the id class needs a public method with the
			// entity getter's name and parameter types.
			Method idClassMethod = idClass.getMethod(firstGetter.getName(),
					firstGetter.getParameterTypes());
			this.jc = idClassMethod.getAnnotation(JoinColumn.class);
			this.columnName = jc.referencedColumnName();
			// Falls back to the local column when no referenced column is given, so
			// @JoinColumn(name = "ID_CLIENTE") alone makes columnName "ID_CLIENTE".
			if (this.columnName == null || this.columnName.isEmpty()) { this.columnName = jc.name(); }
			// The chained getter calls firstGetter on the entity, then the associated type's
			// getter for columnName, so the bound value is the referenced key rather than the
			// associated object.
			this.valueGetter = new CompoundGetter(declaringClass, firstGetter,
					findValueGetter(idClassMethod.getReturnType(),
							columnName));
		}
		catch (SecurityException e)
		{
			throw new MappingException(e);// NOSONAR
		}
		catch (NoSuchMethodException e)
		{
			throw new MappingException(e);// NOSONAR
		}
	}

	private Getter findValueGetter(Class<?> returnType, String columnName)
	{
		// Looks up the associated type's mapping and asks the mapper that owns the referenced
		// column for its getter.
		Mapeamento<?> map = Mapeamento.get(returnType);
		PropertyMapper pm = map.getPropertyMapper(columnName);
		return pm.getGetter(columnName);
	}

	@Override
	public void adicionarColunaSelecao(InsertSQL sql)
	{
		sql.adicionarColuna(this.jc.name());
	}

	@Override
	public void appendColumnName(StringBuilder strb, boolean hasNext, String tn,
			String separator)
	{
		// Both null and empty skip the table prefix.
		if (tn != null && !"".equals(tn))
		{
			strb.append(tn).append(".");
		}
		strb.append(this.jc.name());
		if (hasNext) { strb.append(separator); }
	}

	@Override
	public void appendJDBCValueMark(StringBuilder strb, boolean hasNext,
			String separator)
	{
		strb.append("?");
		if (hasNext) { strb.append(separator); }
	}

	@Override
	public void appendVariableSet(StringBuilder strb, boolean hasNext,
			String tableAbbreviation, String separator)
	{
		// Only null skips the prefix here; an empty abbreviation still writes a leading dot.
		if (tableAbbreviation != null)
		{
			strb.append(tableAbbreviation).append(".");
		}
		strb.append(this.jc.name()).append(" = ?");
		if (hasNext) { strb.append(separator); }
	}

	@Override
	public void appendJoin(StringBuilder strb, boolean hasNext, String tn,
			String sqlFieldSeparator)
	{
		// Nenhuma junção a acrescentar.
	}

	@Override
	public boolean isPrimaryKey()
	{
		return true;
	}

	@Override
	public boolean mapsColumn(String columnName)
	{
		// Matches only the local join column, by exact case-sensitive equality; the referenced
		// column name alone does not match.
		return columnName.equals(this.jc.name());
	}

	@Override
	public int setValueInObjectFromResultSet(Object obj, FRMResultSet rs, int i)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SQLException, InstantiationException
	{
		// The setter comes from the chained getter, so a read stores the value along the same path
		// a write reads it from.
		Setter setter = this.valueGetter.getSetter();
		setter.invoke(obj,
				rs.getObject(i, this.valueGetter.getReturnType()));
		return i + 1;
	}

	@Override
	public int setValueInFRMStatementFromObject(FRMStatement stmt, Object obj,
			int i, Set<String> colunasAdicionadas)
			throws IllegalArgumentException, PreparacaoFRMStatementException,
			IllegalAccessException, InvocationTargetException
	{
		// The set is shared across the mappers of one statement, so a join column already bound
		// elsewhere is skipped and i comes back unchanged, using no placeholder.
		if (!colunasAdicionadas.contains(this.jc.name()))
		{
			// Recorded before the type check, so an unsupported type still leaves the name in the
			// set when the exception is thrown.
			colunasAdicionadas.add(this.jc.name());
			Class<?> returnType = this.valueGetter.getReturnType();
			if (returnType.equals(String.class))
			{
				stmt.setString(i, (String) this.valueGetter.invoke(obj));
			}
			else if (returnType.equals(Long.class))
			{
				stmt.setLong(i, (Long) this.valueGetter.invoke(obj));
			}
			else if (returnType.equals(BigDecimal.class))
			{
				stmt.setBigDecimal(i, (BigDecimal) this.valueGetter.invoke(obj));
			}
			else if (returnType.equals(Date.class))
			{
				stmt.setDate(i, (Date) this.valueGetter.invoke(obj));
			}
			else if (returnType.equals(Integer.class))
			{
				stmt.setInteger(i, (Integer) this.valueGetter.invoke(obj));
			}
			else if (returnType.equals(Boolean.class))
			{
				Boolean booleanValue = (Boolean) this.valueGetter.invoke(obj);
				// Booleans are bound as text through Util.zeroOuUm; a null stays null.
				String stringValue = (booleanValue == null) ? null : Util.zeroOuUm(booleanValue);
				stmt.setString(i, stringValue);
			}
			else
			{
				String msg = String.format(
						"Tipo de Dados n\ufffdo mapeado '%s'.", returnType);
				throw new IllegalArgumentException(msg);
			}
			return i + 1;
		}
		return i;
	}

	@Override
	public Getter getGetter(String columnName)
	{
		// The argument is ignored: this mapper owns one column and answers with its chained
		// getter.
		return this.valueGetter;
	}

	@Override
	public String toString()
	{
		return new StringBuilder(
				"IdClassSimpleAssociationMapper for '").append(
						this.jc.name()).append("'.").toString();
	}

	@Override
	public boolean isLazy()
	{
		return this.lazy;
	}

	@Override
	public boolean isGeneratedValue()
	{
		return this.generatedValue;
	}

	/**
	 * Reads by column name rather than position, with the column's own name as the select writes
	 * it.
	 */
	@Override
	public void setValueInObjectFromResultSet(Object object, FRMResultSet rs)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SQLException, InstantiationException
	{
		Setter setter = this.valueGetter.getSetter();
		setter.invoke(object, rs.getObject(this.jc.name(),
				this.valueGetter.getReturnType()));
	}



}
