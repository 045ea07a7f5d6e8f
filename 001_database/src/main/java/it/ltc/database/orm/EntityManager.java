/*
 * Maps rows of one table to instances of an Entity subclass by reflection, turning each entity's
 * Column list into parameterized SQL for insert, update, delete and select. The builders
 * (getCondition, getStrictCondition, getUpdate, getUpdateWithNull, getInsert) return SQL fragments
 * and append the text of each string value, in placement order, to a caller-owned parameter list;
 * setParametri then binds that list to the PreparedStatement. Each public operation takes a fresh
 * connection from the DBMS, logs the SQL through out, and closes its resources before returning a
 * default value (false, 0, -1, an empty list or null) on failure instead of throwing. Reads store
 * their rows and a key built from the SQL and parameters in instance fields, so repeated identical
 * reads within cacheTime milliseconds skip the database.
 */
package it.ltc.database.orm;

import it.ltc.database.configuration.DBMS;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class EntityManager< T extends Entity > {
	
	/**
	 * Prefix for every log line written when closing a ResultSet, Statement or Connection fails.
	 */
	protected static final String ERRORE_CHIUSURA_CONNESSIONE = "Errore nella chiusura della connessione: ";
	
	/**
	 * With zero, the freshness check lastTime + 0 <= now holds on any later call, so caching is
	 * off until setCacheTime is called.
	 */
	private static final long DEFAULT_CACHE_TIME = 0;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; the product is computed in int and fits before widening
	 * to long.
	 */
	public static final long DAY_CACHE_TIME = 24 * 60 * 60 * 1000;
	/**
	 * Log levels compared with >= in the two out methods: at INFO (2) plain messages go to the
	 * logger, below it they go to standard output.
	 */
	public static final int LOG_LEVEL_INFO = 2;
	public static final int LOG_LEVEL_ERROR = 1;
	
	/**
	 * Formats Double values for INSERT text with '.' as the separator in every locale, at least
	 * three and up to 340 fraction digits, e.g. 2.5 -> "2.500" and 1.23456 -> "1.23456".
	 */
	protected final DecimalFormat df;
	
	private final Class< T > classe;
	/**
	 * Template instance made once in the constructor and used only to ask for the table name.
	 */
	protected final T istanza;
	protected final DBMS dbManager;
	/**
	 * Cache key for the list reads: getEntities(), getEntities(T) and executeQuery all store their
	 * key here and fill cachedEntities, so any of them replaces the others' cached result.
	 */
	protected String entitiesQuery;
	/**
	 * Cache key for getEntity, kept apart from entitiesQuery so single-row and list reads do not
	 * evict each other.
	 */
	protected String entityQuery;
	protected final List< T > cachedEntities;
	protected T cachedEntity;
	/**
	 * Null until the first list read; the cache checks compare the key first, so this is only read
	 * after it has been set.
	 */
	protected Date lastQueryTime;
	protected Date lastEntityQueryTime;
	protected long cacheTime;
	
	private SimpleDateFormat dateFormatter;
	private Logger logger;
	private int logLevel;

	/**
	 * The class must have a no-argument constructor reachable by Class.newInstance, otherwise
	 * istanza and every row object end up null.
	 */
	public EntityManager( final Class< T > clazz, final DBMS dbManager ) {
		this.classe = clazz;
		this.istanza = getInstance();
		this.entitiesQuery = "";
		this.entityQuery = "";
		this.cachedEntities = new LinkedList<>();
		this.cachedEntity = null;
		this.cacheTime = DEFAULT_CACHE_TIME;
		this.dbManager = dbManager;
		// Date text used in WHERE, SET and VALUES comes from the DBMS default pattern until
		// setDateFormat replaces it.
		this.dateFormatter = new SimpleDateFormat( dbManager.getDefaultDateFormat() );
		this.logger = Logger.getLogger( "EntityManager-" + this.classe.getName() );
		// Starting at ERROR means out(String) prints queries to standard output and only errors
		// reach the logger.
		this.logLevel = LOG_LEVEL_ERROR;
		this.df = new DecimalFormat( "0.000" );
		final DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance();
		decimalSymbols.setDecimalSeparator( '.' );
		this.df.setDecimalFormatSymbols( decimalSymbols );
		// The "0.000" pattern fixes both minimum and maximum fraction digits at three; raising the
		// maximum keeps the minimum of three while allowing longer decimals.
		this.df.setMaximumFractionDigits( 340 );
	}

	/**
	 * Creates a fresh entity for each row read; returns null and prints the reason when
	 * instantiation fails. Being called from the constructor, an override here runs before a
	 * subclass's own fields are initialized.
	 */
	protected T getInstance() {
		T oggetto = null;
			try {
				oggetto = classe.newInstance();
			} catch ( final InstantiationException e ) {
				System.out.println( "Impossibile creare nuova istanza: " + e.getMessage() );
			} catch ( final IllegalAccessException e ) {
				System.out.println( "Accesso vietato: " + e.getMessage() );
			}
		return oggetto;
	}
	
	/**
	 * Used for routine output such as the generated SQL: logged at info when logLevel >=
	 * LOG_LEVEL_INFO, otherwise printed to standard output.
	 */
	protected void out( final String messaggio ) {
		if ( this.logLevel >= LOG_LEVEL_INFO ) {
			this.logger.info( messaggio );
		} else {
			System.out.println( messaggio );
		}
	}
	
	/**
	 * Error output: sent to logger.error when logLevel is at least LOG_LEVEL_ERROR, and printed to
	 * standard output at every level.
	 */
	protected void out( final String messaggio, final Exception e ) {
		if ( this.logLevel >= LOG_LEVEL_ERROR ) {
			this.logger.error( messaggio );
		}
		System.out.println( messaggio );
	}
	
	/**
	 * Puts the value in the parameter list and returns a JDBC placeholder, so the position of the
	 * value in the list matches the position of "?" in the SQL only if fragments are built in the
	 * same order they appear in the final statement.
	 */
	private String adjustString( final String valore, final List< String > parametri ) {
		parametri.add( valore );
		return "?";
	}
	
	/**
	 * JDBC parameter indexes start at 1, hence indice + 1; every parameter is bound as a string.
	 */
	protected void setParametri( final PreparedStatement statement, final List< String > parametri ) throws SQLException {
		for ( int indice = 0; indice < parametri.size(); indice++ ) {
			statement.setString( indice + 1, parametri.get( indice ) );
		}
	}
	
	@SuppressWarnings( "unchecked" )
	protected void setValues( final T t, final ResultSet r ) {
		final List< Column > variabili = t.getVariabili();
		// Errors are caught per column, so a missing setter or unreadable column leaves just that
		// field unset while the rest of the row is still copied.
		for ( final Column variabile: variabili ) {
			try {
				Method setter = null;
				switch ( variabile.getTipo() ) {
				case STRING:
					setter = classe.getMethod( variabile.getSetter(), String.class );
					setter.invoke( t, r.getString( variabile.getColonna() ) );
					break;
				case INT:
					setter = classe.getMethod( variabile.getSetter(), Integer.class );
					Integer valoreIntero = Integer.valueOf( r.getInt( variabile.getColonna() ) );
					// getInt returns 0 for SQL NULL; wasNull restores the distinction so the
					// entity receives null rather than 0, and the same applies to doubles and
					// booleans below.
					if ( r.wasNull() ) {
						valoreIntero = null;
					}
					setter.invoke( t, valoreIntero );
					break;
				case DOUBLE:
					setter = classe.getMethod( variabile.getSetter(), Double.class );
					Double valoreDouble = Double.valueOf( r.getDouble( variabile.getColonna() ) );
					if ( r.wasNull() ) {
						valoreDouble = null;
					}
					setter.invoke( t, valoreDouble );
					break;
				case BOOLEAN:
					setter = classe.getMethod( variabile.getSetter(), Boolean.class );
					Boolean valoreBooleano = Boolean.valueOf( r.getBoolean( variabile.getColonna() ) );
					if ( r.wasNull() ) {
						valoreBooleano = null;
					}
					setter.invoke( t, valoreBooleano );
					break;
				case AUTOINCREMENT:
					setter = classe.getMethod( variabile.getSetter(), Integer.class );
					Integer autoIncrement = Integer.valueOf( r.getInt( variabile.getColonna() ) );
					if ( r.wasNull() ) {
						autoIncrement = null;
					}
					setter.invoke( t, autoIncrement );
					break;
				case DATE:
					setter = classe.getMethod( variabile.getSetter(), Date.class );
					final Date data = r.getTimestamp( variabile.getColonna() );
					setter.invoke( t, data );
					break;
				default:
					break;
				}
			} catch ( SQLException | InvocationTargetException | IllegalAccessException | NoSuchMethodException | SecurityException e ) {
				out( "Metodo setValues: " + e.getMessage(), e );
			}
		}
	}
	
	@SuppressWarnings( "unchecked" )
	protected String getCondition( final T t, final List< String > parametri ) {
		// The always-true start lets each clause be appended as " AND ..." without tracking
		// whether it is the first.
		String sqlCondition = "WHERE 1 = 1 ";
		final List< Column > variabili = t.getVariabili();
		for ( final Column variabile: variabili ) {
			try {
				final Method getter = classe.getMethod( variabile.getGetter() );
				final Object value = getter.invoke( t );
				if ( value != null ) {
					String condition = "";
					boolean valueOk = true;
					switch ( variabile.getTipo() ) {
					case STRING:
						condition = value.toString().trim();
						// Blank strings after trimming are treated as unset and add no clause.
						if ( condition.isEmpty() ) {
							valueOk = false;
						} else {
							// For LIKE columns the value is wrapped in %, e.g. "ab" is bound as
							// "%ab%" for a contains-match.
							if ( variabile.getConfronto() == Compare.LIKE ) {
								condition = "%" + condition + "%";
							}
							// Only string values go through parameters; numbers, booleans and
							// dates below are written into the SQL as text.
							condition = adjustString( condition, parametri );
						}
						break;
					case INT:
						condition = value.toString().trim();
						if ( condition.isEmpty() ) {
							valueOk = false;
						}
						break;
					case DOUBLE:
						condition = value.toString().trim();
						if ( condition.isEmpty() ) {
							valueOk = false;
						}
						break;
					case BOOLEAN:
						condition = value.toString().trim();
						if ( condition.isEmpty() ) {
							valueOk = false;
						}
						break;
					case AUTOINCREMENT:
						condition = value.toString().trim();
						// An autoincrement value of 0 is treated as unset, so a fresh entity whose
						// key is 0 does not filter on its key.
						if ( condition.isEmpty() || condition.equals( "0" ) ) {
							valueOk = false;
						}
						break;
					case DATE:
						final Date date = (Date) value;
						condition = dateFormatter.format( date );
						// Dates whose formatted text ends in "1970" are treated as unset and
						// skipped; others are quoted as SQL literals.
						if ( condition == null || condition.isEmpty() || condition.endsWith( "1970" ) ) {
							valueOk = false;
						} else {
							condition = "'" + condition + "'";
						}
						break;
					default:
						valueOk = false;
						break;
					}
					if ( valueOk ) {
						// The operator text comes from the column itself, so one entity can mix
						// equality, LIKE and other comparisons; e.g. a name of "ab" on a LIKE
						// column and a value of 5 on another column add two clauses, the first
						// bound as "%ab%".
						sqlCondition += " AND " + variabile.getColonna() + " " + variabile.getOperatoreConfronto() + " " + condition;
					}
				}
			} catch ( InvocationTargetException | IllegalAccessException | NoSuchMethodException | SecurityException e ) {
				out( "Metodo getCondition: " + e.getMessage(), e );
				// A getter that cannot be called makes the whole condition false, so the query
				// matches no rows instead of more rows than intended.
				sqlCondition += " AND 1 = 0";
			}
		}
		return sqlCondition;
	}
	
	@SuppressWarnings( "unchecked" )
	protected String getStrictCondition( final T t, final List< String > parametri ) {
		String sqlCondition = "";
		final List< Column > variabili = t.getVariabili();
		for ( final Column variabile: variabili ) {
			if ( variabile.isChiave() ) {
				try {
					final Method getter = classe.getMethod( variabile.getGetter() );
					final Object valore = getter.invoke( t );
					if ( valore != null ) {
						if ( sqlCondition.isEmpty() ) {
							sqlCondition += "WHERE ";
						}
						sqlCondition += variabile.getColonna() + " = ";
						if ( variabile.getTipo() == Type.STRING ) {
							sqlCondition += adjustString( valore.toString(), parametri );
						} else {
							sqlCondition += valore.toString();
						}
						if ( !sqlCondition.isEmpty() ) {
							// Each key clause ends with " AND " so the next can be appended
							// directly; the trailing one is cut after the loop.
							sqlCondition += " AND ";
						}
					}
				} catch ( InvocationTargetException | IllegalAccessException | NoSuchMethodException | SecurityException e ) {
					out( "Metodo getStrictCondition: " + e.getMessage(), e );
					return "";
				}
			}
		}
		if ( !sqlCondition.isEmpty() ) {
			// Removes the final five characters " AND ", e.g. "WHERE id = 5 AND " becomes "WHERE
			// id = 5".
			sqlCondition = sqlCondition.substring( 0, sqlCondition.length() - 5 );
		}
		return sqlCondition;
	}
	
	/**
	 * Returns one "column = value, " piece for a SET clause, or "" when the column is not an
	 * equality column, is autoincrement, or has an empty value; the caller trims the last comma.
	 */
	private String getUpdateValue( final Object valore, final Column variabile, final List< String > parametri ) {
		String update = "";
		if ( variabile.getConfronto() == Compare.UGUALE ) {
			String condition = "";
			boolean valueOk = true;
			switch ( variabile.getTipo() ) {
			case STRING:
				condition = valore.toString().trim();
				// Strings are not checked for emptiness here, so an empty string is written as an
				// empty value rather than skipped.
				condition = adjustString( condition, parametri );
				break;
			case INT:
				condition = valore.toString().trim();
				if ( condition.isEmpty() ) {
					valueOk = false;
				}
				break;
			case DOUBLE:
				condition = valore.toString().trim();
				if ( condition.isEmpty() ) {
					valueOk = false;
				}
				break;
			case BOOLEAN:
				condition = valore.toString().trim();
				if ( condition.isEmpty() ) {
					valueOk = false;
				}
				break;
			case AUTOINCREMENT:
				// Autoincrement columns are never assigned, leaving their value to the database.
				valueOk = false;
				break;
			case DATE:
				final Date date = (Date) valore;
				condition = dateFormatter.format( date );
				if ( condition == null || condition.isEmpty() ) {
					valueOk = false;
				} else {
					condition = "'" + condition + "'";
				}
				break;
			default:
				valueOk = false;
				break;
			}
			if ( valueOk ) {
				update += variabile.getColonna() + " = " + condition + ", ";
			}
		}
		return update;
	}
	
	@SuppressWarnings( "unchecked" )
	protected String getUpdate( final T t, final List< String > parametri ) {
		String sqlUpdate = "SET ";
		final List< Column > variabili = t.getVariabili();
		for ( final Column variabile: variabili ) {
			try {
				final Method getter = classe.getMethod( variabile.getGetter() );
				final Object valore = getter.invoke( t );
				if ( valore != null ) {
					// getUpdateValue adds string parameters now, which places them before any
					// WHERE parameters the caller appends later.
					sqlUpdate += getUpdateValue( valore, variabile, parametri );
				}
			} catch ( InvocationTargetException | IllegalAccessException | NoSuchMethodException | SecurityException e ) {
				out( "Metodo getUpdate: " + e.getMessage(), e );
			}
		}
		// Cuts from the last comma onward, removing the trailing ", "; when nothing was added the
		// result stays "SET ", which is not valid SQL on its own.
		final int index = sqlUpdate.lastIndexOf( ',' );
		if ( index != -1 ) {
			sqlUpdate = sqlUpdate.substring( 0, index );
		}
		return sqlUpdate;
	}
	
	@SuppressWarnings( "unchecked" )
	protected String getUpdateWithNull( final T t, final List< String > parametri ) {
		String sqlUpdate = "SET ";
		final List< Column > variabili = t.getVariabili();
		for ( final Column variabile: variabili ) {
			try {
				final Method getter = classe.getMethod( variabile.getGetter() );
				final Object valore = getter.invoke( t );
				if ( valore != null ) {
					sqlUpdate += getUpdateValue( valore, variabile, parametri );
				} else if ( variabile.getConfronto() == Compare.UGUALE ) {
					sqlUpdate += variabile.getColonna() + " = NULL, ";
				}
			} catch ( InvocationTargetException | IllegalAccessException | NoSuchMethodException | SecurityException e ) {
				out( "Metodo getUpdateWithNull: " + e.getMessage(), e );
			}
		}
		final int index = sqlUpdate.lastIndexOf( ',' );
		if ( index != -1 ) {
			sqlUpdate = sqlUpdate.substring( 0, index );
		}
		return sqlUpdate;
	}
	
	@SuppressWarnings( "unchecked" )
	protected String getInsert( final T t, final List< String > parametri ) {
		String sqlInsert = "(";
		final List< Column > variabili = t.getVariabili();
		for ( final Column variabile: variabili ) {
			// Autoincrement and non-equality columns are left out of the column list so the
			// database fills them.
			if ( variabile.getTipo() != Type.AUTOINCREMENT && variabile.getConfronto() == Compare.UGUALE ) {
				sqlInsert += variabile.getColonna() + ", ";
			}
		}
		int index = sqlInsert.lastIndexOf( ',' );
		if ( index != -1 ) {
			sqlInsert = sqlInsert.substring( 0, index );
		}
		sqlInsert += ") VALUES (";
		for ( final Column variabile: variabili ) {
			if ( variabile.getConfronto() == Compare.UGUALE ) {
				try {
					final Method getter = classe.getMethod( variabile.getGetter() );
					final Object valore = getter.invoke( t );
					if ( valore != null ) {
						String condition;
						switch ( variabile.getTipo() ) {
						case STRING:
							condition = valore.toString().trim();
							condition = adjustString( condition, parametri );
							break;
						case INT:
							condition = valore.toString().trim();
							break;
						case DOUBLE:
							final Double d = (Double) valore;
							// Doubles use df so the decimal separator is '.' whatever the locale.
							condition = df.format( d );
							break;
						case BOOLEAN:
							condition = valore.toString().trim();
							break;
						case AUTOINCREMENT:
							// A non-null autoincrement value adds nothing, matching its absence
							// from the column list.
							condition = null;
							break;
						case DATE:
							final Date date = (Date) valore;
							condition = dateFormatter.format( date );
							break;
						default:
							condition = "DEFAULT";
							break;
						}
						if ( condition != null ) {
							// Values other than strings (already "?"), DEFAULT and true/false are
							// quoted, e.g. an int 5 becomes '5' and 2.5 becomes '2.500', leaving
							// the database to convert the text.
							if ( variabile.getTipo() != Type.STRING && !condition.equals( "DEFAULT" ) && !condition.equalsIgnoreCase( "true" ) && !condition.equalsIgnoreCase( "false" ) ) {
								condition = "'" + condition + "'";
							}
							sqlInsert += condition + ", ";
						}
					} else {
						// Null fields become DEFAULT when the column asks for its database
						// default, otherwise NULL; null autoincrement fields without that flag add
						// nothing.
						if ( variabile.isUsaValoreDefault() ) {
							sqlInsert += "DEFAULT, ";
						} else if ( variabile.getTipo() != Type.AUTOINCREMENT ) {
							sqlInsert += "NULL, ";
						}
					}
				} catch ( InvocationTargetException | IllegalAccessException | NoSuchMethodException | SecurityException e ) {
					out( "Metodo getInsert: " + e.getMessage(), e );
				}
			}
		}
		index = sqlInsert.lastIndexOf( ',' );
		if ( index != -1 ) {
			sqlInsert = sqlInsert.substring( 0, index );
		}
		sqlInsert += ")";
		return sqlInsert;
	}
	
	/**
	 * Returns true when at least one row was inserted; a null connection leaves statement null and
	 * the method returns false without running anything.
	 */
	public boolean insert( final T t ) {
		boolean inserimento = false;
		final List< String > parametri = new LinkedList<>();
		final String query = "INSERT INTO " + istanza.getNomeTabella() + " " + getInsert( t, parametri );
		out( query );
		try (
				final Connection connection = dbManager.getConnection();
				final PreparedStatement statement = connection != null ? connection.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) : null;
			) {
				if ( statement != null ) {
					setParametri( statement, parametri );
					final int righeAggiornate = statement.executeUpdate();
					if ( righeAggiornate > 0 ) {
						inserimento = true;
					}
				}
		} catch ( final SQLException e ) {
			out( "Errore in scrittura DB: " + e.getMessage(), e );
		}
		return inserimento;
	}
	
	/**
	 * Inserts t and returns the first generated key as an int, or -1 when there is no connection,
	 * the insert fails or the driver returns no key.
	 */
	public int insertAndReturnID( final T t ) {
		int inserimento = -1;
		final List< String > parametri = new LinkedList<>();
		final String query = "INSERT INTO " + istanza.getNomeTabella() + " " + getInsert( t, parametri );
		out( query );
		final Connection connection = dbManager.getConnection();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		if ( connection != null ) {
			try {
				statement = connection.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
				setParametri( statement, parametri );
				statement.executeUpdate();
				resultSet = statement.getGeneratedKeys();
				if ( resultSet.next() ) {
					inserimento = resultSet.getInt( 1 );
				}
			} catch ( final SQLException e ) {
				out( "Errore in scrittura DB: " + e.getMessage(), e );
			} finally {
				// Each resource is closed in its own try, in reverse order of opening, so a
				// failure closing one still lets the others close.
				try {
					if ( resultSet != null ) {
						resultSet.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
				try {
					if ( statement != null ) {
						statement.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
				try {
					if ( connection != null ) {
						connection.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
			}
		}
		return inserimento;
	}
	
	/**
	 * Updates the rows matching the example entity condizione with the non-null fields of t and
	 * returns the number changed, or 0 on failure.
	 */
	public int update( final T t, final T condizione ) {
		int righeAggiornate = 0;
		final List< String > parametri = new LinkedList<>();
		// getUpdate runs before getCondition so SET parameters precede WHERE parameters in
		// parametri, matching their order in the SQL text.
		final String query = "UPDATE " + istanza.getNomeTabella() + " " + getUpdate( t, parametri ) + " " + getCondition( condizione, parametri );
		out( query );
		final Connection connection = dbManager.getConnection();
		PreparedStatement statement = null;
		if ( connection != null ) {
			try {
				statement = connection.prepareStatement( query );
				setParametri( statement, parametri );
				righeAggiornate = statement.executeUpdate();
			} catch ( final SQLException e ) {
				out( "Errore in scrittura DB: " + e.getMessage(), e );
			} finally {
				try {
					if ( statement != null ) {
						statement.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
				try {
					if ( connection != null ) {
						connection.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
			}
		}
		return righeAggiornate;
	}
	
	/**
	 * Updates the single row identified by t's key fields, writing every equality column including
	 * nulls; true only when exactly one row changed.
	 */
	public boolean update( final T t ) {
		boolean update = false;
		final List< String > parametri = new LinkedList<>();
		final List< String > parametriCondizione = new LinkedList<>();
		// The key condition is built first into its own list and appended after the SET
		// parameters, because SET placeholders come first in the SQL.
		final String condition = getStrictCondition( t, parametriCondizione );
		final String query = "UPDATE " + istanza.getNomeTabella() + " " + getUpdateWithNull( t, parametri ) + " " + condition;
		parametri.addAll( parametriCondizione );
		out( query );
		if ( condition.isEmpty() ) {
			out( "Attenzione, non sono presenti campi chiave! L'aggiornamento avrà esito negativo." );
		}
		final Connection connection = dbManager.getConnection();
		PreparedStatement statement = null;
		// Without a key condition the statement is not run at all, so the update cannot touch
		// every row.
		if ( connection != null && !condition.isEmpty() ) {
			try {
				statement = connection.prepareStatement( query );
				setParametri( statement, parametri );
				final int righeAggiornate = statement.executeUpdate();
				if ( righeAggiornate == 1 ) {
					update = true;
				}
			} catch ( final SQLException e ) {
				out( "Errore in scrittura DB: " + e.getMessage(), e );
			} finally {
				try {
					if ( statement != null ) {
						statement.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
				try {
					if ( connection != null ) {
						connection.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
			}
		}
		return update;
	}
	
	/**
	 * Deletes rows matching the non-null fields of t and returns the count; an entity with no set
	 * fields matches and deletes every row.
	 */
	public int delete( final T t ) {
		int righeAggiornate = 0;
		final List< String > parametri = new LinkedList<>();
		final String query = "DELETE FROM " + istanza.getNomeTabella() + " " + getCondition( t, parametri );
		out( query );
		final Connection connection = dbManager.getConnection();
		PreparedStatement statement = null;
		if ( connection != null ) {
			try {
				statement = connection.prepareStatement( query );
				setParametri( statement, parametri );
				righeAggiornate = statement.executeUpdate();
			} catch ( final SQLException e ) {
				out( "Errore in scrittura DB: " + e.getMessage(), e );
			} finally {
				try {
					if ( statement != null ) {
						statement.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
				try {
					if ( connection != null ) {
						connection.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
			}
		}
		return righeAggiornate;
	}
	
	/**
	 * Reads the whole table; within cacheTime of an identical list read the previous rows are
	 * returned without a query.
	 */
	public List< T > getEntities() {
		final String query = "SELECT * FROM " + istanza.getNomeTabella();
		out( query );
		final Date now = new Date();
		// The key comparison comes first so lastQueryTime, null before any read, is only read once
		// it has been set.
		if ( !query.equals( entitiesQuery ) || lastQueryTime.getTime() + cacheTime <= now.getTime() ) {
			// The cache is cleared and the new key and time stored before querying, so a failed
			// read leaves an empty list cached under this key.
			cachedEntities.clear();
			entitiesQuery = query;
			lastQueryTime = new Date( now.getTime() );
			final Connection connection = dbManager.getConnection();
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			if ( connection != null ) {
				try {
					statement = connection.prepareStatement( query );
					resultSet = statement.executeQuery();
					while( resultSet.next() ) {
						final T entity = getInstance();
						setValues( entity, resultSet );
						cachedEntities.add( entity );
					}
				} catch ( final SQLException e ) {
					out( "Errore in lettura DB: " + e.getMessage(), e );
				} finally {
					try {
						if ( resultSet != null ) {
							resultSet.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
					try {
						if ( statement != null ) {
							statement.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
					try {
						if ( connection != null ) {
							connection.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
				}
			}
		}
		return copyList( cachedEntities );
	}
	
	/**
	 * Reads the rows matching the example entity t with the same caching as getEntities().
	 */
	public List< T > getEntities( final T t ) {
		final List< String > parametri = new LinkedList<>();
		final String query = "SELECT * FROM " + istanza.getNomeTabella() + " " + getCondition( t, parametri );
		out( query );
		final Date now = new Date();
		// The key joins the SQL with the printed parameter list, e.g. "SELECT ... name LIKE
		// ?[%ab%]", because the same SQL with different bound values must not hit the cache.
		if ( !( query + parametri ).equals( entitiesQuery ) || lastQueryTime.getTime() + cacheTime <= now.getTime() ) {
			cachedEntities.clear();
			entitiesQuery = query + parametri;
			lastQueryTime = new Date( now.getTime() );
			final Connection connection = dbManager.getConnection();
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			if ( connection != null ) {
				try {
					statement = connection.prepareStatement( query );
					setParametri( statement, parametri );
					resultSet = statement.executeQuery();
					while( resultSet.next() ) {
						final T entity = getInstance();
						setValues( entity, resultSet );
						cachedEntities.add( entity );
					}
				} catch ( final SQLException e ) {
					out( "Errore in lettura DB: " + e.getMessage(), e );
				} finally {
					try {
						if ( resultSet != null ) {
							resultSet.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
					try {
						if ( statement != null ) {
							statement.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
					try {
						if ( connection != null ) {
							connection.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
				}
			}
		}
		return copyList( cachedEntities );
	}
	
	/**
	 * Returns a new list holding the same entity objects, so callers can change the list without
	 * touching the cache, but changes to an entity are visible through the cache.
	 */
	private List< T > copyList( final List< T > daCopiare ) {
		final List< T > copia = new LinkedList< T >();
		for ( final T t: daCopiare ) {
			copia.add( t );
		}
		return copia;
	}
	
	public T getEntity( final T t ) {
		// Returns the first match without checking that it is the only one.
		return getEntity( t, false );
	}
	
	/**
	 * Returns the first row matching t, or null; with controlloUnicita a second matching row also
	 * gives null. The cached entity is returned as is, not copied.
	 */
	public T getEntity( final T t, final boolean controlloUnicita ) {
		final List< String > parametri = new LinkedList<>();
		final String query = "SELECT * FROM " + istanza.getNomeTabella() + " " + getCondition( t, parametri );
		out( query );
		final Date now = new Date();
		if ( !( query + parametri ).equals( entityQuery ) || lastEntityQueryTime.getTime() + cacheTime <= now.getTime() ) {
			cachedEntity = null;
			entityQuery = query + parametri;
			lastEntityQueryTime = new Date( now.getTime() );
			final Connection connection = dbManager.getConnection();
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			if ( connection != null ) {
				try {
					statement = connection.prepareStatement( query );
					setParametri( statement, parametri );
					resultSet = statement.executeQuery();
					if ( resultSet.next() ) {
						final T entity = getInstance();
						setValues( entity, resultSet );
						cachedEntity = entity;
					}
					// Reading one more row checks uniqueness; when no first row existed,
					// cachedEntity is already null.
					if ( controlloUnicita && resultSet.next() ) {
						cachedEntity = null;
					}
				} catch ( final SQLException e ) {
					out( "Errore in lettura DB: " + e.getMessage(), e );
				} finally {
					try {
						if ( resultSet != null ) {
							resultSet.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
					try {
						if ( statement != null ) {
							statement.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
					try {
						if ( connection != null ) {
							connection.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
				}
			}
		}
		return cachedEntity;
	}
	
	/**
	 * Runs caller-supplied SQL without parameters and returns the affected row count, or 0 on any
	 * failure.
	 */
	public int executeUpdate( final String updateQuery ) {
		int rows = 0;
		out( updateQuery );
		final Connection connection = dbManager.getConnection();
		PreparedStatement statement = null;
		if ( connection != null ) {
			try {
				statement = connection.prepareStatement( updateQuery );
				rows = statement.executeUpdate();
			} catch ( final SQLException e ) {
				out( "Errore in lettura/scrittura DB: " + e.getMessage(), e );
			} finally {
				try {
					if ( statement != null ) {
						statement.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
				try {
					if ( connection != null ) {
						connection.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
			}
		}
		return rows;
	}
	
	/**
	 * Runs caller-supplied SQL as a read and maps each row to T by the entity's columns; it shares
	 * the list cache and key with getEntities.
	 */
	public List< T > executeQuery( final String query ) {
		out( query );
		final Date now = new Date();
		if ( !query.equals( entitiesQuery ) || lastQueryTime.getTime() + cacheTime <= now.getTime() ) {
			cachedEntities.clear();
			entitiesQuery = query;
			lastQueryTime = new Date( now.getTime() );
			final Connection connection = dbManager.getConnection();
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			if ( connection != null ) {
				try {
					statement = connection.prepareStatement( query );
					resultSet = statement.executeQuery();
					while( resultSet.next() ) {
						final T entity = getInstance();
						setValues( entity, resultSet );
						cachedEntities.add( entity );
					}
				} catch ( final SQLException e ) {
					out( "Errore in lettura DB: " + e.getMessage(), e );
				} finally {
					try {
						if ( resultSet != null ) {
							resultSet.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
					try {
						if ( statement != null ) {
							statement.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
					try {
						if ( connection != null ) {
							connection.close();
						}
					} catch ( final SQLException e2 ) {
						out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
					}
				}
			}
		}
		return copyList( cachedEntities );
	}
	
	/**
	 * Returns the largest value of the named column, or -1 without a connection or on error; an
	 * empty table gives 0, since getInt maps SQL NULL to 0.
	 */
	public int getMax( final String colonnaID ) {
		int max = -1;
		final Connection connection = dbManager.getConnection();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// The column name is written into the SQL as given, not bound as a parameter.
		final String query = "SELECT MAX(" + colonnaID + ") FROM " + istanza.getNomeTabella();
		if ( connection != null ) {
			try {
				statement = connection.prepareStatement( query );
				resultSet = statement.executeQuery();
				if ( resultSet.next() ) {
					max = resultSet.getInt( 1 );
				}
			} catch ( final SQLException e ) {
				out( "Errore in lettura DB: " + e.getMessage(), e );
			} finally {
				try {
					if ( resultSet != null ) {
						resultSet.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
				try {
					if ( statement != null ) {
						statement.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
				try {
					if ( connection != null ) {
						connection.close();
					}
				} catch ( final SQLException e2 ) {
					out( ERRORE_CHIUSURA_CONNESSIONE, e2 );
				}
			}
		}
		return max;
	}
	
	/**
	 * Sets how long, in milliseconds, a cached read stays valid, e.g. DAY_CACHE_TIME; 0 or a
	 * negative value disables reuse.
	 */
	public void setCacheTime( final long millisecondi ) {
		this.cacheTime = millisecondi;
	}

	/**
	 * Replaces the formatter used for date values in WHERE, SET and VALUES text; earlier cache
	 * keys are unaffected.
	 */
	public void setDateFormat( final String dateFormat ) {
		this.dateFormatter = new SimpleDateFormat( dateFormat );
	}

	/**
	 * Replaces both the logger and the threshold the out methods compare against.
	 */
	public void setLogger( final Logger logger, final int logLevel ) {
		this.logger = logger;
		this.logLevel = logLevel;
	}

	public void setLogLevel( final int logLevel ) {
		this.logLevel = logLevel;
	}
	
}
