package br.com.talsavel.orm;

/**
 * Unchecked exception for an entity class whose annotations cannot be mapped.
 */
public class MappingException extends RuntimeException {

	public MappingException(String msg) {
		super(msg);
	}

	/**
	 * The message becomes the cause's toString, or null if the cause is null.
	 */
	public MappingException(Throwable t) {
		super(t);
	}

	public MappingException(String msg, Throwable t) {
		super(msg, t);
	}

}
