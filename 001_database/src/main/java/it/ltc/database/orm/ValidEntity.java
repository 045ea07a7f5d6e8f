package it.ltc.database.orm;

/**
 * The Interface ValidEntity.
 */
public interface ValidEntity {

	/**
	 * Valida l'entità.
	 * 
	 * @return il risultato della validazione.
	 */
	public ValidationResult validate();

}
