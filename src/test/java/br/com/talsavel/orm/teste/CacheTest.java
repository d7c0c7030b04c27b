/*
 * Checks EhCacheDecorator wrapped around the Cliente DAO. Reads are served from the cache and
 * misses are counted, writes reach the table, and preload fills a fresh decorator. Cache writes
 * also join a transaction the caller has opened and follow its commit or rollback. nomeNaTabela
 * reads through the bare DAO, so the assertions can compare the cache with what is actually
 * stored.
 */
package br.com.talsavel.orm.teste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import br.com.talsavel.orm.BaseDAO;
import br.com.talsavel.orm.BaseDAOFactory;
import br.com.talsavel.orm.EhCacheDecorator;
import br.com.talsavel.orm.teste.Entidades.Cliente;

import org.junit.jupiter.api.Test;

public class CacheTest extends TesteBase {

	/**
	 * Builds a Cliente holding only cliId, which is the value Cliente.getPrimaryKey returns.
	 */
	private Cliente chave(Long id) {
		Cliente c = new Cliente();
		c.setCliId(id);
		return c;
	}

	private String nomeNaTabela(BaseDAO<Cliente> dao, Long id) throws Exception {
		// The read needs a transaction. The finally block commits it even if the lookup throws, so
		// nothing is left open.
		fabrica.beginTransaction();
		try {
			Cliente c = dao.obterPorChavePrimaria(chave(id));
			return c == null ? null : c.getNome();
		} finally {
			fabrica.commit();
		}
	}

	@Test
	public void cacheNaFrenteDoDAO() throws Exception {
		BaseDAO<Cliente> dao = fabrica.dao(Cliente.class);
		EhCacheDecorator<Cliente> cache = (EhCacheDecorator<Cliente>) BaseDAOFactory.cacheDecorator(dao);
		Cliente ana = DAOTest.cliente("Ana");
		cache.inserir(ana);
		// Inserting through the cache makes the very same instance come back, with no miss.
		assertSame(ana, cache.obterPorChavePrimaria(chave(ana.getCliId())));
		assertEquals(0, cache.getCacheMisses());

		Cliente bia = DAOTest.cliente("Bia");
		// Bia is inserted through the bare DAO, so the cache doesn't know her. The first lookup
		// misses and the second hits, which gives exactly 1 miss.
		dao.inserir(bia);
		assertEquals("Bia", cache.obterPorChavePrimaria(chave(bia.getCliId())).getNome());
		assertEquals("Bia", cache.obterPorChavePrimaria(chave(bia.getCliId())).getNome());
		assertEquals(1, cache.getCacheMisses());

		ana.setNome("Ana Maria");
		cache.alterar(ana);
		assertEquals("Ana Maria", nomeNaTabela(dao, ana.getCliId()));
		cache.excluir(bia);
		assertNull(nomeNaTabela(dao, bia.getCliId()));
		// excluir removed both the row and the cache entry.
		assertNull(cache.obterPorChavePrimaria(chave(bia.getCliId())));

		Cliente caio = DAOTest.cliente("Caio");
		cache.alterarOuInserir(caio);
		// Two rows remain, Ana and Caio, because Bia was deleted.
		assertEquals(2, cache.obterTodos().size());
		cache.shutdown();

		EhCacheDecorator<Cliente> carregado = (EhCacheDecorator<Cliente>) BaseDAOFactory.cacheDecorator(dao);
		// A new decorator on the same DAO starts empty. preload fills it, so the lookup that
		// follows counts 0 misses.
		carregado.preload();
		assertEquals("Caio", carregado.obterPorChavePrimaria(chave(caio.getCliId())).getNome());
		assertEquals(0, carregado.getCacheMisses());
		carregado.shutdown();
	}

	@Test
	public void cacheEntraNaTransacaoDoChamadorESegueOBanco() throws Exception {
		BaseDAO<Cliente> dao = fabrica.dao(Cliente.class);
		EhCacheDecorator<Cliente> cache = (EhCacheDecorator<Cliente>) BaseDAOFactory.cacheDecorator(dao);
		Cliente ana = DAOTest.cliente("Ana");
		cache.inserir(ana);
		Cliente outra = chave(ana.getCliId());
		outra.setNome("Ana Maria");
		// The key already exists, so alterarOuInserir updates Ana instead of inserting a second
		// row.
		cache.alterarOuInserir(outra);
		assertEquals("Ana Maria", cache.obterPorChavePrimaria(chave(ana.getCliId())).getNome());

		fabrica.beginTransaction();
		dao.inserir(DAOTest.cliente("Bia"));
		Cliente caio = DAOTest.cliente("Caio");
		cache.inserir(caio);
		cache.alterarOuInserir(DAOTest.cliente("Davi"));
		cache.excluir(ana);
		fabrica.commit();
		// After the commit there are three rows: Bia, added through the DAO, and Caio and Davi,
		// added through the cache. Ana is gone.
		assertEquals(3, cache.obterTodos().size());
		assertNull(cache.obterPorChavePrimaria(chave(ana.getCliId())));

		fabrica.beginTransaction();
		Cliente desfeito = chave(caio.getCliId());
		desfeito.setNome("Desfeito");
		cache.alterar(desfeito);
		fabrica.rollback();
		// The rollback undoes alterar in the table, and the cache is expected to show the stored
		// name "Caio" again.
		assertEquals("Caio", cache.obterPorChavePrimaria(chave(caio.getCliId())).getNome());
		cache.shutdown();
	}
}
