package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs before each app start in the host: a new phone id, and the media info a device's media
 * player would read from its files.
 */
public class HostPlugin implements TestEnvironmentLifecyclePlugin {
    private static int devices;

    @Override
    public void onSetupApplicationState() {
        HostDevice.deviceId = String.format("35%06d%07d", ProcessHandle.current().pid() % 1000000, ++devices);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
