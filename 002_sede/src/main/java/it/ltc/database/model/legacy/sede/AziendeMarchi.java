/*
 * JPA entity for the AziendeMarchi table, where each row links one azienda to one marchio by their
 * ids. The ids are plain column values, so reading a row loads neither the Aziende nor the Marchi
 * record it points to.
 */
package it.ltc.database.model.legacy.sede;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * La tabella AziendeMarchi della sede.
 */
@Entity
public class AziendeMarchi {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    /**
     * Plain Integer columns with no JPA association, so nothing checks that the azienda or the
     * marchio exists.
     */
    private Integer idAzienda;
    private Integer idMarchio;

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

    public Integer getIdMarchio() {
        return idMarchio;
    }

    public void setIdMarchio(Integer idMarchio) {
        this.idMarchio = idMarchio;
    }
}
