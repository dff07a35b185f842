/*
 * Settings screen for the music player, built from a preference XML and saved to the default
 * SharedPreferences. onCreate starts MusicService and wires a listener or click dialog to each
 * preference. onResume binds to the service and onPause unbinds, so the service proxy is only live
 * while the screen is in front. The three widget color pickers save the chosen color and then call
 * setWidget on that proxy. Other changes either send the UPDT_ACTION broadcast or only update a
 * summary, and a broadcast of MusicService.ACTION_STOP closes the screen.
 */
package com.syrora.musicplayer;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.NumberPicker;

import com.syrora.musicplayer.Data.DatabaseOpenHelper;
import com.syrora.musicplayer.FinishBroadcastReceiver.Lisner;

import k3.app.Exmuisc.R;

public class Setting extends PreferenceActivity implements ServiceConnection {

	/**
	 * Set to true right after bindService in onResume, whether or not the connection has arrived
	 * yet, so that onPause calls unbindService only once for each bind.
	 */
	private boolean isConnected_;
	
	/**
	 * Filled by onServiceConnected and used by the color pickers to ask the service to refresh the
	 * widget.
	 */
	private MusicServiceInterface playerInterface_;
	
	private FinishBroadcastReceiver receiver;
	private DatabaseOpenHelper dbHelper;
	private Preference pref_textsize;
	private Preference pref_W_backColor;
	private Preference pref_W_textColor;
	/**
	 * Assigned at the start of onCreate, before any listener that reads or writes it is attached.
	 */
	private SharedPreferences sp;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        // Starting the service, not only binding it, keeps it running after onPause unbinds.
        Intent intent = new Intent(this,MusicService.class);
		this.startService(intent);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		super.onCreate(savedInstanceState);
        // Must come before every findPreference call below, since those keys only exist once the
        // XML is loaded.
        addPreferencesFromResource(R.xml.pref);
        dbHelper = new DatabaseOpenHelper(this);
		
		// This receiver ends the screen when MusicService.ACTION_STOP arrives. It is registered
		// here and unregistered in onDestroy, so both must stay in this pair of callbacks.
		receiver = new FinishBroadcastReceiver(new Lisner() {
			@Override
			public void finish() {
				Setting.this.finish();					
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(MusicService.ACTION_STOP);
		registerReceiver(receiver, filter);
		
        CheckBoxPreference pref_w_text = (CheckBoxPreference) findPreference("w_showArtist");
        pref_w_text.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
            	// The value is committed by hand before the broadcast, because the preference
            	// itself is saved only after this listener returns true.
            	SharedPreferences.Editor ed = sp.edit();
            	ed.putBoolean("w_showArtist", (Boolean) newValue);
        		ed.commit();
        		Intent intent = new Intent("com.syrora.Exmuisc.UPDT_ACTION");
        		sendBroadcast(intent);
				
				return true;
			}
        	
		});
        
        ListPreference s_listpref = (ListPreference) findPreference("pref_sort");
        // Shows the chosen entry's label when the screen opens. The listener keeps it current: "1"
        // to "4" map to def, Title, Artist and Album, and any other value leaves the summary as it
        // was.
        s_listpref.setSummary(s_listpref.getEntry());
        s_listpref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				if (newValue.equals("1")) {
					preference.setSummary(getResources().getString(R.string.def));
				} else if  (newValue.equals("2")) {
					preference.setSummary(getResources().getString(R.string.Title));
				} else if  (newValue.equals("3")) {
					preference.setSummary(getResources().getString(R.string.Artist));
				} else if  (newValue.equals("4")) {
					preference.setSummary(getResources().getString(R.string.Album));
				} 

