// Stand-in for ExoPlayer's media session extension (its 2.14.2 build is not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

public class MediaSessionConnector {

    private final MediaSessionCompat mediaSession;
    @Nullable
    private Player player;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }
}
