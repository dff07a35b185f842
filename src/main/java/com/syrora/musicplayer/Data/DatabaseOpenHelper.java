/*
 * Opens a SQLite database holding a one-column table of favorite file paths, and adds, checks,
 * removes and clears those paths. Each write method opens the database, runs one statement and
 * closes it again. getData builds a MusicData from a cursor laid out with thirteen columns in a
 * fixed order, turning an int flag into a boolean and a yyyyMMddHHmmss string into a date.
 */
package com.syrora.musicplayer.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DatabaseOpenHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "music.db";
	public static final String DB_Favorite = "favorite";

	public final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	public DatabaseOpenHelper(Context context) {
		// Schema version 1; onUpgrade runs only when this number is raised.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ").append(DB_Favorite).append(" (");
		createSql.append("Path TEXT");
		createSql.append(")");
		db.execSQL(createSql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
	public MusicData getData(SQLiteCursor c){
		MusicData data = new MusicData();
		data.id = c.getInt(0);
		data.song_title = c.getString(1);
		data.artist = c.getString(2);
		data.album = c.getString(3);
		data.FilePath = c.getString(4);
		data.Genre = c.getString(5);
		data.track_number = c.getInt(6);
		data.albumID = c.getInt(7);
		data.disc_num = c.getInt(8);
		// Any nonzero value counts as starred.
		if(c.getInt(9) == 0) data.star = false;
		else data.star = true;
		try {
			data.starDay = sdf.parse(c.getString(10));
		} catch (ParseException e) {
			data.starDay = null;
		}
		data.Text = c.getString(11);
		data.texter = c.getString(12);
		return data;
	}
	public boolean AddFavorite(String Path){
		// The isFavorite check keeps a path from being stored twice; false tells the caller
		// nothing was added.
		if(isFavorite(Path)) return false;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Path", Path);
		db.insert(DB_Favorite, null, cv);
		db.close();
		return true;
	}
	public void UpdateDB(SQLiteDatabase db,int id,ContentValues cv){

	}
	public boolean isFavorite(String Path){
		SQLiteDatabase db = getWritableDatabase();
		// Path is bound as a selection argument, so only exact matches count.
		SQLiteCursor c = (SQLiteCursor) db.query(DB_Favorite, null, "Path = ?", new String[]{Path}, null, null, null);
		int rowcount = c.getCount();
		c.close();
		db.close();
		return (rowcount != 0); 
	}
	public void DeleteFavorite(String Path){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DB_Favorite, " Path = ?", new String[] {Path});
		db.close();
	}
	public void AllDeleteFavorite(){
		SQLiteDatabase db = getWritableDatabase();
		String query = "delete from "+ DB_Favorite + ";";
		db.execSQL(query);
		db.close();
	}
}
