/*
 * Test entity handed to the library's EntityManager and mapped to the table prova. It has one
 * column per supported type: an identity key, a string, an int, a double, a boolean and a date.
 * getVariabili builds a fresh ColumnList on each call, pairing each field with its column name.
 * EntityManagerTest overrides that list to build filters with chosen comparisons.
 */
package it.ltc.database.sqlserver;

import it.ltc.database.orm.ColumnList;
import it.ltc.database.orm.Entity;

import java.util.Date;

/**
 * L'entità che un chiamante consegna alla libreria: una colonna per tipo.
 */
public class Prova implements Entity {

    private Integer id;
    private String nome;
    private Integer quantita;
    private Double prezzo;
    private Boolean attivo;
    private Date data;

    public Prova() {}

    /**
     * Leaves id null so that the database assigns it on insert.
     */
    public Prova(String nome, Integer quantita, Double prezzo, Boolean attivo, Date data) {
        this.nome = nome;
        this.quantita = quantita;
        this.prezzo = prezzo;
        this.attivo = attivo;
        this.data = data;
    }

    @Override
    public String getNomeTabella() {
        return "prova";
    }

    @Override
    public ColumnList getVariabili() {
        ColumnList variabili = new ColumnList();
        // Adds the identity key column first, read through getId.
        variabili.addDefaultIDColumn();
        variabili.addString("nome", "nome");
        // The two flags are key and use-default, as RegoleTest checks with addInt(..., true,
        // true). Here quantita is not a key but takes the column default when it is null.
        variabili.addInt("quantita", "quantita", false, true);
        variabili.addDouble("prezzo", "prezzo");
        variabili.addBoolean("attivo", "attivo");
        variabili.addDate("data", "data");
        return variabili;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public Integer getQuantita() { return quantita; }
    public void setQuantita(Integer quantita) { this.quantita = quantita; }
    public Double getPrezzo() { return prezzo; }
    public void setPrezzo(Double prezzo) { this.prezzo = prezzo; }
    public Boolean getAttivo() { return attivo; }
    public void setAttivo(Boolean attivo) { this.attivo = attivo; }
    public Date getData() { return data; }
    public void setData(Date data) { this.data = data; }
}
