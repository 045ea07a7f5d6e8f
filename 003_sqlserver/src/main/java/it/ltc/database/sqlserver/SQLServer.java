/*
 * Builds a BoneCP pool of SQL Server connections from a Database's host, name and credentials, and
 * hands connections out from it. The constructor loads the JDBC driver, then calls setup to create
 * the pool; if either step throws, the exception is printed and the pool stays null. While the
 * pool is null, getConnection and getTransactionConnection return null. getTransactionConnection
 * draws from the same pool and keeps one autocommit-off connection in a field for reuse.
 */
package it.ltc.database.sqlserver;

import com.jolbox.bonecp.BoneCP;
import com.jolbox.bonecp.BoneCPConfig;

import it.ltc.database.configuration.DBMS;
import it.ltc.database.configuration.Database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class SQLServer extends DBMS {
    private final String dateFormat = "dd/MM/yyyy HH:mm:ss";
    private final String driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    private final String dbms = "sqlserver";
    /**
     * The port is fixed: both the URL and the pool properties use it, and no port is read from the
     * Database.
     */
    private final String defaultPortNumber = "1433";

    private BoneCP connectionPool = null;
    private Connection transactionalConnection;

    /**
     * Failures here are swallowed, so callers must use hasConnectionPool to learn whether setup
     * succeeded.
     */
    protected SQLServer(Database db) {
        super(db);
        try {
            // load the sql server driver
            Class.forName(driverName);
            // setup the connection with the DBMS.
            setup(db);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getConnectionURL(Database db) {
        // creates the connection url
        return "jdbc:" + dbms + "://" + db.getIndirizzoDB() + ":" + defaultPortNumber
                                 + ";databaseName="
                                 + db.getNomeDB();
    }

    public void setup(Database db) throws Exception {
        BoneCPConfig config = new BoneCPConfig();
        config.setJdbcUrl(getConnectionURL(db));
        config.setUsername(db.getUsername());
        config.setPassword(db.getPassword());

        // These properties are handed to the pool alongside the URL, user and password set above.
        Properties configuration =  new Properties();
        configuration.setProperty("db_username",db.getUsername());
        configuration.setProperty("db_password",db.getPassword());
        configuration.setProperty("db_dbms", dbms);
        configuration.setProperty("db_host",db.getIndirizzoDB());
        configuration.setProperty("db_port",defaultPortNumber);
        configuration.setProperty("db_name",db.getNomeDB());
        configuration.setProperty("useSSL", "false");
        configuration.setProperty("autoReconnect", "true");
        configuration.setProperty("validationQuery", "SELECT 1");
        configuration.setProperty("testOnBorrow", "true");

        config.setProperties(configuration);
        // One partition holding 1 to 3 connections caps the pool at three open connections.
        config.setMinConnectionsPerPartition(1);
        config.setMaxConnectionsPerPartition(3);
        config.setPartitionCount(1);

        connectionPool = new BoneCP(config);
    }

    public boolean checkConnectionValidity(Connection connection) {
        boolean valid = true;
        try {
            // A null connection counts as invalid; isValid waits at most one second for the server
            // to answer.
            if ((connection == null) || (!connection.isValid(1))) {
                valid = false;
            }
        } catch (SQLException e) {
            valid = false;
            e.printStackTrace();
        }

        return valid;
    }

    /**
     * Returns null if the pool was not built or throws a SQLException.
     */
    public Connection getConnection() {
        Connection connection = null;
        try {
            if (connectionPool != null) {
                connection = connectionPool.getConnection();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * One connection with autocommit off is shared by every caller. It is replaced only when null
     * or closed, so callers must commit or roll back themselves. Null if no new one can be had.
     */
    public Connection getTransactionConnection() {
        try {
            if (transactionalConnection == null || transactionalConnection.isClosed()) {
                transactionalConnection = getConnection();
                if (transactionalConnection != null) {
                    transactionalConnection.setAutoCommit(false);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transactionalConnection;
    }

    /**
     * Package-private so SQLServerFactory can avoid caching an instance whose pool was never
     * built.
     */
    boolean hasConnectionPool() {
        return connectionPool != null;
    }

    public String getDefaultDateFormat() {
        return dateFormat;
    }

    @Override
    public void finalize() {
        connectionPool.shutdown();
    }
}
