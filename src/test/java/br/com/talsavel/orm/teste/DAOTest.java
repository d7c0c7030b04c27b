/*
 * Checks the contract of BaseDAO and MySQLBaseDAO through FabricaTeste. It covers CRUD inside one
 * transaction and which calls demand an open transaction. It also covers the MySQL insert that
 * opens its own transaction and fills the generated id, the DAO registry lookup, and the owner
 * prefix on table names in the generated SQL. The static helpers endereco and cliente build the
 * entities that the other test classes use as well.
 */
package br.com.talsavel.orm.teste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.talsavel.orm.BaseDAO;
import br.com.talsavel.orm.FRMStatement;
import br.com.talsavel.orm.exception.ImpossivelInserirException;
import br.com.talsavel.orm.exception.ImpossivelObterDadosException;
import br.com.talsavel.orm.exception.InicializacaoFRMStatementException;
import br.com.talsavel.orm.exception.TransactionException;
import br.com.talsavel.orm.teste.Entidades.Cliente;
import br.com.talsavel.orm.teste.Entidades.Endereco;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class DAOTest extends TesteBase {

	/**
	 * A null rua is allowed; callers pass it when only the key matters, as in lookups and deletes.
	 */
	static Endereco endereco(long id, String rua) {
		Endereco e = new Endereco();
		e.setEndId(id);
		e.setRua(rua);
		return e;
	}

	static Cliente cliente(String nome) {
		Cliente c = new Cliente();
		c.setNome(nome);
		return c;
	}

	@Test
	public void crudNumaTransacao() throws Exception {
		BaseDAO<Endereco> dao = fabrica.dao(Endereco.class);
		fabrica.beginTransaction();
		dao.inserir(endereco(1, "Rua A"));
		dao.inserir(endereco(2, "Rua B"));
		assertEquals(2, dao.obterTodos().size());
		assertEquals("Rua B", dao.obterPorChavePrimaria(endereco(2, null)).getRua());
		// A key with no row makes the lookup return null rather than throw.
		assertNull(dao.obterPorChavePrimaria(endereco(9, null)));

		dao.alterar(endereco(1, "Rua C"));
		assertEquals("Rua C", dao.obterPorChavePrimaria(endereco(1, null)).getRua());
		dao.excluir(endereco(2, null));
		assertNull(dao.obterPorChavePrimaria(endereco(2, null)));

		// Id 1 exists and is updated, while id 3 is new and inserted. Id 2 was deleted above, so
		// the table ends with 2 rows.
		dao.alterarOuInserir(endereco(1, "Rua D"));
		dao.alterarOuInserir(endereco(3, "Rua E"));
		List<Endereco> todos = dao.obterTodos();
		assertEquals(2, todos.size());
		assertEquals("Rua D", dao.obterPorChavePrimaria(endereco(1, null)).getRua());
		// obterOnde takes a raw SQL condition written with the mapping's table alias, END.
		assertEquals("Rua E", dao.getFRMObjectStatement().obterOnde("END.END_ID = 3").get(0).getRua());
		fabrica.commit();
	}

	@Test
	public void transacoes() throws Exception {
		BaseDAO<Endereco> dao = fabrica.dao(Endereco.class);
		// With no transaction open, a plain BaseDAO refuses to insert or read, and both commit and
		// rollback throw TransactionException.
		assertThrows(ImpossivelInserirException.class, () -> dao.inserir(endereco(1, "fora")));
		assertThrows(ImpossivelObterDadosException.class, dao::obterTodos);
		assertThrows(TransactionException.class, fabrica::commit);
		assertThrows(TransactionException.class, dao::rollback);

		dao.beginTransaction();
		// The transaction opened through the DAO counts as open for the factory too, so a second
		// begin throws.
		assertThrows(TransactionException.class, fabrica::beginTransaction);
		dao.inserir(endereco(1, "desfeito"));
		dao.rollback();
		// rollback also closes the transaction.
		assertFalse(fabrica.isTransactionOpen());

		fabrica.beginTransaction();
		assertTrue(dao.obterTodos().isEmpty());
		dao.inserir(endereco(2, "mantido"));
		// commit closes the transaction, which is why the next beginTransaction is allowed.
		dao.commit();
		fabrica.beginTransaction();
		assertEquals("mantido", dao.obterTodos().get(0).getRua());
	}

	@Test
	public void mysqlInserirAbreTransacaoOuEntraNaDoChamadorEDefineId() throws Exception {
		BaseDAO<Cliente> dao = fabrica.dao(Cliente.class);
		Cliente ana = cliente("Ana");
		// MySQLBaseDAO inserir is called with no transaction open. It opens one and closes it
		// again, which the next assertion checks, and it sets the generated id.
		dao.inserir(ana);
		assertFalse(fabrica.isTransactionOpen());
		assertNotNull(ana.getCliId());

		fabrica.beginTransaction();
		Cliente bia = cliente("Bia");
		dao.inserir(bia);
		assertTrue(fabrica.isTransactionOpen());
		// Under AUTO_INCREMENT the second insert gets the next id, for example 5 then 6.
		assertEquals(ana.getCliId() + 1, bia.getCliId().longValue());
		// Bia is discarded and Ana, committed earlier, stays, so one row is left.
		fabrica.rollback();

		fabrica.beginTransaction();
		assertEquals(1, dao.obterTodos().size());
		assertEquals("Ana", dao.obterPorChavePrimaria(ana).getNome());
	}

	@Test
	public void mysqlInserirQueFalhaDesfazSuaTransacao() throws Exception {
		BaseDAO<Cliente> dao = fabrica.dao(Cliente.class);
		// A name of 200 'x' characters is longer than CLI_NOME VARCHAR(100), so the insert fails.
		// The transaction the insert opened for itself must be closed afterwards.
		Cliente longo = cliente(new String(new char[200]).replace('\0', 'x'));
		assertThrows(ImpossivelInserirException.class, () -> dao.inserir(longo));
		assertFalse(fabrica.isTransactionOpen());
	}

	@Test
	public void registroDeDAOs() {
		assertSame(fabrica.getMapaDAO().get(Cliente.class), fabrica.get(Cliente.class));
		// A class with no registered DAO makes get throw IllegalStateException.
		assertThrows(IllegalStateException.class, () -> fabrica.get(String.class));
	}

	@Test
	public void ownerDaFabricaPrefixaAsTabelas() throws Exception {
		String owner;
		try (Connection conn = fabrica.createConnection()) {
			// The catalog of the test connection plus a dot makes a qualified name that points at
			// the same tables.
			owner = conn.getCatalog() + ".";
		}
		FabricaTeste comOwner = new FabricaTeste(owner);
		List<String> sqls = new ArrayList<>();
		// The anonymous subclass records every SQL string passed to getFRMStatement, so the
		// assertions can inspect it.
		BaseDAO<Endereco> dao = new BaseDAO<Endereco>(Endereco.class, comOwner) {
			@Override
			public FRMStatement getFRMStatement(String sql) throws InicializacaoFRMStatementException {
				sqls.add(sql);
				return super.getFRMStatement(sql);
			}
		};

		comOwner.beginTransaction();
		dao.inserir(endereco(1, "Rua do dono"));
		assertEquals("Rua do dono", dao.obterTodos().get(0).getRua());
		dao.excluir(endereco(1, null));
		assertNull(dao.obterPorChavePrimaria(endereco(1, null)));
		comOwner.commit();

		// Four statements are expected: insert, obterTodos, excluir and the lookup by key. Each
		// must name the owner-qualified table after a space.
		assertEquals(4, sqls.size());
		for (String sql : sqls) {
			assertTrue(sql.contains(" " + owner + "ENDERECO"), sql);
		}
	}
}
