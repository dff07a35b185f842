package com.syrora.musicplayer.Data;

parcelable MusicData;
