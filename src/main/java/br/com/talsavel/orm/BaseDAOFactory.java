/*
 * Supplies connections and DAOs and tracks one transaction per factory instance. getConnection
 * returns the open transaction's connection, or otherwise a fresh autocommit connection from the
 * subclass's createConnection. beginTransaction stores a connection with autocommit off; commit
 * and rollback close it and clear the state in finally, even when they fail. Methods that touch
 * the transaction state are synchronized on the instance. Subclasses supply connection creation,
 * the owner and the class-to-DAO map.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.ImpossivelObterConexaoException;
import br.com.talsavel.orm.exception.TransactionException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MarkerFactory;

public abstract class BaseDAOFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseDAOFactory.class);

	private static List<BaseDAOFactory> todasFactories = new ArrayList<BaseDAOFactory>();
	private static ThreadLocal<BaseDAOFactory> threadDAOFactory = new ThreadLocal<>();
	
	/**
	 * Appended to each cache name so that decorators for the same DAO class get distinct names.
	 */
	private static int cacheCount;
	
	protected Map<Class<?>, DataAccessObject<?>> mapaDAO;

	private Boolean transactionOpen = false;
	private Connection transactionConnection;

	
	public abstract Connection createConnection() throws ImpossivelObterConexaoException;
	
	/**
	 * Fails with ImpossivelObterConexaoException when a transaction is marked open but holds no
	 * connection.
	 */
	public synchronized Connection getConnection() throws ImpossivelObterConexaoException {
		Connection conn = null;
		
		boolean isTransactionOpen = isTransactionOpen();
		
		if(isTransactionOpen){
			conn = this.transactionConnection;
			if(conn == null){
				String msg = "Conexão da transação está nula.";
				LOGGER.error(msg);
				throw new ImpossivelObterConexaoException(msg);
			}
		}else{
			conn = createConnection();
			try {
				// Outside a transaction each statement commits by itself; if autocommit cannot be
				// set, the new connection is closed before the exception is thrown.
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				fecharConexao(conn);
				String msg = "Erro definindo autocommit para 'true'.";
				LOGGER.error(msg, e);
				throw new ImpossivelObterConexaoException(msg, e);
			}			
		}
		
		return conn;
	}
	
	public abstract String getOwner();

	/**
	 * Looks the class up in the subclass's map; a missing entry is logged with the FATAL marker
	 * and throws IllegalStateException.
	 */
	public DataAccessObject<?> get(Class<?> clazz) {

		Map<Class<?>, DataAccessObject<?>> mapaDAO = getMapaDAO();
		DataAccessObject<?> dataAccessObject = mapaDAO.get(clazz);

		if (dataAccessObject == null) {
			String msg = String.format("Não encontrou DAO para classe '%s'!", clazz);
			LOGGER.error(MarkerFactory.getMarker("FATAL"), msg);
			throw new IllegalStateException(msg);
		}

		return dataAccessObject;
	}
	
	public abstract Map<Class<?>, DataAccessObject<?>> getMapaDAO();


	/**
	 * Names the cache after the DAO's canonical class name plus the counter, e.g. "x.ClienteDAO0"
	 * and then "x.ClienteDAO1" for the next decorator.
	 */
	public static <T extends Cacheable> Cache<T> cacheDecorator(DataAccessObject<T> dao) {
		return new EhCacheDecorator<T>(dao, dao.getClass().getCanonicalName() + (cacheCount++));
	}

	public synchronized void beginTransaction() throws TransactionException {
		this.beginTransaction(BaseDAOFactory.class);
	}
	
	/**
	 * Refuses when a transaction is open or a connection is still held. The connection and flag
	 * are stored only after autocommit is turned off, so a failure leaves no transaction behind.
	 */
	public synchronized void beginTransaction(Class<?> requester) throws TransactionException {
		LOGGER.debug(String.format("'%s' iniciando transação.", requester.getName()));
		boolean transactionAlreadyOpen = isTransactionOpen();
		Connection conn = this.transactionConnection;
		if (transactionAlreadyOpen || conn != null) {
			String msg = "Já existe uma transação aberta nesta Thread.";
			LOGGER.error(msg);
			throw new TransactionException(msg);
		}
		
		try {
			conn = createConnection();
			conn.setAutoCommit(false);
		} catch (ImpossivelObterConexaoException e) {
			String msg = "Erro abrindo transação. Não conseguiu obter uma conexão.";
			LOGGER.error(msg, e);
			throw new TransactionException(msg, e);
		} catch (SQLException e) {
			fecharConexao(conn);
			String msg = "Erro abrindo transação. Não conseguiu definir autocommit da conexão para 'false'.";
			LOGGER.error(msg, e);
			throw new TransactionException(msg, e);
		}
		
		this.transactionConnection = conn;
		this.transactionOpen = Boolean.TRUE;
	}

	/**
	 * Throws when no transaction is open; whatever the outcome of the rollback, the connection is
	 * closed and the state cleared, so a new transaction can begin.
	 */
	public synchronized void rollback() throws TransactionException {
		LOGGER.info("Cancelando transação.");
		boolean isTransactionOpen = isTransactionOpen();
		Connection conn = this.transactionConnection;
		if (!isTransactionOpen || conn == null) {
			String msg = "Não é possível dar rollback pois não há uma transação aberta.";
			LOGGER.error(msg);
			throw new TransactionException(msg);
		}

		try {
			conn.rollback();
		} catch (SQLException e) {
			String msg = "Erro realizando rollback.";
			LOGGER.error(MarkerFactory.getMarker("FATAL"), msg, e);
			throw new TransactionException(msg, e);
		} finally {
			fecharConexao(conn);
			this.transactionOpen = Boolean.FALSE;
			this.transactionConnection = null;
		}
	}

	public synchronized void commit() throws TransactionException {
		this.commit(BaseDAOFactory.class);
	}
	
	public synchronized void commit(Class<?> requester) throws TransactionException {
		LOGGER.debug(String.format("'%s' commitando transação.", requester.getName()));
		boolean isTransactionOpen = isTransactionOpen();
		Connection conn = this.transactionConnection;
		if (!isTransactionOpen || conn == null) {
			String msg = "Não é possível commitar pois não há uma transação aberta.";
			LOGGER.error(msg);
			throw new TransactionException(msg);
		}

		// Whether or not commit succeeds, the connection is closed and the transaction state
		// cleared.
		try {
			conn.commit();
		} catch (SQLException e) {
			String msg = "Erro realizando commit.";
			LOGGER.error(MarkerFactory.getMarker("FATAL"), msg, e);
			throw new TransactionException(msg, e);
		} finally {
			fecharConexao(conn);
			this.transactionOpen = Boolean.FALSE;
			this.transactionConnection = null;
		}
	}

	/**
	 * Close errors are logged and swallowed so the finally blocks and error paths keep the
	 * exception that caused them.
	 */
	private void fecharConexao(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
			LOGGER.error("Erro fechando conexão.", e);
		}
	}

	public synchronized boolean isTransactionOpen() {
		return this.transactionOpen;
	}
}
