/*
 * Checked exception whose four constructors only pass a message, a cause, both or neither to
 * Exception.
 */
package br.com.talsavel.orm.exception;

public class ImpossivelExcluirException extends Exception {

	public ImpossivelExcluirException() {
		super();
	}

	public ImpossivelExcluirException(String msg) {
		super(msg);
	}

	public ImpossivelExcluirException(Throwable t) {
		super(t);
	}

	public ImpossivelExcluirException(String msg, Throwable t) {
		super(msg, t);
	}

}
