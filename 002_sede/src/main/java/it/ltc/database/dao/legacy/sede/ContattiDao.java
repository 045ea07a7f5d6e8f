package it.ltc.database.dao.legacy.sede;

import it.ltc.database.dao.ReadOnlyDao;
import it.ltc.database.model.legacy.sede.Contatti;

import java.util.List;

/**
 * Read-only access to Contatti, offering a full-table read and a lookup by numeric ID.
 */
public class ContattiDao extends ReadOnlyDao<Contatti> {

    /**
     * Inizializza la classe DAO
     *
     * @param persistenceUnit unità di persistenza su database
     */
    public ContattiDao(String persistenceUnit) {
        super(persistenceUnit, Contatti.class);
    }

    /**
     * Legge tutti i dati
     *
     * @return dati della tabella
     */
    public List<Contatti> trovaTutti() {

        return findAll();
    }

    /**
     * Legge un dato dal suo ID
     *
     * @param idContatto ID del dato da leggere
     * @return dati letti o {@code null} se non viene trovato un dato con l'ID
     * indicato
     */
    public Contatti trovaDaID(int idContatto) {

        // The result is returned as is, so callers must handle null when no Contatti matches the
        // ID.
        return findByID(idContatto);
    }

}
