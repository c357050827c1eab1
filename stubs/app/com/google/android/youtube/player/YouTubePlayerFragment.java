/*
 * Stand-in for YouTubePlayerFragment of the YouTube Android Player API
 * (YouTubeAndroidPlayerApi.jar), which no package registry serves. The player is
 * not rebuilt: the fragment shows the id of the video cued in it, and hands its
 * listeners the calls made on the player (pause, full screen).
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener listener = null;
    private TextView screen = null;

    /**
     * The key is ignored, and unlike the library, the listener is called only if this runs before
     * onCreateView.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        if (listener != null) {
            listener.onInitializationSuccess(this, new Player(), false);
        }
        return screen;
    }

    private class Player implements YouTubePlayer {
        private PlaybackEventListener playbackEventListener = null;
        private OnFullscreenListener onFullscreenListener = null;

        @Override
        public void cueVideo(String videoId) {
            screen.setText(videoId);
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            onFullscreenListener = listener;
        }

        @Override
        public void pause() {
            if (playbackEventListener != null) {
                playbackEventListener.onPaused();
            }
        }

        @Override
        public void release() {
            playbackEventListener = null;
            onFullscreenListener = null;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (onFullscreenListener != null) {
                onFullscreenListener.onFullscreen(fullscreen);
            }
        }
    }
}
