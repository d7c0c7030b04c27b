/*
 * Checks that every Cliente column type survives a write and a read through the DAO, and that null
 * values come back null. This holds for both the mapped read and a hand-written single-column
 * query.
 */
package br.com.talsavel.orm.teste;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.talsavel.orm.BaseDAO;
import br.com.talsavel.orm.FRMResultSet;
import br.com.talsavel.orm.FRMStatement;
import br.com.talsavel.orm.ObjectBuilder;
import br.com.talsavel.orm.exception.BuildException;
import br.com.talsavel.orm.teste.Entidades.Cliente;
import br.com.talsavel.orm.teste.Entidades.Tipo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

import org.junit.jupiter.api.Test;

public class TiposTest extends TesteBase {

	@Test
	public void cadaTipoVaiEVolta() throws Exception {
		BaseDAO<Cliente> dao = fabrica.dao(Cliente.class);
		Cliente c = DAOTest.cliente("Ana");
		c.setAtivo(true);
		c.setSaldo(new BigDecimal("1234.56"));
		// A fixed millisecond instant, which the read must return exactly for assertEquals to
		// pass.
		c.setNascimento(new Date(1700000000000L));
		c.setQuantidade(7);
		c.setTipo(Tipo.JURIDICA);
		c.setFoto(new byte[] { 1, 2, 3 });
		fabrica.beginTransaction();
		dao.inserir(c);

		// The lookup uses c itself, whose cliId was filled in by inserir.
		Cliente lido = dao.obterPorChavePrimaria(c);
		assertEquals(c.getCliId(), lido.getCliId());
		assertEquals("Ana", lido.getNome());
		assertEquals(Boolean.TRUE, lido.getAtivo());
		assertEquals(new BigDecimal("1234.56"), lido.getSaldo());
		assertEquals(c.getNascimento(), lido.getNascimento());
		assertEquals(7, lido.getQuantidade().intValue());
		assertEquals(Tipo.JURIDICA, lido.getTipo());
		assertArrayEquals(new byte[] { 1, 2, 3 }, lido.getFoto());

		// Boolean gravado como "1", enum pelo nome.
		assertEquals(1, dao.getFRMObjectStatement().obterOnde("CLI.CLI_ATIVO = '1' AND CLI.CLI_TIPO = 'JURIDICA'").size());
	}

	@Test
	public void nulosContinuamNulos() throws Exception {
		BaseDAO<Cliente> dao = fabrica.dao(Cliente.class);
		// With a null name and no other setters called, every column is null.
		Cliente c = DAOTest.cliente(null);
		fabrica.beginTransaction();
		dao.inserir(c);

		Cliente lido = dao.obterTodos().get(0);
		assertNull(lido.getNome());
		assertNull(lido.getAtivo());
		assertNull(lido.getSaldo());
		assertNull(lido.getNascimento());
		assertNull(lido.getTipo());
		assertNull(lido.getFoto());
		assertNull(lido.getQuantidade());
		// Even with END_ID null, the eager association yields an Endereco object whose id is null,
		// not a null endereco.
		assertNull(lido.getEndereco().getEndId());

		FRMStatement stmt = dao.getFRMStatement("SELECT CLI_QTD FROM CLIENTE");
		assertNull(dao.obterObjeto(stmt, new ObjectBuilder<Integer>() {
			@Override
			public Integer build(FRMResultSet rs) throws BuildException {
				try {
					// For SQL NULL, getInteger is expected to return null rather than 0, and
					// obterObjeto passes that null through.
					return rs.getInteger("CLI_QTD");
				} catch (SQLException e) {
					throw new BuildException("Erro lendo quantidade.", e);
				}
			}
		}));
	}
}
