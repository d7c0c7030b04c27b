package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.InicializacaoFRMStatementException;
import br.com.talsavel.orm.exception.PreparacaoFRMStatementException;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * <b>Title: </b> FRMStatement
 * </p>
 * 
 * <p>
 * <b>Description: </b> Implementa um preparedStatement JDBC",  @see FRMResultSet. 
 * </p>
 * 
 */
public class FRMStatement implements AutoCloseable {
	/**
	 * Shared by all instances; each failure is logged here before being wrapped and rethrown.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(FRMStatement.class);
	
	/**
	 * Wraps the JDBC statement prepared in the constructor; every setter and execute method
	 * delegates to it.
	 */
	protected PreparedStatement pstmt; 
	/**
	 * Records the last value bound per 1-based position, used only by toString for logging. A
	 * repeated position overwrites the earlier entry.
	 */
	private Map<Integer, String> statementValues = new HashMap<>();
	
	/**
	 * Inicializa um PreparedStatement JDBC.
	 * 
	 * @param sql String SQL a ser executada. Pode ser uma Select ou Insert.
	 * @param conn Conexão do banco de dados.
	 * @throws InicializacaoFRMStatementException 
	 */
	protected FRMStatement(String sql, Connection conn) throws InicializacaoFRMStatementException {
		super();

		try {
			// Refuses to prepare anything on an auto-commit connection, so every statement built
			// here runs inside an explicit transaction.
			if (conn.getAutoCommit()) {
				// Thrown inside the try but not caught by it, since the catch only handles
				// SQLException.
				throw new InicializacaoFRMStatementException("Não é permitido executar comandos SQL sem uma transação aberta!");
			}
			// If preparation fails, pstmt stays null and the object is never handed out, because
			// the constructor throws.
			this.pstmt = conn.prepareStatement(sql);
		} catch (SQLException e) {
			String msg = "Erro inicializando FRMStatement. Erro de SQL preparando statement.";
			LOGGER.error(msg,e);
			throw new InicializacaoFRMStatementException(msg,e);
		}
	}

	/**
	 * Seta o valor date no statement.
	 * 
	 * @param pos Posição (começando de 1) onde deverá ser inserido o valor no statement.  
	 * @param date Valor a ser inserido (pode ser <code>null</code>).
	 */
	public void setDate(int pos, Date date) throws PreparacaoFRMStatementException {
		try {
			// A null date is bound as SQL NULL typed DATE rather than being passed to
			// setTimestamp.
			if (date == null) {
				pstmt.setNull(pos,Types.DATE);
				statementValues.put(pos, "null");
			} else {
				// Binds a Timestamp, not a java.sql.Date, so the time of day is kept even though
				// the null branch declares DATE.
				pstmt.setTimestamp(pos,sqlTimestamp(date));
				// The logged text comes from Util.dateToStringWithDashes and may differ from what
				// is actually bound.
				statementValues.put(pos, Util.dateToStringWithDashes(date));
			}
		} catch (SQLException e) {
			String msg = "Erro de SQL preparando statement.";
			LOGGER.error(msg,e);
			throw new PreparacaoFRMStatementException(msg,e);
		}
	}

	/**
	 * Converte para java.sql.Date.
	 * 
	 * @param date java.util.Date a converter.
	 * @return java.sql.Date correspondente. 
	 */
	public java.sql.Date sqlDate(Date date) {
		// Passes null through so callers can convert optional values without checking first.
		if (date == null) {
			return null;
		}
		return new java.sql.Date(date.getTime());
	}

	/**
	 * Converte para java.sql.Timestamp.
	 * 
	 * @param date java.util.Date a converter.
	 * @return java.sql.Timestamp correspondente. 
	 */
	public Timestamp sqlTimestamp(Date date) {
		if (date == null) {
			return null;
		}
		return new Timestamp(date.getTime());
	}

	/**
	 * Seta o valor string no statement.
	 * 
	 * @param pos Posição (começando de 1) onde deverá ser inserido o valor no statement.  
	 * @param string Valor a ser inserido (pode ser <code>null</code>).
	 * @throws PreparacaoFRMStatementException 
	 */
	public void setString(int pos, String string) throws PreparacaoFRMStatementException {
		try {
			// A null string becomes a typed VARCHAR NULL, and toString shows it as the literal
			// text "null".
			if (string == null) {
				pstmt.setNull(pos,Types.VARCHAR);
				statementValues.put(pos, "null");
			} else {
				pstmt.setString(pos,string);
				statementValues.put(pos, string);
			}
		} catch (SQLException e) {
			String msg = "Erro de SQL preparando statement.";
			LOGGER.error(msg,e);
			throw new PreparacaoFRMStatementException(msg,e);
		}
	}

