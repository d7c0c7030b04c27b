/*
 * Checked exception for a failed change that can be either an update or an insert; its
 * constructors only pass their arguments to Exception.
 */
package br.com.talsavel.orm.exception;

public class ImpossivelAlterarOuInserirException extends Exception {

	private static final long serialVersionUID = -2437075320785921504L;

	public ImpossivelAlterarOuInserirException() {
		super();
	}

	public ImpossivelAlterarOuInserirException(String msg, Throwable t) {
		super(msg, t);
	}

	public ImpossivelAlterarOuInserirException(String msg) {
		super(msg);
	}

	public ImpossivelAlterarOuInserirException(Throwable t) {
		super(t);
	}

}
