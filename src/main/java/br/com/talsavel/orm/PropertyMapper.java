/*
 * Contract between the ORM and each mapped property: some methods copy values between result-set
 * columns, statements and object fields, others append the property's column names, assignments,
 * placeholders and joins to SQL text built in a StringBuilder.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.PreparacaoFRMStatementException;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Set;

/**
 * 
 * Interface para mapear colunas de uma tabela em propriedades de um objeto.
 * 
 */
public interface PropertyMapper {
    /**
     * Two read overloads exist: this one takes a position i and returns an int, the one below
     * takes no position.
     */
    public int setValueInObjectFromResultSet(final Object object,
	    final FRMResultSet rs, final int i) throws SecurityException,
	    NoSuchMethodException, IllegalArgumentException,
	    IllegalAccessException, InvocationTargetException, SQLException,
	    InstantiationException;

    public int setValueInFRMStatementFromObject(final FRMStatement stmt,
	    final Object obj, final int i, final Set<String> colunasAdicionadas)
	    throws IllegalArgumentException, PreparacaoFRMStatementException,
	    IllegalAccessException, InvocationTargetException;

    public void setValueInObjectFromResultSet(final Object object,
	    final FRMResultSet rs) throws SecurityException,
	    NoSuchMethodException, IllegalArgumentException,
	    IllegalAccessException, InvocationTargetException, SQLException,
	    InstantiationException;

    /**
     * The append methods write into strb in place; tableAbbreviation may be passed as null, as
     * PrimaryKeyPropertyMapper.toString does.
     */
    public void appendColumnName(StringBuilder strb, boolean hasNext,
	    String tableAbbreviation, String separator);

    public void appendVariableSet(StringBuilder strb, boolean hasNext,
	    String tableAbbreviation, String separator);

    public void appendJDBCValueMark(StringBuilder strb, boolean hasNext,
	    String separator);

    public boolean isPrimaryKey();

    public void adicionarColunaSelecao(InsertSQL sql);

    /**
     * Together with getGetter, lets a caller find the property behind a column name and read its
     * value through the returned Getter.
     */
    public boolean mapsColumn(String columnName);

    public Getter getGetter(String columnName);

    boolean isLazy();

    boolean isGeneratedValue();

    public void appendJoin(StringBuilder strb, boolean hasNext,
	    String tableAbbreviation, String sqlFieldSeparator);

}
