package it.ltc.database.orm;

import it.ltc.database.configuration.DBMS;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class TransactionManager&lt;T extends Entity&gt;
 * 
 * Gestisce l'attivit&agrave; di inserimento, modifica, cancellazione delle
 * istanze su DB, eseguendo le query all'interno di una transazione.
 * 
 * @param <T>
 *            the generic type
 */
public class TransactionManager<T extends Entity> extends EntityManager<T> {

	/** L'ultimo save point impostato. */
	private Savepoint lastSavePoint;

	/** Flag che indica se usare la modalit&agrave; autocommit. */
	private boolean autocommit = false;

	/** La connessione utilizzata dal TransactionManager. */
	private Connection connection;

	/**
	 * Costruttore del TransactionManager.
	 * 
	 * @param c
	 *            the c
	 * @param db
	 *            the db
	 */
	public TransactionManager(Class<T> c, DBMS db) {
		super(c, db);
	}

	/**
	 * Restituisce il flag che indica se usare la modalit&agrave; autocommit.
	 * 
	 * @return the autocommit
	 */
	public boolean isAutocommit() {
		return autocommit;
	}

	/**
	 * Permette di impostare la modalit&agrave; autocommit.
	 * 
	 * @param autoCommit
	 *            the autocommit to set
	 */
	public void setAutocommit(boolean autoCommit) {
		this.autocommit = autoCommit;
		Connection connection = getTransactionConnection();
		try {
			if (connection != null) {
				connection.setAutoCommit(this.autocommit);
			}
		} catch (SQLException e) {
			out("Errore nella impostazione dell'autocommit: " + e.getMessage(),
					e);
		}
	}

	/**
	 * Restituisce la connessione.
	 * 
	 * @return the transaction connection
	 */
	private Connection getTransactionConnection() {
		if (!dbManager.checkConnectionValidity(connection)) {
			connection = dbManager.getTransactionConnection();
		}
		return connection;
	}

	/**
	 * Crea un nuovo punto di ripristino sul DB.
	 * 
	 * @return il punto di ripristino.
	 */
	public Savepoint createSavePoint() {
		Savepoint savePoint = null;

		Connection connection = getTransactionConnection();

		if (connection != null) {
			try {
				savePoint = connection.setSavepoint();
				if (savePoint != null) {
					lastSavePoint = savePoint;
				}
			} catch (SQLException e) {
				out("Errore nella generazione del punto di ripristino sul DB: "
						+ e.getMessage(), e);
			}
		}

		return savePoint;
	}

	/**
	 * Ripristina il DB all'ultimo punto di ripristino creato.
	 * 
	 * @return true, se l'operazione ha avuto successo.
	 */
	public boolean restoreLastSavePoint() {
		boolean restore = false;

		Connection connection = getTransactionConnection();

		if (connection != null && lastSavePoint != null) {
			try {
				connection.rollback(lastSavePoint);
				restore = true;
			} catch (SQLException e) {
				out("Errore nella generazione del punto di ripristino sul DB: "
						+ e.getMessage(), e);
			}
		}

		return restore;
	}

	/**
	 * Eseguo il rollback fino al punto di ripristino indicato.
	 * 
	 * @param savePoint
	 *            the save point
	 * @return true, se l'operazione ha avuto successo.
	 */
	public boolean restore(Savepoint savePoint) {
		boolean restore = false;

		Connection connection = getTransactionConnection();

		if (connection != null) {
			try {
				connection.rollback(savePoint);
				restore = true;
			} catch (SQLException e) {
				out("Errore nella generazione del punto di ripristino sul DB: "
						+ e.getMessage(), e);
			}
		}

		return restore;
	}

