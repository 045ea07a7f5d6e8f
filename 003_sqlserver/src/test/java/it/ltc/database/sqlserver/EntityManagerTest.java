/*
 * Exercises the library's own EntityManager on a prova table in the IGI database. Before each test
 * the table is dropped, recreated and seeded with two rows, dell'Orto (id 1) and Rossi (id 2), so
 * every test starts from the same data. A Prova doubles as a filter, with the columns from its
 * getVariabili deciding which fields select rows. The filtro helper swaps in a column list that
 * has chosen comparisons. The tests cover inserts that use column defaults, filtered and unique
 * reads, updates and deletes by key or by filter, and the read cache.
 */
package it.ltc.database.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.ltc.database.configuration.Database;
import it.ltc.database.orm.Column;
import it.ltc.database.orm.ColumnList;
import it.ltc.database.orm.Compare;
import it.ltc.database.orm.EntityManager;
import it.ltc.database.orm.Type;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class EntityManagerTest {

    private EntityManager<Prova> manager;

    @Before
    public void preparaTabella() throws Exception {
        manager = new EntityManager<>(Prova.class, SQLServerFactory.getDBMS(Database.IGI));
        manager.setDateFormat("yyyy-MM-dd HH:mm:ss");
        manager.executeUpdate("DROP TABLE IF EXISTS prova");
        // quantita has DEFAULT 7, which inserimento checks when the field is left null. id is an
        // identity column, so the two seeds get 1 and 2.
        manager.executeUpdate("CREATE TABLE prova (id INT IDENTITY PRIMARY KEY, nome VARCHAR(50), "
                + "quantita INT DEFAULT 7, prezzo FLOAT, attivo BIT, data DATETIME)");
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
        // The apostrophe in dell'Orto checks that string values reach SQL Server intact, both when
        // written and when used as a filter.
        manager.insert(new Prova("dell'Orto", 5, 2.5, true, formato.parse("2026-03-01")));
        manager.insert(new Prova("Rossi", 10, 9.0, false, formato.parse("2025-01-01")));
    }

    /** Un filtro della classe Prova con le sole colonne indicate. */
    private static Prova filtro(final Column... colonne) {
        // Anonymous subclass that overrides only getVariabili. The instance keeps Prova's table
        // name and fields but exposes just the given columns, each with its own comparison.
        return new Prova() {
            @Override
            public ColumnList getVariabili() {
                ColumnList variabili = new ColumnList();
                variabili.addAll(Arrays.asList(colonne));
                return variabili;
            }
        };
    }

    private static Prova conNome(Prova prova, String nome) {
        prova.setNome(nome);
        return prova;
    }

    @Test
    public void inserimento() {
        // Third identity value after the two seeds, so the returned id is 3.
        int id = manager.insertAndReturnID(new Prova("Bianchi", null, null, null, null));
        assertEquals(3, id);
        Prova letta = manager.getEntity(conNome(new Prova(), "Bianchi"));
        assertEquals(Integer.valueOf(id), letta.getId());
        // Prova declares quantita with the use-default flag, and the test expects the column
        // default 7 in place of the null field.
        assertEquals("valore di default", Integer.valueOf(7), letta.getQuantita());
        assertNull(letta.getPrezzo());
        assertNull(letta.getData());

        Prova apostrofo = manager.getEntity(conNome(new Prova(), "dell'Orto"));
        assertEquals(Double.valueOf(2.5), apostrofo.getPrezzo());
        assertEquals(Boolean.TRUE, apostrofo.getAttivo());
        assertEquals("2026-03-01", new SimpleDateFormat("yyyy-MM-dd").format(apostrofo.getData()));
    }

    @Test
    public void letture() throws Exception {
        assertEquals(2, manager.getEntities().size());

        // A blank name and an id of 0 are expected not to narrow the filter, so both rows come
        // back.
        Prova vuoto = conNome(new Prova(), " ");
        vuoto.setId(0);
        assertEquals("stringhe vuote e id 0 non filtrano", 2, manager.getEntities(vuoto).size());

        // LIKE on nome with oss matches only Rossi.
        Prova like = conNome(filtro(new Column("nome", Type.STRING, "nome", Compare.LIKE)), "oss");
        assertEquals("Rossi", manager.getEntities(like).get(0).getNome());

        // Only dell'Orto's date, 2026-03-01, is after 2026-01-01.
        Prova maggiore = filtro(new Column("data", Type.DATE, "data", Compare.MAGGIORE));
        maggiore.setData(new SimpleDateFormat("yyyy-MM-dd").parse("2026-01-01"));
        assertEquals("dell'Orto", manager.getEntities(maggiore).get(0).getNome());

        // The prices are 2.5 and 9.0, and only 2.5 is below 5.0.
        Prova minore = filtro(new Column("prezzo", Type.DOUBLE, "prezzo", Compare.MINORE));
        minore.setPrezzo(5.0);
        assertEquals("dell'Orto", manager.getEntities(minore).get(0).getNome());

        // The quantities are 5 and 10, so DIVERSO 5 leaves just Rossi.
        Prova diverso = filtro(new Column("quantita", Type.INT, "quantita", Compare.DIVERSO));
        diverso.setQuantita(5);
        List<Prova> diversi = manager.getEntities(diverso);
        assertEquals(1, diversi.size());
        assertEquals("Rossi", diversi.get(0).getNome());

        // An empty filter matches both rows, and getEntity returns the first, dell'Orto. Passing
        // true asks for a unique match: it gives null for two rows, and Rossi once the name
        // narrows the match to one row.
        Prova tutti = new Prova();
        assertEquals("dell'Orto", manager.getEntity(tutti).getNome());
        assertNull("due righe non sono uniche", manager.getEntity(tutti, true));
        assertEquals("Rossi", manager.getEntity(conNome(new Prova(), "Rossi"), true).getNome());

        assertEquals(1, manager.executeQuery("SELECT * FROM prova WHERE quantita > 6").size());
        // Largest id among the two seeded rows.
        assertEquals(2, manager.getMax("id"));
    }

    @Test
    public void modifiche() {
        // In the two-argument update the first Prova carries the new values (prezzo 1.0) and the
        // second is the filter. The return value is the number of affected rows, here 1.
        Prova valori = new Prova();
        valori.setPrezzo(1.0);
        assertEquals(1, manager.update(valori, conNome(new Prova(), "Rossi")));
        Prova rossi = manager.getEntity(conNome(new Prova(), "Rossi"));
        assertEquals(Double.valueOf(1.0), rossi.getPrezzo());

        // The one-argument update writes the read-back entity by its key, including data set to
        // null, so the row keeps its id under the new name.
        rossi.setNome("Verdi");
        rossi.setData(null);
        assertTrue(manager.update(rossi));
        Prova verdi = manager.getEntity(conNome(new Prova(), "Verdi"));
        assertEquals(rossi.getId(), verdi.getId());
        assertNull(verdi.getData());

        // This filter's only column is nome, with no key column. update returns false and no row
        // named Neri appears.
        Prova senzaChiave = conNome(filtro(new Column("nome", Type.STRING, "nome")), "Neri");
        assertFalse(manager.update(senzaChiave));
        assertNull(manager.getEntity(conNome(new Prova(), "Neri")));

        // Both columns are declared with flags true, false, and the quantita getter throws. delete
        // is expected to affect 0 rows, and update to return false even after attivo is set.
        Prova illeggibile = new Prova() {
            @Override
            public ColumnList getVariabili() {
                ColumnList variabili = new ColumnList();
                variabili.add(new Column("attivo", Type.BOOLEAN, "attivo", true, false));
                variabili.add(new Column("quantita", Type.INT, "quantita", true, false));
                return variabili;
            }

            @Override
            public Integer getQuantita() {
                throw new IllegalStateException("quantità illeggibile");
            }
        };
        assertEquals("un filtro illeggibile non allarga la delete", 0, manager.delete(illeggibile));
        illeggibile.setAttivo(false);
        assertFalse("né l'update per chiave", manager.update(illeggibile));

        assertEquals(1, manager.delete(conNome(new Prova(), "Verdi")));
        // Raw SQL that bypasses the mapping. One row is left after Verdi is deleted, so the count
        // is 1.
        assertEquals(1, manager.executeUpdate("UPDATE prova SET quantita = 0"));
        assertEquals(Integer.valueOf(0), manager.getEntities().get(0).getQuantita());
    }

    @Test
    public void cache() {
        // With a 60000 cache time, a read with a different name still queries the table. After a
        // raw DELETE, the unfiltered read still returns the 2 rows it read before.
        manager.setCacheTime(60000);
        assertEquals("Rossi", manager.getEntities(conNome(new Prova(), "Rossi")).get(0).getNome());
        assertEquals("un altro valore non legge la cache", "dell'Orto", manager.getEntities(conNome(new Prova(), "dell'Orto")).get(0).getNome());
        assertEquals(2, manager.getEntities().size());
        manager.executeUpdate("DELETE FROM prova");
        assertEquals("entro il tempo di cache", 2, manager.getEntities().size());

        // With a cache time of 0, each read after an insert sees the new row, so on the now-empty
        // table the counts go from 1 to 100.
        manager.setCacheTime(0);
        for (int i = 0; i < 100; i++) {
            manager.insert(new Prova());
            assertEquals("senza cache rilegge subito", i + 1, manager.getEntities().size());
        }
    }
}
