/*
 * Starts MusicService so that it outlives the screen, binds to it only between onResume and
 * onPause, and drives it through MusicServiceInterface. One shared list backs the ListView.
 * SetList refills it for the tab pressed or the entry opened, and UpDateView then marks the
 * playing row and fills the bar. While the screen is in front, a Runnable polls the service every
 * half second and redraws only when the service reports a change. A MusicService.ACTION_STOP
 * broadcast, which the Quit item itself sends, closes the activity.
 */
package com.syrora.musicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.musicplayer.Data.DatabaseOpenHelper;
import com.syrora.musicplayer.Data.MusicData;
import com.syrora.musicplayer.Data.SetList;
import com.syrora.musicplayer.Effect.EffectActivity;
import com.syrora.musicplayer.Menue.MenueView;

import java.util.ArrayList;

import k3.app.Exmuisc.R;

/**
 * The main screen: songs, albums, artists and play lists in one list, and a bar with the playing
 * song and the player's buttons. It is bound to MusicService while in front.
 */
public class MainActivity extends Activity implements ServiceConnection {

	private boolean isConnected_;
	private MusicServiceInterface playerInterface_;
	private FinishBroadcastReceiver receiver;
	private SharedPreferences sp;
	private DatabaseOpenHelper dbHelper;
	private SetList setList;
	private MenueView menue;
	private ListView listView;
	private ListAdapter adapter;
	private final ArrayList<MusicData> list = new ArrayList<MusicData>();
	private final Handler handler = new Handler();
	private TextView now_title;
	private TextView now_artist;
	private TextView fav;
	// The list button last pressed; its list is filled again once the permissions are granted.
	private int tab = R.id.songs;

