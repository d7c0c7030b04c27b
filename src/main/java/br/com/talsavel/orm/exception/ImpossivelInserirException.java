/*
 * Checked exception that is also the parent of IntegridadeReferencialException; its constructors
 * only pass their arguments to Exception.
 */
package br.com.talsavel.orm.exception;

public class ImpossivelInserirException extends Exception {

	private static final long serialVersionUID = -4476977965277191823L;

	public ImpossivelInserirException() {
		super();
	}

	public ImpossivelInserirException(String msg) {
		super(msg);
	}

	public ImpossivelInserirException(Throwable t) {
		super(t);
	}

	public ImpossivelInserirException(String msg, Throwable t) {
		super(msg, t);
	}

}
