/*
 * Reads and edits the device's media store playlists through a content resolver: listing
 * playlists, listing a playlist's tracks in play order, creating, renaming and deleting playlists,
 * and adding or removing tracks. The two listing methods first check storage, audio recording and
 * audio settings permissions and, when any is missing, ask for them and return an empty array.
 * Adding a track queries the current highest play order and appends after it. All deletions share
 * one helper that builds an IN clause from int IDs.
 */
package com.syrora.musicplayer.Data;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class PlayList {
	public final ContentResolver resolver;
	public final Activity context;

	public PlayList(Activity context,ContentResolver resolver){
		this.context = context;
		this.resolver = resolver;
	}
	/**
	 * Asks for all three permissions together, with request code 100, when any one is not granted;
	 * the answer only arrives later in the activity's callback, so this call returns false and the
	 * caller has to try again.
	 */
	public boolean checkPermission() {
		boolean flag = true;
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			} 
			ActivityCompat.requestPermissions(context, new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.MODIFY_AUDIO_SETTINGS},
					100);
			flag = false;
		}
		return flag;
	}	
	public MusicData[] getAllPlayList(){
		if(!checkPermission()) return new MusicData[]{};
		Log.d("test","getAllPlayList");
		// Stays null when the query returns no cursor or no rows, so callers can receive null
		// rather than an empty array.
		MusicData[] list = null;
		Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				list = new MusicData[cursor.getCount()];
				int i = 0;
				do {
					list[i] = new MusicData();
					// Marks each entry with State 3; only the ID and name columns are filled.
					list[i].State = 3;

					list[i].id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
					list[i].song_title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
					i++;
				} while(cursor.moveToNext());
			}
			cursor.close();
		}  
		return list;
	}

	public MusicData[] getPlayListMenbers(int playlistId) {
		if(!checkPermission()) return new MusicData[]{};
		MusicData[] list;
		Uri uri = Playlists.Members.getContentUri("external", playlistId);

		// Sorted by play order so array positions follow the playlist's order.
		Cursor cursor = resolver.query(uri,null,null,  null,Playlists.Members.PLAY_ORDER);

		int count = cursor.getCount();
		list = new MusicData[count];
		cursor.moveToFirst();
		for (int i = 0; i < count; i++){
			list[i] = new MusicData(cursor);
			list[i].inPlayList = playlistId;
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/** リストを追加*/
	public int addPlaylist(String name) {
		Uri playlist_uri = Playlists.EXTERNAL_CONTENT_URI;

		ContentValues contentvalues = new ContentValues();
		contentvalues.put(
				Playlists.NAME,name);

		Uri result_uri = resolver.insert(playlist_uri, contentvalues);
		if (result_uri == null) {
			Log.d("test", "fail add playlist : " + name+", is null");
			return -1;
		}
		// parseId reads the trailing number of the returned URI, which is the new playlist's row
		// ID.
		int result = (int)ContentUris.parseId(result_uri);
		if (result == -1) {
			Log.d("test","fail add playlist : " + name +", " + result_uri.toString());
		} else {
			Log.d("test","add playlist : " + name +"," + result);
		}
		return result;
	}
	/** リストネーム変更 */
	public void updatePlaylist(int id, String name) {
		ContentValues contentvalues = new ContentValues(1);
		contentvalues.put(Playlists.NAME, name);
		String[] selectionArgs = new String[] {Integer.toString(id)};
		int result = resolver.update(Playlists.EXTERNAL_CONTENT_URI, contentvalues, "_id = ?", selectionArgs);
		// Matching by _id should touch exactly one row; any other count is logged as a failure.
		if (result != 1) {
			Log.d("test","fail update playlist : " + name +", " + result);
		} else {
			Log.d("test","update playlist : " + name +", " + result);
		}
	}
	/** 今あるplayList中の最大play_order   を取得 */
	public int getUserListMaxPlayOrder(int playlist_id) {
		// Stays -1 only when the query returns no cursor.
		int maxOrder = -1;

		Uri uri = Playlists.Members.getContentUri("external", playlist_id);
		// Asks for a single aggregate column, so the cursor has one row whose first value is the
		// largest order in the playlist.
		String[] projection = new String[] { " max(" + Playlists.Members.PLAY_ORDER + ")"};
		String selection = Playlists.Members.PLAYLIST_ID + " = " + playlist_id;

		Cursor cursor = resolver.query(uri, projection, selection, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			maxOrder = cursor.getInt(0);
			cursor.close();
		}
		return maxOrder;
	}
	/** リストに曲追加 */
	public void addMusicToPlaylist(int playlist_id, int audio_id) {
		ContentValues contentvalues = new ContentValues();
		// Appends the track after the current last one: a highest play order of 4 gives the new
		// member order 5.
		contentvalues.put(Playlists.Members.PLAY_ORDER, getUserListMaxPlayOrder(playlist_id) + 1);

		Uri uri = Playlists.Members.getContentUri("external", playlist_id);
		contentvalues.put(Playlists.Members.AUDIO_ID, audio_id);
		Uri result_uri = resolver.insert(uri, contentvalues);
		if (result_uri == null) {
			Log.d("test","fail add music : " + playlist_id +", " + audio_id +", is null");
		} else {
			if ((int)ContentUris.parseId(result_uri) == -1) {
				Log.d("test","fail add music : " + playlist_id +", " + audio_id +", " + result_uri.toString());
			} else {
				Log.d("test","add music : " + playlist_id +", " + audio_id +", " + result_uri.toString());
			}
		}
	}
	/** リストから曲削除 */
	public void removeMusicFromPlaylists(int playlist_id, int[] audio_ids) {
		Uri uri = Playlists.Members.getContentUri("external", playlist_id);
		removeItems(uri, Playlists.Members.AUDIO_ID, audio_ids);
	}
	/** リスト削除 */
	public void removePlaylist(int id){
		removeItems(Playlists.EXTERNAL_CONTENT_URI, Playlists._ID, new int[]{id});
	}
	public void removePlaylists(int[] ids) {
		removeItems(Playlists.EXTERNAL_CONTENT_URI, Playlists._ID, ids);
	}
	protected void removeItems(Uri uri, String column, int[] ids) {
		// A null URI or null ID array deletes nothing.
		if (uri == null || ids == null) {
			return;
		}
		// Builds e.g. "_id IN(3, 7, 12)" from the ints, so the clause holds only digits and
		// commas. It matches the given column of whichever URI is passed.
		String selection = column + " IN(";
		for (int i = 0; i < ids.length; i++) {
			selection = selection + ids[i];
			if (i < ids.length - 1)
				selection = selection + ", ";
		}
		selection = selection + ")";
		// No selection arguments are needed, since the IDs are written into the clause.
		resolver.delete(uri, selection, null);
	}
}