	// Redraws the bar and the playing row whenever the player raises its changeMusic flag.
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			try {
				// isChangeMusic also clears the service's flag, so each change causes one redraw.
				// Until the service connects, the interface is null and nothing is drawn.
				if (playerInterface_ != null && playerInterface_.isChangeMusic()) UpDateView();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Reposts itself each time, so the loop runs until onPause removes it.
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is started explicitly before any bind, so it keeps running after
		// unbindService in onPause.
		startService(new Intent(this, MusicService.class));
		setContentView(R.layout.main);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		dbHelper = new DatabaseOpenHelper(this);
		setList = new SetList(this);

		listView = (ListView) findViewById(R.id.list);
		adapter = new ListAdapter(this, list, handler);
		adapter.setMusicListener(this);
		listView.setAdapter(adapter);
		menue = new MenueView(this, listView, adapter, list, setList);

		receiver = new FinishBroadcastReceiver(new FinishBroadcastReceiver.Lisner() {
			@Override
			public void finish() {
				MainActivity.this.finish();
			}
		});
		registerReceiver(receiver, new IntentFilter(MusicService.ACTION_STOP));

		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(v.getId());
			}
		};
		findViewById(R.id.songs).setOnClickListener(tabListener);
		findViewById(R.id.albums).setOnClickListener(tabListener);
		findViewById(R.id.artists).setOnClickListener(tabListener);
		findViewById(R.id.lists).setOnClickListener(tabListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press opens the row's menu for that entry and position instead of playing
				// it.
				menue.MakeView(handler, list.get(position), position, false);
				return true;
			}
		});

		now_title = (TextView) findViewById(R.id.now_title);
		now_artist = (TextView) findViewById(R.id.now_artist);
		fav = (TextView) findViewById(R.id.fav);
		View.OnClickListener barListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (v.getId() == R.id.back) {
						playerInterface_.back();
					} else if (v.getId() == R.id.play) {
						playerInterface_.pause();
					} else if (v.getId() == R.id.next) {
						playerInterface_.next(false);
					} else {
						// The star toggles the playing song's favourite state by its file path.
						// With no song loaded nothing changes and the bar is not redrawn.
						MusicData now = playerInterface_.getMusicData();
						if (now == null) return;
						if (dbHelper.isFavorite(now.FilePath)) dbHelper.DeleteFavorite(now.FilePath);
						else dbHelper.AddFavorite(now.FilePath);
					}
					// Redraws at once so the bar reflects the button without waiting for the next
					// poll.
					UpDateView();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		findViewById(R.id.back).setOnClickListener(barListener);
		findViewById(R.id.play).setOnClickListener(barListener);
		findViewById(R.id.next).setOnClickListener(barListener);
		fav.setOnClickListener(barListener);

		showTab(R.id.songs);
	}

	private void showTab(int id) {
		// Kept so that onRequestPermissionsResult can fill the same tab again.
		tab = id;
		if (id == R.id.songs) setList.SetAll(list);
		else if (id == R.id.albums) setList.SetAllAlbum(list);
		else if (id == R.id.artists) setList.SetAllArtist(list);
		else setList.SetPlayList(list);
		UpDateView();
		// Scrolls back to the top, since the list contents were replaced.
		listView.setSelection(0);
	}

	private void open(int position) {
		MusicData data = list.get(position);
		if (data.State == 0) {
			// Plays the shown songs, from the one tapped.
			ArrayList<Long> ids = new ArrayList<Long>();
			// Every row's id goes into the queue in list order, so the tapped position is also the
			// song's index for play.
			for (MusicData song : list) ids.add((long) song.id);
			try {
				playerInterface_.setList(ids);
				playerInterface_.play(position);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (data.State == 1) {
			setList.SetAlbum(list, data.albumID);
		} else if (data.State == 2) {
			setList.SetArtist(list, data.artistID);
		} else if (data.id == SetList.MakePlayList) {
			makePlayList();
			// Returns before the redraw because the list changes only once the dialog's OK runs.
			return;
		} else if (data.id == SetList.ALL) {
			setList.SetAll(list);
		} else if (data.id == SetList.Favorite) {
			setList.SetFavoriteALL(list, dbHelper.getReadableDatabase());
		} else {
			setList.OpenPlayList(list, data.id);
		}
		UpDateView();
		listView.setSelection(0);
	}

	private void makePlayList() {
		final EditText name = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("make NewList");
		builder.setView(name);
		builder.setNegativeButton("cancel", null);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty name closes the dialog without making a list.
				if (name.getText().length() == 0) return;
				setList.myPlayList.addPlaylist(name.getText().toString());
				setList.SetPlayList(list);
				UpDateView();
			}
		});
		builder.create().show();
	}

	/** The playing song in the bar and its row drawn as playing. */
	private void UpDateView() {
		MusicData now = null;
		try {
			if (playerInterface_ != null) now = playerInterface_.getMusicData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		now_title.setText(now == null ? "" : now.song_title);
		now_artist.setText(now == null ? "" : now.artist);
		fav.setText(now != null && dbHelper.isFavorite(now.FilePath) ? "★" : "☆");
		// A row counts as playing only if it is a song whose id equals the playing song's id;
		// album, artist and play list rows are always cleared.
		for (MusicData data : list) data.isPlay = now != null && data.State == 0 && data.id == now.id;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A single refused permission leaves the list as it is. When all are granted, or the array
		// is empty, the last tab is filled again.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) return;
		}
		showTab(tab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Text size is read again on each resume, so a change made in Settings shows on return.
		adapter.setEditTextSize(true);
		adapter.setTextsize(sp.getInt("text_size", 20));
		adapter.notifyDataSetChanged();
		bindService(new Intent(this, MusicService.class), this, BIND_AUTO_CREATE);
		// Set as soon as binding is requested, so onPause unbinds even if the connection has not
		// arrived yet.
		isConnected_ = true;
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(refresh);
		if (isConnected_) {
			unbindService(this);
			isConnected_ = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		playerInterface_ = MusicServiceInterface.Stub.asInterface(service);
		// The menu gets the same interface once connected, so it can reach the player.
		menue.setInterface(playerInterface_);
		UpDateView();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Effects");
		menu.add(0, 2, 0, "Settings");
		menu.add(0, 3, 0, "Quit");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids 1 to 3 match the ones added in onCreateOptionsMenu.
		if (item.getItemId() == 1) {
			startActivity(new Intent(this, EffectActivity.class));
		} else if (item.getItemId() == 2) {
			startActivity(new Intent(this, Setting.class));
		} else if (item.getItemId() == 3) {
			// Quit stops through a broadcast; this activity's own receiver hears it too and
			// finishes.
			sendBroadcast(new Intent(MusicService.ACTION_STOP));
		}
		return true;
	}
}
