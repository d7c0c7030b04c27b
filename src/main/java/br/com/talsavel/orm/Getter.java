/*
 * Abstracts reading one property value through invoke, paired with the Setter that writes it back.
 */
package br.com.talsavel.orm;

import java.lang.reflect.InvocationTargetException;

interface Getter {

	Setter getSetter();

	Class<?> getReturnType();

	Object invoke(Object obj) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

	Class<?> getDeclaringClass();

}
