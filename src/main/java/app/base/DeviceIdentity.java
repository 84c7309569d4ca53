package app.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.download.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids this device is known by: the Android id, and below Android 10 also the phone's device
 * id, whose reading needs the phone-state permission.
 */
public class DeviceIdentity {

    private final Context context;

    public DeviceIdentity(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reading the phone's device id needs a runtime permission only below Android 10; from 10 on
     * the Android id alone is read.
     */
    public boolean needsPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public boolean hasPermission(PermissionHelper helper) {
        return helper.isGranted(Permission.READ_PHONE_STATE);
    }

    /**
     * The result comes back to BaseActivity.onPermissionGranted(200), which resumes the access
     * check.
     */
    public void requestPermission(PermissionHelper helper) {
        helper.requestPermission(Permission.READ_PHONE_STATE, 200);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public List<String> getDeviceIds() {
        List<String> ids = new ArrayList<>();
        if (needsPermission() && PermissionHelper.isPermissionGranted(context, Permission.READ_PHONE_STATE)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephony != null ? telephony.getDeviceId() : null;
            if (deviceId != null && !deviceId.isEmpty()) {
                ids.add(deviceId);
            }
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            ids.add(androidId);
        }
        return ids;
    }

    public boolean hasDeviceIds() {
        return !getDeviceIds().isEmpty();
    }
}
