package br.com.talsavel.orm.teste;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Esvazia as tabelas antes de cada teste e desfaz a transação que um teste deixe aberta.
 */
public abstract class TesteBase {

	protected FabricaTeste fabrica;

	@BeforeEach
	public void preparar() throws Exception {
		// Runs before the factory exists, so every test starts with empty tables.
		FabricaTeste.prepararBanco();
		fabrica = new FabricaTeste();
	}

	@AfterEach
	public void encerrar() {
		// rollback throws when no transaction is open, hence the check.
		if (fabrica.isTransactionOpen()) {
			fabrica.rollback();
		}
	}
}
