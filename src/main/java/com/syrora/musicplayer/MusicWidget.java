/*
 * Builds one RemoteViews from the stored colour and text preferences plus an optional song, and
 * pushes it to every instance of this widget at once. Its buttons and art send broadcasts made by
 * broadcast(), which PlayMusic also uses for the notification's controls. The static draw serves
 * both the system's onUpdate and the player's redraws.
 */
package com.syrora.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.syrora.musicplayer.Data.AlbumArt;
import com.syrora.musicplayer.Data.MusicData;

import k3.app.Exmuisc.R;

/**
 * The home-screen widget: the playing title and artist (or album) in the chosen colours, and the
 * player's buttons. A tap on the art switches artist and album.
 */
public class MusicWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // Drawn without a song; a running service then redraws it with the playing one.
        draw(context, null, null);
        // The ids passed in are not used, since draw updates every instance of the provider.
        context.sendBroadcast(new Intent("com.syrora.Exmuisc.UPDT_ACTION"));
    }

    static void draw(Context context, MusicData data, AlbumArt art) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Without saved colours, the background is black at alpha 65 and both texts are white.
        views.setInt(R.id.widget_root, "setBackgroundColor",
                sp.getInt("wid_back_color", Color.argb(65, 0, 0, 0)));
        views.setTextColor(R.id.widget_title, sp.getInt("wid_title_color", Color.WHITE));
        views.setTextColor(R.id.widget_text, sp.getInt("wid_text_color", Color.WHITE));

        Bitmap picture = null;
        if (data == null) {
            views.setTextViewText(R.id.widget_title, "");
            views.setTextViewText(R.id.widget_text, "");
        } else {
            views.setTextViewText(R.id.widget_title, data.song_title);
            views.setTextViewText(R.id.widget_text,
                    sp.getBoolean("w_showArtist", true) ? data.artist : data.album);
            // art is read only when a song is given, so callers passing null data may also pass
            // null art.
            picture = art.getAlubmArt2("" + data.albumID);
        }
        // With no song, or no picture for its album, the empty-case image is shown.
        if (picture == null) {
            views.setImageViewResource(R.id.widget_art, R.drawable.emptycase);
        } else {
            views.setImageViewBitmap(R.id.widget_art, picture);
        }

        views.setOnClickPendingIntent(R.id.widget_back, broadcast(context, MusicService.ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.widget_play, broadcast(context, MusicService.ACTION_PLAY_PAUSE));
        views.setOnClickPendingIntent(R.id.widget_next, broadcast(context, MusicService.ACTION_NEXT));
        views.setOnClickPendingIntent(R.id.widget_art, broadcast(context, MusicService.ACTION_CHANGE_TEXT));

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MusicWidget.class)), views);
    }

    static PendingIntent broadcast(Context context, String action) {
        // Request code 0 is shared, yet each action yields a distinct PendingIntent, because
        // intents that differ by action do not match.
        return PendingIntent.getBroadcast(context, 0, new Intent(action), 0);
    }
}
