/*
 * Stores the command-line names as Pessoa rows and prints the table, through a DAO obtained from a
 * hand-written factory. Pessoa is mapped by annotations on its getters. PessoaDAO binds that
 * entity to the factory passed in. Fabrica registers the DAO in its constructor, so fabrica.get
 * can return it, and it opens each JDBC connection from the orm.jdbc.url system property or a
 * built-in default. main creates the table in one transaction, inserts each name, then lists every
 * row inside a second transaction.
 */
import br.com.talsavel.orm.BaseDAOFactory;
import br.com.talsavel.orm.DataAccessObject;
import br.com.talsavel.orm.FRMStatement;
import br.com.talsavel.orm.exception.ImpossivelObterConexaoException;
import br.com.talsavel.orm.mysql.MySQLBaseDAO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Exemplo: a parte do chamador. Insere cada nome da linha de comando numa tabela PESSOA e lista a
 * tabela. Roda contra o MariaDB de .ci/mariadb (ou a URL da propriedade orm.jdbc.url).
 */
public class Exemplo {

	@Entity
	@Table(name = "PESSOA")
	public static class Pessoa {
		private Long id;
		private String nome;

		/**
		 * The key is generated by the database, and main prints getId right after inserir, relying
		 * on the DAO to fill it in.
		 */
		@Id
		@GeneratedValue
		@Column(name = "PES_ID")
		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }

		@Column(name = "PES_NOME")
		public String getNome() { return nome; }
		public void setNome(String nome) { this.nome = nome; }
	}

	public static class PessoaDAO extends MySQLBaseDAO<Pessoa> {
		public PessoaDAO(BaseDAOFactory fabrica) {
			super(Pessoa.class, fabrica);
		}
	}

	public static class Fabrica extends BaseDAOFactory {
		/**
		 * The registry read by the factory's get: the entity class is the key and that class's DAO
		 * is the value.
		 */
		private final Map<Class<?>, DataAccessObject<?>> mapa = new HashMap<>();

		public Fabrica() {
			// Registering here, with this factory passed to the DAO, makes the DAO available to
			// fabrica.get(Pessoa.class) as soon as the factory is built.
			mapa.put(Pessoa.class, new PessoaDAO(this));
		}

		@Override
		public Connection createConnection() throws ImpossivelObterConexaoException {
			try {
				return DriverManager.getConnection(System.getProperty("orm.jdbc.url",
						"jdbc:mariadb://127.0.0.1:3307/orm_teste?user=root"));
			} catch (SQLException e) {
				// The SQLException is kept as the cause, so the driver's reason stays visible to
				// the caller.
				throw new ImpossivelObterConexaoException("Não conectou ao banco.", e);
			}
		}

		@Override
		public String getOwner() {
			return "";
		}

		@Override
		public Map<Class<?>, DataAccessObject<?>> getMapaDAO() {
			return mapa;
		}
	}

	public static void main(String[] args) throws Exception {
		Fabrica fabrica = new Fabrica();
		// The cast holds because the constructor registered a PessoaDAO under Pessoa.class.
		PessoaDAO dao = (PessoaDAO) fabrica.get(Pessoa.class);

		fabrica.beginTransaction();
		// The try-with-resources closes the DDL statement before the commit below.
		try (FRMStatement ddl = dao.getFRMStatement("CREATE TABLE IF NOT EXISTS PESSOA"
				+ " (PES_ID BIGINT AUTO_INCREMENT PRIMARY KEY, PES_NOME VARCHAR(100))")) {
			ddl.executeUpdate();
		}
		fabrica.commit();

		// No transaction is open here. The tests expect MySQLBaseDAO.inserir to open and close one
		// of its own in that case. With no arguments the loop does nothing, and the listing shows
		// only rows already in the table.
		for (String nome : args) {
			Pessoa p = new Pessoa();
			p.setNome(nome);
			dao.inserir(p);
			System.out.println("Inserida: " + p.getNome() + " com id " + p.getId());
		}

		// The tests expect obterTodos to fail when no transaction is open, so the listing runs
		// inside one.
		fabrica.beginTransaction();
		for (Pessoa p : dao.obterTodos()) {
			System.out.println(p.getId() + "\t" + p.getNome());
		}
		fabrica.commit();
	}
}
