/*
 * Fills a caller-supplied ArrayList<MusicData> with songs, albums, artists, favorites or
 * playlists, drawn from the device's MediaStore audio tables, from a PlayList helper, or from a
 * "favorite" SQLite table. Most loaders first call checkPermission; while any permission is
 * missing, that call only starts a request and returns false, so the list is left as it was. Once
 * the permissions are granted, a loader clears the list and refills it. Song queries are ordered
 * by the column chosen in the "pref_sort" preference. Album rows are tagged State 1, artist rows
 * State 2 and playlist menu rows State 3.
 */
package com.syrora.musicplayer.Data;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

public class SetList {
    public final ContentResolver resolver;

    public final Activity context;

    private final SharedPreferences sp;
    /**
     * PlayList helper built in the constructor with this class's resolver; SetPlayList and
     * OpenPlayList read all of their rows from it.
     */
    public PlayList myPlayList;

    /**
     * Returns true only when storage read, audio record and audio settings permissions are all
     * granted. Otherwise it requests all three in one dialog and returns false at once, because
     * the user's answer arrives later in the activity's permission callback.
     */
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {


            }

            // Request code 100 is the value the activity's onRequestPermissionsResult receives for
            // this request.
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS},
                    100);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Parses "pref_sort" as an integer: "2" gives title, "3" gives artist and "4" gives album. The
     * default "1", or any other number, gives null, which lets MediaStore use its default order. A
     * non-numeric stored string makes Integer.valueOf throw NumberFormatException.
     */
    private String getSortType() {
        int num = Integer.valueOf(sp.getString("pref_sort", "1"));
        String sortOrder = null;
        switch (num) {
            case 2:
                sortOrder = "title";
                break;
            case 3:
                sortOrder = "artist";
                break;
            case 4:
                sortOrder = "album";
                break;
        }
        return sortOrder;
    }

    /**
     * Negative sentinel ids. MakePlayList, ALL and Favorite mark the fixed menu rows that
     * SetPlayList puts ahead of the real playlists.
     */
    public static final int R_Favorite = -3; //最近入れたお気に入り
    public static final int MakePlayList = -1; //新しいプレイリストを作成
    public static final int Favorite = -2; //お気に入り
    public static final int ALL = -4; //すべて

    /**
     * The preferences and the content resolver both come from the activity, and the PlayList
     * helper shares the same resolver.
     */
    public SetList(Activity context) {
        this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        resolver = context.getContentResolver();
        myPlayList = new PlayList(context, resolver);
    }

    /**
     * Lists every album as a State 1 row, sorted by ALBUM_KEY, using only the album id and title
     * columns.
     */
    public void SetAllAlbum(ArrayList<MusicData> list) {
        if (checkPermission()) {
            list.clear();
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,//データを検索するメディアタイプ
                    new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM}, //アルバムのid,アルバムのタイトル
                    null, //selectionCause WHERE句
                    null, //selectionArgs
                    MediaStore.Audio.Albums.ALBUM_KEY//アルバムタイトルを基準にソート
            );
            // Index-aligned parallel lists: album.get(i) and albumid.get(i) come from the same
            // cursor row.
            ArrayList<String> album = new ArrayList<String>();
            ArrayList<Integer> albumid = new ArrayList<Integer>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    album.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
                    albumid.add(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)));
                } while (cursor.moveToNext());
            }
            // The cursor is closed before any MusicData is built, so the second loop reads only
            // the copied lists.
            if (cursor != null) cursor.close();
            for (int i = 0; i < album.size(); i++) {
                MusicData data = new MusicData();
                data.State = 1; //アルバム
                data.album = album.get(i);
                data.albumID = albumid.get(i);
                list.add(data);
            }
        }
    }

    /**
     * Lists the songs whose ALBUM_ID equals id, in track order. The null projection returns every
     * column, and MusicData(cursor) reads the current row from them. The id is bound through "=?",
     * so id 42 queries ALBUM_ID=? with the argument "42".
     */
    public void SetAlbum(ArrayList<MusicData> list, int id) {
        if (checkPermission()) {
            list.clear();
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,//データを検索するメディアタイプ     音楽データのUrl
                    null, //searchTargetIndexs 検索するインデックス　nullの場合すべて取得
                    MediaStore.Audio.Media.ALBUM_ID + "=?", //selectionCause WHERE句
                    new String[]{id + ""}, //selectionArgs
                    MediaStore.Audio.Media.TRACK//ソートするカラム
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final MusicData data = new MusicData(cursor);
                    if (data != null) list.add(data);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }
    }

    /**
     * Same as SetAlbum, but filters on ARTIST_ID and orders by the preference from getSortType
     * instead of by track.
     */
    public void SetArtist(ArrayList<MusicData> list, int id) {
        if (checkPermission()) {

            list.clear();
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,//データを検索するメディアタイプ     音楽データのUrl
                    null, //searchTargetIndexs 検索するインデックス　nullの場合すべて取得
                    MediaStore.Audio.Media.ARTIST_ID + "=?", //selectionCause WHERE句
                    new String[]{id + ""}, //selectionArgs
                    getSortType()//ソートするカラム
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final MusicData data = new MusicData(cursor);
                    if (data != null) list.add(data);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }
    }

    /**
     * Lists artists as State 2 rows, excluding rows whose artist name is the empty string. The
     * sort order is null, so rows come in the provider's default order.
     */
    public void SetAllArtist(ArrayList<MusicData> list) {
        if (checkPermission()) {
            list.clear();
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,//データを検索するメディアタイプ
                    new String[]{MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists._ID}, //アーティストのタイトル,アーティストのid
                    MediaStore.Audio.Artists.ARTIST + "!=''", //selectionCause WHERE句
                    null, //selectionArgs
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MusicData data = new MusicData();
                    data.State = 2; //アーティスト
                    data.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
                    data.artistID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
                    list.add(data);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }
    }

    /**
     * Needs no permission, since none of its rows come from MediaStore. Positions 0, 1 and 2
     * always hold the fixed rows (MakePlayList, ALL, Favorite), followed by whatever
     * getAllPlayList returns. A null result adds nothing more.
     */
    public void SetPlayList(ArrayList<MusicData> list) {
        list.clear();
        MusicData temp;
        temp = new MusicData();
        temp.id = MakePlayList;
        temp.State = 3; //プレイリスト
        temp.song_title = "make NewList";
        list.add(temp);

        temp = new MusicData();
        temp.State = 3;
        temp.id = ALL;
        temp.song_title = "All List";
        list.add(temp);

        temp = new MusicData();
        temp.State = 3;
        temp.id = Favorite;
        temp.song_title = "Favorite";
        list.add(temp);

        MusicData[] data = myPlayList.getAllPlayList();

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                list.add(data[i]);
            }
        }

    }

    /**
     * Replaces the list with the members of playlist id; a null result from the helper leaves the
     * list empty.
     */
    public void OpenPlayList(ArrayList<MusicData> list, int id) {
        list.clear();

        MusicData[] data = myPlayList.getPlayListMenbers(id);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                list.add(data[i]);
            }
        }

    }

    /**
     * Works in two steps. First it reads every row of the favorite table from db and takes column
     * 0 of each as a file path. Then it asks MediaStore for the songs whose DATA column is in that
     * set of paths. If an SQLException occurs, it is only logged, and the MediaStore query still
     * runs with whatever sb and mArgs hold at that point.
     */
    public void SetFavoriteALL(ArrayList<MusicData> list, SQLiteDatabase db) {
        if (checkPermission()) {
            list.clear();
            StringBuilder sb = new StringBuilder();
            String[] mArgs = null;
            String sql = "select * from favorite;";
            try {
                SQLiteCursor c = (SQLiteCursor) db.rawQuery(sql, null);
                // The row count sets the size of the argument array, so the array has exactly one
                // argument per placeholder.
                int rowcount = c.getCount();
                mArgs = new String[rowcount];

                c.moveToFirst();
                sb.append(MediaStore.Audio.Media.DATA + " in (");
                // The loop runs rowcount - 1 times because only the final placeholder has no
                // trailing comma. With 3 rows, it appends "?  ," twice and fills mArgs[0] and
                // mArgs[1]. The branch below then appends "? " and fills mArgs[2], giving "DATA in
                // (?  ,?  ,? )". With 0 rows, the clause becomes "DATA in ()" and the array has
                // length 0.
                for (int i = 0; i < rowcount - 1; i++) {
                    sb.append("?  ,");
                    mArgs[i] = c.getString(0);
                    c.moveToNext();
                }
                if (rowcount != 0) {
                    sb.append("? ");
                    mArgs[rowcount - 1] = c.getString(0);
                }

                sb.append(")");
                c.close();
            } catch (SQLException e) {
                Log.e("test", "SQLException");
                Log.e("test", sql);
            }

            // Fetches the full rows for the collected paths, ordered by the user's sort
            // preference.
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,//データを検索するメディアタイプ     音楽データのUrl
                    null, //searchTargetIndexs 検索するインデックス　nullの場合すべて取得
                    sb.toString(), //selectionCause WHERE句
                    mArgs, //selectionArgs
                    getSortType()//ソートするカラム
            );

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    MusicData data = new MusicData(cursor);
                    if (data != null) list.add(data);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }

    }

    /**
     * Lists every audio row on external storage with no filter, ordered by getSortType.
     */
    public void SetAll(ArrayList<MusicData> list) {
        if (checkPermission()) {

            list.clear();
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,//データを検索するメディアタイプ     音楽データのUrl
                    null, //searchTargetIndexs 検索するインデックス　nullの場合すべて取得
                    null, //selectionCause WHERE句
                    null, //selectionArgs
                    getSortType()//ソートするカラム
            );
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    final MusicData data = new MusicData(cursor);
                    if (data != null) list.add(data);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }
    }

    /**
     * Empties the list and adds nothing.
     */
    public void SetRecentlyFavoriteALL(ArrayList<MusicData> list) {
        list.clear();
    }


}
