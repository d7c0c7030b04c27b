/*
 * Turns each row of a JDBC result set into one object and returns them in row order; subclasses
 * supply build for a single row, while buildObjects wraps the set in FRMResultSet and moves the
 * cursor.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.BuildException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ObjectBuilder<T> {
    private final static Logger LOGGER = LoggerFactory
	    .getLogger(ObjectBuilder.class);

    public abstract T build(final FRMResultSet rs) throws BuildException;

    public List<T> buildObjects(final ResultSet resultset)
	    throws BuildException {
	final List<T> lst = new ArrayList<T>();

	try {
	    final FRMResultSet rs = new FRMResultSet(resultset);
	    while (rs.next()) {
		lst.add(build(rs));
	    }

	    return lst;

	} catch (SQLException e) {
	    // An SQLException from the cursor is logged and rethrown as BuildException, so the partly
	    // filled list is discarded; a BuildException from build passes out unchanged.
	    final String msg = "Erro construindo lista de objetos a partir do result set.";
	    ObjectBuilder.LOGGER.error(msg, e);
	    throw new BuildException(msg, e);
	}

    }

}
