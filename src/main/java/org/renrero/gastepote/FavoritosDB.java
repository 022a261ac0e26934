/*
 * Stores favourite locals in one SQLite table keyed by the local's id, so a local can be a
 * favourite at most once. The helper creates the table on first open. readRegisters turns every
 * row into an Element_FAVORITO, newest first. existsRegister, insertRegister and deleteRegister
 * each work on a single id. Every method opens the database it needs itself, so callers only have
 * to call Close() when they are done.
 */
package org.renrero.gastepote;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's favourite locals ("UserPreferences").
 */
public class FavoritosDB extends SQLiteOpenHelper {
	private static final String TABLE = "favoritos";

	public FavoritosDB(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// idTaberna is the primary key, so inserting the same id a second time fails instead of
		// adding a duplicate row.
		db.execSQL("CREATE TABLE " + TABLE + " (idTaberna INTEGER PRIMARY KEY, idProvincia TEXT, idMunicipio INTEGER, "
				+ "nameTaberna TEXT, addressTaberna TEXT, addDate INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<Element_FAVORITO> readRegisters() {
		ArrayList<Element_FAVORITO> list = new ArrayList<Element_FAVORITO>();
		// Rows come back newest addDate first, and favourites with the same addDate are ordered by
		// name.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "addDate DESC, nameTaberna");
		while (c.moveToNext()) {
			Element_FAVORITO fav = new Element_FAVORITO();
			fav.setIdTaberna(c.getInt(c.getColumnIndex("idTaberna")));
			fav.setIdProvincia(c.getString(c.getColumnIndex("idProvincia")));
			fav.setIdMunicipio(c.getInt(c.getColumnIndex("idMunicipio")));
			fav.setNameTaberna(c.getString(c.getColumnIndex("nameTaberna")));
			fav.setAddressTaberna(c.getString(c.getColumnIndex("addressTaberna")));
			fav.setAddDate(c.getInt(c.getColumnIndex("addDate")));
			list.add(fav);
		}
		c.close();
		return list;
	}

	public boolean existsRegister(int idTaberna) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] {"idTaberna"}, "idTaberna = ?",
				new String[] {String.valueOf(idTaberna)}, null, null, null);
		// Any matching row counts, and the primary key allows at most one.
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	public boolean insertRegister(Element_FAVORITO fav) {
		ContentValues values = new ContentValues();
		values.put("idTaberna", fav.getIdTaberna());
		values.put("idProvincia", fav.getIdProvincia());
		values.put("idMunicipio", fav.getIdMunicipio());
		values.put("nameTaberna", fav.getNameTaberna());
		values.put("addressTaberna", fav.getAddressTaberna());
		values.put("addDate", fav.getAddDate());
		// insert returns -1 on any failure, such as an idTaberna that is already stored, so false
		// means no row was added.
		return getWritableDatabase().insert(TABLE, null, values) != -1;
	}

	public boolean deleteRegister(int idTaberna) {
		// True only when a row was removed; an id that is not stored gives false.
		return getWritableDatabase().delete(TABLE, "idTaberna = ?", new String[] {String.valueOf(idTaberna)}) > 0;
	}

	public void Close() {
		close();
	}
}
