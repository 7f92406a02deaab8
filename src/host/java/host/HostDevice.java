package host;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The handset's part: the phone id a TelephonyManager gives. Each app start in the host is a new
 * device, so each test meets the server as a new user.
 */
@Implements(TelephonyManager.class)
public class HostDevice extends ShadowTelephonyManager {
    static String deviceId;

    @Implementation
    @Override
    protected String getDeviceId() {
        return deviceId;
    }

    /** No SIM: a device's TelephonyManager gives "" then, not null. */
    @Implementation
    @Override
    protected String getSimOperatorName() {
        String name = super.getSimOperatorName();
        return name == null ? "" : name;
    }
}
