/*
 * Checks custom queries through a DAO. A hand-written SELECT is read with the entity's own
 * builder, a builder returns a single count, and a decorator post-processes the entity builder.
 * Batched inserts are held back until executarBatch. Each test opens a transaction and TesteBase
 * rolls it back.
 */
package br.com.talsavel.orm.teste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.talsavel.orm.BaseDAO;
import br.com.talsavel.orm.FRMBatchStatement;
import br.com.talsavel.orm.FRMResultSet;
import br.com.talsavel.orm.FRMStatement;
import br.com.talsavel.orm.ObjectBuilder;
import br.com.talsavel.orm.ObjectBuilderDecorator;
import br.com.talsavel.orm.exception.BuildException;
import br.com.talsavel.orm.teste.Entidades.Endereco;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ConsultaTest extends TesteBase {

	/**
	 * The column names match the Endereco mapping, so the mapping's builder can read these rows.
	 * ORDER BY END_ID puts "Rua B" at index 1.
	 */
	private static final String SELECT = "SELECT END_ID, END_RUA, CEP_CODIGO FROM ENDERECO WHERE END_RUA LIKE ? ORDER BY END_ID";

	@Test
	public void consultasPropriasComBuilders() throws Exception {
		BaseDAO<Endereco> dao = fabrica.dao(Endereco.class);
		fabrica.beginTransaction();
		dao.inserir(DAOTest.endereco(1, "Rua A"));
		dao.inserir(DAOTest.endereco(2, "Rua B"));
		// The entity builder is taken from the DAO and reused for every statement below.
		ObjectBuilder<Endereco> builder = dao.getFRMObjectStatement().getObjectBuilder();

		FRMStatement stmt = dao.getFRMStatement(SELECT);
		stmt.setString(1, "Rua%");
		List<Endereco> todos = dao.obterObjetos(stmt, builder);
		assertEquals("Rua B", todos.get(1).getRua());

		stmt = dao.getFRMStatement(SELECT);
		stmt.setString(1, "Avenida%");
		// No row matches "Avenida%", so obterObjeto returns null.
		assertNull(dao.obterObjeto(stmt, builder));

		stmt = dao.getFRMStatement("SELECT COUNT(*) FROM ENDERECO");
		// This builder reads column 1 of the single row as a long and wraps any SQLException in
		// BuildException. Two rows give 2.
		assertEquals(Long.valueOf(2), dao.obterObjeto(stmt, new ObjectBuilder<Long>() {
			@Override
			public Long build(FRMResultSet rs) throws BuildException {
				try {
					return rs.getLong(1);
				} catch (SQLException e) {
					throw new BuildException("Erro lendo contagem.", e);
				}
			}
		}));

		stmt = dao.getFRMStatement(SELECT);
		// The pattern "%A" matches only "Rua A".
		stmt.setString(1, "%A");
		// The decorator hands the inner builder to customBuild, which builds the entity first and
		// then upper-cases its rua.
		Endereco decorado = dao.obterObjeto(stmt, new ObjectBuilderDecorator<Endereco>(builder) {
			@Override
			public Endereco customBuild(FRMResultSet rs, ObjectBuilder<Endereco> builder) throws BuildException {
				Endereco e = builder.build(rs);
				e.setRua(e.getRua().toUpperCase());
				return e;
			}
		});
		assertEquals("RUA A", decorado.getRua());
	}

	@Test
	public void batchInsereTodosOsComandos() throws Exception {
		BaseDAO<Endereco> dao = fabrica.dao(Endereco.class);
		fabrica.beginTransaction();
		FRMBatchStatement batch = dao.getFRMBatchStatement("INSERT INTO ENDERECO (END_ID, END_RUA) VALUES (?, ?)");
		for (long id = 1; id <= 3; id++) {
			batch.setLong(1, id);
			batch.setString(2, "Rua " + id);
			batch.executeUpdate();
		}
		// Queued commands have not run yet, so the table is still empty. executarBatch then
		// returns one result for each of the three commands.
		assertEquals(0, dao.obterTodos().size());
		assertEquals(3, dao.executarBatch(batch).length);
		fabrica.commit();

		// A new transaction is opened after the commit to read the stored rows.
		fabrica.beginTransaction();
		assertEquals("Rua 3", dao.obterPorChavePrimaria(DAOTest.endereco(3, null)).getRua());
		assertEquals(3, dao.obterTodos().size());
	}
}
