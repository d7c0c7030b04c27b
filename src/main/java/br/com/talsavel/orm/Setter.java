/*
 * Invokes an update on a target object with varargs arguments, failing through reflection
 * exceptions.
 */
package br.com.talsavel.orm;

import java.lang.reflect.InvocationTargetException;

interface Setter {
    void invoke(final Object object, final Object... args)
	    throws IllegalArgumentException, IllegalAccessException,
	    InvocationTargetException, InstantiationException;
}
