/*
 * Maps one entity property, read through a getter, to a single database column, using reflection
 * to move values in both directions between the object and the FRM statement or result set. The
 * append methods write SQL fragments for this column: a column name, a "column = ?" assignment or
 * a bare "?" placeholder. setValueInFRMStatementFromObject then binds values to those
 * placeholders, and each call returns the next free parameter index, which the caller passes on to
 * the next mapper. The Lazy and GeneratedValue flags are read once in the constructor, while the
 * primary-key flag is set afterwards through setPrimaryKey.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.PreparacaoFRMStatementException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.Set;

import javax.persistence.GeneratedValue;

public class SimplePropertyMapper implements PropertyMapper {

	private Method getter;

	private Class<?> returnType;

	private String columnName;

	private boolean primaryKey;

	private Class<?> clazz;

	private boolean lazy;

	private boolean generatedValue;

	/**
	 * Annotations are read from the getter method, not from a field, and the getter's return type
	 * fixed here decides both the binding branch and the setter's parameter type.
	 */
	public SimplePropertyMapper(Class<?> clazz, String columnName, Method method) {
		lazy = method.getAnnotation(Lazy.class) != null;
		generatedValue = method.getAnnotation(GeneratedValue.class) != null;
		this.clazz = clazz;
		this.columnName = columnName;
		getter = method;
		returnType = method.getReturnType();
	}

	@Override
	public int setValueInFRMStatementFromObject(FRMStatement stmt, Object obj, int i, Set<String> colunasAdicionadas)
			throws IllegalArgumentException, PreparacaoFRMStatementException, IllegalAccessException,
			InvocationTargetException {
		// The set is shared by the mappers of one statement, so a column already bound is skipped
		// and the same index is returned; called with i = 3, a new column binds position 3 and
		// returns 4, while a repeated column returns 3.
		if (!colunasAdicionadas.contains(columnName)) {
			colunasAdicionadas.add(columnName);
			// Types are matched with equals on the exact class, so a primitive return type such as
			// long does not equal Long.class and reaches the final else branch.
			if (returnType.equals(String.class))
				stmt.setString(i, (String) getter.invoke(obj));
			else if (returnType.equals(Long.class))
				stmt.setLong(i, (Long) getter.invoke(obj));
			else if (returnType.equals(BigDecimal.class))
				stmt.setBigDecimal(i, (BigDecimal) getter.invoke(obj));
			else if (returnType.equals(Date.class))
				stmt.setDate(i, (Date) getter.invoke(obj));
			else if (returnType.equals(Integer.class))
				stmt.setInteger(i, (Integer) getter.invoke(obj));
			else if (returnType.equals(Boolean.class)) {
				Boolean booleanValue = (Boolean) getter.invoke(obj);
				// Booleans are stored as the text "1" or "0"; null is checked first because
				// zeroOuUm unboxes its argument.
				String stringValue = booleanValue == null ? null : Util.zeroOuUm(booleanValue);
				stmt.setString(i, stringValue);
			} else if (returnType.isEnum()) {
				Enum enumValue = (Enum) getter.invoke(obj);
				// Enums are stored by constant name, not by ordinal, so renaming a constant
				// changes the stored text.
				String stringValue = enumValue == null ? null : enumValue.name();
				stmt.setString(i, stringValue);
			} else if (returnType.equals(byte[].class)) {
				byte[] byteValue = (byte[]) this.getter.invoke(obj);
				// Byte arrays are bound as a stream reading the whole array, or as null when the
				// getter returns null.
				stmt.setInputStream(i, byteValue == null ? null : new ByteArrayInputStream(byteValue));
			} else {
				String msg = String.format("Tipo de Dados não mapeado '%s'.", returnType);
				throw new IllegalArgumentException(msg);
			}
			return i + 1;
		}
		return i;
	}

	@Override
	public int setValueInObjectFromResultSet(Object object, FRMResultSet rs, int i) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
			SQLException {
		// The setter is found by replacing the first "get" in the getter's name with "set" and
		// requiring one parameter of the getter's return type, so getNome pairs with setNome;
		// getMethod finds only public methods.
		Method setter = clazz.getMethod(getter.getName().replaceFirst("get", "set"), returnType);
		// Reads the column at position i, converted to the getter's type, and returns i + 1 so the
		// caller can move to the next mapper's position.
		setter.invoke(object, rs.getObject(i, returnType));
		return i + 1;
	}

	@Override
	public void appendColumnName(StringBuilder strb, boolean hasNext, String tn, String separator) {
		// A table prefix is added only when it is neither null nor empty; with tn "p", column
		// "nome", hasNext true and separator ", ", this appends "p.nome, ".
		if (tn != null && !"".equals(tn))
			strb.append(tn).append(".");
		strb.append(columnName);
		if (hasNext)
			strb.append(separator);
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	public void appendVariableSet(StringBuilder strb, boolean hasNext, String tableAbbreviation, String separator) {
		// Builds an assignment for an UPDATE-style clause; with abbreviation "c" and column
		// "nome", it appends "c.nome = ?".
		if (tableAbbreviation != null)
			strb.append(tableAbbreviation).append(".");
		strb.append(columnName).append(" = ?");
		if (hasNext)
			strb.append(separator);
	}

	@Override
	public void appendJDBCValueMark(StringBuilder strb, boolean hasNext, String separator) {
		// The placeholders must appear in the same order in which setValueInFRMStatementFromObject
		// binds the values.
		strb.append("?");
		if (hasNext)
			strb.append(separator);
	}

	@Override
	public String toString() {
		return new StringBuilder("Simple Property Mapper for '").append(columnName).append("'.").toString();
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	@Override
	public void adicionarColunaSelecao(InsertSQL sql) {
		sql.adicionarColuna(columnName);
	}

	@Override
	public boolean mapsColumn(String columnName) {
		// The parameter shadows the field, and the comparison is exact and case-sensitive.
		return columnName.equals(this.columnName);
	}

	@Override
	public void appendJoin(StringBuilder strb, boolean hasNext, String tn, String sqlFieldSeparator) {
		// a simple property needs no join
	}

	@Override
	public Getter getGetter(String columnName) {
		// The column argument is not used; the result always wraps this mapper's single getter.
		return new SimpleGetter(getter);
	}

	@Override
	public boolean isLazy() {
		return lazy;
	}

	@Override
	public boolean isGeneratedValue() {
		return generatedValue;
	}

	@Override
	public void setValueInObjectFromResultSet(Object object, FRMResultSet rs) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
			SQLException, InstantiationException {
		// Same setter lookup as the indexed variant, but the value is read by column name rather
		// than by position.
		Method setter = clazz.getMethod(getter.getName().replaceFirst("get", "set"), returnType);
		setter.invoke(object, rs.getObject(columnName, returnType));
	}
}
