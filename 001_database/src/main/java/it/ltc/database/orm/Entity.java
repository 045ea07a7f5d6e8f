/*
 * Contract for a mapped object: it supplies its table name and its ColumnList.
 */
package it.ltc.database.orm;

public interface Entity {

	public String getNomeTabella();
	
	public ColumnList getVariabili();
}
