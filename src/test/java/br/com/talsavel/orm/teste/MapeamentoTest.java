/*
 * Checks Mapeamento without a database: the SQL generated for Endereco, the reading of @Lazy on a
 * field key, and the rejection of a class missing @Entity or a key.
 */
package br.com.talsavel.orm.teste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.talsavel.orm.BaseDAO;
import br.com.talsavel.orm.Mapeamento;
import br.com.talsavel.orm.MappingException;
import br.com.talsavel.orm.teste.Entidades.Endereco;
import br.com.talsavel.orm.teste.Entidades.Pedido;
import br.com.talsavel.orm.teste.Entidades.SemChave;
import br.com.talsavel.orm.teste.Entidades.SemEntidade;

import org.junit.jupiter.api.Test;

public class MapeamentoTest {

	@Test
	public void geraOSQLDaEntidadeComOAliasMaisFrequente() {
		// The columns are END_ID, END_RUA and CEP_CODIGO. "END" prefixes two of them and "CEP"
		// one, so END is the alias. Columns come out in alphabetical order, and UPDATE leaves the
		// key out of SET and puts it in WHERE.
		Mapeamento<Endereco> m = Mapeamento.get(Endereco.class, "");

		assertEquals("END", m.getTableAbbreviation());
		assertEquals("SELECT END.CEP_CODIGO, END.END_ID, END.END_RUA FROM ENDERECO END", m.getObterTodosSQL());
		assertEquals(m.getObterTodosSQL() + " WHERE END.END_ID = ?", m.getObterPorChavePrimariaSQL());
		assertEquals("INSERT INTO ENDERECO (CEP_CODIGO, END_ID, END_RUA) VALUES (?, ?, ?)", m.getInsertSQL());
		assertEquals("UPDATE ENDERECO SET CEP_CODIGO = ?, END_RUA = ? WHERE END_ID = ?", m.getUpdateSQL());
		assertEquals("DELETE FROM ENDERECO WHERE END_ID = ?", m.getDeleteSQL());
	}

	@Test
	public void anotacaoLazyEhVistaNoMapeamento() {
		assertTrue(Mapeamento.get(Pedido.class, "").getPropertyMapper("PED_ID").isLazy());
	}

	@Test
	public void recusaClasseSemEntityOuSemChave() {
		FabricaTeste fabrica = new FabricaTeste();
		// Building these DAOs does not throw; the errors are expected only when
		// getFRMObjectStatement needs the mapping.
		BaseDAO<SemEntidade> semEntidade = new BaseDAO<SemEntidade>(SemEntidade.class, fabrica) {};
		BaseDAO<SemChave> semChave = new BaseDAO<SemChave>(SemChave.class, fabrica) {};

		// Each fault is reported with its own exception: a class with no @Entity gives
		// IllegalArgumentException, and a class with no @Id gives MappingException.
		assertThrows(IllegalArgumentException.class, semEntidade::getFRMObjectStatement);
		assertThrows(MappingException.class, semChave::getFRMObjectStatement);
	}
}
