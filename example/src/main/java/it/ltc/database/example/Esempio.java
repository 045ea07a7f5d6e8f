/*
 * Runnable example of both ways of reaching data. The first part writes and reads a caller-defined
 * Articolo entity through the library's EntityManager on the IGI database. It creates the articoli
 * table, inserts two items and reads them back filtered by magazzino. The second part creates and
 * seeds Marchi over plain JDBC, then reads it through MarchiDao on the JPA persistence unit sede.
 */
package it.ltc.database.example;

import it.ltc.database.configuration.Database;
import it.ltc.database.dao.legacy.sede.MarchiDao;
import it.ltc.database.model.legacy.sede.Marchi;
import it.ltc.database.orm.ColumnList;
import it.ltc.database.orm.Entity;
import it.ltc.database.orm.EntityManager;
import it.ltc.database.sqlserver.SQLServerFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Esempio d'uso: un'entità del chiamante scritta e riletta su SQL Server, poi i Marchi della sede
 * letti con MarchiDao (qui entrambi sul sostituto di stubs/).
 */
public class Esempio {

    /**
     * Caller-defined entity that supplies its table name and column list to EntityManager, and
     * keeps a no-argument constructor as Prova does.
     */
    public static class Articolo implements Entity {

        private Integer id;
        private String nome;
        private String magazzino;

        public Articolo() {}

        public Articolo(String nome, String magazzino) {
            this.nome = nome;
            this.magazzino = magazzino;
        }

        @Override
        public String getNomeTabella() {
            return "articoli";
        }

        @Override
        public ColumnList getVariabili() {
            // Built the same way as in Prova: the default identity key first, then each field
            // paired with its column name.
            ColumnList variabili = new ColumnList();
            variabili.addDefaultIDColumn();
            variabili.addString("nome", "nome");
            variabili.addString("magazzino", "magazzino");
            return variabili;
        }

        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        public String getNome() { return nome; }
        public void setNome(String nome) { this.nome = nome; }
        public String getMagazzino() { return magazzino; }
        public void setMagazzino(String magazzino) { this.magazzino = magazzino; }
    }

    public static void main(String[] args) throws SQLException {
        EntityManager<Articolo> manager = new EntityManager<>(Articolo.class, SQLServerFactory.getDBMS(Database.IGI));
        // The table is created without an existence check, so the example expects articoli not to
        // exist yet.
        manager.executeUpdate("CREATE TABLE articoli (id INT IDENTITY PRIMARY KEY, nome VARCHAR(50), magazzino VARCHAR(50))");
        manager.insert(new Articolo("Penna", "Milano"));
        manager.insert(new Articolo("Matita", "Milano"));
        // The name is null, so only magazzino narrows the filter and both items come back.
        for (Articolo articolo : manager.getEntities(new Articolo(null, "Milano"))) {
            System.out.println("Articolo " + articolo.getId() + ": " + articolo.getNome() + " (" + articolo.getMagazzino() + ")");
        }

        // Sul sostituto la tabella Marchi va creata: dove la libreria è installata esiste già.
        try (Connection connessione = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName=sede")) {
            // The two names get identity ids 1 and 2, which the loop below prints.
            connessione.createStatement().executeUpdate("CREATE TABLE Marchi (id INT IDENTITY PRIMARY KEY, nome VARCHAR(50))");
            PreparedStatement inserimento = connessione.prepareStatement("INSERT INTO Marchi (nome) VALUES (?)");
            for (String nome : new String[] {"Alfa", "Beta"}) {
                inserimento.setString(1, nome);
                inserimento.executeUpdate();
            }
        }
        // The DAO opens its own JPA EntityManager on the unit sede, separate from the JDBC
        // connection closed above.
        for (Marchi marchio : new MarchiDao("sede").trovaTutti()) {
            System.out.println("Marchio " + marchio.getId() + ": " + marchio.getNome());
        }
    }
}
