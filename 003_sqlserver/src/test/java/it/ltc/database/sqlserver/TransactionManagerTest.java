/*
 * Tests TransactionManager on the ARTPG database alongside a plain EntityManager on the same DBMS.
 * Before each test the prova table is recreated with one row named esistente, and after each test
 * the transaction is rolled back. Writes made through the transaction stay invisible to the
 * manager until commit, and rollback or a savepoint undoes them.
 */
package it.ltc.database.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.ltc.database.configuration.DBMS;
import it.ltc.database.configuration.Database;
import it.ltc.database.orm.EntityManager;
import it.ltc.database.orm.TransactionManager;

import java.sql.Savepoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TransactionManagerTest {

    private EntityManager<Prova> manager;
    private TransactionManager<Prova> transazione;

    @Before
    public void preparaTabella() {
        DBMS dbms = SQLServerFactory.getDBMS(Database.ARTPG);
        manager = new EntityManager<>(Prova.class, dbms);
        // Created through the manager, outside the transaction, so the seed row is already
        // committed when the transaction starts.
        manager.executeUpdate("DROP TABLE IF EXISTS prova");
        manager.executeUpdate("CREATE TABLE prova (id INT IDENTITY PRIMARY KEY, nome VARCHAR(50), "
                + "quantita INT, prezzo FLOAT, attivo BIT, data DATETIME)");
        manager.insert(new Prova("esistente", 1, null, null, null));
        transazione = new TransactionManager<>(Prova.class, dbms);
    }

    @After
    public void chiudi() {
        transazione.rollback();
    }

    private static Prova conNome(String nome) {
        Prova prova = new Prova();
        prova.setNome(nome);
        return prova;
    }

    @Test
    public void rollbackECommit() {
        // Id 2 follows the seeded row. By the end the transaction sees esistente and altra, two
        // rows, while the manager's own connection still sees one.
        assertEquals(2, transazione.insertAndReturnID(conNome("nuova")));
        Prova esistente = transazione.getEntity(conNome("esistente"));
        esistente.setQuantita(9);
        assertTrue(transazione.update(esistente));
        assertEquals(1, transazione.delete(conNome("nuova")));
        assertTrue(transazione.insert(conNome("altra")));
        assertEquals(2, transazione.getEntities().size());
        assertEquals("fuori dalla transazione non si vede", 1, manager.getEntities().size());

        // Rollback undoes the quantita change and both inserts, so esistente reads back 1.
        transazione.rollback();
        assertEquals(Integer.valueOf(1), manager.getEntity(conNome("esistente")).getQuantita());
        assertEquals(1, manager.getEntities().size());

        // Only the write made after the rollback is committed, so confermata makes two rows.
        transazione.insert(conNome("confermata"));
        assertTrue(transazione.commit());
        assertEquals(2, manager.getEntities().size());
    }

    @Test
    public void puntiDiRipristino() {
        transazione.insert(conNome("prima"));
        // Restoring this savepoint drops dopo but keeps prima, so there are two rows.
        Savepoint punto = transazione.createSavePoint();
        transazione.insert(conNome("dopo"));
        assertTrue(transazione.restore(punto));
        assertEquals(2, transazione.getEntities().size());

        // restoreLastSavePoint goes back to the most recent savepoint, taken just before the
        // DELETE, so both rows return.
        transazione.createSavePoint();
        transazione.executeUpdate("DELETE FROM prova");
        assertTrue(transazione.restoreLastSavePoint());
        assertEquals(2, transazione.executeQuery("SELECT * FROM prova").size());

        // The commit keeps prima, and dopo, undone before it, is absent.
        assertTrue(transazione.commit());
        assertEquals(1, manager.getEntities(conNome("prima")).size());
        assertEquals(0, manager.getEntities(conNome("dopo")).size());
    }

    @Test
    public void autocommit() {
        // With autocommit on, the insert is visible to the manager at once, without commit.
        transazione.setAutocommit(true);
        transazione.insert(conNome("subito"));
        assertEquals(1, manager.getEntities(conNome("subito")).size());
    }
}
