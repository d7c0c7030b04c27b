/*
 * The DAO factory every database test uses. The constructor registers one DAO per test entity,
 * each bound to this factory. createConnection opens a new connection to URL on each call, and
 * getOwner returns the prefix given at construction. TesteBase calls prepararBanco before each
 * test, so the tables exist and are empty. dao saves the callers a cast when fetching a registered
 * DAO.
 */
package br.com.talsavel.orm.teste;

import br.com.talsavel.orm.BaseDAO;
import br.com.talsavel.orm.BaseDAOFactory;
import br.com.talsavel.orm.DataAccessObject;
import br.com.talsavel.orm.exception.ImpossivelObterConexaoException;
import br.com.talsavel.orm.mysql.MySQLBaseDAO;
import br.com.talsavel.orm.teste.Entidades.Cliente;
import br.com.talsavel.orm.teste.Entidades.Endereco;
import br.com.talsavel.orm.teste.Entidades.Entrega;
import br.com.talsavel.orm.teste.Entidades.Item;
import br.com.talsavel.orm.teste.Entidades.Pedido;
import br.com.talsavel.orm.teste.Entidades.Telefone;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * A fábrica de DAOs de uma aplicação de teste, sobre o MariaDB de .ci/mariadb (ou a URL da
 * propriedade orm.jdbc.url).
 */
public class FabricaTeste extends BaseDAOFactory {

	/**
	 * Read once when the class loads, so the property must be set before then.
	 */
	static final String URL = System.getProperty("orm.jdbc.url",
			"jdbc:mariadb://127.0.0.1:3307/orm_teste?user=root");

	/**
	 * Each entry holds a table name, a space, then its column list; prepararBanco relies on that
	 * space. Column sizes matter to the tests: CLI_NOME's 100 characters is what makes DAOTest's
	 * 200-character insert fail.
	 */
	private static final String[] TABELAS = {
			"ENDERECO (END_ID BIGINT PRIMARY KEY, END_RUA VARCHAR(100), CEP_CODIGO VARCHAR(10))",
			"CLIENTE (CLI_ID BIGINT AUTO_INCREMENT PRIMARY KEY, CLI_NOME VARCHAR(100), CLI_ATIVO CHAR(1),"
					+ " CLI_SALDO DECIMAL(12,2), CLI_NASC DATETIME, CLI_QTD INT, CLI_TIPO VARCHAR(20),"
					+ " CLI_FOTO BLOB, END_ID BIGINT)",
			"PEDIDO (PED_ID BIGINT PRIMARY KEY, PED_DESC VARCHAR(100), PED_CLI BIGINT, PED_VEND BIGINT)",
			"TELEFONE (TEL_DDD INT, TEL_NUM VARCHAR(9), TEL_DESC VARCHAR(50), PRIMARY KEY (TEL_DDD, TEL_NUM))",
			"ITEM (ITE_PED BIGINT, ITE_SEQ INT, ITE_QTD INT, PRIMARY KEY (ITE_PED, ITE_SEQ))",
			"ENTREGA (ENT_PED BIGINT, ENT_SEQ INT, ENT_NUM INT, ENT_OBS VARCHAR(100),"
					+ " PRIMARY KEY (ENT_PED, ENT_SEQ, ENT_NUM))" };

	/**
	 * This prefix is put before table names; DAOTest passes the catalog name plus a dot.
	 */
	private final String owner;
	private final Map<Class<?>, DataAccessObject<?>> mapaDAO = new HashMap<>();

	public FabricaTeste(String owner) {
		this.owner = owner;
		// Only Cliente gets MySQLBaseDAO, the DAO the tests expect to fill generated keys. The
		// other entities take their keys from the caller.
		mapaDAO.put(Endereco.class, new BaseDAO<Endereco>(Endereco.class, this) {});
		mapaDAO.put(Cliente.class, new MySQLBaseDAO<Cliente>(Cliente.class, this) {});
		mapaDAO.put(Pedido.class, new BaseDAO<Pedido>(Pedido.class, this) {});
		mapaDAO.put(Telefone.class, new BaseDAO<Telefone>(Telefone.class, this) {});
		mapaDAO.put(Item.class, new BaseDAO<Item>(Item.class, this) {});
		mapaDAO.put(Entrega.class, new BaseDAO<Entrega>(Entrega.class, this) {});
	}

	/**
	 * The form that TesteBase and MapeamentoTest use.
	 */
	public FabricaTeste() {
		this("");
	}

	@Override
	public Connection createConnection() throws ImpossivelObterConexaoException {
		try {
			return DriverManager.getConnection(URL);
		} catch (SQLException e) {
			throw new ImpossivelObterConexaoException("Não conectou ao banco de teste.", e);
		}
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public Map<Class<?>, DataAccessObject<?>> getMapaDAO() {
		return mapaDAO;
	}

	@SuppressWarnings("unchecked")
	public <T> BaseDAO<T> dao(Class<T> clazz) {
		return (BaseDAO<T>) get(clazz);
	}

	/** Cria as tabelas que faltam e esvazia todas. */
	public static void prepararBanco() throws SQLException {
		// This uses its own connection rather than the factory's. JDBC connections auto-commit by
		// default, so each statement takes effect immediately.
		try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement()) {
			for (String tabela : TABELAS) {
				st.execute("CREATE TABLE IF NOT EXISTS " + tabela);
				// The table name is the text before the first space, for example "ENDERECO (END_ID
				// ...)" gives "ENDERECO". A table that already exists keeps its columns and only
				// loses its rows.
				st.execute("DELETE FROM " + tabela.substring(0, tabela.indexOf(' ')));
			}
		}
	}
}
