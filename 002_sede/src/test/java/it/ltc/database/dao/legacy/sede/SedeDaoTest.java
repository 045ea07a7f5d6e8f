/*
 * Tests the sede DAOs against a SQL Server database named sede. A class-level setup creates the
 * five tables with identity keys and seeds them through plain JDBC, and then each test goes
 * through a DAO on the persistence unit sede. Identity values start at 1, so the seeds give Mario
 * id 1 and Alfa and Beta ids 1 and 2, and the link rows point to azienda 1. The tables are created
 * once per class and shared by all tests. Aziende is left empty so that aziendeCRUD can count its
 * own rows.
 */
package it.ltc.database.dao.legacy.sede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import it.ltc.database.model.legacy.sede.AziendeContatti;
import it.ltc.database.model.legacy.sede.AziendeMarchi;
import it.ltc.database.model.legacy.sede.Aziende;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * I DAO della sede sull'unità di persistenza "sede", servita dal sostituto di stubs/.
 */
public class SedeDaoTest {

    private static final String UNITA = "sede";

    @BeforeClass
    public static void creaTabelle() throws Exception {
        // Loads the SQL Server JDBC driver before DriverManager is asked for a connection.
        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        try (Connection connessione = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName=sede");
                Statement statement = connessione.createStatement()) {
            for (String tabella : new String[] {"Aziende", "Contatti", "Marchi"}) {
                // The three name tables share one layout, an identity key and a VARCHAR(50) name,
                // which aziendeCRUD relies on for its over-long insert.
                statement.executeUpdate("CREATE TABLE " + tabella + " (id INT IDENTITY PRIMARY KEY, nome VARCHAR(50))");
            }
            statement.executeUpdate("CREATE TABLE AziendeContatti (id INT IDENTITY PRIMARY KEY, idAzienda INT, idContatto INT)");
            statement.executeUpdate("CREATE TABLE AziendeMarchi (id INT IDENTITY PRIMARY KEY, idAzienda INT, idMarchio INT)");
            inserisci(connessione, "INSERT INTO Contatti (nome) VALUES (?)", "Mario");
            inserisci(connessione, "INSERT INTO Marchi (nome) VALUES (?)", "Alfa", "Beta");
            inserisci(connessione, "INSERT INTO AziendeContatti (idAzienda, idContatto) VALUES (?, ?)", 1, 1);
            inserisci(connessione, "INSERT INTO AziendeMarchi (idAzienda, idMarchio) VALUES (?, ?)", 1, 2);
        }
    }

    /**
     * Runs the statement once for each group of values, where the group size is the statement's
     * parameter count. For example, Alfa and Beta with one parameter make two rows, and 1, 1 with
     * two parameters makes one row. The number of values must be a multiple of the parameter
     * count.
     */
    private static void inserisci(Connection connessione, String sql, Object... valori) throws Exception {
        try (PreparedStatement statement = connessione.prepareStatement(sql)) {
            int parametri = statement.getParameterMetaData().getParameterCount();
            for (int i = 0; i < valori.length; i += parametri) {
                for (int p = 0; p < parametri; p++) {
                    statement.setObject(p + 1, valori[i + p]);
                }
                statement.executeUpdate();
            }
        }
    }

    @Test
    public void trovaTutti() {
        // Two rows, because Marchi was seeded with Alfa and Beta.
        assertEquals(2, new MarchiDao(UNITA).trovaTutti().size());
        assertEquals("Mario", new ContattiDao(UNITA).trovaTutti().get(0).getNome());
        List<AziendeContatti> contatti = new AziendeContattiDao(UNITA).trovaTutte();
        assertEquals(Integer.valueOf(1), contatti.get(0).getIdContatto());
        List<AziendeMarchi> marchi = new AziendeMarchiDao(UNITA).trovaTutte();
        assertEquals(Integer.valueOf(2), marchi.get(0).getIdMarchio());
    }

    @Test
    public void trovaDaID() {
        // Beta is id 2 as the second identity value. Id 99 was never created, so find returns
        // null.
        assertEquals("Beta", new MarchiDao(UNITA).trovaDaID(2).getNome());
        assertNull(new MarchiDao(UNITA).trovaDaID(99));
        assertEquals("Mario", new ContattiDao(UNITA).trovaDaID(1).getNome());
        assertNull(new ContattiDao(UNITA).trovaDaID(99));
    }

    @Test
    public void aziendeCRUD() {
        AziendeDao dao = new AziendeDao(UNITA);
        Aziende azienda = new Aziende();
        azienda.setNome("LTC");
        // persist fills in the identity id inside the transaction, and insert returns that same
        // object.
        Integer id = dao.insert(azienda).getId();
        assertNotNull(id);
        assertEquals("LTC", dao.findByID(id).getNome());

        Aziende modificata = new Aziende();
        modificata.setNome("Altro");
        // update finds the stored entity by id and returns it, so it is not null. Copying the
        // values is left to AziendeDao.updateValues.
        assertNotNull(dao.update(modificata, id));
        // The assertion expects the stored name to stay LTC, meaning updateValues leaves nome
        // unchanged.
        assertEquals("updateValues non copia nulla", "LTC", dao.findByID(id).getNome());

        Aziende troppoLunga = new Aziende();
        // %60s pads x to 60 characters, which exceeds VARCHAR(50). The insert throws inside the
        // transaction, which is rolled back, and insert returns null. findAll then still counts
        // only the first row.
        troppoLunga.setNome(String.format("%60s", "x"));
        assertNull("l'inserimento fallito è annullato", dao.insert(troppoLunga));
        assertEquals(1, dao.findAll().size());

        // delete returns the removed entity. After that findByID gives null and the table is empty
        // again.
        assertNotNull(dao.delete(id));
        assertNull(dao.findByID(id));
        assertEquals(0, dao.findAll().size());
    }
}
