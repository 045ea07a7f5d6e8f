/*
 * JPA entity for the Aziende table, holding a name and an id that the database assigns on insert,
 * which is what lets CRUDDao.insert hand back the entity with its id filled in.
 */
package it.ltc.database.model.legacy.sede;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * La tabella Aziende della sede.
 */
@Entity
public class Aziende {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String nome;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
