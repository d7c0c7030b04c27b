/*
 * Wraps a reflected Method behind the Setter interface; invoke passes the target object and the
 * varargs array straight to Method.invoke.
 */
package br.com.talsavel.orm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SimpleSetter implements Setter {

	private Method setterMethod;

	public SimpleSetter(Method m) {
		this.setterMethod = m;
	}

	@Override
	public void invoke(Object object, Object... argument)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		setterMethod.invoke(object, argument);
	}
}
