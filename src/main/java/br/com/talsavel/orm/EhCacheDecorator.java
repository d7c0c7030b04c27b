/*
 * Wraps a DataAccessObject with an in-memory Ehcache keyed by each object's getPrimaryKey(). Reads
 * by key are served from the cache and fall back to the DAO, caching what is found; writes go to
 * the DAO and then update or evict the entry. Each write opens and commits its own transaction
 * through the DAO's factory only when none is open, while reads always open their own. All
 * instances register their caches with one shared CacheManager.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.ImpossivelAlterarException;
import br.com.talsavel.orm.exception.ImpossivelAlterarOuInserirException;
import br.com.talsavel.orm.exception.ImpossivelExcluirException;
import br.com.talsavel.orm.exception.ImpossivelInserirException;
import br.com.talsavel.orm.exception.ImpossivelObterDadosException;
import br.com.talsavel.orm.exception.TransactionException;

import java.util.List;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

public class EhCacheDecorator<T extends Cacheable> implements Cache<T>{

	static{
		// Set before the shared manager is created so Ehcache sees it at startup; the field
		// declared below has no initializer, so this assignment stands.
		System.setProperty("net.sf.ehcache.skipUpdateCheck", "true");
		singletonManager = CacheManager.create();
	}
	private static CacheManager singletonManager ;
	private net.sf.ehcache.Cache memoryOnlyCache;
	private DataAccessObject<T> dao;
	private int cacheMisses = 0;

	public EhCacheDecorator(DataAccessObject<T> dao, String cacheName){
		// Memory-only store: at most 5000 elements, no disk overflow, not eternal, entries live at
		// most 10 seconds and expire after 2 seconds unused, so cached objects are short-lived.
		memoryOnlyCache = new net.sf.ehcache.Cache(cacheName,
                5000,
                false,
                false,
                10,
                2);
		// The shared manager rejects a second cache with the same name, so each decorator needs a
		// distinct cacheName until shutdown removes it.
		singletonManager.addCache(memoryOnlyCache);
		this.dao = dao;
	}

	/**
	 * Fills the cache with every object the DAO returns, each under its primary key; these entries
	 * still expire by the settings above.
	 */
	@Override
	public void preload() throws ImpossivelObterDadosException{
		BaseDAOFactory daof = dao.getBaseDAOFactory();
		try {
			daof.beginTransaction();
			List<T> lst = dao.obterTodos();
			daof.commit();
			for(T obj: lst){
				Element element = new Element(obj.getPrimaryKey(),obj);
				memoryOnlyCache.put(element);
			}
		} catch (ImpossivelObterDadosException e) {
			try {
				daof.rollback();
				// The transaction is rolled back and the original exception rethrown; if rollback
				// itself fails, its TransactionException is wrapped instead.
				throw e;
			} catch (TransactionException e1) {
				throw new ImpossivelObterDadosException(e1);
			}
		}
	}

	@Override
	public void alterar(T obj) throws ImpossivelAlterarException{
		BaseDAOFactory daof = dao.getBaseDAOFactory();
		// Only manages the transaction when the caller has not opened one
		boolean openMyTransaction = !daof.isTransactionOpen();
		try {
			if( openMyTransaction ){
				daof.beginTransaction();
			}
			dao.alterar(obj);
			// Cached only after this method's own commit; in the caller's transaction the entry is
			// dropped, since the caller may still roll back.
			if( openMyTransaction){
				daof.commit();
				Element element = new Element(obj.getPrimaryKey(), obj);
				memoryOnlyCache.put(element);
			}else{
				memoryOnlyCache.remove(obj.getPrimaryKey());
			}
		} catch (TransactionException | ImpossivelAlterarException e) {
			try {
				if( openMyTransaction ){
					daof.rollback();
				}
				// When e is a TransactionException from begin or commit, this rethrow lands in the
				// catch below and leaves wrapped as ImpossivelAlterarException.
				throw e;
			} catch (TransactionException e1) {
				throw new ImpossivelAlterarException(e1);
			}
		}
	}


	@Override
	public void alterarOuInserir(T objeto) throws ImpossivelAlterarOuInserirException {
		BaseDAOFactory daof = dao.getBaseDAOFactory();
		boolean openMyTransaction = !daof.isTransactionOpen();
		try {
			if( openMyTransaction ){
				daof.beginTransaction();
			}
			dao.alterarOuInserir(objeto);
			if( openMyTransaction){
				daof.commit();
				Element element = new Element(objeto.getPrimaryKey(), objeto);
				memoryOnlyCache.put(element);
			}else{
				memoryOnlyCache.remove(objeto.getPrimaryKey());
			}
		} catch (TransactionException | ImpossivelAlterarOuInserirException e) {
			try {
				if( openMyTransaction ){
					daof.rollback();
				}
				throw e;
			} catch (TransactionException e1) {
				throw new ImpossivelAlterarOuInserirException(e1);
			}
		}
	}


	@Override
	public void excluir(T objeto) throws ImpossivelExcluirException {
		BaseDAOFactory daof = dao.getBaseDAOFactory();
		boolean openMyTransaction = !daof.isTransactionOpen();
		try {
			if( openMyTransaction ){
				daof.beginTransaction();
			}
			dao.excluir(objeto);
			// The entry is evicted right after the delete, before any commit and whether or not
			// the transaction is this method's own.
			memoryOnlyCache.remove(objeto.getPrimaryKey());
			if( openMyTransaction){
				daof.commit();
			}
		} catch (TransactionException | ImpossivelExcluirException e) {
			try {
				if( openMyTransaction ){
					daof.rollback();
				}
				throw e;
			} catch (TransactionException e1) {
				throw new ImpossivelExcluirException(e1);
			}
		}
	}


	@Override
	public void inserir(T obj) throws ImpossivelInserirException{
		BaseDAOFactory daof = dao.getBaseDAOFactory();
		boolean openMyTransaction = !daof.isTransactionOpen();
		try {
			if( openMyTransaction ){
				daof.beginTransaction();
			}
			dao.inserir(obj);
			// Inside a caller's transaction nothing is cached, so the next read by key loads the
			// object from the DAO.
			if( openMyTransaction){
				daof.commit();
				Element element = new Element(obj.getPrimaryKey(), obj);
				memoryOnlyCache.put(element);
			}
		} catch (TransactionException | ImpossivelInserirException e) {
			try {
				if( openMyTransaction ){
					daof.rollback();
				}
				throw e;
			} catch (TransactionException e1) {
				throw new ImpossivelInserirException(e1);
			}
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public T obterPorChavePrimaria(T pk) throws ImpossivelObterDadosException{
		Element element = memoryOnlyCache.get(pk.getPrimaryKey());
		T cachedObject = element == null ? null :(T) element.getObjectValue();
		// A miss covers both an absent element and a null value; the DAO is then queried in a
		// fresh transaction.
		if(cachedObject == null){
			T persistedObject = null;
			BaseDAOFactory daof = dao.getBaseDAOFactory();
			try {
				daof.beginTransaction();
				persistedObject = dao.obterPorChavePrimaria(pk);
				daof.commit();
			} catch (ImpossivelObterDadosException e) {
				try {
					daof.rollback();
					throw e;
				} catch (TransactionException e1) {
					throw new ImpossivelObterDadosException(e1);
				}
			}
			// Only found objects are cached and counted, so repeated lookups of a missing key
			// reach the DAO every time.
			if( persistedObject != null ){
				cacheMisses++;
				// Resets to 0 so the next increment cannot overflow past Integer.MAX_VALUE.
				if( cacheMisses == Integer.MAX_VALUE ){
					cacheMisses = 0;
				}
				Element newElement = new Element(persistedObject.getPrimaryKey(),persistedObject);
				memoryOnlyCache.put(newElement);
			}
			return persistedObject;
		}
		return cachedObject;
	}

	/**
	 * Bypasses the cache both ways: always reads from the DAO and stores nothing.
	 */
	@Override
	public List<T> obterTodos() throws ImpossivelObterDadosException{
		BaseDAOFactory daof = dao.getBaseDAOFactory();
		try {
			daof.beginTransaction();
			List<T> result = dao.obterTodos();
			daof.commit();
			return result;
		} catch (ImpossivelObterDadosException e) {
			try {
				daof.rollback();
				throw e;
			} catch (TransactionException e1) {
				throw new ImpossivelObterDadosException(e1);
			}
		}
	}

	public int getCacheMisses() {
		return cacheMisses;
	}

	@Override
	public void shutdown() {
		// Removes this cache's name from the shared manager, freeing the name for a new decorator.
		CacheManager.getInstance().removeCache(memoryOnlyCache.getName());
	}

	@Override
	public BaseDAOFactory getBaseDAOFactory() {
		return this.dao.getBaseDAOFactory();
	}
}
