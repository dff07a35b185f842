/*
 * Screen for the audio effects of the bound playback service: an on/off toggle, an equalizer
 * preset list, five reverb buttons, and bass, equalizer, volume and visualizer views. The service
 * is bound in onResume and unbound in onPause. onServiceConnected hands the binder interface to
 * the bass, equalizer and volume views, gives the visualizer the audio session id, and reads the
 * current bass level and reverb. Controls then write through that interface, and most of them call
 * commit afterwards. The shared flag from Effect.get_effect_on gates the preset dialog and the
 * reverb buttons. An ACTION_STOP broadcast from MusicService closes the screen.
 */
package com.syrora.musicplayer.Effect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.syrora.musicplayer.FinishBroadcastReceiver;
import com.syrora.musicplayer.MusicService;
import com.syrora.musicplayer.MusicServiceInterface;

import k3.app.Exmuisc.R;

public class EffectActivity extends Activity implements ServiceConnection
{
	private ToggleButton effect_button;
	private MusicServiceInterface playerInterface;
	private VisualizerView visualizer_view;
	private BassBoostView bass_view;
	private EqualizerView equalizer_view;
	private VolumeView volume_view;
	
	private Button l_h_b;
	private Button m_h_b;
	private Button l_r_b;
	private Button m_r_b;
	private Button s_r_b;
	
	private ImageView l_h_r;
	private ImageView m_h_r;
	private ImageView l_r_r;
	private ImageView m_r_r;
	private ImageView s_r_r;
	
	private ImageView preset;
	
	private boolean isConnected_;
	
	/**
	 * Reverb preset that the indicators and the service are kept in step with. It is overwritten
	 * from the service on connect and whenever the effects toggle changes.
	 */
	private short setReverb;
	
	private FinishBroadcastReceiver receiver;
	
	/**
	 * Five band levels for each preset, one row per name in the preset dialog and in the same
	 * order, so the chosen index selects the row directly. There are 23 rows. Row 8 (Flat) is all
	 * zeros.
	 */
	private int[][] values = {{300,   0,   0,   0, 300},
							  {900, 200, 300, 600,	-200},
							  {800, 500,-200,   0,	 0},//Bass Booster
							  {-1200,-600,  0,  0,   0},//Bass Reducer
							  {600, 400,-400, 200,	600},
							  {1200,   0, 600, 700,	400},
							  {600,   0, 400, 200,	-900},
							  {600,   0, 300, 100,	600},
							  {   0,   0,   0,   0,	 0},
							  {600, 400,-300,   0,	500},
							  {500, 400,-400, 100,	600},
							  {800,   0,-500,-300,	600},
							  {600,   0,   0,-900,	500},
							  {-500, 200, 400,-200,	200},
							  {200, 400, 200, 600,	500},
							  {-300, 300, 600, 200,	-300},
							  {1200, 200,-400,400,	600},
							  {600,   0,-300,   0,	700},
							  {600, 400,   0,-400,	-900},
							  {-200,   0, 700, 700,	200},
							  {  0,   0, 200, 500,	800},
							  {  0,   0,-200,-500,	-900},
							  {-600, 200, 600, 400,-500}};
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		
		setContentView(R.layout.effects);
		
		 // Closes this screen when the service broadcasts MusicService.ACTION_STOP. The receiver
		 // is registered here and unregistered in onDestroy, so its lifetime matches the
		 // activity's.
		 receiver=new FinishBroadcastReceiver(new FinishBroadcastReceiver.Lisner()
		{
			@Override
			public void finish() 
			{
				EffectActivity.this.finish();
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(MusicService.ACTION_STOP);
		registerReceiver(receiver, filter);
		
		isConnected_ = false;
		
		effect_button = (ToggleButton) findViewById(R.id.effect_button);
		// The toggle starts from the shared effect flag, not from the service, because the service
		// is not bound yet during onCreate.
		effect_button.setChecked(Effect.get_effect_on());
		effect_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				try 
				{
					// Order matters here: enable or disable the effects first, then UpDateView
					// reads the resulting levels and reverb back into the views, then commit.
					playerInterface.setEnabled(isChecked);
					UpDateView();
					playerInterface.commit();
				}
				catch (RemoteException e) 
				{
					e.printStackTrace();
				}
			}
		});
		
