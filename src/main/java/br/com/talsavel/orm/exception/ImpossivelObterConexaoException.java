/*
 * Extends SQLException, so any catch block for SQLException also receives it. Each constructor
 * hands its reason, SQLState, vendor code and cause to the matching SQLException constructor
 * without adding behaviour of its own.
 */
package br.com.talsavel.orm.exception;

import java.sql.SQLException;

public class ImpossivelObterConexaoException extends SQLException {

	public ImpossivelObterConexaoException() {
		super();
	}

	public ImpossivelObterConexaoException(String reason, String sqlState, int vendorCode, Throwable cause) {
		super(reason, sqlState, vendorCode, cause);
	}

	public ImpossivelObterConexaoException(String reason, String SQLState, int vendorCode) {
		super(reason, SQLState, vendorCode);
	}

	public ImpossivelObterConexaoException(String reason, String sqlState, Throwable cause) {
		super(reason, sqlState, cause);
	}

	public ImpossivelObterConexaoException(String reason, String SQLState) {
		super(reason, SQLState);
	}

	public ImpossivelObterConexaoException(String reason, Throwable cause) {
		super(reason, cause);
	}

	public ImpossivelObterConexaoException(String reason) {
		super(reason);
	}

	public ImpossivelObterConexaoException(Throwable cause) {
		super(cause);
	}

}
