package it.ltc.database.orm;

/**
 * The Enum Type.
 */
public enum Type {

	/** STRING. */
	STRING,

	/** INT. */
	INT,

	/** DOUBLE. */
	DOUBLE,

	/** BOOLEAN. */
	BOOLEAN,

	/** AUTOINCREMENT. */
	AUTOINCREMENT,

	/** DATE. */
	DATE
}