				return true;
			}
		});
        
        
        ListPreference listpref = (ListPreference) findPreference("n_color");
        // Same summary pattern with two values, "1" for def and "2" for white. The update
        // broadcast is sent on every change, whatever the value.
        listpref.setSummary(listpref.getEntry());
        listpref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				if (newValue.equals("1")) {
					preference.setSummary(getResources().getString(R.string.def));
				} else if  (newValue.equals("2")) {
					preference.setSummary(getResources().getString(R.string.white));
				} 
				Intent intent = new Intent("com.syrora.Exmuisc.UPDT_ACTION");
				sendBroadcast(intent);

				return true;
			}
		});
      
      
		pref_textsize = findPreference("text_size");
		// The size defaults to 20 when unset. Each dialog opens at the size saved last.
		final int textnum = sp.getInt("text_size", 20) ;
		// Set once here. After that, only the dialog's OK buttons change it.
		pref_textsize.setSummary("size : " + textnum );
		
        pref_textsize.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
		
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
	            builder.setCancelable(false);
	            builder.setTitle("set text size");  
	            builder.setNegativeButton("cancel", null); 
	            
	            // The platform NumberPicker only exists from API 11 on
	            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	            	// Older platforms get the bundled picker, with the same 1 to 30 range as the
	            	// platform branch. A saved 20 opens showing 20.
	            	final com.syrora.musicplayer.numpicker.NumberPicker _num = new com.syrora.musicplayer.numpicker.NumberPicker(Setting.this);
	            	_num.setRange(1, 30);
	            	_num.setCurrent(sp.getInt("text_size", 20));
	            	
	            	builder.setView(_num); 
	            	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                	
	            		@Override
	            		public void onClick(DialogInterface dialog, int id) {

	                    	SharedPreferences.Editor ed = sp.edit();
	            			// The picker value is committed first and then copied into the
	            			// summary, so a pick of 25 shows "size : 25".
	            			ed.putInt("text_size",  _num.getCurrent());
	            			ed.commit();
	            	
	            			pref_textsize.setSummary("size : " + _num.getCurrent() );
	            		}
	            	});
	            	
	            } else {
	            	// The platform picker, with the same 1 to 30 range and the same save and
	            	// summary steps as the other branch.
	            	final NumberPicker num = new NumberPicker(Setting.this);
	            	num.setMaxValue(30);
	            	num.setMinValue(1);
	            	num.setValue(sp.getInt("text_size", 20));
	            	builder.setView(num); 
	
	            	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                	
	            		@Override
	            		public void onClick(DialogInterface dialog, int id) {
	
	                    	SharedPreferences.Editor ed = sp.edit();
	            			ed.putInt("text_size", num.getValue());
	            			ed.commit();
	            			pref_textsize.setSummary("size : " + num.getValue() );
	            		}
	            	});
	            }
	             
	            AlertDialog alert = builder.create();
	          	alert.show(); 
	            
				// Returns false, so normal click handling still runs. The dialog does the actual
				// work.
				return false;
			}
					
		});
       
        pref_W_backColor = findPreference("pref_W_backColor");
        pref_W_backColor.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
            	// Opens at the saved background color, or at black with alpha 65 of 255 when none
            	// is saved. The choice is committed before setWidget so the value is stored when
            	// the service is asked to redraw.
            	ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(Setting.this, new ColorPickerDialog.OnColorChangedListener() {
        			@Override
        			public void colorChanged(int color) {
                    	SharedPreferences.Editor ed = sp.edit();
                    	ed.putInt("wid_back_color", color);
                		ed.commit();
                		try {
                			playerInterface_.setWidget();
                		} catch (RemoteException e) {
                			e.printStackTrace();
                		}
        			}
        		}, sp.getInt("wid_back_color", Color.argb(65, 0, 0, 0)));
        		mColorPickerDialog.show();
				
				
				return true;
			}
		});
        
        pref_W_textColor = findPreference("pref_W_textColor");
        pref_W_textColor.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
            	// Same flow as the background picker for the widget text color, which defaults to
            	// white.
            	ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(Setting.this, new ColorPickerDialog.OnColorChangedListener() {
        			@Override
        			public void colorChanged(int color) {
                    	SharedPreferences.Editor ed = sp.edit();
                    	ed.putInt("wid_text_color", color);
                		ed.commit();
                		
                		try {
                			playerInterface_.setWidget();
                		} catch (RemoteException e) {
                			e.printStackTrace();
                		}
        			}
        		}, sp.getInt("wid_text_color", Color.WHITE));
        		mColorPickerDialog.show();
				
				
				return true;
			}
		});
        
        Preference pref_W_titleColor = findPreference("pref_W_titleColor");
        pref_W_titleColor.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
            	// Same flow for the widget title color, which also defaults to white.
            	ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(Setting.this, new ColorPickerDialog.OnColorChangedListener() {
        			@Override
        			public void colorChanged(int color) {
                    	SharedPreferences.Editor ed = sp.edit();
                    	ed.putInt("wid_title_color", color);
                		ed.commit();
                		try {
                			playerInterface_.setWidget();
                		} catch (RemoteException e) {
                			e.printStackTrace();
                		}
        			}
        		}, sp.getInt("wid_title_color", Color.WHITE));
        		mColorPickerDialog.show();
				
				
				return true;
			}
		});
        
        Preference ddb = findPreference("deleatDB");
        ddb.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
		                // The dialog cannot be cancelled, so only Yes or No closes it. Yes deletes
		                // all favorites through dbHelper, and No just cancels.
		                AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
		                builder.setMessage("Are you OK?")
		                       .setCancelable(false)
		                       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            	 
				    		         public void onClick(final DialogInterface dialog, final int id) {
				                	  dbHelper.AllDeleteFavorite(); 
				                 }
				             })
				             .setNegativeButton("No", new DialogInterface.OnClickListener() {
				                 public void onClick(final DialogInterface dialog, final int id) {
				                      dialog.cancel();
				                 }
				             });
		                final AlertDialog alert = builder.create();
		                alert.show();
				
				
				return false;
			}
		});
        
        Preference version = findPreference("version");
	    version.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Shows the version dialog and returns false, as the text size item does.
				VerDialog dialog = new VerDialog(Setting.this);
				dialog.show();
				
				return false;
			}
	    });
	    
   }		
   
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("test", "EffectAct onResume");
    	// BIND_AUTO_CREATE creates the service if it is not running. The bind is repeated on every
    	// resume because onPause always releases it.
    	final Intent intent = new Intent(this, MusicService.class);
    	bindService(intent, this, BIND_AUTO_CREATE);
    	isConnected_ = true;
    }
    
    @Override
    protected void onPause() {
    	// Skips unbindService when no bind is on record, so a pause without a matching bind makes
    	// no call.
    	if (isConnected_) {
    		unbindService(this);
    		isConnected_ = false;
    	}
    	super.onPause();
    }
    
    @Override
	protected void onDestroy() {	
		// Pairs with registerReceiver in onCreate. Both calls must stay in these two callbacks so
		// the receiver is registered exactly once per instance.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder in the AIDL interface. Calls through it can throw RemoteException,
		// which the color callbacks catch and print.
		playerInterface_ = MusicServiceInterface.Stub.asInterface(service);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	  @Override
	  public boolean dispatchKeyEvent(final KeyEvent event) {
	    // Back on key down closes the screen with the custom close animation and returns true, so
	    // the press is consumed. Back on key up and all other keys and actions go to the default
	    // dispatch.
	    boolean ret = true;
	    if(event.getAction() == KeyEvent.ACTION_DOWN) {
	      if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	      	this.finish();
	    	this.overridePendingTransition(R.anim.activity_close_enter2, R.anim.activity_close_exit2);

	      	
	      } else {
	        ret = super.dispatchKeyEvent(event);
	      }
	    } else {
	      ret = super.dispatchKeyEvent(event);
	    }
	    return ret;
	  }
}
