package br.com.talsavel.orm.exception;

/**
 * Checked exception signalling that an object could not be built from a result set row.
 */
public class BuildException extends Exception {

	/**
	 * Builders wrap the SQLException from reading a column in this.
	 */
	public BuildException(String msg, Throwable t) {
		super(msg, t);
	}

}
