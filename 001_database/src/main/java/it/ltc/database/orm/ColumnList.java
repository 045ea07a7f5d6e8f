/*
 * Keeps Column definitions in insertion order, with shorthand methods that build a Column of one
 * Type and append it to the end. Each adder returns the result of LinkedList.add, which is true
 * here. Every column built through these methods compares with UGUALE, so a column that needs
 * another operator must be constructed directly and added.
 */
package it.ltc.database.orm;

import java.util.LinkedList;

public class ColumnList extends LinkedList<Column> {

	private static final long serialVersionUID = 1L;

	/**
	 * Goes through the three-argument Column constructor, so an AUTOINCREMENT type becomes a key
	 * column and any other type does not.
	 */
	public boolean addColumn(String columnName, Type columnType, String variableName) {
		Column column = new Column(columnName, columnType, variableName);
		return add(column);
	}
	
	/**
	 * Appends a column named "id" of type AUTOINCREMENT, which makes it a key whose accessors are
	 * getId and setId.
	 */
	public boolean addDefaultIDColumn() {
		Column idColumn = new Column("id", Type.AUTOINCREMENT, "id");
		return add(idColumn);
	}
	
	/**
	 * Key status comes from the AUTOINCREMENT type itself, and no default value is used.
	 */
	public boolean addAutoincrement(String columnName, String variableName) {
		Column column = new Column(columnName, Type.AUTOINCREMENT, variableName);
		return add(column);
	}
	
	/**
	 * The two-argument typed adders all pass false for both key and default value. The
	 * four-argument forms take both flags from the caller.
	 */
	public boolean addString(String columnName, String variableName) {
		Column column = new Column(columnName, Type.STRING, variableName, false, false);
		return add(column);
	}
	
	public boolean addString(String columnName, String variableName, boolean key, boolean defaultValue) {
		Column column = new Column(columnName, Type.STRING, variableName, key, defaultValue);
		return add(column);
	}
	
	public boolean addInt(String columnName, String variableName) {
		Column column = new Column(columnName, Type.INT, variableName, false, false);
		return add(column);
	}
	
	public boolean addInt(String columnName, String variableName, boolean key, boolean defaultValue) {
		Column column = new Column(columnName, Type.INT, variableName, key, defaultValue);
		return add(column);
	}
	
	public boolean addDouble(String columnName, String variableName) {
		Column column = new Column(columnName, Type.DOUBLE, variableName, false, false);
		return add(column);
	}
	
	public boolean addDouble(String columnName, String variableName, boolean key, boolean defaultValue) {
		Column column = new Column(columnName, Type.DOUBLE, variableName, key, defaultValue);
		return add(column);
	}
	
	public boolean addBoolean(String columnName, String variableName) {
		Column column = new Column(columnName, Type.BOOLEAN, variableName, false, false);
		return add(column);
	}
	
	public boolean addBoolean(String columnName, String variableName, boolean key, boolean defaultValue) {
		Column column = new Column(columnName, Type.BOOLEAN, variableName, key, defaultValue);
		return add(column);
	}
	
	public boolean addDate(String columnName, String variableName) {
		Column column = new Column(columnName, Type.DATE, variableName, false, false);
		return add(column);
	}
	
	public boolean addDate(String columnName, String variableName, boolean key, boolean defaultValue) {
		Column column = new Column(columnName, Type.DATE, variableName, key, defaultValue);
		return add(column);
	}
}
