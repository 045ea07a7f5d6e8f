/*
 * Backend kinds that a Database entry names, read back through its getDbms accessor.
 */
package it.ltc.database.configuration;

public enum DBMSType {
	SQLSERVER,
	JTDS,
	MYSQL,
	MYSQLDS,
	SQLITE
}
