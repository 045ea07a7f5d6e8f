package it.ltc.database.example;

import it.ltc.database.configuration.Database;
import it.ltc.database.orm.ColumnList;
import it.ltc.database.orm.Entity;
import it.ltc.database.orm.EntityManager;
import it.ltc.database.sqlserver.SQLServerFactory;

/**
 * Esempio d'uso: un'entità del chiamante scritta e riletta su SQL Server (qui il sostituto di stubs/).
 */
public class Esempio {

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

    public static void main(String[] args) {
        EntityManager<Articolo> manager = new EntityManager<>(Articolo.class, SQLServerFactory.getDBMS(Database.IGI));
        manager.executeUpdate("CREATE TABLE articoli (id INT IDENTITY PRIMARY KEY, nome VARCHAR(50), magazzino VARCHAR(50))");
        manager.insert(new Articolo("Penna", "Milano"));
        manager.insert(new Articolo("Matita", "Milano"));
        for (Articolo articolo : manager.getEntities(new Articolo(null, "Milano"))) {
            System.out.println("Articolo " + articolo.getId() + ": " + articolo.getNome() + " (" + articolo.getMagazzino() + ")");
        }
    }
}
