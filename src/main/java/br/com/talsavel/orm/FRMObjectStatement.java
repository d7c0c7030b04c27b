/*
 * Runs the SQL create, read, update and delete operations for one mapped class. Mapeamento, looked
 * up by class and the factory's owner, supplies each SQL text and binds object fields into
 * statement parameters. BaseDAO hands out and closes statements and turns result rows into objects
 * through the mapping's ObjectBuilder. Failures are logged and rethrown as the operation's own
 * checked exception, with a message naming the class and the failing step.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.ImpossivelAlterarException;
import br.com.talsavel.orm.exception.ImpossivelAlterarOuInserirException;
import br.com.talsavel.orm.exception.ImpossivelExcluirException;
import br.com.talsavel.orm.exception.ImpossivelInserirException;
import br.com.talsavel.orm.exception.ImpossivelObterDadosException;
import br.com.talsavel.orm.exception.InicializacaoFRMStatementException;
import br.com.talsavel.orm.exception.PreparacaoFRMStatementException;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FRMObjectStatement<T> {

	private final static Logger LOGGER = LoggerFactory.getLogger(FRMObjectStatement.class);

	protected final BaseDAO<T> baseDAO;
	protected Mapeamento<T> mapeamento;
	protected Class<T> clazz;

	public FRMObjectStatement(BaseDAO<T> baseDAO, Class<T> objectClazz){
		this.baseDAO = baseDAO;
		this.clazz = objectClazz;
		// The mapping is fetched once here and reused by every operation of this instance.
		this.mapeamento = Mapeamento.get(objectClazz, baseDAO.getBaseDAOFactory().getOwner());
	}

	@SuppressWarnings({ "unchecked" })
	public void alterar(T objeto) throws ImpossivelAlterarException{
	   FRMStatement stmt = null;
	   // Starts as an empty string so the SQL error message below can append it even when the
	   // failure came before the SQL was read.
	   String updateSQL = "";
	    try{
	        updateSQL = mapeamento.getUpdateSQL();
	        stmt = baseDAO.getFRMStatement(updateSQL);
	        // The position returned after binding the SET values is handed to setPrimaryKeys, so
	        // the key parameters are bound after the value parameters.
	        Integer i = mapeamento.setValues(stmt, objeto, true);
	        mapeamento.setPrimaryKeys(stmt, objeto, i);
	        stmt.executeUpdate();
	    }catch( InicializacaoFRMStatementException e){
	        String msg = String.format("Erro atualizando objeto da classe '%s'. N\u00e3o conseguiu inicializar statement.", objeto.getClass().getName());
	        LOGGER.error(msg, e);
	        throw new ImpossivelAlterarException(msg, e);
	    }catch(PreparacaoFRMStatementException e){
	        String msg = String.format("Erro atualizando objeto da classe '%s'. N\u00e3o conseguiu preparar statement.", objeto.getClass().getName());
	        LOGGER.error(msg, e);
	        throw new ImpossivelAlterarException(msg, e);
	    }catch(SQLException e){
	        // Unlike the other messages, this one also appends the update SQL and the mapping's
	        // text to help trace the failing statement.
	        String msg = String.format(new StringBuilder("Erro atualizando objeto da classe '%s'. Erro de SQL.").append(updateSQL).append("stmt.pstm").append( mapeamento.toString()).toString(), objeto.getClass().getName());
	        LOGGER.error(msg, e);
	        throw new ImpossivelAlterarException(msg, e);
	    }finally{
	        // Runs on success and failure alike; stmt is still null here when getFRMStatement
	        // failed.
	        baseDAO.fecharStatement(stmt);
	    }
	}


	/**
	 * Chooses insert or update by first reading the object by its key through baseDAO: no row
	 * means insert, otherwise update. Each of the three failure kinds becomes
	 * ImpossivelAlterarOuInserirException with its own message, keeping the cause.
	 */
	@SuppressWarnings("unchecked")
	public void alterarOuInserir(T objeto) throws ImpossivelAlterarOuInserirException{
		try {
			T objetoBD = baseDAO.obterPorChavePrimaria(objeto);
	        if(objetoBD == null ){
	            baseDAO.inserir(objeto);
	        }else{
	            baseDAO.alterar(objeto);
	        }
		} catch (ImpossivelObterDadosException e) {
			String msg = String.format("Erro atualizando objeto da classe '%s'. Erro obtendo dados.", objeto.getClass().getName());
			LOGGER.error(msg, e);
			throw new ImpossivelAlterarOuInserirException(msg, e);
		} catch (ImpossivelInserirException e) {
			String msg = String.format("Erro inserindo objeto da classe '%s'.", objeto.getClass().getName());
			LOGGER.error(msg, e);
			throw new ImpossivelAlterarOuInserirException(msg, e);
		} catch (ImpossivelAlterarException e) {
			String msg = String.format("Erro alterando objeto da classe '%s'.", objeto.getClass().getName());
			LOGGER.error(msg, e);
			throw new ImpossivelAlterarOuInserirException(msg, e);
		}
	}

	@SuppressWarnings({ "unchecked" })
	public void inserir(T objeto) throws ImpossivelInserirException{
	    FRMStatement stmt = null;
	    try{
	    	String insertSQL = mapeamento.getInsertSQL();
	    	LOGGER.info(new StringBuilder("INSERT SQL=").append(insertSQL).toString());
	        stmt = baseDAO.getFRMStatement(insertSQL);
	        // Binds the mapped values with false where alterar passes true, and no key parameters
	        // are bound afterwards.
	        mapeamento.setValues(stmt, objeto, false);
	        stmt.executeUpdate();
	    }catch( InicializacaoFRMStatementException e){
	        String msg = String.format("Erro inserindo objeto da classe '%s'. N\u00e3o conseguiu inicializar statement.", objeto.getClass().getName());
	        LOGGER.error(msg, e);
	        throw new ImpossivelInserirException(msg, e);
	    }catch(PreparacaoFRMStatementException e){
	        String msg = String.format("Erro inserindo objeto da classe '%s'. N\u00e3o conseguiu preparar statement.", objeto.getClass().getName());
	        LOGGER.error(msg, e);
	        throw new ImpossivelInserirException(msg, e);
	    }catch(SQLException e){
	        String msg = String.format("Erro inserindo objeto da classe '%s'. Erro de SQL.", objeto.getClass().getName());
	        LOGGER.error(msg, e);
	        throw new ImpossivelInserirException(msg, e);
	    }finally{
	        baseDAO.fecharStatement(stmt);
	    }
	}

	/**
	 * Runs the mapping's select-all SQL and builds objects from the rows with the ObjectBuilder;
	 * only statement-creation failures are caught here.
	 */
	@SuppressWarnings({ "unchecked" })
	public List<T> obterTodos() throws ImpossivelObterDadosException{
	    FRMStatement stmt = null;
	    try {
			String obterTodosSQL = mapeamento.getObterTodosSQL();
			LOGGER.debug(String.format("Obtendo todos com SQL: %s",obterTodosSQL ));
			stmt = baseDAO.getFRMStatement(obterTodosSQL);
			return baseDAO.obterObjetos(stmt, mapeamento.getObjectBuilder());
		} catch (InicializacaoFRMStatementException e) {
			String msg = "Erro consultando objetos. N\u00e3o conseguiu inicializar statement.";
	        LOGGER.error(msg, e);
	        throw new ImpossivelObterDadosException(msg, e);
		}
	}

	@SuppressWarnings({ "unchecked" })
	public void excluir(T objeto) throws ImpossivelExcluirException{
	   FRMStatement stmt = null;
	    try {
	            String deleteSQL = mapeamento.getDeleteSQL();
	            LOGGER.info(new StringBuilder("DELETE SQL=").append(deleteSQL).toString());
	            stmt = baseDAO.getFRMStatement(deleteSQL);
	            // Only the key parameters are bound, with a null start position where alterar
	            // passes the position after the SET values.
	            mapeamento.setPrimaryKeys(stmt, objeto, null);
	            stmt.executeUpdate();
	        } catch(InicializacaoFRMStatementException e){
	            String msg = String.format("Erro excluindo objeto da classe '%s'. N\u00e3o conseguiu inicializar statement.", objeto.getClass().getName());
	            LOGGER.error(msg, e);
	            throw new ImpossivelExcluirException(msg, e);
	        }catch(PreparacaoFRMStatementException e){
	            String msg = String.format("Erro excluindo objeto da classe '%s'. N\u00e3o conseguiu preparar statement.", objeto.getClass().getName());
	            LOGGER.error(msg, e);
	            throw new ImpossivelExcluirException(msg, e);
	        }catch(SQLException e){
	            String msg = String.format("Erro excluindo objeto da classe '%s'. Erro de SQL.", objeto.getClass().getName());
	            LOGGER.error(msg, e);
	            throw new ImpossivelExcluirException(msg, e);
	        }finally{
	            baseDAO.fecharStatement(stmt);
	        }
	}

	public ObjectBuilder<T> getObjectBuilder(){
	   return mapeamento.getObjectBuilder();
	}

	/**
	 * Binds obj's keys into the select-by-key SQL and returns what baseDAO.obterObjeto builds from
	 * the result.
	 */
	@SuppressWarnings({ "unchecked" })
	public T obterPorChavePrimaria(T obj) throws ImpossivelObterDadosException{
	    FRMStatement stmt = null;
	    try {
	          String sql = mapeamento.getObterPorChavePrimariaSQL();
	        LOGGER.debug(new StringBuilder("SELECT SQL=").append(sql).toString());
	        stmt = baseDAO.getFRMStatement(sql);
	        mapeamento.setPrimaryKeys(stmt, obj, null);
	        return baseDAO.obterObjeto(stmt, mapeamento.getObjectBuilder());
	    } catch (InicializacaoFRMStatementException e) {
	        String msg = "Erro consultando objetos. N\u00e3o conseguiu inicializar statement.";
	        LOGGER.error(msg, e);
	        throw new ImpossivelObterDadosException(msg, e);
	    } catch (PreparacaoFRMStatementException e) {
	        // The statement exists by now, since binding failed after getFRMStatement succeeded,
	        // so it is closed before the error is rethrown.
	        baseDAO.fecharStatement(stmt);
	        String msg = "Erro consultando objetos. N\u00e3o conseguiu preparar statement.";
	        LOGGER.error(msg, e);
	        throw new ImpossivelObterDadosException(msg, e);
	    }
    }

	@SuppressWarnings({ "unchecked" })
	public List<T> obterOnde(String whereSql) throws ImpossivelObterDadosException{
		 FRMStatement stmt = null;
		    try {
				String obterOndeSQL = mapeamento.getObterTodosSQL();
				// The caller's text is appended after the select-all SQL as given, e.g. "SELECT a
				// FROM t" with "a > 0" becomes "SELECT a FROM t WHERE a > 0"; the select-all SQL
				// must therefore end without its own WHERE clause.
				obterOndeSQL = new StringBuilder(obterOndeSQL).append(" WHERE ").append(whereSql).toString();
				LOGGER.debug(String.format("Obtendo objetos com SQL: %s",obterOndeSQL ));
				stmt = baseDAO.getFRMStatement(obterOndeSQL);
				return baseDAO.obterObjetos(stmt, mapeamento.getObjectBuilder());
			} catch (InicializacaoFRMStatementException e) {
				String msg = "Erro consultando objetos. N\u00e3o conseguiu inicializar statement.";
		        LOGGER.error(msg, e);
		        throw new ImpossivelObterDadosException(msg, e);
			}
	   }
}
