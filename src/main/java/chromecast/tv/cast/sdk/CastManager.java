/*
 * One shared instance ties the app's screens to a TV. registerForActivity binds a toolbar item and
 * starts discovery, openConnection lets the user pick a TV, connect and disconnect manage the
 * link, and playMedia sends addresses to it. The device listener and calculateMenuVisibility keep
 * the toolbar item in step with connection changes. The getters give other screens the connected
 * TV and its media control. Apart from getInstance nothing is synchronized; the state lives in
 * plain fields.
 */
package chromecast.tv.cast.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds TVs, keeps the connection to one of them and sends media to it. Holds the toolbar's cast
 * item of the activity that registered last.
 */
public class CastManager {
    private static CastManager instance;

    /**
     * The activity registered or passed in last; it is used for toasts and for starting discovery.
     */
    private Activity activity;
    private DiscoveryManager discoveryManager;
    private MenuItem castItem;
    /**
     * Set as soon as connecting starts, so it can be non-null before the device is connected;
     * isConnected checks both.
     */
    private ConnectableDevice connectedDevice;
    /**
     * Cleared on every disconnect.
     */
    private String playingTitle;

    // Follows the connected TV, including disconnects that the TV starts itself.
    private final ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            if (activity != null) {
                Toast.makeText(activity, "Connected to " + device.getFriendlyName(), Toast.LENGTH_SHORT).show();
            }
            calculateMenuVisibility();
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            // A disconnect from some other device leaves the current connection alone.
            if (device == connectedDevice) {
                device.removeListener(this);
                connectedDevice = null;
                playingTitle = null;
            }
            calculateMenuVisibility();
        }
    };

    /**
     * Created on first use; the synchronized guard keeps two threads from building two instances.
     */
    public static synchronized CastManager getInstance() {
        if (instance == null) {
            instance = new CastManager();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    // Null until setDiscoveryManager() has run.
    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    public void setDiscoveryManager() {
        // Without an activity there is no context to start discovery with. Discovery waits until
        // registerForActivity or openConnection sets one.
        if (activity == null) {
            return;
        }
        DiscoveryManager.init(activity);
        discoveryManager = DiscoveryManager.getInstance();
        discoveryManager.start();
    }

    // Keeps the cast item of menu (may be null) and makes it connect or offer to disconnect.
    public void registerForActivity(Activity activity, Menu menu, int menuId) {
        this.activity = activity;
        // A later registration replaces both the activity and the item, so only the last
        // registered toolbar is updated.
        castItem = menu == null ? null : menu.findItem(menuId);
        if (castItem != null) {
            castItem.setOnMenuItemClickListener(item -> {
                onCastClicked(activity);
                return true;
            });
        }
        startDiscoveryIfNeeded();
        calculateMenuVisibility();
    }

    private void onCastClicked(Activity activity) {
        // The same item connects when idle and offers to disconnect when connected.
        if (isConnected()) {
            showDisconnectDialog(activity);
        } else {
            openConnection(activity);
        }
    }

    private void showDisconnectDialog(Activity activity) {
        String name = connectedDevice.getFriendlyName();
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage("Disconnect from " + name + "?")
                .setPositiveButton("Disconnect", (dialog, which) -> disconnect())
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void startDiscoveryIfNeeded() {
        // Also restarts discovery that was stopped.
        if (discoveryManager == null || !discoveryManager.isRunning()) {
            setDiscoveryManager();
        }
    }

    // Shows the cast item once a TV is found or connected; its title tells which TV is connected.
    public void calculateMenuVisibility() {
        if (castItem == null) {
            return;
        }
        boolean connected = isConnected();
        // For example, one compatible TV found and none connected shows the item titled Cast. None
        // found and none connected hides it.
        boolean found = discoveryManager != null && !discoveryManager.getCompatibleDevices().isEmpty();
        castItem.setVisible(connected || found);
        castItem.setTitle(connected ? "Connected to " + connectedDevice.getFriendlyName() : "Cast");
    }

    public boolean isConnected() {
        // A device still connecting counts as not connected here.
        return connectedDevice != null && connectedDevice.isConnected();
    }

    // Lets the user pick one of the discovered TVs and connects to it.
    public void openConnection(Activity activity) {
        this.activity = activity;
        startDiscoveryIfNeeded();
        // Takes a copy of the device map's values, so the dialog's indices still point at the same
        // devices when a choice is made.
        List<ConnectableDevice> devices = discoveryManager == null
                ? new ArrayList<>() : new ArrayList<>(discoveryManager.getCompatibleDevices().values());
        if (devices.isEmpty()) {
            Toast.makeText(activity, "No TV found", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getFriendlyName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Choose a TV")
                .setItems(names, (dialog, which) -> connect(devices.get(which)))
                .show();
    }

    private void connect(ConnectableDevice device) {
        // Choosing a different TV drops the current one first.
        if (connectedDevice != null && connectedDevice != device) {
            disconnect();
        }
        // Set before connect(): the stand-in reports ready synchronously.
        connectedDevice = device;
        // The listener is attached before connect so the ready callback is not missed.
        device.addListener(deviceListener);
        device.connect();
    }

    public void disconnect() {
        ConnectableDevice device = connectedDevice;
        // The fields are cleared and the listener removed before disconnecting. So the listener
        // does not hear this disconnect, and isConnected is already false.
        connectedDevice = null;
        playingTitle = null;
        if (device != null) {
            device.removeListener(deviceListener);
            device.disconnect();
        }
        calculateMenuVisibility();
    }

    // Does nothing when no TV is connected.
    public void playMedia(String url, String mimeType, String title, String description, String iconUrl) {
        if (!isConnected()) {
            return;
        }
        MediaPlayer player = connectedDevice.getCapability(MediaPlayer.class);
        // A TV without the MediaPlayer capability gets nothing, and playingTitle keeps its old
        // value.
        if (player == null) {
            return;
        }
        player.playMedia(url, mimeType, title, description, iconUrl, false);
        // Recorded for the title line of CastControlsActivity.
        playingTitle = title;
    }

    public void startControlsActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    // Title of what was last sent to the connected TV, or null.
    public String getPlayingTitle() {
        return playingTitle;
    }

    public ConnectableDevice getConnectedDevice() {
        // Returns null for a device that is still connecting.
        return isConnected() ? connectedDevice : null;
    }

    // Media control of the connected TV, or null when none is connected.
    public MediaControl getMediaControl() {
        return isConnected() ? connectedDevice.getCapability(MediaControl.class) : null;
    }
}
