// Stand-in for the Connect SDK (not the real library): discovery that finds the stand-in TV.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.StandInTv;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {
    private static DiscoveryManager instance;

    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    private boolean running;

    // Creates the single manager on the first call; later calls keep it.
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call DiscoveryManager.init(context) first");
        }
        return instance;
    }

    // Every device type is looked for already: the one TV here is the stand-in.
    public void registerDefaultDeviceTypes() {
    }

    // Synchronous: the only TV on this machine is the stand-in one.
    public synchronized void start() {
        StandInTv tv = StandInTv.getInstance();
        devices.put(tv.getId(), tv);
        running = true;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized Map<String, ConnectableDevice> getCompatibleDevices() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(devices));
    }
}
