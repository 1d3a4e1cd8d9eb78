// Stand-in for the Connect SDK (not the real library): a TV that can be connected to.
package com.connectsdk.device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ConnectableDevice {
    private final String id;
    private final String friendlyName;
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    protected ConnectableDevice(String id, String friendlyName) {
        this.id = id;
        this.friendlyName = friendlyName;
    }

    public String getId() {
        return id;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    // Synchronous here: listeners hear onDeviceReady before this returns.
    public void connect() {
        connected = true;
        for (ConnectableDeviceListener l : listeners) {
            l.onDeviceReady(this);
        }
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        for (ConnectableDeviceListener l : listeners) {
            l.onDeviceDisconnected(this);
        }
    }

    // Returns this device as the capability (e.g. MediaPlayer.class), or null if it lacks it.
    public <T> T getCapability(Class<T> type) {
        return type.isInstance(this) ? type.cast(this) : null;
    }
}
