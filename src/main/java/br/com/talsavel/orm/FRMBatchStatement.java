package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.InicializacaoFRMStatementException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Collects updates into a JDBC batch. executeUpdate reports 0 because nothing has run yet. Row
 * counts only exist once the batch itself is executed.
 */
public class FRMBatchStatement extends FRMStatement {


	protected FRMBatchStatement(String sql, Connection conn) throws InicializacaoFRMStatementException {
		super(sql, conn);
	}

	// Queues the statement in the batch instead of executing it
	@Override
	public int executeUpdate() throws SQLException{
		this.pstmt.addBatch();
		return 0;
	}

	// Kept open so the batch can still be executed later
	@Override
	public void close() {

	}
}
