/*
 * SQLite helper for an image cache. onCreate builds an images table keyed by an integer id, with
 * the picture stored as a BLOB. onUpgrade drops that table and creates it again, so any change of
 * database version discards every cached image.
 */
package org.renrero.gastepote;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImagesDB  extends SQLiteOpenHelper
{
   String sqlCreateImgTbl = "CREATE TABLE images (id INTEGER PRIMARY KEY, img BLOB)";
   String sqlCreateCtrlTbl = "CREATE TABLE 720281831 (date INTEGER)";
   public ImagesDB(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) 
   {
      super(contexto, nombre, factory, version);
   }
   @Override
   public void onCreate(SQLiteDatabase db) 
   {
      db.execSQL(sqlCreateImgTbl);
   }
   @Override
   public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) 
   {
      //Eliminamos la versión anterior de la tabla
      db.execSQL("DROP TABLE IF EXISTS images");
      //Y volvemos a crear la tabla con la nueva versión
      db.execSQL(sqlCreateImgTbl);
   }
}
