package it.ltc.database.dao.legacy.sede;

import it.ltc.database.dao.CRUDDao;
import it.ltc.database.model.legacy.sede.Aziende;

/**
 * The updateValues override below is empty, so it copies no field from the modified entity onto
 * the original.
 */
public class AziendeDao extends CRUDDao<Aziende> {

    /**
     * Inizializza la classe DAO
     *
     * @param persistenceUnit unità di persistenza su database
     */
    public AziendeDao(String persistenceUnit) {
        super(persistenceUnit, Aziende.class);
    }

    /**
     * Non aggiorna alcun valore
     *
     * @param oldEntity oggetto d'origine per confrontare i campi
     * @param entity oggetto con i valori modificati
     */
    @Override
    protected void updateValues(Aziende oldEntity, Aziende entity) {

    }
}
