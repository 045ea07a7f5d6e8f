/*
 * Abstract base that ties one Database entry to subclass-supplied connection,
 * transaction-connection, validity-check and default date-format operations.
 */
package it.ltc.database.configuration;

import java.sql.Connection;

public abstract class DBMS {
	
	protected final Database db;

	protected DBMS(Database db) {
		this.db = db;
	}

	public abstract boolean checkConnectionValidity(Connection conn);

	public abstract Connection getConnection();

	public abstract Connection getTransactionConnection();

	public abstract String getDefaultDateFormat();
}
