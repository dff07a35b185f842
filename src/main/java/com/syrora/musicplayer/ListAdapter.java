/*
 * Renders a list of MusicData rows, where each row's State field picks one of four looks: a song
 * with track number and playing highlight, an album shown either with cover art or as plain text,
 * an artist, or a playlist entry. getItemViewType turns State into a view type, and getView
 * inflates a layout only when no recycled view is given, then fills it. Because recycled views
 * come only from rows of the same type, both methods must agree on which layout each State uses.
 * The text size override and the album mode are set through setters and apply to rows bound after
 * the change.
 */
package com.syrora.musicplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.musicplayer.Data.AlbumArt;
import com.syrora.musicplayer.Data.DownloadTask;
import com.syrora.musicplayer.Data.MusicData;

import java.util.List;

import k3.app.Exmuisc.R;

public class ListAdapter extends ArrayAdapter<MusicData> {

    /**
     * Created by setMusicListener and null until that call.
     */
    public AlbumArt art;
    public int count = 0;
    public Handler handler;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * While true, every bind applies textsize to the row's text views; while false, the layouts'
     * own sizes are left as they are.
     */
    private boolean editTextSize;
    /**
     * Passed to TextView.setTextSize, so it is in scaled pixels; it starts at 20 and setTextsize
     * keeps it between 1 and 99.
     */
    private int textsize;
    /**
     * Decides whether State 1 rows use the album layout with artwork or the plain list layout, and
     * so also decides their view type.
     */
    private boolean showAlbum = true;

    /**
     * Resource 0 is passed because getView inflates its own layouts and never uses ArrayAdapter's
     * default view.
     */
    public ListAdapter(Context context, List<MusicData> objects, Handler handler) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.handler = handler;
        this.context = context;
        editTextSize = false;
        textsize = 20;
    }

    public void setMusicListener(Context context) {
        art = new AlbumArt(context);
    }

    /**
     * Gives State 0 type 1, State 1 type 2 when showAlbum is on and 0 when it is off, and lets
     * States 2 and 3 fall through to 0. Type 0 groups every row drawn with list_column, so a
     * recycled view always carries the ids the row looks up; a song_column view handed to an
     * artist row would leave findViewById returning null.
     */
    @Override
    public int getItemViewType(int position) {
        MusicData d = getItem(position);
        int type = 0;
        // State: 0 = song, 1 = album, 2 = artist, 3 = play list
        switch (d.State) {

            case 0:
                type = 1;
                break;

            case 1:
                if (showAlbum) {
                    type = 2;
                }
                break;

        }
        return type;
    }

    /**
     * Must cover every value getItemViewType returns, which runs from 0 to 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Reuses convertView whenever it is non-null, relying on getItemViewType to ensure it came
     * from the same layout. A State other than 0 to 3 fills nothing and returns convertView as it
     * was given.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MusicData d = getItem(position);

        if (d.State == 0) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.song_column, null);
            }

            TextView title = (TextView) convertView
                    .findViewById(R.id.song_list_title);

            TextView num = (TextView) convertView.findViewById(R.id.num);

            if (editTextSize) {
                title.setTextSize(textsize);
                num.setTextSize(textsize);
            }

            title.setText(d.song_title);

            // A track number of 0 or below shows an empty label; for example, 3 shows as "3.".
            if (d.track_number > 0) {
                num.setText(d.track_number + ".");
            } else {
                num.setText("");
            }

            // Both branches set both colours, so a recycled view never keeps the highlight of the
            // row it showed before.
            if (d.isPlay) {
                title.setTextColor(Color.WHITE);
                num.setTextColor(Color.rgb(0, 162, 232));
            } else {
                title.setTextColor(Color.rgb(132, 132, 132));
                num.setTextColor(Color.rgb(58, 58, 58));
            }

        } else if (d.State == 1) {
            if (showAlbum) {
                if (convertView == null) {

                    convertView = mInflater.inflate(R.layout.album_column, null);
                }

                TextView album = (TextView) convertView.findViewById(R.id.albumTItle);
                album.setText(d.album);

                if (editTextSize) {

                    album.setTextSize(textsize);
                }

                ImageView alubleImage = (ImageView) convertView.findViewById(R.id.alubleListButton);

                // The placeholder is set first so a recycled view does not go on showing the
                // previous album's cover, and the tag records the album ID this view now belongs
                // to as a string.
                alubleImage.setImageResource(R.drawable.emptycase);
                alubleImage.setTag("" + d.albumID);

                // A new task starts on every bind of an album row and receives the album ID and
                // the file path as its two parameters.
                DownloadTask task = new DownloadTask(alubleImage, context);
                task.execute("" + d.albumID, d.FilePath);
            } else {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_column, null);
                }
                TextView title = (TextView) convertView
                        .findViewById(R.id.list_title);
                title.setText(d.album);
                // The colour is set on each bind because this layout is shared with artist and
                // playlist rows.
                title.setTextColor(Color.rgb(203, 203, 203));
            }
        } else if (d.State == 2) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_column, null);
            }

            TextView title = (TextView) convertView
                    .findViewById(R.id.list_title);

            if (editTextSize)
                title.setTextSize(textsize);

            title.setText(d.artist);

            title.setTextColor(Color.rgb(203, 203, 203));

        } else if (d.State == 3) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_column, null);
            }

            TextView title = (TextView) convertView
                    .findViewById(R.id.list_title);

            if (editTextSize) {
                title.setTextSize(textsize);
            }

            title.setText(d.song_title);

            // Entries with a negative id are drawn in grey and all others in light grey.
            if (d.id < 0) {
                title.setTextColor(Color.GRAY);
            } else {
                title.setTextColor(Color.rgb(203, 203, 203));
            }
        }

        return convertView;
    }

    public boolean isEditTextSize() {
        return editTextSize;
    }

    public void setEditTextSize(boolean editTextSize) {
        this.editTextSize = editTextSize;
    }

    public int getTextsize() {
        return textsize;
    }

    /**
     * Values outside 1 to 99 are ignored and the old size is kept; for example, 0 or 120 leaves it
     * at 20.
     */
    public void setTextsize(int textsize) {
        if (textsize > 0 && textsize < 100)
            this.textsize = textsize;
    }

    public boolean isShowAlbum() {
        return showAlbum;
    }

    /**
     * Also changes the view type of album rows, so rows already on screen keep their old layout
     * until the adapter binds them again.
     */
    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }
}
