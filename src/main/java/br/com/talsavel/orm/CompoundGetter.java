/*
 * Reads a value two steps deep: firstGetter returns the associated object from the entity, and the
 * inner getter reads a property of that object. When the associated object is null, the result is
 * null and the inner getter is not invoked. The matching setter is a CompoundSetter built in the
 * constructor from the inner getter's setter, and the return type is the inner getter's.
 */
package br.com.talsavel.orm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CompoundGetter implements Getter {
	
	private Class<?> decClass;
	private Method firstGetter;
	private Getter theCompoundGetter;
	private Setter compoundSetter;
	
	public CompoundGetter(Class<?> declaringClass, Method firstGetter, Getter compoundGetter) {
		this.decClass = declaringClass;
		this.firstGetter = firstGetter;
		this.theCompoundGetter = compoundGetter;
		Setter setter = compoundGetter.getSetter();
		this.compoundSetter = new CompoundSetter(declaringClass, firstGetter, setter);
	}

	@Override
	public Class<?> getDeclaringClass() {
		return decClass;
	}

	@Override
	public Class<?> getReturnType() {
		return this.theCompoundGetter.getReturnType();
	}

	@Override
	public Setter getSetter() {
		return this.compoundSetter;
	}

	@Override
	public Object invoke(Object obj)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		
		Object firstObject = this.firstGetter.invoke(obj);
		
		if(firstObject == null) return null;
		
		return this.theCompoundGetter.invoke(firstObject);
	}
}
