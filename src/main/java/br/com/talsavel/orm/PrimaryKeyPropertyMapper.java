/*
 * Maps a primary-key property by choosing one inner mapper at construction and forwarding almost
 * every PropertyMapper call to it, while always reporting itself as a primary key and keeping the
 * Lazy and GeneratedValue flags read from the getter. The inner mapper is chosen in order: a
 * Column annotation on the method, then an IdClass on the owning class, then a JoinColumn
 * association; with none of these the constructor throws MappingException.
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

public class PrimaryKeyPropertyMapper implements PropertyMapper {

    /**
     * Set once in the constructor and never null afterwards, because every branch either assigns
     * it or throws.
     */
    private PropertyMapper columnMapper;
    private boolean lazy;
    private boolean generatedValue;

    public PrimaryKeyPropertyMapper(final Class<?> clazz, final Method m) {
	this.lazy = m.getAnnotation(Lazy.class) != null;
	this.generatedValue = m.getAnnotation(GeneratedValue.class) != null;

	// Column wins: a method with both Column and JoinColumn is mapped as a simple column, and an
	// IdClass on the class is then ignored.
	final Column column = m.getAnnotation(Column.class);
	if (column != null) {
	    this.columnMapper = new SimplePropertyMapper(clazz, column.name(),
		    m);
	} else {
	    // With an IdClass on the class, any Column-less key getter goes through IdClassMapper,
	    // whatever other annotations it has.
	    final IdClass idClass = clazz.getAnnotation(IdClass.class);
	    if (idClass != null) {
		this.columnMapper = new IdClassMapper(clazz, m);
	    } else {
		final JoinColumn jc = m.getAnnotation(JoinColumn.class);
		// Reached only when the method has no Column and the class has no IdClass.
		if (jc == null) {
		    throw new MappingException("Unsupported Id mapping.");
		}
		this.columnMapper = new AssociationPropertyMapper(clazz, m);
	    }

	}
    }

    @Override
    public void adicionarColunaSelecao(final InsertSQL sql) {
	this.columnMapper.adicionarColunaSelecao(sql);
    }

    @Override
    public void appendColumnName(final StringBuilder strb,
	    final boolean hasNext, final String abreviatura,
	    final String separador) {
	this.columnMapper.appendColumnName(strb, hasNext, abreviatura,
		separador);
    }

    @Override
    public void appendJDBCValueMark(final StringBuilder strb,
	    final boolean hasNext, final String separador) {
	this.columnMapper.appendJDBCValueMark(strb, hasNext, separador);
    }

    @Override
    public void appendVariableSet(final StringBuilder strb,
	    final boolean hasNext, final String abreviatura,
	    final String separador) {
	this.columnMapper.appendVariableSet(strb, hasNext, abreviatura,
		separador);
    }

    @Override
    public boolean isPrimaryKey() {
	return true;
    }

    @Override
    public int setValueInObjectFromResultSet(final Object object,
	    final FRMResultSet rs, final int i) throws SecurityException,
	    NoSuchMethodException, IllegalArgumentException,
	    IllegalAccessException, InvocationTargetException, SQLException,
	    InstantiationException {

	// The index i and the returned int both belong to the inner mapper; this wrapper reads no
	// columns itself.
	return this.columnMapper.setValueInObjectFromResultSet(object, rs, i);

    }

    @Override
    public int setValueInFRMStatementFromObject(final FRMStatement stmt,
	    final Object obj, final int i, final Set<String> colunasAdicionadas)
	    throws IllegalArgumentException, PreparacaoFRMStatementException,
	    IllegalAccessException, InvocationTargetException {

	// The set of columns already added goes to the inner mapper unchanged, so whatever it does
	// with that set also applies to key columns.
	return this.columnMapper.setValueInFRMStatementFromObject(stmt, obj, i,
		colunasAdicionadas);

    }

    @Override
    public boolean mapsColumn(final String columnName) {
	return this.columnMapper.mapsColumn(columnName);
    }

    @Override
    public Getter getGetter(final String columnName) {
	return this.columnMapper.getGetter(columnName);
    }

    @Override
    public String toString() {
	final StringBuilder strb = new StringBuilder(
		"Primary Key Property Mapper for '");

	// Uses the inner mapper's own column-name rendering, with a null abbreviation and a comma
	// separator, so the text lists exactly the columns it maps.
	this.columnMapper.appendColumnName(strb, false, null, ", ");
	strb.append("'.");
	return strb.toString();
    }

    @Override
    public boolean isLazy() {
	return this.lazy;
    }

    @Override
    public boolean isGeneratedValue() {
	return this.generatedValue;
    }

    @Override
    public void setValueInObjectFromResultSet(final Object object,
	    final FRMResultSet rs) throws SecurityException,
	    NoSuchMethodException, IllegalArgumentException,
	    IllegalAccessException, InvocationTargetException, SQLException,
	    InstantiationException {

	this.columnMapper.setValueInObjectFromResultSet(object, rs);

    }

    @Override
    public void appendJoin(final StringBuilder strb, final boolean hasNext,
	    final String abreviatura, final String sqlFieldSeparator) {
	this.columnMapper.appendJoin(strb, hasNext, abreviatura, sqlFieldSeparator);

    }

}
