/*
 * Sets a value on a nested property through reflection. It reads the intermediate object with the
 * getter. When that is null, it builds one with the return type's no-argument constructor and
 * stores it with the matching setter. It then hands the value to the wrapped Setter, which may
 * itself be another CompoundSetter for deeper paths.
 */
package br.com.talsavel.orm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CompoundSetter implements Setter{

	private Method firstGetter;
	private Method firstSetter;
	private Setter theCompoundSetter;

	public CompoundSetter(Class<?> declaringClass, Method firstGetter, Setter compoundSetter){
		this.firstGetter = firstGetter;
		// The setter name comes from turning the first "get" in the getter's name into "set", e.g.
		// getEndereco becomes setEndereco, and it must take the getter's return type; a missing
		// one fails here at construction as MappingException.
		String methodName = firstGetter.getName().replaceFirst("get", "set");

		try {
			this.firstSetter = declaringClass.getMethod(methodName,new Class[] {firstGetter.getReturnType()});
		} catch (SecurityException e) {
			throw new MappingException(e);
		} catch (NoSuchMethodException e) {
			throw new MappingException(e);
		}
		theCompoundSetter = compoundSetter;
	}

	@Override
	public void invoke(Object obj, Object... args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		Object firstObject = firstGetter.invoke(obj);
		// Creates the intermediate object when it is still null, so the nested setter has a target
		if( firstObject == null ){
			Class<?> returnType = firstGetter.getReturnType();
			try {
				firstObject = returnType.newInstance();
				firstSetter.invoke(obj, firstObject );
			} catch (InstantiationException e) {
				String msg = new StringBuilder("Erro instanciando objeto '")
				.append(returnType.getName()).append("'. Verificar se existe construtor padr").append((char) 65533).append("o.").toString();
				throw new MappingException(msg, e) ;
			}
		}
		try {
			theCompoundSetter.invoke(firstObject, args);
		} catch (InstantiationException e) {
			throw new InvocationTargetException(e);
		}
	}
}
