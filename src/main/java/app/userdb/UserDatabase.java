package app.userdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.User;

public class UserDatabase extends SQLiteOpenHelper {

	private static final String NOME_DB = "Utenti.db";
	/**
	 * Raising this runs onUpgrade on existing files only; new files get onCreate alone, so
	 * onCreate must already hold every column that onUpgrade adds.
	 */
	private static final int VERSIONE_DB = 2;

	/**
	 * The next getWritableDatabase call after this recreates the file through onCreate.
	 */
	public void deleteDatabaseFile(Context context) {
		context.deleteDatabase(NOME_DB);
	}

	public UserDatabase(Context context) {
		super(context, NOME_DB, null, VERSIONE_DB);
	}


	/**
	 * Creazione della tabella e dei campi desiderati se con SQLite, ovviamente
	 */

	@Override
	public void onCreate(SQLiteDatabase db) {
		// definizione query per la creazione del database
		String QUERY = "CREATE TABLE users (" +
				"idstudente TEXT," +
				"name TEXT," +
				"centro TEXT," +
				"stato TEXT," +
				"nometipocorso TEXT," +
				"enddate TEXT," +
				"course_type INT)";

		//eseguiamo la query, quindi creiamo il database e la tabella

		db.execSQL(QUERY);
	}

	/**
	 * Overriding this keeps SQLiteOpenHelper from throwing on a downgrade. With oldVersion above
	 * newVersion the oldVersion < 2 check in onUpgrade is false, so the schema stays as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// in caso di downgrade si riusa la logica di upgrade
		this.onUpgrade(db, oldVersion, newVersion);

	}

	/**
	 * Aggiunta della colonna course_type ai database creati con la versione 1
	 */

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE users ADD COLUMN course_type INTEGER");
		}
	}

	/**
	 * Creazione dei parametri utente per l'inserimento nella tabella modificando
	 * l'oggetto Utenti dalla tabella. In teoria dovrebbe esserci un solo utente ad ogni inserimento
	 */
	public void addUser(User user) {

		// nometipocorso and enddate are not set here; they stay null until updateUser writes them.
		ContentValues valori = new ContentValues();
		valori.put("idstudente", user.getCodeNumber());
		valori.put("name", user.getName());
		valori.put("centro", user.getCodePrefix());
		valori.put("stato", user.getStatus());
		valori.put("course_type", user.getCourseType());

		// apriamo il database
		SQLiteDatabase db = getWritableDatabase();
		// inseriamo il record
		db.insert("users", null, valori);
		//chiudiamo il database
		db.close();
	}

	/**
	 * Aggiornamento database in caso di eventuale modifica da parte dell'utente
	 *
	 * @param idstudente
	 *            , il codice dello studente
	 * @param name
	 *            name utente
	 * @param courseName
	 *            , il nome del tipo di corso (colonna nometipocorso)
	 * @param endDate
	 *            , la data di fine corso (colonna enddate)
	 */
	public void updateUser(String idstudente, String name, String courseName, String endDate) {

		ContentValues valori = new ContentValues();
		valori.put("name", name);
		valori.put("nometipocorso", courseName);
		valori.put("enddate", endDate);
		SQLiteDatabase db = getWritableDatabase();
		// Every row with this idstudente is changed; none if no row matches.
		db.update("users", valori, "idstudente = ?", new String[]{String.valueOf(idstudente)});
		db.close();
	}

	/**
	 * Lettura dell'utente salvato
	 *
	 * @param codice
	 *            , passato al costruttore dell'utente
	 * @return i dati dell'ultima riga della tabella, null se la tabella e' vuota
	 */

	public User findUser(String codice) {

		User user = null;

		// apriamo il database e leggiamo tutte le righe: resta l'ultima
		SQLiteDatabase db = getWritableDatabase();
		// Columns are read by position below, so their order must match onCreate; index 6 must be
		// course_type, the column onUpgrade appends.
		String query = "SELECT * FROM users";
		Cursor c = db.rawQuery(query, null);

		if (c.moveToFirst()) {
			do {

				user = new User(codice,
						c.getInt(0),
						c.getString(1),
						c.getString(2),
						c.getString(3),
						c.getString(4),
						c.getString(5),
						c.getInt(6)
				);

			} while (c.moveToNext());
		}
		c.close();
		db.close();

		return user;
	}

}
