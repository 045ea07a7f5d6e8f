package it.ltc.database.dao.legacy.sede;

import it.ltc.database.dao.ReadOnlyDao;
import it.ltc.database.model.legacy.sede.AziendeContatti;

import java.util.List;

/**
 * Read-only access to AziendeContatti; this class adds nothing beyond the one full-table read
 * below.
 */
public class AziendeContattiDao extends ReadOnlyDao<AziendeContatti> {

    /**
     * Inizializza la classe DAO
     *
     * @param persistenceUnit unità di persistenza su database
     */
    public AziendeContattiDao(String persistenceUnit) {
        super(persistenceUnit, AziendeContatti.class);
    }

    /**
     * Legge tutti i dati
     *
     * @return dati della tabella
     */
    public List<AziendeContatti> trovaTutte() {

        return findAll();
    }

}
