// Stand-in for the Connect SDK (not the real library): controls for the media a device plays.
package com.connectsdk.service.capability;

public interface MediaControl {
    void play();

    void pause();

    void stop();

    boolean isPlaying();
}
