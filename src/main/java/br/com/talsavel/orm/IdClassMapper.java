/*
 * Picks, from the shape of an @IdClass key property, which concrete PropertyMapper handles it,
 * then forwards most PropertyMapper calls to that delegate. The choice is made once in the
 * constructor from the same-named method on the IdClass. When Mapeamento.isPrimitiveType accepts
 * m's return type, a SimplePropertyMapper over its @Column name is used. Otherwise a single
 * @JoinColumn selects IdClassSimpleAssociationMapper and its absence selects
 * IdClassAssociationMapper. Besides toString, only isPrimaryKey, appendJoin, isLazy and
 * isGeneratedValue are answered here rather than by the delegate.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.PreparacaoFRMStatementException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;

public class IdClassMapper implements PropertyMapper {
	/**
	 * Delegate fixed in the constructor and never reassigned; all column text and value binding
	 * come from it.
	 */
	private PropertyMapper propertyMapper;
	private boolean lazy;
	private boolean generatedValue;

	@SuppressWarnings("boxing")
	public IdClassMapper(Class<?> clazz, Method m) {
		super();
		
		// Flags come from the entity method m and are kept here, so the delegate's own flags are
		// never consulted.
		this.lazy = m.getAnnotation(Lazy.class) != null;
		this.generatedValue = m.getAnnotation(GeneratedValue.class) != null;

		IdClass idClassAnnotation = clazz.getAnnotation(IdClass.class);
		Class<?> idClass = idClassAnnotation.value();

		Method idClassMethod = null;

		try {
			// Needs a public IdClass method with m's name and parameter types; reflection failures
			// surface as MappingException.
			idClassMethod = idClass.getMethod(m.getName(), m.getParameterTypes());
		} catch (SecurityException e) {
			throw new MappingException(e);
		} catch (NoSuchMethodException e) {
			throw new MappingException(e);
		}

		// The type test uses the entity method's return type, while the annotations are read from
		// the IdClass method.
		boolean primitiveMethod = Mapeamento.isPrimitiveType(m.getReturnType());

		if (primitiveMethod) {
			// Precondition: @Column is present on the IdClass method, since its name() is read
			// directly.
			Column col = idClassMethod.getAnnotation(Column.class);
			this.propertyMapper = new SimplePropertyMapper(clazz, col.name(), m);
		} else {

			JoinColumn jc = idClassMethod.getAnnotation(JoinColumn.class);
			// Without @JoinColumn the property goes to IdClassAssociationMapper, which reads the
			// multi-column @JoinColumns instead.
			if (jc == null) {
				this.propertyMapper = new IdClassAssociationMapper(clazz, m);
			} else {
				this.propertyMapper = new IdClassSimpleAssociationMapper(clazz, m);
			}
		}
	}

	@Override
	public void adicionarColunaSelecao(InsertSQL sql) {
		this.propertyMapper.adicionarColunaSelecao(sql);
	}

	@Override
	public void appendColumnName(StringBuilder strb, boolean hasNext, String tn, String separator) {
		this.propertyMapper.appendColumnName(strb, hasNext, tn, separator);
	}

	/**
	 * Emits no join text and does not forward to the delegate.
	 */
	@Override
	public void appendJoin(StringBuilder strb, boolean hasNext, String tn, String sqlFieldSeparator) {
	}

	@Override
	public void appendJDBCValueMark(StringBuilder strb, boolean hasNext, String separator) {
		this.propertyMapper.appendJDBCValueMark(strb, hasNext, separator);
	}

	@Override
	public void appendVariableSet(StringBuilder strb, boolean hasNext, String tableAbbreviation, String sqlFieldSeparator) {
		this.propertyMapper.appendVariableSet(strb, hasNext, tableAbbreviation, sqlFieldSeparator);
	}

	@Override
	public boolean isPrimaryKey() {
		// True regardless of the delegate: every property mapped here belongs to the composite
		// key.
		return true;
	}

	@Override
	public boolean mapsColumn(String columnName) {
		return this.propertyMapper.mapsColumn(columnName);
	}

	@Override
	public int setValueInObjectFromResultSet(Object object, FRMResultSet rs, int i) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SQLException, InstantiationException {
		// Forwards unchanged, so the returned next index is the delegate's.
		return this.propertyMapper.setValueInObjectFromResultSet(object, rs, i);
	}

	@Override
	public void setValueInObjectFromResultSet(Object object, FRMResultSet rs) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SQLException, InstantiationException {
		this.propertyMapper.setValueInObjectFromResultSet(object, rs);
	}

	@Override
	public int setValueInFRMStatementFromObject(FRMStatement stmt, Object obj, int i, Set<String> colunasAdicionadas)
			throws IllegalArgumentException, PreparacaoFRMStatementException, IllegalAccessException, InvocationTargetException {
		return this.propertyMapper.setValueInFRMStatementFromObject(stmt, obj, i, colunasAdicionadas);
	}

	@Override
	public Getter getGetter(String columnName) {
		return this.propertyMapper.getGetter(columnName);
	}
	
	@Override
	public String toString() {
		StringBuilder strb = new StringBuilder("IdClassMapper for '");
		// Reuses the delegate's column listing with no table prefix and ', ' as separator, e.g.
		// two columns A,B give IdClassMapper for 'A, B'.
		this.propertyMapper.appendColumnName(strb, false, null, ", ");
		strb.append("'.");
		return strb.toString();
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
