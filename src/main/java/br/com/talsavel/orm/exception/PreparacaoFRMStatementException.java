/*
 * Checked exception thrown when binding values into an FRM statement fails, and the parent of
 * InicializacaoFRMStatementException.
 */
package br.com.talsavel.orm.exception;

public class PreparacaoFRMStatementException extends Exception {

	public PreparacaoFRMStatementException() {
		super();
	}

	public PreparacaoFRMStatementException(String msg) {
		super(msg);
	}

	public PreparacaoFRMStatementException(Throwable t) {
		super(t);
	}

	public PreparacaoFRMStatementException(String msg, Throwable t) {
		super(msg, t);
	}

}
