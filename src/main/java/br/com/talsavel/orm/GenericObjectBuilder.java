package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.BuildException;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * <b>Title: </b> GenericObjectBuilder
 * </p>
 * 
 * <p>
 * <b>Description: </b> Um ObjectBuilder genérico. Usada pelo mapeamento.
 * </p>
 *
 * @param <T> Tipo de classe produzido (building).
 */
public class GenericObjectBuilder<T> extends ObjectBuilder<T> {
	/**
	 * Used to log each build failure before it is wrapped in a BuildException.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(GenericObjectBuilder.class);

	/**
	 * Must have an accessible no-argument constructor, because build calls newInstance.
	 */
	private Class<T> clazz;
	/**
	 * Applied in list order to every object that is built.
	 */
	private List<PropertyMapper> propertyMappers;

	/**
	 * Inicializa um Object Builder genérico para a classe e com os mapeadores de propriedades.
	 * 
	 * @param clazz
	 * @param propertyMappers
	 */
	public GenericObjectBuilder(Class<T> clazz, List<PropertyMapper> propertyMappers) {
		super();
		
		this.clazz = clazz;
		this.propertyMappers = propertyMappers;
	}

	/**
	 * Creates a new instance and lets each mapper fill its own properties from the current row of
	 * rs. Every reflective or SQL failure is logged and rethrown as BuildException.
	 */
	@Override
	public T build(FRMResultSet rs) throws BuildException {
		
		try {
			T object = this.clazz.newInstance();
			
			for (PropertyMapper pm : this.propertyMappers) {
				pm.setValueInObjectFromResultSet(object,rs);
			}
			return object;
		} catch (InstantiationException e) {
			String msg = String.format("Erro instanciando objeto da classe '%s'.", this.clazz);
			
			LOGGER.error(msg,e);
			//TODO TestarExceção
			throw new BuildException(msg,e);
		} catch (IllegalAccessException e) {
			String msg = String.format("Erro instanciando objeto da classe '%s'. Acesso ilegal.", this.clazz);
			
			LOGGER.error(msg,e);
			//TODO TestarExceção
			throw new BuildException(msg,e);
		} catch (IllegalArgumentException e) {
			String msg = String.format("Erro instanciando objeto da classe '%s'. Argumento ilegal invocando setter.", this.clazz);
			
			LOGGER.error(msg,e);
			//TODO TestarExceção
			throw new BuildException(msg,e);
		} catch (InvocationTargetException e) {
			// Reached when a setter invoked by a mapper throws; the cause holds the setter's own
			// exception.
			String msg = String.format("Erro instanciando objeto da classe '%s'. Erro na invoca\ufffd\ufffdo do alvo.", this.clazz);
			
			LOGGER.error(msg,e);
			//TODO TestarExceção
			throw new BuildException(msg,e);
		} catch (SQLException e) {
			String msg = String.format("Erro instanciando objeto da classe '%s'. Erro de SQL.", this.clazz);
			
			LOGGER.error(msg,e);
			//TODO TestarExceção
			throw new BuildException(msg,e);
		} catch (SecurityException e) {
			String msg = String.format("Erro instanciando objeto da classe '%s'. Erro de seguran\ufffda.", this.clazz);
			
			LOGGER.error(msg,e);
			//TODO TestarExceção
			throw new BuildException(msg,e);
		} catch (NoSuchMethodException e) {
			String msg = String.format("Erro instanciando objeto da classe '%s'. M\ufffdtodo inexistente.", this.clazz);
			
			LOGGER.error(msg,e);
			//TODO TestarExceção
			throw new BuildException(msg,e);
		}
	}
}
