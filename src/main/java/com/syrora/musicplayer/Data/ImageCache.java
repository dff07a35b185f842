/*
 * Holds bitmaps in one static map shared by all callers, behind soft references the garbage
 * collector may clear under memory pressure; a missing or cleared entry reads back as null.
 */
package com.syrora.musicplayer.Data;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	public static Bitmap getImage(String key){
		SoftReference<Bitmap> soft = cache.get(key);
		if(soft != null){
			return soft.get();
		}
		return null;
	}
	public static void setImage(String key,Bitmap b){		
		cache.put(key,new SoftReference<Bitmap>(b));
	}
	public static void clearCache(){
		cache.clear();
		cache = new HashMap<String,SoftReference<Bitmap>>();
	}
}
