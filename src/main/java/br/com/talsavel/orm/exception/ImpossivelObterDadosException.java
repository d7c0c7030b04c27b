/*
 * Checked exception whose constructors only pass a message, a cause, both or neither to Exception.
 */
package br.com.talsavel.orm.exception;

public class ImpossivelObterDadosException extends Exception {

	private static final long serialVersionUID = -3212613199019764280L;

	public ImpossivelObterDadosException() {
		super();
	}

	public ImpossivelObterDadosException(String msg) {
		super(msg);
	}

	public ImpossivelObterDadosException(Throwable t) {
		super(t);
	}

	public ImpossivelObterDadosException(String msg, Throwable t) {
		super(msg, t);
	}

}
