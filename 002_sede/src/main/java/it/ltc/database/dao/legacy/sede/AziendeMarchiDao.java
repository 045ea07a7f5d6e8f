package it.ltc.database.dao.legacy.sede;

import it.ltc.database.dao.ReadOnlyDao;
import it.ltc.database.model.legacy.sede.AziendeMarchi;

import java.util.List;

/**
 * Read-only access to AziendeMarchi; this class adds nothing beyond the one full-table read below.
 */
public class AziendeMarchiDao extends ReadOnlyDao<AziendeMarchi> {

    /**
     * Inizializza la classe DAO
     *
     * @param persistenceUnit unità di persistenza su database
     */
    public AziendeMarchiDao(String persistenceUnit) {
        super(persistenceUnit, AziendeMarchi.class);
    }

    /**
     * Legge tutti i dati
     *
     * @return dati della tabella
     */
    public List<AziendeMarchi> trovaTutte() {

        return findAll();
    }
}
