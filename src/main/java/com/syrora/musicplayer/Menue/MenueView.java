/*
 * Builds and shows an action dialog for one selected MusicData item, offering to queue it, add it
 * to a playlist, or delete a playlist, chosen by the item's State value and the Que_MakeIt flag.
 * MakeView stores the item in SelectData, which the click handlers and ShowPlayListDialog read
 * later, so MakeView must run before ShowPlayListDialog. Queuing goes through the service
 * interface given to setInterface, which must be set before AddQue is picked. Deleting removes the
 * playlist through setList and the first matching row from MainData, then refreshes the adapter
 * and list.
 */
package com.syrora.musicplayer.Menue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.syrora.musicplayer.Data.MusicData;
import com.syrora.musicplayer.Data.SetList;
import com.syrora.musicplayer.ListAdapter;
import com.syrora.musicplayer.MusicServiceInterface;

import java.util.ArrayList;

public class MenueView {
    public int position;
    public Context context;
    private ListView MainList;
    public ListAdapter MainAdapter;
    public ArrayList<MusicData> MainData;
    public SetList setList;
    private MusicData SelectData;
    /**
     * Each menu label is paired with one of these values, so the clicked index tells which action
     * to run.
     */
    enum ColumnType {Deleat,AddPlayList,AddQue;}
    private MusicServiceInterface playerInterface_;
    public void setInterface(MusicServiceInterface playerInterface)
    {
        playerInterface_=playerInterface;
    }
    public MenueView(Context con, ListView listView, ListAdapter adapter, ArrayList<MusicData> MainData, SetList setList)
    {
        context = con;
        MainList = listView;
        this.setList=setList;
        MainAdapter = adapter;
        this.MainData = MainData;
    }

    /**
     * Passing true for Que_MakeIt hides the AddQue entry. For example, State 3 with id 5 and
     * Que_MakeIt false gives the items AddQue and Deleat, so which 1 maps to Deleat.
     */
    public void MakeView(Handler handler, MusicData data, int position, boolean Que_MakeIt)
    {
        this.position = position;
        SelectData = data;
        final ArrayList<String> ColumnNames = new ArrayList<>();

        // Kept parallel to ColumnNames; both lists get an entry at the same time, so the dialog's
        // index reads both.
        final ArrayList<ColumnType> ColumnStates= new ArrayList<>();

        if(!Que_MakeIt)
        {
            ColumnNames.add("AddQue");
            ColumnStates.add(ColumnType.AddQue);
        }

        // States 0 to 2 are treated as items that can go into a playlist; State 3 is a playlist
        // itself. Any other State adds nothing, and with Que_MakeIt true the dialog then has no
        // items.
        switch (data.State) {
            case 0:
            case 1:
            case 2:
                ColumnNames.add("AddPlayList");
                ColumnStates.add(ColumnType.AddPlayList);
                break;
            case 3:
                // only playlists with a non-negative id can be deleted
                if(data.id>=0) {
                    ColumnNames.add("Deleat");
                    ColumnStates.add(ColumnType.Deleat);
                }
                break;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        String[] stockArr = ColumnNames.toArray(new String[ColumnNames.size()]);



        b.setItems(stockArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("menue", "onItemClick");
                switch (ColumnStates.get(which)) {
                    case Deleat:
                        setList.myPlayList.removePlaylist(SelectData.id);
                        // Only the first entry whose id matches is removed, and the loop stops
                        // there.
                        for (int i = 0; i < MainData.size(); i++)
                            if (MainData.get(i).id == SelectData.id) {
                                MainData.remove(i);
                                MainAdapter.notifyDataSetChanged();
                                MainList.invalidate();
                                break;
                            }
                        Toast.makeText(context, "Delete PlayList", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        break;
                    case AddPlayList:
                        ShowPlayListDialog();
                        dialog.dismiss();
                        break;

                    case AddQue:

                        ArrayList<MusicData> addDatas = new ArrayList<MusicData>();
                        // Gathers the tracks to queue: State 0 queues the single item, 1 all
                        // tracks of its album, 2 all tracks of its artist, 3 the playlist's
                        // contents. Any other State leaves the list empty.
                        switch (SelectData.State) {
                            case 0:
                                addDatas.add(SelectData);
                                break;
                            case 1:
                                setList.SetAlbum(addDatas, SelectData.albumID);
                                break;
                            case 2:
                                setList.SetArtist(addDatas, SelectData.artistID);
                                break;
                            case 3:
                               setList.OpenPlayList(addDatas,SelectData.id);
                                break;
                        }

                        // On RemoteException the trace is printed and the toast is skipped, but
                        // the dialog is still dismissed below.
                        try {
                            playerInterface_.addList(addDatas);
                            Toast.makeText(context, "Add Que", Toast.LENGTH_SHORT).show();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                        break;
                }
            }
        });
        b.show();
    }

    public void ShowPlayListDialog() {

        final ArrayList<String> ColumnNames = new ArrayList<>();
        // Holds playlist ids at the same index as their titles in ColumnNames, so the clicked
        // index picks the target playlist id.
        final ArrayList<Integer> ColumnId = new ArrayList<>();
        MusicData[] listDatas = setList.myPlayList.getAllPlayList();

        // A null result gives a dialog with no items.
        if(listDatas!=null) {
            for (int i = 0; i < listDatas.length; i++) {
                ColumnNames.add(listDatas[i].song_title);
                ColumnId.add(listDatas[i].id);
            }
        }
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        String[] stockArr = ColumnNames.toArray(new String[ColumnNames.size()]);

        b.setItems(stockArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ArrayList<MusicData> addDatas = new ArrayList<MusicData>();
                // State 3 is not handled because MakeView offers AddPlayList only for States 0 to
                // 2. Album and artist items are expanded to their tracks, and each track is added
                // one at a time.
                switch (SelectData.State) {
                    case 0:
                        setList.myPlayList.addMusicToPlaylist(ColumnId.get(which), SelectData.id);
                        break;
                    case 1:
                        setList.SetAlbum(addDatas, SelectData.albumID);
                        for (int i = 0; i < addDatas.size(); i++)
                            setList.myPlayList.addMusicToPlaylist(ColumnId.get(which), addDatas.get(i).id);
                        break;
                    case 2:
                        setList.SetArtist(addDatas, SelectData.artistID);
                        for (int i = 0; i < addDatas.size(); i++)
                            setList.myPlayList.addMusicToPlaylist(ColumnId.get(which), addDatas.get(i).id);
                        break;
                }
                dialog.dismiss();

                Toast.makeText(context, "Add PlayList", Toast.LENGTH_SHORT).show();
            }
        });
        b.show();
    }
}
