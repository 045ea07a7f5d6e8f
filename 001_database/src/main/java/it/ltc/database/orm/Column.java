/*
 * Describes one mapped column: its name, its value Type, a capitalized variable name from which
 * getter and setter names are built, a comparison operator, and flags for key and default-value
 * use. ColumnList creates these, and getOperatoreConfronto turns the Compare choice into its SQL
 * operator text. All fields are final, so a Column cannot change once constructed.
 */
package it.ltc.database.orm;

public class Column {

	private final String nomeColonna;
	private final Type tipoDato;
	private final String nomeVariabile;
	private final Compare operatoreConfronto;
	private final boolean chiave;
	private final boolean usaValoreDefault;

	/**
	 * Compares with UGUALE, uses no default value, and marks the column as a key only when its
	 * type is AUTOINCREMENT. An empty variable name makes substring(0, 1) throw.
	 */
	public Column(String nome, Type tipo, String variabile) {
		nomeColonna = nome;
		tipoDato = tipo;
		// Upper-cases only the first character, so "codice" becomes "Codice" and yields getCodice
		// and setCodice.
		String iniziale = variabile.substring(0, 1);
		iniziale = iniziale.toUpperCase();
		nomeVariabile = iniziale+variabile.substring(1);
		operatoreConfronto = Compare.UGUALE;
		if(tipo == Type.AUTOINCREMENT) {
			chiave = true;
		} else {
			chiave = false;
		}
		usaValoreDefault = false;
	}
	
	/**
	 * Takes the key and default-value flags exactly as given, even for AUTOINCREMENT, and always
	 * compares with UGUALE.
	 */
	public Column(String nome, Type tipo, String variabile, boolean key, boolean defaultValue) {
		nomeColonna = nome;
		tipoDato = tipo;
		String iniziale = variabile.substring(0, 1);
		iniziale = iniziale.toUpperCase();
		nomeVariabile = iniziale+variabile.substring(1);
		operatoreConfronto = Compare.UGUALE;
		chiave = key;
		usaValoreDefault = defaultValue;
	}
	
	/**
	 * Checks the operator against the type before any field is set. MAGGIORE and MINORE need INT,
	 * DOUBLE, AUTOINCREMENT or DATE, LIKE needs STRING, and UGUALE and DIVERSO accept any type.
	 */
	public Column(String nome, Type tipo, String variabile, Compare confronto) throws IllegalArgumentException {
		switch(confronto) {
		case UGUALE:
		case DIVERSO:
			break;
		case MAGGIORE:
			if(tipo == Type.INT || tipo == Type.DOUBLE || tipo == Type.AUTOINCREMENT || tipo == Type.DATE) {
				break;
			} else {
				throw new IllegalArgumentException("L'operatore maggiore può essere usato solo per INT e DOUBLE");
			}
		case MINORE:
			if(tipo == Type.INT || tipo == Type.DOUBLE || tipo == Type.AUTOINCREMENT || tipo == Type.DATE) {
				break;
			} else {
				throw new IllegalArgumentException("L'operatore minore può essere usato solo per INT e DOUBLE");
			}
		case LIKE:
			if(tipo == Type.STRING) {
				break;
			} else {
				throw new IllegalArgumentException("L'operatore LIKE può essere usato solo per STRING");
			}
		default:
			throw new IllegalArgumentException("L'operatore deve essere valido. Scegli fra quelli dentro la classe Column.");
		}
		nomeColonna = nome;
		tipoDato = tipo;
		String iniziale = variabile.substring(0, 1);
		iniziale = iniziale.toUpperCase();
		nomeVariabile = iniziale+variabile.substring(1);
		operatoreConfronto = confronto;
		// As in the first constructor, the column becomes a key only when its type is
		// AUTOINCREMENT.
		if(tipo == Type.AUTOINCREMENT) {
			chiave = true;
		} else {
			chiave = false;
		}
		usaValoreDefault = false;
	}
	
	public String getColonna() {
		return nomeColonna;
	}
	
	public Type getTipo() {
		return tipoDato;
	}
	
	public String getVariabile() {
		return nomeVariabile;
	}
	
	public Compare getConfronto() {
		return operatoreConfronto;
	}
	
	public String getOperatoreConfronto() {
		return operatoreConfronto.getComparisonOperator();
	}
	
	public String getSetter() {
		return "set"+nomeVariabile;
	}
	
	public String getGetter() {
		return "get"+nomeVariabile;
	}
	
	public boolean isChiave() {
		return chiave;
	}
	
	public boolean isUsaValoreDefault() {
		return usaValoreDefault;
	}
}
