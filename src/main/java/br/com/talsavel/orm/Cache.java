/*
 * A data access object that can also be preloaded and shut down.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.ImpossivelObterDadosException;

public interface Cache<T> extends DataAccessObject<T> {
    public void preload() throws ImpossivelObterDadosException;
    public void shutdown();
}
