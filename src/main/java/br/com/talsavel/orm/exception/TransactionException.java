package br.com.talsavel.orm.exception;

/**
 * Unchecked exception signalling that a transaction could not be opened, committed or rolled back.
 */
public class TransactionException extends RuntimeException {

	public TransactionException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the underlying failure as the cause so its trace survives.
	 */
	public TransactionException(String msg, Throwable t) {
		super(msg, t);
	}

}
