/*
 * Checks library rules that need no database: Database catalog lookups by customer name, by id and
 * by old id, how ColumnList and Column set key, default and comparison, and the state of
 * ValidationResult. Each test builds its own objects, so the tests share no state.
 */
package it.ltc.database.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.ltc.database.configuration.Database;
import it.ltc.database.orm.Column;
import it.ltc.database.orm.ColumnList;
import it.ltc.database.orm.Compare;
import it.ltc.database.orm.Type;
import it.ltc.database.orm.ValidationResult;

import org.junit.Test;

/**
 * Le regole che non toccano il database: il catalogo, le colonne e la validazione.
 */
public class RegoleTest {

    @Test
    public void catalogoDatabase() {
        // iGi resolves to IGI. Unknown names and null give null rather than throwing.
        assertEquals(Database.IGI, Database.getDBByCustomerName("iGi"));
        assertNull(Database.getDBByCustomerName("sconosciuto"));
        assertNull(Database.getDBByCustomerName(null));
        // getDBByID and getByOldID are separate lookups. An id with no entry, such as 99, returns
        // null.
        assertEquals(Database.WEBSERVICES, Database.getDBByID(30));
        assertEquals(Database.IGI, Database.getDBByID(3));
        assertNull(Database.getDBByID(99));
        assertEquals(Database.VUOTA, Database.getByOldID(0));
        assertEquals(Database.CUCINELLI, Database.getByOldID(110));
    }

    @Test
    public void definizioneColonne() {
        ColumnList colonne = new ColumnList();
        // addDefaultIDColumn reports true and puts the AUTOINCREMENT key column, read through
        // getId, at index 0.
        assertTrue(colonne.addDefaultIDColumn());
        colonne.addString("nome", "nome");
        colonne.addInt("quantita", "quantita", true, true);
        Column id = colonne.get(0);
        assertEquals(Type.AUTOINCREMENT, id.getTipo());
        assertTrue(id.isChiave());
        assertEquals("getId", id.getGetter());
        assertFalse(colonne.get(1).isChiave());
        assertTrue(colonne.get(2).isChiave());
        assertTrue(colonne.get(2).isUsaValoreDefault());

        // Each Compare value maps to its SQL operator. MAGGIORE and MINORE are refused on a STRING
        // column and LIKE on an INT column.
        assertEquals(">", new Column("data", Type.DATE, "data", Compare.MAGGIORE).getOperatoreConfronto());
        assertEquals("LIKE", new Column("nome", Type.STRING, "nome", Compare.LIKE).getOperatoreConfronto());
        rifiuta(Type.STRING, Compare.MAGGIORE);
        rifiuta(Type.STRING, Compare.MINORE);
        rifiuta(Type.INT, Compare.LIKE);
    }

    /**
     * Passes only if the Column constructor throws IllegalArgumentException. The AssertionError
     * thrown by fail is not caught here, so a constructor that accepts the pair fails the test.
     */
    private void rifiuta(Type tipo, Compare confronto) {
        try {
            new Column("c", tipo, "c", confronto);
            fail(confronto + " su " + tipo + " deve essere rifiutato");
        } catch (IllegalArgumentException e) {
            // atteso
        }
    }

    @Test
    public void risultatoValidazione() {
        // getValidResult starts valid, while a new ValidationResult starts invalid and keeps the
        // messages added to it.
        assertTrue(ValidationResult.getValidResult().isValid());
        ValidationResult nuovo = new ValidationResult();
        assertFalse(nuovo.isValid());
        nuovo.addMessage("primo");
        nuovo.setValid(false);
        assertEquals(1, nuovo.getMessages().size());

        // The instance from getValidResult accepts setValid(false), but its message list stays
        // empty after addMessage.
        ValidationResult valido = ValidationResult.getValidResult();
        valido.addMessage("vecchio");
        valido.setValid(false);
        assertFalse(valido.isValid());
        assertTrue(valido.getMessages().isEmpty());
    }
}
