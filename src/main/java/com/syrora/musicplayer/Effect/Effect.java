/*
 * Manages Android Equalizer, BassBoost and PresetReverb effects on a MediaPlayer's audio session,
 * plus a pan/volume setting, and keeps every chosen value in fields saved to SharedPreferences.
 * The constructor briefly creates an Equalizer to learn the band count and level range, loads the
 * saved values (missing bands default to the device's current levels), releases the Equalizer,
 * then calls setEnabled. Turning effects on recreates the equalizer and reapplies each stored
 * value; turning them off releases every effect object and restores full volume. When support is
 * false, the setters and commit return early.
 */
package com.syrora.musicplayer.Effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

public class Effect {
    private int SessionID;
    private Equalizer mEqualizer;
    private short min_Level;
    private short max_Level;
    private boolean support = true;


    private int bands;

    /**
     * Remembered level for each equalizer band, in millibels, clamped to the equalizer's range;
     * commit saves them as "EQ_Value0", "EQ_Value1" and so on.
     */
    private int[] EQ_Values;

    /**
     * Static, so every instance and BassBoostView (through get_effect_on) see one shared on/off
     * state.
     */
    private static boolean effect_on;

    /**
     * Last applied bass strength, kept at 0 while no BassBoost object exists.
     */
    private short bassLevel;

    private BassBoost bass;

    private PresetReverb reverb;

    private short reverb_value;

    private MediaPlayer mp;

    /**
     * Pan from 0 to 100, default 50; vol_lev is a volume percentage, default 100. setVolume turns
     * both into the two channel gains.
     */
    private int vol_pan;

    private int vol_lev;

    private SharedPreferences sp;

