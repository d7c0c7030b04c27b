/*
 * Checks association mapping against the database: an eager @ManyToOne fills the child object, a
 * lazy one brings back only the key, and eager associations chain through two levels. It also
 * checks @IdClass keys built from plain columns, from one join column and from a list of join
 * columns. Most tests begin with inserirPedido, which opens a transaction and leaves it open; the
 * later DAO calls in that test run inside it, and TesteBase rolls it back afterwards.
 */
package br.com.talsavel.orm.teste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.talsavel.orm.BaseDAO;
import br.com.talsavel.orm.Mapeamento;
import br.com.talsavel.orm.teste.Entidades.Cliente;
import br.com.talsavel.orm.teste.Entidades.Endereco;
import br.com.talsavel.orm.teste.Entidades.Entrega;
import br.com.talsavel.orm.teste.Entidades.Item;
import br.com.talsavel.orm.teste.Entidades.Pedido;
import br.com.talsavel.orm.teste.Entidades.Telefone;

import org.junit.jupiter.api.Test;

public class AssociacaoTest extends TesteBase {

	/**
	 * These fields are filled by inserirPedido and read by the assertions and by item(). Call
	 * inserirPedido before using them.
	 */
	private Cliente ana;
	private Cliente vendedor;
	private Pedido pedido;

	/** Endereço, cliente Ana com o endereço, vendedor Bia e o pedido 10 de Ana vendido por Bia. */
	private void inserirPedido() throws Exception {
		// This transaction is never committed. Every later call in the test shares it, and
		// TesteBase rolls it back after the test.
		fabrica.beginTransaction();
		// The address row is stored first. Ana's endereco then carries only key 5 with a null rua,
		// because only END_ID is written for her.
		fabrica.dao(Endereco.class).inserir(DAOTest.endereco(5, "Rua A"));
		ana = DAOTest.cliente("Ana");
		ana.setEndereco(DAOTest.endereco(5, null));
		vendedor = DAOTest.cliente("Bia");
		// Cliente ids are generated on insert, and the assertions later compare vendedor.getCliId.
		fabrica.dao(Cliente.class).inserir(ana);
		fabrica.dao(Cliente.class).inserir(vendedor);
		pedido = new Pedido();
		// The Pedido key is not generated, so the test sets it to 10. The Item and Entrega
		// assertions look for that value.
		pedido.setPedId(10L);
		pedido.setDescricao("Pedido");
		pedido.setCliente(ana);
		pedido.setVendedor(vendedor);
		fabrica.dao(Pedido.class).inserir(pedido);
	}

	@Test
	public void associacaoAnsiosaPreencheOFilho() throws Exception {
		inserirPedido();
		Cliente lido = fabrica.dao(Cliente.class).obterPorChavePrimaria(ana);
		assertEquals(Long.valueOf(5), lido.getEndereco().getEndId());
		assertEquals("Rua A", lido.getEndereco().getRua());
	}

	@Test
	public void associacaoTardiaTrazSoAChave() throws Exception {
		inserirPedido();
		BaseDAO<Pedido> dao = fabrica.dao(Pedido.class);
		// The same checks run on both read paths: the full list and the lookup by key.
		for (Pedido lido : new Pedido[] { dao.obterTodos().get(0), dao.obterPorChavePrimaria(pedido) }) {
			assertEquals("Pedido", lido.getDescricao());
			assertEquals(vendedor.getCliId(), lido.getVendedor().getCliId());
			// A lazy association keeps only the key, so the seller's name stays null.
			assertNull(lido.getVendedor().getNome());
		}
		String sql = Mapeamento.get(Pedido.class, "").getObterTodosSQL();
		// The generated SELECT reads the PED_VEND column, but there is no ON clause for it, which
		// means the lazy association is not joined.
		assertTrue(sql.contains("PED.PED_VEND"), sql);
		assertFalse(sql.contains("ON PED.PED_VEND"), sql);
	}

	@Test
	public void cadeiaDeAssociacoesAnsiosas() throws Exception {
		inserirPedido();
		BaseDAO<Pedido> dao = fabrica.dao(Pedido.class);
		for (Pedido lido : new Pedido[] { dao.obterTodos().get(0), dao.obterPorChavePrimaria(pedido) }) {
			assertEquals("Ana", lido.getCliente().getNome());
			// The chain goes from Pedido through its eager cliente to that cliente's eager
			// endereco, two levels deep.
			assertEquals("Rua A", lido.getCliente().getEndereco().getRua());
		}
	}

	@Test
	public void idClassDeColunasSimples() throws Exception {
		// Telefone has no associations, so it needs no inserirPedido. Its transaction opens only
		// after the DAO is fetched.
		BaseDAO<Telefone> dao = fabrica.dao(Telefone.class);
		Telefone t = new Telefone();
		t.setDdd(11);
		t.setNumero("99999");
		t.setDescricao("casa");
		fabrica.beginTransaction();
		dao.inserir(t);
		t.setDescricao("trabalho");
		// alterar finds the row by both key columns, TEL_DDD = 11 and TEL_NUM = "99999".
		dao.alterar(t);
		assertEquals("trabalho", dao.obterPorChavePrimaria(t).getDescricao());
		assertEquals("99999", dao.obterTodos().get(0).getNumero());
		dao.excluir(t);
		assertTrue(dao.obterTodos().isEmpty());
	}

	@Test
	public void idClassComJoinColumn() throws Exception {
		inserirPedido();
		BaseDAO<Item> dao = fabrica.dao(Item.class);
		// The key is ITE_PED, taken from pedido's PED_ID (10), together with ITE_SEQ = 3.
		Item item = item(3);
		dao.inserir(item);
		item.setQuantidade(4);
		dao.alterar(item);

		Item lido = dao.obterPorChavePrimaria(item);
		assertEquals(4, lido.getQuantidade().intValue());
		// The Pedido part of the key comes back as an object holding PED_ID 10.
		assertEquals(Long.valueOf(10), dao.obterTodos().get(0).getPedido().getPedId());
		assertEquals(3, lido.getSeq().intValue());
		dao.excluir(item);
		// After excluir, the lookup by the composite key returns null instead of throwing.
		assertNull(dao.obterPorChavePrimaria(item));
	}

	@Test
	public void idClassComJoinColumns() throws Exception {
		inserirPedido();
		// An Item with pedido 10 and seq 3 is stored. The Entrega then holds a separate Item with
		// the same key, because the ENTREGA table keeps only those two key values, in ENT_PED and
		// ENT_SEQ.
		fabrica.dao(Item.class).inserir(item(3));
		BaseDAO<Entrega> dao = fabrica.dao(Entrega.class);
		Entrega entrega = new Entrega();
		entrega.setItem(item(3));
		entrega.setNum(1);
		entrega.setObs("portaria");
		dao.inserir(entrega);
		entrega.setObs("recepção");
		dao.alterar(entrega);

		Entrega lida = dao.obterPorChavePrimaria(entrega);
		assertEquals("recepção", lida.getObs());
		// The key is read back through two levels, from Entrega to Item to Pedido, and PED_ID 10
		// survives the trip.
		assertEquals(Long.valueOf(10), dao.obterTodos().get(0).getItem().getPedido().getPedId());
		assertEquals(3, lida.getItem().getSeq().intValue());
		dao.excluir(entrega);
		assertNull(dao.obterPorChavePrimaria(entrega));
	}

	/**
	 * Uses the pedido set by inserirPedido, so call it only after that method.
	 */
	private Item item(int seq) {
		Item item = new Item();
		item.setPedido(pedido);
		item.setSeq(seq);
		item.setQuantidade(1);
		return item;
	}
}
