/*
 * Holds the outcome of a data validation as a validity flag plus a list of messages, with shared
 * texts for reporting.
 */
package it.ltc.database.orm;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {

	public static final String GOOD_MESSAGE = "Ok";
	public static final String ERROR_TITLE = "Errore nella validazione dei dati";
	public static final String ERROR_MESSAGE = "Errori riscontrati nella validazione dei dati: \r\n";
	
	/**
	 * A new instance starts with valid false, so this factory sets it true.
	 */
	public static ValidationResult getValidResult(){
		ValidationResult good = new ValidationResult();
		good.setValid(true);
		return good;
	}
	
	private boolean valid;
	private List<String> messages = new ArrayList<String>();
	
	public ValidationResult() {
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Going from true to false clears the messages, so add error messages only after marking the
	 * result invalid.
	 */
	public void setValid(boolean value) {
		if (valid && ! value){
			// transizione di stato negativa... azzero eventuale messaggio d'errore
			messages.clear();
		}
		valid = value;
	}

	/**
	 * Returns the field itself, so callers' changes alter this result.
	 */
	public List<String> getMessages() {
		return messages;
	}
	public void addMessage(String message){
		messages.add(message);
	}
}
