package it.ltc.database.dao;

import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * DAO che oltre alla lettura inserisce, aggiorna e cancella. Ogni operazione ha una transazione
 * propria, annullata se fallisce.
 *
 * @param <T> l'entità gestita
 */
public abstract class CRUDDao<T> extends ReadOnlyDao<T> {

    public CRUDDao(String persistenceUnit, Class<T> entityClass) {
        super(persistenceUnit, entityClass);
    }

    /**
     * Copia sull'entità salvata i valori da aggiornare.
     *
     * @param oldEntity entità salvata, che viene aggiornata
     * @param entity entità con i valori modificati
     */
    protected abstract void updateValues(T oldEntity, T entity);

    private T inTransazione(Function<EntityManager, T> operazione) {
        EntityManager em = getManager();
        EntityTransaction transazione = em.getTransaction();
        try {
            transazione.begin();
            T risultato = operazione.apply(em);
            transazione.commit();
            return risultato;
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (transazione.isActive()) {
                transazione.rollback();
            }
            return null;
        } finally {
            em.close();
        }
    }

    /**
     * Inserisce l'entità.
     *
     * @return l'entità inserita, con il suo ID, o {@code null} se l'inserimento fallisce
     */
    public T insert(final T entity) {
        return inTransazione(em -> {
            em.persist(entity);
            return entity;
        });
    }

    /**
     * Aggiorna l'entità salvata con l'ID indicato tramite updateValues.
     *
     * @return l'entità aggiornata o {@code null} se non c'è o l'aggiornamento fallisce
     */
    public T update(final T entity, final int id) {
        return inTransazione(em -> {
            T oldEntity = em.find(entityClass, id);
            if (oldEntity != null) {
                updateValues(oldEntity, entity);
            }
            return oldEntity;
        });
    }

    /**
     * Cancella l'entità con l'ID indicato.
     *
     * @return l'entità cancellata o {@code null} se non c'è o la cancellazione fallisce
     */
    public T delete(final int id) {
        return inTransazione(em -> {
            T oldEntity = em.find(entityClass, id);
            if (oldEntity != null) {
                em.remove(oldEntity);
            }
            return oldEntity;
        });
    }
}
