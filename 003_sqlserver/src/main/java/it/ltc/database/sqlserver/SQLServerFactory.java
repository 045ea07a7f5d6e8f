package it.ltc.database.sqlserver;

import it.ltc.database.configuration.DBMS;
import it.ltc.database.configuration.Database;

import java.util.HashMap;

public class SQLServerFactory {

    /**
     * Caches one DBMS per Database, keyed by its equals and hashCode, once its pool is built.
     */
    private static final HashMap<Database, DBMS> dbms = new HashMap<Database, DBMS>();

    public static DBMS getDBMS(Database db) {
        if (!dbms.containsKey(db)) {
            SQLServer sqlServer = new SQLServer(db);
            if (!sqlServer.hasConnectionPool()) {
                return sqlServer;
            }
            dbms.put(db, sqlServer);
        }

        return dbms.get(db);
    }

}
