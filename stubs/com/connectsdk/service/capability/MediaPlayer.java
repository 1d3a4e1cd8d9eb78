// Stand-in for the Connect SDK (not the real library): a device that can be told to play media.
package com.connectsdk.service.capability;

public interface MediaPlayer {
    void playMedia(String url, String mimeType, String title, String description, String iconUrl,
                   boolean shouldLoop);
}
