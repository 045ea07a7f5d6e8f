/*
 * Comparison choices for a Column, each holding the SQL operator text that getComparisonOperator
 * returns.
 */
package it.ltc.database.orm;

public enum Compare {
	UGUALE("="),
	MAGGIORE(">"),
	MINORE("<"),
	LIKE("LIKE"),
	DIVERSO("<>");
	
	private final String comparisonOperator;
	
	private Compare(String operator) {
		comparisonOperator = operator;
	}
	
	public String getComparisonOperator() {
		return comparisonOperator;
	}
}