    public Effect(Context context,MediaPlayer mp) {
        // Audio effects need API 10 (GINGERBREAD_MR1). On older devices the constructor returns
        // with mp and sp left null.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1){
            support = false;
            return;
        }else{
            try{
                this.mp = mp;
                SessionID = mp.getAudioSessionId();
                sp = PreferenceManager.getDefaultSharedPreferences(context);

                mEqualizer = new Equalizer(0, SessionID);
                min_Level = mEqualizer.getBandLevelRange()[0];
                max_Level = mEqualizer.getBandLevelRange()[1];
                bands = mEqualizer.getNumberOfBands();
                EQ_Values = new int[bands];
                effect_on = sp.getBoolean("effect_on", true);
                for(int i = 0;i < bands; i++){
                    // A band with no saved value starts at the level the device's equalizer
                    // currently reports.
                    EQ_Values[i] = sp.getInt("EQ_Value"+i,mEqualizer.getBandLevel((short)i));
                }
                // Released once its range and band data are read; setEnabled builds a new
                // Equalizer whenever effects are turned on.
                mEqualizer.release();
                mEqualizer = null;

                bassLevel =(short) sp.getInt("bassLevel", 0);
                reverb_value = (short)sp.getInt("reverb_value",0);
                vol_pan = sp.getInt("vol_pan",50);
                vol_lev = sp.getInt("vol_lev",100);
                setEnabled(effect_on);
            }catch (UnsupportedOperationException e) {
                support = false;
                return;
            }
        }
    }

    public void setEnabled(boolean on_off){
        if(!support) return;
        // Must be set before the reapply calls below, because setBandLevel and setBassLevel return
        // early while effect_on is false.
        effect_on = on_off;
        if(on_off){
            mEqualizer = new Equalizer(0, SessionID);
            for(int i = 0; i < bands; i++){
                setBandLevel(i, EQ_Values[i]);
            }
            mEqualizer.setEnabled(true);
            // No BassBoost exists at this point, so one is created again only if the stored level
            // is above 20.
            setBassLevel( bassLevel);
            setReverb(reverb_value);
            setVolume(vol_pan,vol_lev);
        }else{

            if(mEqualizer != null){
                mEqualizer.setEnabled(false);
                mEqualizer.release();
                mEqualizer = null;
            }

            if(bass != null){
                bass.setEnabled(false);
                bass.release();
                bass = null;
            }

            if(reverb != null){
                reverb.setEnabled(false);
                reverb.release();
                reverb = null;
            }

            // While effects are off, both channels play at full volume, whatever the saved pan and
            // level.
            mp.setVolume(1.0f, 1.0f);//エフェクトOFF中の音量は元の音量
        }
    }

    public static boolean get_effect_on(){
        return effect_on;
    }

    public int get_minEQLevel(){
        return min_Level;
    }

    public int get_maxEQLevel(){
        return max_Level;
    }

    public int get_bands(){
        return bands;
    }


    /**
     * With effects off, it reports the range minimum. With effects on, it needs mEqualizer, which
     * setEnabled(true) creates.
     */
    public short getBandLevel(int band){

        return effect_on ? mEqualizer.getBandLevel((short)band):min_Level;
    }

    /**
     * Clamps the level to the equalizer's range and stores the clamped value. For a range of
     * -1500..1500, a request of 2000 stores and applies 1500.
     */
    public void setBandLevel(int band,int level){
        if(!support || !effect_on ) return;
        if(mEqualizer.getBandLevelRange()[0] > level){
            EQ_Values[band] = mEqualizer.getBandLevelRange()[0];
            mEqualizer.setBandLevel((short)band, mEqualizer.getBandLevelRange()[0]);
        }else if(mEqualizer.getBandLevelRange()[1] < level){
            EQ_Values[band] = mEqualizer.getBandLevelRange()[1];
            mEqualizer.setBandLevel((short)band, mEqualizer.getBandLevelRange()[1]);
        }else{
            EQ_Values[band] = level;
            mEqualizer.setBandLevel((short)band,(short)(level));
        }
    }

    /**
     * Levels of 20 or below count as off. With an active BassBoost, a new level is applied first;
     * if it is 20 or below, the object is then released and bassLevel reset to 0. With no
     * BassBoost, a level of 20 or below changes nothing, and a level above 20 creates and enables
     * one with that strength.
     */
    public void setBassLevel(int level){
        if(!support || !effect_on ) return;
        if(bass != null){
            bassLevel =(short) (level);
            bass.setStrength((short)(level));

            if(level <= 20){
                bassLevel = 0;
                bass.release();
                bass = null;
                Log.d("test","bassBoost off");
            }
        }else if(level > 20){
            bassLevel = (short)(level);
            Log.d("test","bassLevel = " + bassLevel);
            bass = new BassBoost(0,SessionID);
            bass.setEnabled(true);
            bass.setStrength(bassLevel);
            Log.d("test","bassBoost on");
        }
    }

    /**
     * Reads the strength back from the effect, so it reports 0 whenever effects are off or no
     * BassBoost exists.
     */
    public int getBassLevel(){
        return effect_on && bass != null  ? bass.getRoundedStrength() : 0;
    }

    /**
     * Level 0 releases the reverb. Any other value creates the reverb once, turns the player's aux
     * send to full, and selects preset number level. reverb_value changes only while effects are
     * on. Any exception releases the reverb and resets the value to 0. commit runs at the end
     * whether or not effects are on.
     */
    public void setReverb(int level){
        if(!support) return;
        try{
            if(effect_on){
                if(level == 0){
                    if(reverb != null){
                        reverb.setPreset(PresetReverb.PRESET_NONE);
                        reverb.setEnabled(false);
                        reverb.release();
                        reverb = null;
                        Log.d("test","off Reverb");
                    }
                }else{
                    if(reverb == null){
                        Log.d("test","on Reverb");
                        reverb = new PresetReverb(0, SessionID);
                        reverb.setEnabled(true);
                        mp.setAuxEffectSendLevel(1.0f);
                    }
                    reverb.setPreset( (short)level );
                }
                reverb_value = (short)level;
            }
        }catch(Exception e){

            if(reverb != null){
                reverb.setPreset(PresetReverb.PRESET_NONE);
                reverb.setEnabled(false);
                reverb.release();
                reverb = null;
                reverb_value= 0;
            }

        }

        commit();
    }

    public int getReverb(){
        return effect_on && reverb != null ? reverb.getPreset():0;
    }

    /**
     * Constant-power pan: each gain is sqrt(1 - p²/10000) times lev/100, with p = pan for r and p
     * = 100 - pan for l. Pan 0 gives (1.0, 0.0), pan 100 gives (0.0, 1.0), and pan 50 gives about
     * 0.866 each at lev 100. r is passed as MediaPlayer's first (left) argument.
     */
    public void setVolume(int pan,int lev){
        if(!support) return;
        vol_pan = pan;
        vol_lev = lev;
        float r = (float) Math.sqrt(1.0 - (pan * pan)/10000.0) * lev / 100.0f;
        float l = (float) Math.sqrt(1.0 - ((100 - pan)*(100 - pan))/10000.0) * lev / 100.0f;

        mp.setVolume(r, l);
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public int getPan(){
        return vol_pan;
    }

    public int getVolume(){
        return vol_lev;
    }

    /**
     * Writes the on/off flag, every band level, and the bass, reverb, pan and volume values, then
     * saves them at once with Editor.commit.
     */
    public void commit(){
        if(!support) return;
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("effect_on", effect_on);
        for(int i = 0; i < bands; i++){
            ed.putInt("EQ_Value"+ i, EQ_Values[i]);

            Log.d("Effect", "Effect values Commit"+ EQ_Values[i]);
        }
        ed.putInt("bassLevel", bassLevel);
        ed.putInt("reverb_value", reverb_value);
        ed.putInt("vol_pan", vol_pan);
        ed.putInt("vol_lev", vol_lev);
        ed.commit();
    }
}
