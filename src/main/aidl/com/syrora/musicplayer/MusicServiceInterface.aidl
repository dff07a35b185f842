package com.syrora.musicplayer;

import com.syrora.musicplayer.Data.MusicData;

// The player's binder. Band and level values are int here because AIDL has no short.
interface MusicServiceInterface {
    void freeze_puose();
    void back();
    void pause();
    void next(boolean auto);
    void setWidget();
    void setList(in List ids);
    void setWidgetArtist();
    void addList(in List<MusicData> list);
    void setEnabled(boolean on_off);
    void commit();
    void setBandLevel(int band, int level);
    int getReverb();
    void setReverb(int level);
    int getAudioSessionId();
    int getBassLevel();
    void setBassLevel(int level);
    int get_bands();
    int get_minEQLevel();
    int get_maxEQLevel();
    int getBandLevel(int band);
    void setVolume(int volume, int pan);
    int getPan();
    int getVolume();
    void play(int position);
    MusicData getMusicData();
    boolean isChangeMusic();
}
