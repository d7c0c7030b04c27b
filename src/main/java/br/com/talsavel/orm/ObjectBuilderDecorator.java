/*
 * Wraps another ObjectBuilder: build hands the current row and the wrapped builder to customBuild,
 * which decides whether and how to delegate.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.BuildException;

public abstract class ObjectBuilderDecorator<T> extends ObjectBuilder<T> {

    private ObjectBuilder<T> builder;

    public ObjectBuilderDecorator(final ObjectBuilder<T> builder) {
	this.builder = builder;
    }

    @Override
    public T build(final FRMResultSet rs) throws BuildException {
	return customBuild(rs, this.builder);
    }

    public abstract T customBuild(final FRMResultSet rs,
	    final ObjectBuilder<T> builder) throws BuildException;
}
