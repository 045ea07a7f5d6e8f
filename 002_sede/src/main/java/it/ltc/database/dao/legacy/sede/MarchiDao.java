package it.ltc.database.dao.legacy.sede;

import it.ltc.database.dao.ReadOnlyDao;
import it.ltc.database.model.legacy.sede.Marchi;

import java.util.List;

/**
 * Read-only access to Marchi, offering a full-table read and a lookup by numeric ID.
 */
public class MarchiDao extends ReadOnlyDao<Marchi> {

    /**
     * Inizializza la classe DAO
     *
     * @param persistenceUnit unità di persistenza su database
     */
    public MarchiDao(String persistenceUnit) {
        super(persistenceUnit, Marchi.class);
    }

    /**
     * Legge tutti i dati
     *
     * @return dati della tabella
     */
    public List<Marchi> trovaTutti() {

        return findAll();
    }

    /**
     * Legge un dato dal suo ID
     *
     * @param idMarchio ID del dato da leggere
     * @return dati letti o {@code null} se non viene trovato un dato con l'ID
     * indicato
     */
    public Marchi trovaDaID(int idMarchio) {

        // The result is returned as is, so callers must handle null when no Marchi matches the ID.
        return findByID(idMarchio);
    }
}
