/*
 * Stand-in for Microsoft's SQL Server JDBC driver and server, for tests and the example only.
 * It accepts jdbc:sqlserver://HOST:PORT;databaseName=NAME URLs and hands each connection on to
 * H2's in-memory database NAME in MSSQLServer mode, kept while the JVM lives. Host and port are
 * ignored: it opens no socket.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {

    private static final String PREFIX = "jdbc:sqlserver:";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String databaseName = "";
        for (String parte : url.split(";")) {
            if (parte.toLowerCase().startsWith("databasename=")) {
                databaseName = parte.substring("databaseName=".length());
            }
        }
        String h2Url = "jdbc:h2:mem:" + databaseName + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        return DriverManager.getConnection(h2Url, info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