	/**
	 * Esegue il commit sul DB.
	 * 
	 * @return true, se l'operazione ha avuto successo.
	 */
	public boolean commit() {
		boolean commit = false;

		if (dbManager.checkConnectionValidity(connection)) {
			try {
				connection.commit();
				commit = true;
			} catch (SQLException e) {
				out("Errore nel commit sul DB: " + e.getMessage(), e);
			} finally {
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}
		return commit;
	}

	/**
	 * Esegue il rollback sul DB.
	 */
	public void rollback() {
		if (dbManager.checkConnectionValidity(connection)) {
			try {
				connection.rollback();
			} catch (SQLException e) {
				out("Errore nel rollback sul DB: " + e.getMessage(), e);
			} finally {
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}

	}

	/**
	 * Inserisce l'entità sul DB.
	 * 
	 * @param t
	 *            the t
	 * @return true, se l'operazione ha avuto successo.
	 */
	@Override
	public boolean insert(T t) {
		boolean inserimento = false;

		List<String> parametri = new LinkedList<>();
		String query = "INSERT INTO " + istanza.getNomeTabella() + " "
				+ getInsert(t, parametri);

		out(query);

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;

		if (connection != null) {
			try {
				statement = connection.prepareStatement(query,
						Statement.RETURN_GENERATED_KEYS);
				setParametri(statement, parametri);

				int righeAggiornate = statement.executeUpdate();
				if (righeAggiornate > 0) {
					inserimento = true;
				}
			} catch (SQLException e) {
				out("Errore in scrittura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}
		return inserimento;
	}

	/**
	 * Inserisce l'entità sul DB restituendo l'ID inserito.
	 * 
	 * @param t
	 *            the t
	 * @return l'id inserito oppure -1 in caso di errore.
	 */
	@Override
	public int insertAndReturnID(T t) {
		int inserimento = -1;
		List<String> parametri = new LinkedList<>();
		String query = "INSERT INTO " + istanza.getNomeTabella() + " "
				+ getInsert(t, parametri);

		out(query);

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		if (connection != null) {
			try {
				statement = connection.prepareStatement(query,
						Statement.RETURN_GENERATED_KEYS);
				setParametri(statement, parametri);

				statement.executeUpdate();
				resultSet = statement.getGeneratedKeys();
				if (resultSet.next()) {
					inserimento = resultSet.getInt(1);
				}

			} catch (SQLException e) {
				out("Errore in scrittura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}
		return inserimento;
	}

	/**
	 * Esegue l'update sulla tabella corrispondente all'entit&agrave;.
	 * 
	 * @param update
	 *            i valori aggiornati
	 * @param condition
	 *            la condizione.
	 * @return le righe aggiornate.
	 */
	@Override
	public int update(T update, T condition) {
		int righeAggiornate = 0;

		List<String> parametri = new LinkedList<>();
		String query = "UPDATE " + istanza.getNomeTabella() + " "
				+ getUpdate(update, parametri) + " " + getCondition(condition, parametri);

		out(query);

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;

		if (connection != null) {
			try {
				statement = connection.prepareStatement(query);
				setParametri(statement, parametri);
				righeAggiornate = statement.executeUpdate();
			} catch (SQLException e) {
				out("Errore in scrittura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}

		return righeAggiornate;
	}

	/**
	 * Esegue l'update sulla tabella corrispondente all'entit&agrave;, nella tupla individuata dai campi chiave dell'entit&agrave;.
	 *
	 * @param t the t
	 * @return true, if successful
	 */
	@Override
	public boolean update(T t) {
		boolean update = false;

		List<String> parametri = new LinkedList<>();
		List<String> parametriCondizione = new LinkedList<>();
		String condition = getStrictCondition(t, parametriCondizione);
		String query = "UPDATE " + istanza.getNomeTabella() + " "
				+ getUpdateWithNull(t, parametri) + " " + condition;
		parametri.addAll(parametriCondizione);

		out(query);

		if (condition.isEmpty()) {
			out("Attenzione, non sono presenti campi chiave! L'aggiornamento avr\u00e0 esito negativo.");
		}

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;

		if (connection != null && !condition.isEmpty()) {
			try {
				statement = connection.prepareStatement(query);
				setParametri(statement, parametri);
				int righeAggiornate = statement.executeUpdate();

				if (righeAggiornate == 1) {
					update = true;
				}
			} catch (SQLException e) {
				out("Errore in scrittura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}

		return update;
	}

	/**
	 * Esegue la delete sulla tabella relativa all'entit&agrave;.
	 * 
	 * @param t
	 *            la condizione della delete.
	 * @return le righe cancellate.
	 */
	@Override
	public int delete(T t) {
		int righeAggiornate = 0;

		List<String> parametri = new LinkedList<>();
		String query = "DELETE FROM " + istanza.getNomeTabella() + " "
				+ getCondition(t, parametri);

		out(query);

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;

		if (connection != null) {
			try {
				statement = connection.prepareStatement(query);
				setParametri(statement, parametri);
				righeAggiornate = statement.executeUpdate();
			} catch (SQLException e) {
				out("Errore in scrittura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}

		return righeAggiornate;
	}

	/**
	 * Recupera una lista di tutte le entity salvate sul DB.
	 * 
	 * @return La lista di entity.
	 */
	@Override
	public List<T> getEntities() {

		String query = "SELECT * FROM " + istanza.getNomeTabella();

		out(query);

		Date now = new Date();
		if (query.equals(entitiesQuery)
				&& lastQueryTime.getTime() + cacheTime > now.getTime()) {
			return cachedEntities;
		}

		cachedEntities.clear();

		entitiesQuery = query;
		lastQueryTime = new Date(now.getTime());

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		if (connection != null) {
			try {
				statement = connection.prepareStatement(query);

				resultSet = statement.executeQuery();
				while (resultSet.next()) {
					T entity = getInstance();
					setValues(entity, resultSet);
					cachedEntities.add(entity);
				}

			} catch (SQLException e) {
				out("Errore in lettura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}

		return cachedEntities;
	}

	/**
	 * Recupera una lista di tutte le entity salvate sul DB con i parametri
	 * ricevuti.
	 * 
	 * @return La lista di entity.
	 */
	@Override
	public List<T> getEntities(T t) {

		List<String> parametri = new LinkedList<>();
		String query = "SELECT * FROM " + istanza.getNomeTabella() + " "
				+ getCondition(t, parametri);

		out(query);

		Date now = new Date();
		if ((query + parametri).equals(entitiesQuery)
				&& lastQueryTime.getTime() + cacheTime > now.getTime()) {
			return cachedEntities;
		}

		cachedEntities.clear();

		entitiesQuery = query + parametri;
		lastQueryTime = new Date(now.getTime());

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		if (connection != null) {
			try {
				statement = connection.prepareStatement(query);
				setParametri(statement, parametri);

				resultSet = statement.executeQuery();
				while (resultSet.next()) {
					T entity = getInstance();
					setValues(entity, resultSet);
					cachedEntities.add(entity);
				}

			} catch (SQLException e) {
				out("Errore in lettura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}

		return cachedEntities;
	}

	/**
	 * Recupera l'entity salvata sul DB che rispetta i parametri ricevuti.
	 * 
	 * @return La entity.
	 */
	@Override
	public T getEntity(T t) {
		return getEntity(t, false);
	}

	/**
	 * Recupera l'entity salvata sul DB che rispetta i parametri ricevuti.
	 * 
	 * @param controlloUnicita
	 *            indica se dare un errore nel caso ci sia più di un elemento
	 *            con quei parametri.
	 * @return La entity.
	 */
	@Override
	public T getEntity(T t, boolean controlloUnicita) {

		List<String> parametri = new LinkedList<>();
		String query = "SELECT * FROM " + istanza.getNomeTabella() + " "
				+ getCondition(t, parametri);

		out(query);

		Date now = new Date();
		if ((query + parametri).equals(entityQuery)
				&& lastEntityQueryTime.getTime() + cacheTime > now.getTime()) {
			return cachedEntity;
		}

		cachedEntity = null;

		entityQuery = query + parametri;
		lastEntityQueryTime = new Date(now.getTime());

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		if (connection != null) {
			try {
				statement = connection.prepareStatement(query);
				setParametri(statement, parametri);

				resultSet = statement.executeQuery();
				if (resultSet.next()) {
					T entity = getInstance();
					setValues(entity, resultSet);
					cachedEntity = entity;
				}

				if (controlloUnicita && resultSet.next()) {
					cachedEntity = null;
				}

			} catch (SQLException e) {
				out("Errore in lettura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}

		return cachedEntity;
	}

	/**
	 * Esegue un'update sul DB usando una query impostata manualmente.
	 * 
	 * @param updateQuery
	 *            la query da eseguire.
	 * @return il numero degli elementi aggiornati.
	 */
	@Override
	public int executeUpdate(String updateQuery) {
		int rows = 0;

		out(updateQuery);

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;

		if (connection != null) {
			try {
				statement = connection.prepareStatement(updateQuery);
				rows = statement.executeUpdate();

			} catch (SQLException e) {
				out("Errore in lettura/scrittura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}
		return rows;
	}

	/**
	 * Permette di eseguire una query.
	 * 
	 * @param query
	 *            la query da eseguire.
	 * @return la lista di entity.
	 */
	@Override
	public List<T> executeQuery(String query) {

		out(query);

		Date now = new Date();
		if (query.equals(entitiesQuery)
				&& lastQueryTime.getTime() + cacheTime > now.getTime()) {
			return cachedEntities;
		}

		cachedEntities.clear();

		entitiesQuery = query;
		lastQueryTime = new Date(now.getTime());

		Connection connection = getTransactionConnection();
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		if (connection != null) {
			try {
				statement = connection.prepareStatement(query);

				resultSet = statement.executeQuery();
				while (resultSet.next()) {
					T entity = getInstance();
					setValues(entity, resultSet);
					cachedEntities.add(entity);
				}

			} catch (SQLException e) {
				out("Errore in lettura DB: " + e.getMessage(), e);
			} finally {
				try {
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					out(ERRORE_CHIUSURA_CONNESSIONE, e);
				}
			}
		}

		return cachedEntities;
	}

}
