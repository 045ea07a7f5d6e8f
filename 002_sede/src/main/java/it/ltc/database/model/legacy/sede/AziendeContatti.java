/*
 * JPA entity for the AziendeContatti table, where each row links one azienda to one contatto by
 * their ids. The ids are plain column values, so reading a row loads neither the Aziende nor the
 * Contatti record it points to.
 */
package it.ltc.database.model.legacy.sede;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * La tabella AziendeContatti della sede.
 */
@Entity
public class AziendeContatti {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    /**
     * Plain Integer columns with no JPA association, so nothing checks that the azienda or the
     * contatto exists.
     */
    private Integer idAzienda;
    private Integer idContatto;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdAzienda() {
        return idAzienda;
    }

    public void setIdAzienda(Integer idAzienda) {
        this.idAzienda = idAzienda;
    }

    public Integer getIdContatto() {
        return idContatto;
    }

    public void setIdContatto(Integer idContatto) {
        this.idContatto = idContatto;
    }
}
