/*
 * Gives a base DAO that builds its MySQL object statement on first request and keeps it in the
 * inherited field.
 */
package br.com.talsavel.orm.mysql;

import br.com.talsavel.orm.BaseDAO;
import br.com.talsavel.orm.BaseDAOFactory;
import br.com.talsavel.orm.FRMObjectStatement;

public abstract class MySQLBaseDAO<T> extends BaseDAO<T>{
	
	public MySQLBaseDAO(Class<T> clazz, BaseDAOFactory factory) {
		super(clazz, factory);
	}

	@Override
	public FRMObjectStatement<T> getFRMObjectStatement(){
		// Later calls return the stored statement instead of building another, unless that field
		// is cleared.
		if (frmObjectStatement == null) {
			frmObjectStatement = new MySQLObjectStatement<T>(this, clazz);
		}
		return frmObjectStatement;
	}
	
}
