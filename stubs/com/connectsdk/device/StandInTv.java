// Stand-in for the Connect SDK (not the real library): the one stand-in TV on this machine.
package com.connectsdk.device;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;

public class StandInTv extends ConnectableDevice implements MediaPlayer, MediaControl {
    public static final String ID = "stand-in-tv";
    public static final String NAME = "Stand-in TV";

    private static final StandInTv INSTANCE = new StandInTv();

    private volatile String url;
    private volatile String mimeType;
    private volatile String title;
    private volatile boolean playing;

    private StandInTv() {
        super(ID, NAME);
    }

    // The single TV that discovery finds (tests read its state through this).
    public static StandInTv getInstance() {
        return INSTANCE;
    }

    @Override
    public void playMedia(String url, String mimeType, String title, String description,
                          String iconUrl, boolean shouldLoop) {
        this.url = url;
        this.mimeType = mimeType;
        this.title = title;
        this.playing = true;
    }

    // Resumes only when something has been loaded.
    @Override
    public void play() {
        playing = url != null;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    // Disconnects and forgets what was played (for tests).
    public void reset() {
        disconnect();
        url = mimeType = title = null;
        playing = false;
    }
}
