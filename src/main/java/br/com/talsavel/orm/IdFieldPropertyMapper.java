/*
 * Maps an entity primary key declared on a field by building a SimplePropertyMapper from the
 * field's @Column name and its getter, then forwarding nearly every call to it. This class itself
 * decides only the primary-key answer, the absence of joins, and the lazy and generated-value
 * flags, which it reads from the field's annotations. Construction throws MappingException unless
 * the field has @Column, has a type Mapeamento treats as primitive, and has a matching getter.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.PreparacaoFRMStatementException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;

public class IdFieldPropertyMapper implements PropertyMapper
{
	/**
	 * Holds all column and value behavior; it is set once in the constructor and is non-null
	 * afterwards.
	 */
	private PropertyMapper propertyMapper;
	private boolean lazy;
	private boolean generatedValue;

	public IdFieldPropertyMapper(Class<?> entity, Field field)
	{
		this.lazy = field.getAnnotation(Lazy.class) != null;
		this.generatedValue = field.getAnnotation(GeneratedValue.class) != null;
		Column columnAnnotation = field.getAnnotation(Column.class);
		if (columnAnnotation == null)
		{
			throw new MappingException(
					"Mapeamento ainda n\ufffdo suportado.");
		}
		if (!Mapeamento.isPrimitiveType(field.getType()))
		{
			throw new MappingException(
					"Mapeamento ainda n\ufffdo suportado.");
		}
		String propertyName = field.getName();
		// Derives the getter name by upper-casing the first letter, so field "codigo" gives
		// "getCodigo"; an "is" getter for a boolean is not looked for.
		String methodName = new StringBuilder("get").append(
				propertyName.substring(0, 1).toUpperCase()).append(
						propertyName.substring(1)).toString();
		try
		{
			// getMethod with no parameter types requires a public no-argument getter, possibly
			// inherited.
			this.propertyMapper = new SimplePropertyMapper(entity,
					columnAnnotation.name(), entity.getMethod(methodName));
		}
		catch (SecurityException e)
		{
			throw new MappingException(e);// NOSONAR
		}
		catch (NoSuchMethodException e)
		{
			// Wraps the lookup failure with the field and the expected getter name, so the
			// mismatch shows in the message.
			throw new MappingException(
					new StringBuilder("N\ufffdo encontrou getter para propriedade '").append(
							field.getName()).append("' com nome '").append(
									methodName).append("'.").toString(), e);// NOSONAR
		}
	}

	@Override
	public void adicionarColunaSelecao(InsertSQL sql)
	{
		this.propertyMapper.adicionarColunaSelecao(sql);
	}

	@Override
	public void appendColumnName(StringBuilder strb, boolean hasNext,
			String tn, String separator)
	{
		this.propertyMapper.appendColumnName(strb, hasNext, tn, separator);
	}

	@Override
	public void appendJDBCValueMark(StringBuilder strb, boolean hasNext,
			String separator)
	{
		this.propertyMapper.appendJDBCValueMark(strb, hasNext, separator);
	}

	@Override
	public void appendVariableSet(StringBuilder strb, boolean hasNext,
			String tableAbbreviation, String separator)
	{
		this.propertyMapper.appendVariableSet(strb, hasNext,
				tableAbbreviation, separator);
	}

	@Override
	public Getter getGetter(String columnName)
	{
		return this.propertyMapper.getGetter(columnName);
	}

	@Override
	public void appendJoin(StringBuilder strb, boolean hasNext,
			String tn, String sqlFieldSeparator)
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
		return this.propertyMapper.mapsColumn(columnName);
	}

	@Override
	public int setValueInObjectFromResultSet(Object object, FRMResultSet rs,
			int i) throws SecurityException, NoSuchMethodException,
					IllegalArgumentException, IllegalAccessException,
					InvocationTargetException, SQLException,
					InstantiationException
	{
		return this.propertyMapper.setValueInObjectFromResultSet(object, rs,
				i);
	}

	@Override
	public int setValueInFRMStatementFromObject(FRMStatement stmt, Object obj,
			int i, Set<String> colunasAdicionadas)
					throws IllegalArgumentException,
					PreparacaoFRMStatementException, IllegalAccessException,
					InvocationTargetException
	{
		return this.propertyMapper.setValueInFRMStatementFromObject(stmt, obj,
				i, colunasAdicionadas);
	}

	@Override
	public String toString()
	{
		StringBuilder strb = new StringBuilder(
				"IdFieldPropertyMapper for '");
		// With no table prefix and hasNext false, only the bare column text is written and the
		// separator goes unused.
		this.propertyMapper.appendColumnName(strb, false, null, ", ");
		strb.append("'.");
		return strb.toString();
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

	@Override
	public void setValueInObjectFromResultSet(Object object, FRMResultSet rs)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SQLException, InstantiationException
	{
		this.propertyMapper.setValueInObjectFromResultSet(object, rs);
	}

}
