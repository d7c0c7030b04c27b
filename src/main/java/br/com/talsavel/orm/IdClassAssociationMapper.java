/*
 * Maps a composite-key property whose method on the @IdClass carries @JoinColumns, so one entity
 * property is backed by several columns. The constructor finds the same-named method on the
 * IdClass and reads its JoinColumns. For each column it records the column name and builds a
 * CompoundGetter around a value getter taken from the related type's Mapeamento. The lists
 * columnNames and getters share index order with jcs.value(), and every SQL-building method walks
 * that order, so column names, placeholders and bound values line up by position. Reading back
 * uses the same getters' setters, either positionally from a column index or through Util by
 * column name.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.PreparacaoFRMStatementException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.GeneratedValue;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;

public class IdClassAssociationMapper implements PropertyMapper {

	private JoinColumns jcs;
	/**
	 * Kept parallel to getters: entry k is the join column name() whose value getter is
	 * getters.get(k).
	 */
	private List<String> columnNames;
	private List<Getter> getters;
	private boolean lazy;
	private boolean generatedValue;

	public IdClassAssociationMapper(Class<?> clazz, Method m) {
		super();
		
		// Both flags are read from the entity method m, not from the IdClass method.
		this.lazy = m.getAnnotation(Lazy.class) != null;
		this.generatedValue = m.getAnnotation(GeneratedValue.class) != null;

		// Precondition: clazz carries @IdClass, and the IdClass has a public method with m's name
		// and parameter types carrying @JoinColumns; reflection lookup failures become
		// MappingException.
		IdClass idClassAnnotation = clazz.getAnnotation(IdClass.class);
		Class<?> idClass = idClassAnnotation.value();

		try {
			Method idClassMethod = idClass.getMethod(m.getName(), m.getParameterTypes());
			this.jcs = idClassMethod.getAnnotation(JoinColumns.class);
			this.getters = new ArrayList<>();
			this.columnNames = new ArrayList<>();
			for (JoinColumn jc : jcs.value()) {
				// The related entity's value getter is looked up by referencedColumnName, falling
				// back to name when it is empty; the columns themselves go by name().
				String columnName = jc.referencedColumnName();
				if (columnName == null || "".equals(columnName)) {
					columnName = jc.name();
				}
				// For example, name 'CLI_ID' referencing 'ID' stores 'CLI_ID' here but asks the
				// related mapping for 'ID'.
				this.columnNames.add(jc.name());
				// Each getter combines m with the related type's getter for that column, and its
				// return type later picks the JDBC setter and the result-set conversion.
				this.getters.add(new CompoundGetter(clazz, m, this.findValueGetter(idClassMethod.getReturnType(), columnName)));
			}
		} catch (SecurityException e) {
			throw new MappingException(e);
		} catch (NoSuchMethodException e) {
			throw new MappingException(e);
		}
		
	}

	/**
	 * Resolves in two steps: the related class's Mapeamento gives the PropertyMapper for the
	 * column, and that mapper's getGetter gives the getter.
	 */
	private Getter findValueGetter(Class<?> returnType, String columnName) {
		Mapeamento<?> map = Mapeamento.get(returnType);
		PropertyMapper pm = map.getPropertyMapper(columnName);
		return pm.getGetter(columnName);
	}

	@Override
	public void adicionarColunaSelecao(InsertSQL sql) {
		// Adds each join column name to the insert SQL in declaration order.
		for (JoinColumn jc : this.jcs.value()) {
			sql.adicionarColuna(jc.name());
		}
	}

	@Override
	public void appendColumnName(StringBuilder strb, boolean hasNext, String tn, String separator) {
		// Writes all but the last column followed by the separator, then the last one, adding the
		// separator only when hasNext; e.g. columns A,B with tn 't', separator ', ' and hasNext
		// false give 't.A, t.B'.
		JoinColumn[] joinColumns = this.jcs.value();
		for (int i=0; i < joinColumns.length-1; i++) {
			if (tn != null && !"".equals(tn)) {
				strb.append(tn).append(".");
			}
			strb.append(joinColumns[i].name());
			strb.append(separator);
		}
		if (tn != null && !"".equals(tn)) {
			strb.append(tn).append(".");
		}
		strb.append(joinColumns[joinColumns.length-1].name());
		if (hasNext) {
			strb.append(separator);
		}
	}

	/**
	 * Emits no join text; this mapper's columns appear only through the other append methods.
	 */
	@Override
	public void appendJoin(StringBuilder strb, boolean hasNext, String tn, String sqlFieldSeparator) {
	}

	@Override
	public void appendJDBCValueMark(StringBuilder strb, boolean hasNext, String separator) {
		// One '?' per join column in the same layout as appendColumnName, so two columns,
		// separator ', ' and hasNext true give '?, ?, '.
		JoinColumn[] joinColumns = this.jcs.value();
		for (int i=0; i < joinColumns.length-1; i++) {
			strb.append("?");
			strb.append(separator);
		}
		strb.append("?");
		if (hasNext) {
			strb.append(separator);
		}
		
	}

	@Override
	public void appendVariableSet(StringBuilder strb, boolean hasNext, String tableAbbreviation, String sqlFieldSeparator) {
		// Builds 'col = ?' pairs; the prefix is skipped only when tableAbbreviation is null. E.g.
		// columns A,B, abbreviation 't', separator ' AND ', hasNext false give 't.A = ? AND t.B =
		// ?'.
		JoinColumn[] joinColumns = this.jcs.value();
		for (int i=0; i < joinColumns.length-1; i++) {
			if (tableAbbreviation != null) {
				strb.append(tableAbbreviation).append(".");
			}
			strb.append(joinColumns[i].name()).append(" = ?");
			strb.append(sqlFieldSeparator);
		}
		if (tableAbbreviation != null) {
			strb.append(tableAbbreviation).append(".");
		}
		strb.append(joinColumns[joinColumns.length-1].name()).append(" = ?");
		if (hasNext) {
			strb.append(sqlFieldSeparator);
		}
	}

	@Override
	public boolean isPrimaryKey() {
		// True unconditionally: every column this mapper covers is treated as part of the primary
		// key.
		return true;
	}

	@Override
	public boolean mapsColumn(String columnName) {
		// Matches against name(), not referencedColumnName.
		JoinColumn[] jcs = this.jcs.value();
		for (JoinColumn jc : jcs) {
			if (columnName.equals(jc.name())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int setValueInObjectFromResultSet(Object obj, FRMResultSet rs, int i) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SQLException, InstantiationException {
		// Reads consecutive result columns from i, one per getter in join-column order, each
		// converted to that getter's return type, and returns the next unused index; e.g. i=3 with
		// two columns reads 3 and 4 and returns 5.
		int j = i;
		for (Getter valueGetter : this.getters) {
			Setter setter = valueGetter.getSetter();
			setter.invoke(obj, rs.getObject(j, valueGetter.getReturnType()));
			j++;
		}
		return j;
	}

	@Override
	public void setValueInObjectFromResultSet(Object object, FRMResultSet rs) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SQLException, InstantiationException {
		// Name-based variant: hands the index-aligned getters and columnNames to Util.
		Util.setValueInObjectFromResultSet(rs, object, this.getters, this.columnNames);
	}

	@Override
	public int setValueInFRMStatementFromObject(FRMStatement stmt, Object obj, int i, Set<String> colunasAdicionadas)
			throws IllegalArgumentException, PreparacaoFRMStatementException, IllegalAccessException, InvocationTargetException {
		// Binds only columns not yet in colunasAdicionadas and advances j only for bound ones, so
		// the result is the next free parameter; e.g. i=2, columns A,B with A already added binds
		// B at 2 and returns 3. The set itself is not updated here.
		int j = i;
		for (int k=0; k < this.columnNames.size(); k++) {
			String columnName = this.columnNames.get(k);
			if (!colunasAdicionadas.contains(columnName)) {
				Getter valueGetter = this.getters.get(k);
				Class<?> returnType = valueGetter.getReturnType();
				// The getter's declared return type selects the statement setter; a null value
				// reaches that setter's null branch.
				if (returnType.equals(String.class)) {
					stmt.setString(j, (String) valueGetter.invoke(obj));
				} else
				if (returnType.equals(Long.class)) {
					stmt.setLong(j, (Long) valueGetter.invoke(obj));
				} else
				if (returnType.equals(BigDecimal.class)) {
					stmt.setBigDecimal(j, (BigDecimal) valueGetter.invoke(obj));
				} else
				if (returnType.equals(Date.class)) {
					stmt.setDate(j, (Date) valueGetter.invoke(obj));
				} else
				if (returnType.equals(Integer.class)) {
					stmt.setInteger(j, (Integer) valueGetter.invoke(obj));
				} else
				if (returnType.equals(Boolean.class)) {
					// Booleans are bound as strings produced by Util.zeroOuUm; null stays null.
					Boolean booleanValue = (Boolean) valueGetter.invoke(obj);
					String stringValue = booleanValue == null ? null : Util.zeroOuUm(booleanValue);
					stmt.setString(j, stringValue);
				} else {
					String msg = String.format("Tipo de Dados n\ufffdo mapeado '%s'.", returnType);
					throw new IllegalArgumentException(msg);
				}
				j++;
			}
		}
		return j;
	}

	@Override
	public Getter getGetter(String columnName) {
		// Linear search by name(); returns null when the column is not one of this mapper's.
		for (int i=0; i < this.columnNames.size(); i++) {
			if (this.columnNames.get(i).equals(columnName)) {
				return this.getters.get(i);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder strb = new StringBuilder();
		for (Iterator<String> it = this.columnNames.iterator(); it.hasNext();) {
			strb.append(it.next());
			if (it.hasNext()) {
				strb.append(", ");
			}
		}
		return new StringBuilder("IdClassSimpleAssociationMapper for '").append(strb.toString()).append("'.").toString();
	}

	@Override
	public boolean isLazy() {
		return lazy;
	}
	
	@Override
	public boolean isGeneratedValue() {
		return generatedValue;
	}
}
