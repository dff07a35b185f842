/*
 * Holds one list entry whose kind is set by State. It is filled either field by field or straight
 * from a MediaStore audio cursor, and flattened to a Parcel so it can pass through
 * MusicServiceInterface. writeToParcel and CREATOR must write and read the same fields in the same
 * order, because the Parcel carries no field names. getBitmap is a separate static helper that
 * pulls the embedded picture out of an audio file.
 */
package com.syrora.musicplayer.Data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.Date;

/**
 * One row of any list: a song, an album, an artist or a play list, told apart by State. It crosses
 * the binder when songs are added to the queue.
 */
public class MusicData implements Parcelable {
    public int State; // 0 song, 1 album, 2 artist, 3 play list
    public int id;
    public String song_title;
    public String artist;
    public int artistID;
    public String album;
    public int albumID;
    public String FilePath;
    public int track_number;
    public String Genre;
    public int disc_num;
    public boolean star;
    public Date starDay;
    public String Text;
    public String texter;
    public boolean isPlay;
    public int inPlayList;

    /**
     * Leaves every field at its default for the caller to fill, as CREATOR does.
     */
    public MusicData() {
    }

    /**
     * A song from a MediaStore audio cursor. A play list members cursor has its own _id, so the
     * song's id is taken from audio_id there. MediaStore keeps the disc in the thousands of TRACK.
     */
    public MusicData(Cursor c) {
        // getColumnIndex returns -1 when the column is absent, which falls back to the plain _ID
        // column.
        int audio = c.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        id = c.getInt(audio >= 0 ? audio : c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        song_title = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        artistID = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
        album = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        albumID = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        FilePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        // For example, a TRACK of 2005 gives track_number 5 and disc_num 2, and a TRACK below 1000
        // gives disc 0.
        int track = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));
        track_number = track % 1000;
        disc_num = track / 1000;
    }

    /** The picture embedded in the file, or null. */
    public static Bitmap getBitmap(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure, from a bad path to an unreadable file, is caught below and returned as
            // null instead of thrown.
            retriever.setDataSource(path);
            byte[] pic = retriever.getEmbeddedPicture();
            return pic == null ? null : BitmapFactory.decodeByteArray(pic, 0, pic.length);
        } catch (Exception e) {
            return null;
        } finally {
            // The retriever is released in finally so it is freed on every path, and an error
            // while releasing is dropped so it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(State);
        out.writeInt(id);
        out.writeString(song_title);
        out.writeString(artist);
        out.writeInt(artistID);
        out.writeString(album);
        out.writeInt(albumID);
        out.writeString(FilePath);
        out.writeInt(track_number);
        out.writeString(Genre);
        out.writeInt(disc_num);
        out.writeInt(star ? 1 : 0);
        // A null date is sent as -1, which createFromParcel turns back into null.
        out.writeLong(starDay == null ? -1 : starDay.getTime());
        out.writeString(Text);
        out.writeString(texter);
        out.writeInt(isPlay ? 1 : 0);
        out.writeInt(inPlayList);
    }

    /**
     * Rebuilds a MusicData by reading values in exactly the order writeToParcel wrote them.
     * Booleans travel as ints, and any non-zero value reads as true.
     */
    public static final Creator<MusicData> CREATOR = new Creator<MusicData>() {
        @Override
        public MusicData createFromParcel(Parcel in) {
            MusicData d = new MusicData();
            d.State = in.readInt();
            d.id = in.readInt();
            d.song_title = in.readString();
            d.artist = in.readString();
            d.artistID = in.readInt();
            d.album = in.readString();
            d.albumID = in.readInt();
            d.FilePath = in.readString();
            d.track_number = in.readInt();
            d.Genre = in.readString();
            d.disc_num = in.readInt();
            d.star = in.readInt() != 0;
            long day = in.readLong();
            d.starDay = day == -1 ? null : new Date(day);
            d.Text = in.readString();
            d.texter = in.readString();
            d.isPlay = in.readInt() != 0;
            d.inPlayList = in.readInt();
            return d;
        }

        @Override
        public MusicData[] newArray(int size) {
            return new MusicData[size];
        }
    };
}
