/*
 * Checked exception with the four standard Exception constructors: none, a message, a cause, or a
 * message with a cause.
 */
package br.com.talsavel.orm.exception;

public class ImpossivelAlterarException extends Exception {

	private static final long serialVersionUID = -785117308150832657L;

	public ImpossivelAlterarException() {
		super();
	}

	public ImpossivelAlterarException(String msg, Throwable t) {
		super(msg, t);
	}

	public ImpossivelAlterarException(String msg) {
		super(msg);
	}

	public ImpossivelAlterarException(Throwable t) {
		super(t);
	}

}
