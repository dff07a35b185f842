/*
 * UriMatcher turns each audio uri into an index into VIEWS for reads and TABLES for writes; for
 * member uris, the play list id from the path is put ahead of the caller's selection. A song
 * inserted without ids gets its artist and album ids from an earlier song of the same name, or
 * else one past the highest id so far.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for Android's media store, which Robolectric does not have: a ContentProvider for the
 * "media" authority, kept in an in-memory SQLite database. Songs are put in through
 * audio/media; albums and artists are views over them; play lists and their members are stored
 * as on a phone, a member row having its own _id beside the song's audio_id.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 0, ALBUMS = 1, ARTISTS = 2, PLAYLISTS = 3, MEMBERS = 4;
    // What each kind of uri reads, and what it writes.
    private static final String[] VIEWS = {"audio", "albums", "artists", "playlists", "members"};
    private static final String[] TABLES = {"audio", null, null, "playlists", "playlist_members"};
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI("media", "*/audio/media", MEDIA);
        matcher.addURI("media", "*/audio/albums", ALBUMS);
        matcher.addURI("media", "*/audio/artists", ARTISTS);
        matcher.addURI("media", "*/audio/playlists", PLAYLISTS);
        matcher.addURI("media", "*/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (_id integer primary key, _data text, title text, artist text,"
                + " artist_id integer, album text, album_id integer, track integer, album_art text)");
        db.execSQL("create view albums as select album_id as _id, album, lower(album) as album_key,"
                + " max(album_art) as album_art from audio group by album_id");
        db.execSQL("create view artists as select artist_id as _id, artist from audio group by artist_id");
        db.execSQL("create table playlists (_id integer primary key, name text)");
        db.execSQL("create table playlist_members (_id integer primary key, playlist_id integer,"
                + " audio_id integer, play_order integer)");
        db.execSQL("create view members as select m._id as _id, m.playlist_id as playlist_id,"
                + " m.audio_id as audio_id, m.play_order as play_order, a._data as _data, a.title as title,"
                + " a.artist as artist, a.artist_id as artist_id, a.album as album, a.album_id as album_id,"
                + " a.track as track from playlist_members m join audio a on a._id = m.audio_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matcher.match(uri);
        if (match == MEMBERS) {
            selection = DatabaseUtils.concatenateWhere("playlist_id=?", selection);
            selectionArgs = listArgs(uri, selectionArgs);
        }
        return db.query(VIEWS[match], projection, selection, selectionArgs, null, null, sortOrder);
    }

    // The play list's id from .../playlists/<id>/members, ahead of the caller's arguments.
    private static String[] listArgs(Uri uri, String[] selectionArgs) {
        return DatabaseUtils.appendSelectionArgs(new String[]{uri.getPathSegments().get(3)},
                selectionArgs == null ? new String[0] : selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        values = new ContentValues(values);
        if (match == MEDIA) {
            // Songs of one artist or album share its id, as the media scanner gives them.
            if (!values.containsKey("artist_id")) values.put("artist_id", idOf("artist", values));
            if (!values.containsKey("album_id")) values.put("album_id", idOf("album", values));
        } else if (match == MEMBERS) {
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = db.insert(TABLES[match], null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    private long idOf(String column, ContentValues values) {
        String name = values.getAsString(column);
        Cursor c = db.rawQuery("select " + column + "_id from audio where " + column + " = ?"
                + " union all select ifnull(max(" + column + "_id), 0) + 1 from audio", new String[]{name});
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLES[matcher.match(uri)], values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        if (match == MEMBERS) {
            selection = DatabaseUtils.concatenateWhere("playlist_id=?", selection);
            selectionArgs = listArgs(uri, selectionArgs);
        }
        return db.delete(TABLES[match], selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, unlike Android's media store, which returns a MIME type for
        // its audio uris.
        return null;
    }
}
