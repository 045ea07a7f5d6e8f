/*
 * Contract for an object that supplies its own table definition as a string.
 */
package it.ltc.database.orm;

public interface LocalEntity {
    
    public String getTableDefinition();
}
