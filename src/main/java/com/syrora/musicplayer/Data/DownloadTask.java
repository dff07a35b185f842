/*
 * Runs off the UI thread and checks the view's tag before and after the slow lookup, so a view
 * that has since been given another key gets no stale art. A cached bitmap is served first;
 * otherwise art is loaded by album ID and stored in the shared cache. The optional second argument
 * is a fallback source, and onPostExecute shows a placeholder when the result is null.
 */
package com.syrora.musicplayer.Data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import k3.app.Exmuisc.R;

// Loads album art on a background thread and shows it in the ImageView if its tag still matches.
public class DownloadTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageView imageView;
	public AlbumArt art;
	public String key;

	public DownloadTask(ImageView imageView,Context context) {
		this.imageView = imageView;
		art = new AlbumArt(context);
	}
	private String tag;
	@Override
	protected Bitmap doInBackground(String... urls) {
		tag = urls[0];
		if(!tag.equals(imageView.getTag())){
			Log.e("Task","art cansel 0");
			return null;
		}
		Bitmap b = ImageCache.getImage(urls[0]);
		if(b == null){
			if(tag.equals(imageView.getTag())){
				key = urls[0];
				b = art.getAlubmArt(key);
				ImageCache.setImage(urls[0],b);
				if(!tag.equals(imageView.getTag())){
					Log.e("Task","art cansel 2");
					b = null;
				} else {
					if(b == null && urls.length > 1) b = MusicData.getBitmap(urls[1]);
				}

			} else {
				Log.e("Task","art cansel 1");
			}
		}		
		return b;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(tag.equals(imageView.getTag())){
			if(result == null){
				imageView.setImageResource(R.drawable.emptycase);
			} else {
				imageView.setImageBitmap(result);
			}
		} else {
			Log.d("Task","different tag");
		}
	}
}
