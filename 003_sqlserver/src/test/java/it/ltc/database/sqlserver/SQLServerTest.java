/*
 * Tests SQLServerFactory and the DBMS objects it returns. Instances are cached per Database, plain
 * connections use autocommit and can be checked for validity, and the transaction connection is
 * shared until it is closed. A second test makes pool creation for WOMSH fail, then creates the
 * user WOMSH logs in with and checks that the factory builds a new DBMS.
 */
package it.ltc.database.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.ltc.database.configuration.DBMS;
import it.ltc.database.configuration.Database;
import it.ltc.database.orm.EntityManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class SQLServerTest {

    @Test
    public void factoryEConnessioni() throws Exception {
        // The same Database gives the same cached instance, and a different Database gives another
        // one.
        DBMS dbms = SQLServerFactory.getDBMS(Database.DATE);
        assertSame(dbms, SQLServerFactory.getDBMS(Database.DATE));
        assertNotSame(dbms, SQLServerFactory.getDBMS(Database.ZEIS));
        assertEquals("dd/MM/yyyy HH:mm:ss", dbms.getDefaultDateFormat());

        // Closing the connection makes checkConnectionValidity return false, and null also gives
        // false rather than an exception.
        Connection connessione = dbms.getConnection();
        assertTrue(dbms.checkConnectionValidity(connessione));
        assertTrue(connessione.getAutoCommit());
        ResultSet risultato = connessione.createStatement().executeQuery("SELECT 1");
        assertTrue(risultato.next());
        connessione.close();
        assertFalse(dbms.checkConnectionValidity(connessione));
        assertFalse(dbms.checkConnectionValidity(null));

        // Until it is closed, getTransactionConnection returns the same connection with autocommit
        // off. After close, a new one is opened.
        Connection transazione = dbms.getTransactionConnection();
        assertSame(transazione, dbms.getTransactionConnection());
        assertFalse(transazione.getAutoCommit());
        transazione.close();
        Connection nuova = dbms.getTransactionConnection();
        assertNotSame(transazione, nuova);
        assertFalse(nuova.getAutoCommit());
        nuova.close();
    }

    @Test
    public void poolNonCreato() throws Exception {
        // DBWOM esiste già con altre credenziali: il pool di WOMSH non si crea.
        Connection altra = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName=DBWOM", "altro", "altra");
        // With no pool, both connection getters return null and EntityManager.insert reports false
        // instead of throwing.
        DBMS guasto = SQLServerFactory.getDBMS(Database.WOMSH);
        assertNull(guasto.getConnection());
        assertNull(guasto.getTransactionConnection());
        assertFalse(new EntityManager<>(Prova.class, guasto).insert(new Prova()));

        // The user name comes from the catalog and is concatenated into the SQL, while the
        // password is bound as a parameter.
        PreparedStatement utente = altra.prepareStatement("CREATE USER " + Database.WOMSH.getUsername() + " PASSWORD ? ADMIN");
        utente.setString(1, Database.WOMSH.getPassword());
        utente.execute();
        // Now that the user exists, the failed instance is not returned, so a pool can open.
        DBMS riparato = SQLServerFactory.getDBMS(Database.WOMSH);
        assertNotSame("il DBMS senza pool non resta in cache", guasto, riparato);
        Connection connessione = riparato.getConnection();
        assertNotNull(connessione);
        connessione.close();
        altra.close();
    }
}
