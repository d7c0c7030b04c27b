/*
 * Subclass of PreparacaoFRMStatementException, so a catch for that type also receives it; the
 * constructors only delegate to the parent.
 */
package br.com.talsavel.orm.exception;

public class InicializacaoFRMStatementException extends PreparacaoFRMStatementException {

	public InicializacaoFRMStatementException() {
		super();
	}

	public InicializacaoFRMStatementException(String msg) {
		super(msg);
	}

	public InicializacaoFRMStatementException(Throwable t) {
		super(t);
	}

	public InicializacaoFRMStatementException(String msg, Throwable t) {
		super(msg, t);
	}

}