		preset = (ImageView) findViewById(R.id.preset);
		preset.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The preset list opens only while effects are on. With effects off a tap does
				// nothing.
				if (Effect.get_effect_on() == true) 
				{
					String[] ITEM = {"Default",
									 "Acoustic",
									 "Bass Booster",
									 "Bass Reducer",
									 "Classical",
									 "Dance",
									 "Deep",
									 "Electronic",
									 "Flat",
									 "Hip-Hop",
									 "Jazz",
									 "Latin",
									 "Loudness",
									 "Lounge",
									 "Piano",
									 "Pop",
									 "R&B",
									 "Rock",
									 "Small Speakers",
									 "Spoken Word",
									 "Treble Booster",
									 "Treble Reducer",
									 "Vocal Booster"};
					
					AlertDialog.Builder builder= new AlertDialog.Builder(EffectActivity.this);
					builder.setTitle("preset");
					builder.setItems(ITEM,new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							try 
							{
								// Writes bands 0 to 4 from the chosen row. For example, choosing
								// "Bass Booster" (index 2) sends 800, 500, -200, 0, 0. The
								// equalizer view is then redrawn from the service, and commit is
								// called once for all five bands.
								for (int i = 0; i < 5; i++)
								{
									playerInterface.setBandLevel(i, values[which][i]);
								}
								
								equalizer_view.UpDateView();
								playerInterface.commit();
							} 
							catch (RemoteException e) 
							{
								e.printStackTrace();
							}
						}
					});
					builder.create().show();
				}
			}
		});
		
		visualizer_view = (VisualizerView) findViewById(R.id.visualizer_view);
		bass_view = (BassBoostView) findViewById(R.id.bass_view);
		equalizer_view = (EqualizerView) findViewById(R.id.equalizer_view);
		volume_view = (VolumeView) findViewById(R.id.volume_view);
		l_h_b = (Button) findViewById(R.id.l_h_b);
		m_h_b = (Button) findViewById(R.id.m_h_b);
		l_r_b = (Button) findViewById(R.id.l_r_b);
		m_r_b = (Button) findViewById(R.id.m_r_b);
		s_r_b = (Button) findViewById(R.id.s_r_b);
		
		l_h_b.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				if (Effect.get_effect_on() == true) 
				{
					// Each reverb button works as a toggle. Pressing the preset that is already
					// active switches reverb to PRESET_NONE, and pressing any other button selects
					// its own preset. setReverbImage then sends the choice to the service and
					// lights at most one indicator.
					if (setReverb == PresetReverb.PRESET_LARGEHALL) 
					{
						setReverb = PresetReverb.PRESET_NONE;
						setReverbImage(PresetReverb.PRESET_NONE, true);
					}
					else
					{
						setReverb = PresetReverb.PRESET_LARGEHALL;
						setReverbImage(PresetReverb.PRESET_LARGEHALL, true);
					}
				}
			}
		});
		
		m_h_b.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (Effect.get_effect_on() == true) 
				{
					if (setReverb == PresetReverb.PRESET_MEDIUMHALL) 
					{
						setReverb = PresetReverb.PRESET_NONE;
						setReverbImage(PresetReverb.PRESET_NONE, true);
					}
					else
					{
						setReverb = PresetReverb.PRESET_MEDIUMHALL;
						setReverbImage(PresetReverb.PRESET_MEDIUMHALL, true);
					}
				}
			}
		});
		
		l_r_b.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (Effect.get_effect_on() == true) 
				{
					if (setReverb == PresetReverb.PRESET_LARGEROOM) 
					{
						setReverb = PresetReverb.PRESET_NONE;
						setReverbImage(PresetReverb.PRESET_NONE, true);
					}
					else
					{
						setReverb = PresetReverb.PRESET_LARGEROOM;
						setReverbImage(PresetReverb.PRESET_LARGEROOM, true);
					}
				}
			}
		});
		
		m_r_b.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (Effect.get_effect_on() == true) 
				{
					if (setReverb == PresetReverb.PRESET_MEDIUMROOM) 
					{
						setReverb = PresetReverb.PRESET_NONE;
						setReverbImage(PresetReverb.PRESET_NONE, true);
					}
					else
					{
						setReverb = PresetReverb.PRESET_MEDIUMROOM;
						setReverbImage(PresetReverb.PRESET_MEDIUMROOM, true);
					}
				}
			}
		});
		
		s_r_b.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (Effect.get_effect_on() == true) 
				{
					if (setReverb == PresetReverb.PRESET_SMALLROOM) 
					{
						setReverb = PresetReverb.PRESET_NONE;
						setReverbImage(PresetReverb.PRESET_NONE, true);
					}
					else
					{
						setReverb = PresetReverb.PRESET_SMALLROOM;
						setReverbImage(PresetReverb.PRESET_SMALLROOM, true);
					}
				}
			}
		});
		
		l_h_r = (ImageView) findViewById(R.id.l_h_r);
		m_h_r = (ImageView) findViewById(R.id.m_h_r);
		l_r_r = (ImageView) findViewById(R.id.l_r_r);
		m_r_r = (ImageView) findViewById(R.id.m_r_r);
		s_r_r = (ImageView) findViewById(R.id.s_s_r);
	}
	
	/**
	 * The service receives the field setReverb, while the reverbPreset parameter picks which image
	 * is lit. Every caller assigns setReverb first and passes that same value, so the two agree.
	 * applyToPlayer is false only on the initial read in onServiceConnected, where the value has
	 * just come from the service and does not need to be sent back.
	 */
	private void setReverbImage(short reverbPreset, boolean applyToPlayer)
	{
		if (applyToPlayer)
		{
			try 
			{
				playerInterface.setReverb(setReverb);
			} 
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		// All indicators are reset to off first, so switching presets never leaves two lit.
		// PRESET_NONE matches no case below and leaves every indicator off.
		l_h_r.setImageResource(R.drawable.reverb_off);
		m_h_r.setImageResource(R.drawable.reverb_off);
		l_r_r.setImageResource(R.drawable.reverb_off);
		m_r_r.setImageResource(R.drawable.reverb_off);
		s_r_r.setImageResource(R.drawable.reverb_off);
		
		switch (reverbPreset)
		{
		case PresetReverb.PRESET_LARGEHALL:
			l_h_r.setImageResource(R.drawable.reverb_on);
			break;
			
		case PresetReverb.PRESET_MEDIUMHALL:
			m_h_r.setImageResource(R.drawable.reverb_on);
			break;
			
		case PresetReverb.PRESET_LARGEROOM:
			l_r_r.setImageResource(R.drawable.reverb_on);
			break;
			
		case PresetReverb.PRESET_MEDIUMROOM:
			m_r_r.setImageResource(R.drawable.reverb_on);
			break;
			
		case PresetReverb.PRESET_SMALLROOM:
			s_r_r.setImageResource(R.drawable.reverb_on);
			break;
		}
	}
	
	/**
	 * Refreshes the child views from the service after the effects are enabled or disabled. The
	 * visualizer view is not refreshed here.
	 */
	private void UpDateView()
	{
		bass_view.UpDateView();
		equalizer_view.UpDateView();
		volume_view.UpDateView();
		
		try 
		{
			// The reverb the service reports decides which indicator is lit and what is sent back.
			setReverb = (short)playerInterface.getReverb();
			setReverbImage(setReverb, true);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	protected void onResume() 
	{
		super.onResume();
		Log.d("test", "EffectAct onResume");

		// Binding happens on every resume and is undone in onPause, so the interface is only live
		// while the screen is in the foreground. The views receive the interface asynchronously,
		// in onServiceConnected.
		bindService(new Intent(EffectActivity.this, MusicService.class), this,
				BIND_AUTO_CREATE);
		
		isConnected_ = true;
	}

	protected void onStart() 
	{
		super.onStart();
	}

	protected void onPause() 
	{		
		// The flag keeps unbindService from being called when no bind has been made.
		if (isConnected_)
		{
			unbindService(this);
			isConnected_ = false;
		}
		
		super.onPause();
	}
	
	protected void onDestroy()
	{
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Log.d("test", "EffectAct onServiceConnected");
		
		// Only the bass, equalizer and volume views take the interface. The visualizer is given
		// the audio session id instead.
		playerInterface = MusicServiceInterface.Stub.asInterface(service);
		
		isConnected_ = true;
		
		bass_view.setInterface(playerInterface);
		equalizer_view.setInterface(playerInterface);
		volume_view.setInterface(playerInterface);
		
		try 
		{
			int SessionID = playerInterface.getAudioSessionId();
			Log.e("test", "id = " + SessionID);
			visualizer_view.setssionID(SessionID);
			bass_view.setProgress(playerInterface.getBassLevel());
			setReverb = (short)playerInterface.getReverb();
			// false: the reverb value was just read from the service, so only the indicators are
			// updated.
			setReverbImage(setReverb, false);
		} 
		catch (Exception e) 
		{
			
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		playerInterface = null;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// The close animation is applied right after finish so it replaces the default
			// transition. Returning true consumes the back key so the default handling does not
			// run as well.
			EffectActivity.this.finish();
			this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			result = true;
		} 
		else
			result = super.dispatchKeyEvent(event);

		return result;
	}
}
