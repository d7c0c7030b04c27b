/*
 * Wraps one getter method for reflective reads and looks up its matching setter at construction,
 * so a missing setter shows up when the getter is wrapped, not on first write.
 */
package br.com.talsavel.orm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Classe auxiliar para object-relational mapping a qual permite invocar métodos
 * getters em tempo de execução e chamar o método setter
 * correspondente.
 */
public class SimpleGetter implements Getter {
    private Method getterMethod;
    private Setter setter;

    public SimpleGetter(final Method method) {
	this.getterMethod = method;

	try {
	    // Only the first "get" is replaced, so getName looks for a public setName taking exactly
	    // the getter's return type; a getter named isActive finds no match and raises
	    // MappingException.
	    this.setter = new SimpleSetter(method
		    .getDeclaringClass().getMethod(
			    method.getName().replaceFirst("get", "set"),
			    method.getReturnType()));
	} catch (SecurityException e) {
	    throw new MappingException(e);
	} catch (NoSuchMethodException e) {
	    throw new MappingException(e);
	}
    }

    @Override
    public Setter getSetter() {
	return setter;
    }

    @Override
    public Class<?> getReturnType() {
	return this.getterMethod.getReturnType();
    }

    @Override
    public Object invoke(final Object obj) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
	return this.getterMethod.invoke(obj);
    }

    @Override
    public Class<?> getDeclaringClass() {
	return getterMethod.getDeclaringClass();
    }
}
