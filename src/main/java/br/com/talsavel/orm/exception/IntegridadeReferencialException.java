/*
 * Subclass of ImpossivelInserirException, so callers catching insert failures also receive it; the
 * constructors only delegate.
 */
package br.com.talsavel.orm.exception;

public class IntegridadeReferencialException extends ImpossivelInserirException {

	public IntegridadeReferencialException() {
		super();
	}

	public IntegridadeReferencialException(String msg) {
		super(msg);
	}

	public IntegridadeReferencialException(Throwable t) {
		super(t);
	}

	public IntegridadeReferencialException(String msg, Throwable t) {
		super(msg, t);
	}

}
