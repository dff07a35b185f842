/*
 * Looks up an album's row in the device media store by its ID, reads the stored art file path from
 * it and decodes that file into a bitmap. Both methods decode as ARGB_4444 to halve memory per
 * pixel. The first decodes at full size and returns null on any exception, while the second
 * samples the image down towards about 300 pixels.
 */
package com.syrora.musicplayer.Data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class AlbumArt {
	private Context context;
	/**
	 * Kept as fields so each decode reuses one options object; options2 is also changed between
	 * its bounds pass and its real decode.
	 */
	BitmapFactory.Options options1, options2;
	public AlbumArt(Context context){
		this.context = context;

        options1 = new BitmapFactory.Options();
        options1.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options2 = new BitmapFactory.Options();
        options2.inPreferredConfig = Bitmap.Config.ARGB_4444;
	}
	public Bitmap getAlubmArt(String albumID) {		
		ContentResolver cr = context.getContentResolver();
		try {
			Cursor albumCursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					null, MediaStore.Audio.Albums._ID + "=?",
					new String[] { albumID }, null);
			if (albumCursor != null) {
				// moveToFirst fails when no album has that ID, so the method falls through and
				// returns null.
				if (albumCursor.moveToFirst()) {
					int albumArtIndex = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
					String albumArt = albumCursor.getString(albumArtIndex);
					albumCursor.close();
					if (albumArt != null && !albumArt.equals("")) {

						return BitmapFactory.decodeFile(albumArt, options1);
					}
				}
				albumCursor.close();
			}
		} catch (Exception e) {

		}
		return null;
	}
	public Bitmap getAlubmArt2(String albumID) {		
		ContentResolver cr = context.getContentResolver();
		Cursor albumCursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				null, MediaStore.Audio.Albums._ID + "=?",
				new String[] { albumID }, null);
		if (albumCursor != null) {
			if (albumCursor.moveToFirst()) {
				int albumArtIndex = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
				String albumArt = albumCursor.getString(albumArtIndex);
				albumCursor.close();
				if (albumArt != null && !albumArt.equals("")) {
					// Read only the bounds first, at full size, to pick a sample size
					options2.inJustDecodeBounds = true;
					options2.inSampleSize = 1;
					BitmapFactory.decodeFile(albumArt, options2);

					final int REQUIRED_SIZE = 300;
					int width_tmp = options2.outWidth, height_tmp = options2.outHeight;	
		            // Integer division plus one keeps each factor at least 1 and brings each side
		            // to 300 or less before any decoder rounding: a 1200x900 image gives
		            // 1200/300+1=5 and 900/300+1=4, and the larger, 5, is used.
		            int scale1 = width_tmp/REQUIRED_SIZE + 1; 
		            int scale2 = height_tmp/REQUIRED_SIZE + 1;
		            int scale = Math.max(scale1,scale2);

					// Must be reset, or the second decode would again read only the bounds and
					// return no bitmap.
					options2.inJustDecodeBounds = false;
					options2.inSampleSize = scale;
					return BitmapFactory.decodeFile(albumArt, options2);
				}
			}
			albumCursor.close();
		}
		return null;
	}
}