	/**
	 * Seta o valor BigDecimal no statement.
	 * 
	 * @param pos Posição (começando de 1) onde deverá ser inserido o valor no statement.  
	 * @param bigDecimal BigDecimal a ser setado no statement.
	 * @throws PreparacaoFRMStatementException 
	 */
	public void setBigDecimal(int pos, BigDecimal bigDecimal) throws PreparacaoFRMStatementException {
		try {
			if (bigDecimal == null) {
				pstmt.setNull(pos,Types.NUMERIC);
				statementValues.put(pos, "null");
			} else {
				pstmt.setBigDecimal(pos,bigDecimal);
				statementValues.put(pos, bigDecimal.toString());
			}
		} catch (SQLException e) {
			String msg = "Erro de SQL preparando statement.";
			LOGGER.error(msg,e);
			throw new PreparacaoFRMStatementException(msg,e);
		}
	}

	/**
	 * Executa uma query (SELECT) e retona um ResultSet para operações em cima da resposta. 
	 * 
	 * @return ResultSet com o resultado da operação.
	 * @throws SQLException 
	 */
	public ResultSet executeQuery() throws SQLException {
		return pstmt.executeQuery();
	}

	/**
	 * Seta o inteiro no statement.
	 * 
	 * @param pos Posição (começando de 1) onde deverá ser inserido o valor no statement.  
	 * @param numero Número inteiro a ser setado (pode ser <code>null</code>).
	 * @throws PreparacaoFRMStatementException 
	 */
	public void setInteger(int pos, Integer numero) throws PreparacaoFRMStatementException  {
		try {
			if (numero == null) {
				// Integer, Long and BigDecimal nulls are all bound with the NUMERIC type code.
				pstmt.setNull(pos,Types.NUMERIC);
				statementValues.put(pos, "null");
			} else {
				// Unboxed only after the null check, so no NullPointerException can occur here.
				pstmt.setInt(pos,numero.intValue());
				statementValues.put(pos, String.valueOf(numero));
			}
		} catch (SQLException e) {
			String msg = "Erro de SQL preparando statement.";
			LOGGER.error(msg,e);
			throw new PreparacaoFRMStatementException(msg,e);
		}
	}

	@Override
	public void close() {
		try {
			// A close failure is logged without the exception and swallowed, so try-with-resources
			// never sees it. Calling close when pstmt is null would throw NullPointerException.
			pstmt.close();
		} catch (SQLException e) {
			LOGGER.error("Erro fechando PreparedStatement.");
		}
	}

	/**
	 * Executa uma operação DML (e DDL) como INSERT, UPDATE ou DELETE. 
	 * 
	 * @return número inteiro mostrando a quantidade de linhas afetadas pela ação, ou zero.
	 * @throws SQLException
	 */
	public int executeUpdate() throws SQLException {
		return pstmt.executeUpdate();
	}

	/**
	 * Seta o long na posição indicada. 
	 * 
	 * @param pos Posição do parâmetro no SQL. Sempre começando de 1.
	 * @param value Valor a setar. Se for <code>null</code> o campo vai ser enviado como <code>null</code> se não enviará o valor do parâmetro.
	 * @throws PreparacaoFRMStatementException 
	 */
	public void setLong(int pos, Long value) throws PreparacaoFRMStatementException {
		try {
			if (value == null) {
				pstmt.setNull(pos,Types.NUMERIC);
				statementValues.put(pos, "null");
			} else {
				pstmt.setLong(pos,value);
				statementValues.put(pos, String.valueOf(value));
			}
		} catch (SQLException e) {
			String msg = "Erro de SQL preparando statement.";
			LOGGER.error(msg,e);
			throw new PreparacaoFRMStatementException(msg,e);
		}
	}

	@Override
	public String toString() {
		StringBuilder strb = new StringBuilder();
		// Iteration follows HashMap order, so positions may print out of sequence; for example
		// "<1,abc> <2,null> ".
		for (Integer key : statementValues.keySet()) {
			strb.append("<").append(String.valueOf(key)).append(",");
			strb.append(statementValues.get(key)).append("> ");
		}
		return strb.toString();
	}
	
	/**
	 * Seta o InputStream (BLOB) no statement.
	 * 
	 * @param pos Posição (começando de 1) onde deverá ser inserido o valor no statement.  
	 * @param value InputStream a ser setado (pode ser <code>null</code>).
	 * @throws PreparacaoFRMStatementException 
	 */
	public void setInputStream(int pos, InputStream value) throws PreparacaoFRMStatementException  {
		try {
			if (value == null) {
				pstmt.setNull(pos,Types.BLOB);
				statementValues.put(pos, "null");
			} else {
				// The stream is handed to the driver, which reads it when the statement executes,
				// so it must stay open until then. Only the marker "BLOB" is logged, never the
				// content.
				pstmt.setBlob(pos,value);
				statementValues.put(pos, "BLOB");
			}
		} catch (SQLException e) {
			String msg = "Erro de SQL preparando statement.";
			LOGGER.error(msg,e);
			throw new PreparacaoFRMStatementException(msg,e);
		}
	}
}
