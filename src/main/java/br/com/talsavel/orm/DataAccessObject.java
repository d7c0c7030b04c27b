/*
 * Declares the persistence operations for one entity type: load all, load by key, insert, update,
 * insert-or-update and delete, each failing with its own checked exception, plus the factory whose
 * transactions callers drive around these calls.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.ImpossivelAlterarException;
import br.com.talsavel.orm.exception.ImpossivelAlterarOuInserirException;
import br.com.talsavel.orm.exception.ImpossivelExcluirException;
import br.com.talsavel.orm.exception.ImpossivelInserirException;
import br.com.talsavel.orm.exception.ImpossivelObterDadosException;

import java.util.List;

public interface DataAccessObject<T> {

	List<T> obterTodos() throws ImpossivelObterDadosException;
	/**
	 * The key is passed as a T; the implementations shown read it from the object.
	 */
	T obterPorChavePrimaria(T pk) throws ImpossivelObterDadosException;

	void inserir(T objeto) throws ImpossivelInserirException;
	void alterar(T objeto) throws ImpossivelAlterarException;
	void alterarOuInserir(T object) throws ImpossivelAlterarOuInserirException;
	void excluir(T objeto) throws ImpossivelExcluirException;

	BaseDAOFactory getBaseDAOFactory();
}
