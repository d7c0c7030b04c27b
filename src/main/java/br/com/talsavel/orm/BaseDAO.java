/*
 * Abstract base for a data access object of one entity type. CRUD calls go to an
 * FRMObjectStatement that is created on first use and bound to this DAO and the entity class.
 * Statements take their connection from the factory, which supplies the open transaction's
 * connection or a fresh autocommit one. The query helpers build objects with an ObjectBuilder,
 * wrap SQL and build failures in ImpossivelObterDadosException, and always close the result set
 * and statement, so each statement serves one query. Transaction calls pass straight through to
 * the factory.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.BuildException;
import br.com.talsavel.orm.exception.ImpossivelAlterarException;
import br.com.talsavel.orm.exception.ImpossivelAlterarOuInserirException;
import br.com.talsavel.orm.exception.ImpossivelExcluirException;
import br.com.talsavel.orm.exception.ImpossivelInserirException;
import br.com.talsavel.orm.exception.ImpossivelObterConexaoException;
import br.com.talsavel.orm.exception.ImpossivelObterDadosException;
import br.com.talsavel.orm.exception.InicializacaoFRMStatementException;
import br.com.talsavel.orm.exception.TransactionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseDAO<T> implements DataAccessObject<T> {

	private static final Logger logger = LoggerFactory.getLogger(BaseDAO.class);

	/**
	 * 1024 << 4 is 16384; here it is only read and written through its accessors.
	 */
	private int tamanhoPagina = 1024 << 4;

	protected Class<T> clazz;
	/**
	 * Created on the first getFRMObjectStatement call and then reused by every CRUD method.
	 */
	protected FRMObjectStatement<T> frmObjectStatement;
	protected BaseDAOFactory daoFactory;

	public BaseDAO(Class<T> entityClazz, BaseDAOFactory daoFactory) {
		super();
		this.clazz = entityClazz;
		this.daoFactory = daoFactory;
	}

	protected void fecharResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logger.error("Erro fechando ResultSet.", e);
			}
		}
	}

	protected void fecharStatement(FRMStatement stmt) {
		if (stmt != null) {
			stmt.close();
		}
	}

	public int getTamanhoPagina() {
		return tamanhoPagina;
	}

	public void setTamanhoPagina(int tamanhoPagina) {
		this.tamanhoPagina = tamanhoPagina;
	}

	/**
	 * The method-level T shadows the class's T, so the builder may produce any type. Returns
	 * whatever buildObjects makes of the raw ResultSet.
	 */
	public <T> List<T> obterObjetos(FRMStatement stmt, ObjectBuilder<T> builder)
			throws ImpossivelObterDadosException {

		ResultSet rs = null;

		try {
			rs = stmt.executeQuery();
			return builder.buildObjects(rs);
		} catch (SQLException e) {
			String msg = "Erro de SQL construindo objetos a partir de result set.";
			logger.error(msg, e);
			throw new ImpossivelObterDadosException(msg, e);
		} catch (BuildException e) {
			String msg = "Erro construindo objetos a partir de result set.";
			logger.error(msg, e);
			throw new ImpossivelObterDadosException(msg, e);
		} finally {

			fecharResultSet(rs);
			fecharStatement(stmt);
		}

	}

	/**
	 * Builds only from the first row through an FRMResultSet; returns null when the query yields
	 * no row, and ignores any further rows.
	 */
	public <T> T obterObjeto(FRMStatement stmt, ObjectBuilder<T> builder)
			throws ImpossivelObterDadosException {

		T object = null;
		ResultSet resultset = null;

		try {

			resultset = stmt.executeQuery();
			FRMResultSet rs = new FRMResultSet(resultset);
			if (rs.next()) {
				object = builder.build(rs);
			} else {
				logger.debug("Objeto não encontrado.");
			}

		} catch (SQLException e) {
			String msg = "Erro de SQL construindo objetos a partir de result set.";
			logger.error(msg, e);
			throw new ImpossivelObterDadosException(msg, e);
		} catch (BuildException e) {
			String msg = "Erro construindo objetos a partir de result set.";
			logger.error(msg, e);
			throw new ImpossivelObterDadosException(msg, e);
		} finally {

			fecharResultSet(resultset);
			fecharStatement(stmt);
		}

		return object;
	}

	/**
	 * Closes only the underlying PreparedStatement; an SQLException is logged and not rethrown.
	 */
	void fecharSMMBatchStatement(FRMBatchStatement stmt) {
		PreparedStatement pstmt = stmt.pstmt;
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
				String msg = "Erro fechando PreparedStatement.";
				logger.error(msg, e);
			}
		}
	}

	/**
	 * Each call asks the factory for a connection, so inside a transaction every statement shares
	 * the transaction's connection.
	 */
	public FRMStatement getFRMStatement(String sql) throws InicializacaoFRMStatementException {
		return new FRMStatement(sql, obterConexao());
	}

	/**
	 * Each executeUpdate of the returned statement queues a command; executarBatch runs them.
	 */
	public FRMBatchStatement getFRMBatchStatement(String sql) throws InicializacaoFRMStatementException {
		return new FRMBatchStatement(sql, obterConexao());
	}

	/**
	 * Executes the queued commands and closes the statement, whatever the outcome.
	 */
	public int[] executarBatch(FRMBatchStatement stmt) throws SQLException {
		try {
			return stmt.pstmt.executeBatch();
		} finally {
			fecharSMMBatchStatement(stmt);
		}
	}

	/**
	 * Turns the factory's ImpossivelObterConexaoException into InicializacaoFRMStatementException
	 * for the statement getters.
	 */
	private Connection obterConexao() throws InicializacaoFRMStatementException {

		try {
			return this.daoFactory.getConnection();
		} catch (ImpossivelObterConexaoException e) {
			String msg = "Erro inicializando FRMStatement. Não conseguiu obter uma conexão.";
			logger.error(msg, e);
			throw new InicializacaoFRMStatementException(msg, e);
		}
	}

	public FRMObjectStatement<T> getFRMObjectStatement() {
		if (this.frmObjectStatement == null) {
			this.frmObjectStatement = new FRMObjectStatement<T>(this, this.clazz);
		}

		return frmObjectStatement;
	}

	@Override
	public void inserir(T obj) throws ImpossivelInserirException {
		getFRMObjectStatement().inserir(obj);
	}

	@Override
	public T obterPorChavePrimaria(T obj) throws ImpossivelObterDadosException {
		return getFRMObjectStatement().obterPorChavePrimaria(obj);
	}

	@Override
	public void alterar(T obj) throws ImpossivelAlterarException {
		getFRMObjectStatement().alterar(obj);
	}

	@Override
	public void excluir(T obj) throws ImpossivelExcluirException {
		getFRMObjectStatement().excluir(obj);
	}

	@Override
	public List<T> obterTodos() throws ImpossivelObterDadosException {
		return getFRMObjectStatement().obterTodos();
	}

	@Override
	public void alterarOuInserir(T objeto) throws ImpossivelAlterarOuInserirException {
		getFRMObjectStatement().alterarOuInserir(objeto);
	}

	/**
	 * This DAO's class is passed as the requester, which the factory only logs.
	 */
	public void beginTransaction() throws TransactionException {
		this.daoFactory.beginTransaction(this.getClass());
	}

	public void commit() throws TransactionException {
		this.daoFactory.commit(this.getClass());
	}

	public void rollback() throws TransactionException {
		this.daoFactory.rollback();
	}

	public boolean isTransactionOpen() {
		return this.daoFactory.isTransactionOpen();
	}

	@Override
	public BaseDAOFactory getBaseDAOFactory() {
		return this.daoFactory;
	}

}
