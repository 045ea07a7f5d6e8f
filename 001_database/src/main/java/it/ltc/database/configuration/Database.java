/*
 * Enumerates the known database targets, each holding an idCommessa, an idVecchio, a backend kind,
 * a database name, a host address, a username and a password, all read through plain getters.
 * Three static lookups map a constant name, an idCommessa or an idVecchio to an entry, and each
 * returns null when nothing matches. Several entries share idCommessa 30, and several share an
 * idVecchio of -1 or 0. Because of this, the two id lookups depend on declaration order.
 */
package it.ltc.database.configuration;

public enum Database {

	WEBSERVICES(30, -1, DBMSType.MYSQLDS, "java:/ltc_centrale", "", "", ""),
	TEST(30, -1, DBMSType.MYSQL, "ltc_centrale", "192.168.0.11", "dbuser", "<MYSQL_PASSWORD>"),
	PRODUZIONE(30, -1, DBMSType.MYSQL, "ltc_centrale", "192.168.0.12", "dbuser", "<MYSQL_PASSWORD>"),
	APPOGGIO(30, -1, DBMSType.MYSQL, "ltc_centrale", "192.168.0.6", "dbuser", "<DB_PASSWORD>"),

	LTCPG(30, -1, DBMSType.JTDS, "DBLtc", "192.168.0.10", "dbuser", "<DB_PASSWORD>"),
	LTCPU(30, -1, DBMSType.JTDS, "DBltc2", "192.168.6.10", "dbuser", "<DB_PASSWORD>"),
	LTCPO(30, -1, DBMSType.JTDS, "DBLtc1", "192.168.5.11", "dbuser", "<DB_PASSWORD>"),
	LTCPD(30, -1, DBMSType.JTDS, "DBltc2", "192.168.8.10", "dbuser", "<DB_PASSWORD>"),
	LTCFM(30, -1, DBMSType.JTDS, "DBLtc1", "192.168.171.100", "dbuser", "<DB_PASSWORD>"),
	LTCPGPROVA(30, -1, DBMSType.JTDS, "prova", "192.168.0.16", "dbuser", "<DB_PASSWORD>"),

	/**
	 * Holds 0 in both ids, so getDBByID(0) returns this entry and getByOldID(0) returns it ahead
	 * of AB and FT62, which also have 0 as idVecchio.
	 */
	VUOTA(0, 0, DBMSType.JTDS, "", "", "dbuser", "<DB_PASSWORD>"),
	FULLSPOT(1, 105, DBMSType.JTDS, "DBFull", "192.168.8.10", "dbuser", "<DB_PASSWORD>"),
	ROYALTRADING(2, 114, DBMSType.JTDS, "DBSer", "192.168.0.16", "dbuser", "<DB_PASSWORD>"),
	IGI(3, 75, DBMSType.JTDS, "DBIgi", "192.168.0.10", "dbuser", "<DB_PASSWORD>"),
	AB(4, 0, DBMSType.JTDS, "DBAb", "192.168.0.10", "dbuser", "<DB_PASSWORD>"),
	DATE(5, 62, DBMSType.JTDS, "DBDATE", "192.168.0.10", "dbuser", "<DB_PASSWORD>"),
	ARTPG(6, 69, DBMSType.JTDS, "DBartnew", "192.168.0.10", "dbuser", "<DB_PASSWORD>"),
	WEDO(11, 78, DBMSType.JTDS, "Dbideam", "192.168.0.16", "dbuser", "<DB_PASSWORD>"),
	GOGOGO(12, 84, DBMSType.JTDS, "DBGo", "192.168.0.16", "dbuser", "<DB_PASSWORD>"),
	FT62(13, 0, DBMSType.JTDS, "DBFashteam", "192.168.0.16", "dbuser", "<DB_PASSWORD>"),
	CUCINELLI(15, 110, DBMSType.JTDS, "DBBc", "192.168.0.16", "dbuser", "<DB_PASSWORD>"),
	JELKOM(16, 65, DBMSType.JTDS, "DBJelkcom", "192.168.5.11", "dbuser", "<DB_PASSWORD>"),
	FASHIONGATE(21, 106, DBMSType.JTDS, "DBLab", "192.168.5.11", "dbuser", "<DB_PASSWORD>"),
	ASH(22, 109, DBMSType.JTDS, "DBASH", "192.168.5.11", "dbuser", "<DB_PASSWORD>"),
	ZEIS(24, 77, DBMSType.JTDS, "DBBik", "192.168.171.100", "dbuser", "<DB_PASSWORD>"),
	WOMSH(26, 113, DBMSType.JTDS, "DBWOM", "192.168.8.10", "dbuser", "<DB_PASSWORD>"),
	YNAP(33, 118, DBMSType.JTDS, "DBYNAP", "192.168.6.10", "dbuser", "<DB_PASSWORD>"),
	COMEST(35, 134, DBMSType.JTDS, "DBComest", "192.168.0.16", "dbuser", "<DB_PASSWORD>"),
	FORZA(36, -1, DBMSType.JTDS, "DBForza", "192.168.0.16", "dbuser", "<DB_PASSWORD>"),
	/**
	 * Shares idCommessa 30 with earlier entries, so getDBByID(30) never reaches it and a name
	 * lookup is the only one of the three that returns it.
	 */
	SQLITE(30, -1, DBMSType.SQLITE, "", "", "", "");

	private final int idCommessa;
	private final int idVecchio;
	private final DBMSType dbms;
	private final String nomeDB;
	private final String indirizzoDB;
	private final String username;
	private final String password;

	private Database(int id, int old, DBMSType ms, String nome, String indirizzo, String user, String pass) {
		idCommessa = id;
		idVecchio = old;
		dbms = ms;
		nomeDB = nome;
		indirizzoDB = indirizzo;
		username = user;
		password = pass;
	}

	public int getIdCommessa() {
		return idCommessa;
	}

	public int getIdVecchio() {
		return idVecchio;
	}

	public String getNomeDB() {
		return nomeDB;
	}

	public String getIndirizzoDB() {
		return indirizzoDB;
	}

	public DBMSType getDbms() {
		return dbms;
	}

	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
	
	/**
	 * Matches the constant name case-insensitively by upper-casing it first, so "ynap" gives YNAP.
	 * A null name or an unknown name throws inside the try, and the method returns null.
	 */
	public static Database getDBByCustomerName(String nome) {
		Database db = null;
		try {
			db = Database.valueOf(nome.toUpperCase());
		} catch(Exception e) {}
		return db;
	}
	
	/**
	 * Scans in declaration order and stops at the first match, so getDBByID(30) returns
	 * WEBSERVICES. It returns null when no entry has that idCommessa.
	 */
	public static Database getDBByID(int id) {
		Database db = null;
		for(Database database: Database.values()) {
			if(database.getIdCommessa() == id) {
				db = database;
				break;
			}
		}
		return db;
	}
	
	/**
	 * Uses the same first-match scan on idVecchio. getByOldID(-1) returns WEBSERVICES,
	 * getByOldID(0) returns VUOTA, and an id no entry holds gives null.
	 */
	public static Database getByOldID(int id) {
		Database db = null;
		for(Database database: Database.values()) {
			if(database.getIdVecchio() == id) {
				db = database;
				break;
			}
		}
		return db;
	}
}
