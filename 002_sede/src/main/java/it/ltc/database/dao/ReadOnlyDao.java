package it.ltc.database.dao;

import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * DAO in sola lettura su un'entità JPA: una EntityManagerFactory per unità di persistenza e un
 * EntityManager per ogni chiamata, chiuso al termine.
 *
 * @param <T> l'entità gestita
 */
public abstract class ReadOnlyDao<T> {

    private static final HashMap<String, EntityManagerFactory> factories = new HashMap<String, EntityManagerFactory>();

    private final EntityManagerFactory factory;
    protected final Class<T> entityClass;

    /**
     * Inizializza la classe DAO
     *
     * @param persistenceUnit unità di persistenza su database
     * @param entityClass classe dell'entità gestita
     */
    public ReadOnlyDao(String persistenceUnit, Class<T> entityClass) {
        this.factory = getFactory(persistenceUnit);
        this.entityClass = entityClass;
    }

    private static synchronized EntityManagerFactory getFactory(String persistenceUnit) {
        if (!factories.containsKey(persistenceUnit)) {
            factories.put(persistenceUnit, Persistence.createEntityManagerFactory(persistenceUnit));
        }
        return factories.get(persistenceUnit);
    }

    protected EntityManager getManager() {
        return factory.createEntityManager();
    }

    /**
     * Legge tutti i dati
     *
     * @return dati della tabella
     */
    public List<T> findAll() {
        EntityManager em = getManager();
        try {
            return em.createQuery("SELECT e FROM " + entityClass.getSimpleName() + " e", entityClass).getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * Legge un dato dal suo ID
     *
     * @param id ID del dato da leggere
     * @return dati letti o {@code null} se non viene trovato un dato con l'ID indicato
     */
    public T findByID(int id) {
        EntityManager em = getManager();
        try {
            return em.find(entityClass, id);
        } finally {
            em.close();
        }
    }
}
