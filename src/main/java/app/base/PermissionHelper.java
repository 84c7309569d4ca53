/*
 * Checks whether Android runtime permissions are granted and, when they are not, asks for them
 * through the wrapped activity, choosing which permission strings to request by API level. Query
 * methods return true when nothing is missing. Request methods open the system dialog and return
 * false, so callers must wait for the activity's permission result before going on. Media checks
 * combine the access required by a MediaAccessState, a type code for audio, video or both, and the
 * storage video setting. Below API 33 they ask for the legacy external-storage permissions, and
 * from 33 on for the per-media ones.
 */
package app.base;

import config.AppConfig;
import app.access.MediaAccessState;
import storage.StorageInfo;
import app.download.Permission;

import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

/**
 * Holds no state besides the activity, so one instance can serve any number of checks.
 */
public class PermissionHelper {

    /**
     * Used for both checks and requests; checkPermissions reports false when it is null.
     */
    private final FragmentActivity activity;

    public PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * A permission that is not a runtime permission on this device counts as granted without any
     * check.
     */
    public static boolean isPermissionGranted(Context context, Permission permission) {
        if (isRuntimePermissionNeeded(permission)) {
            return PermissionChecker.checkSelfPermission(context, permission.getManifestPermission()) ==
                    PermissionChecker.PERMISSION_GRANTED;
        }

        return true;
    }

    // permissionType: 500 = audio, 501 = video, 502 = audio and video
    private boolean checkMediaPermissions(AppConfig config, MediaAccessState media, int requestCode, int permissionType) {
        // No media state means there is nothing to access.
        if (media == null) {
            return true;
        }

        if (!media.requiresReadAccess() && !media.requiresWriteAccess()) {
            return true;
        }

        StorageInfo storage = config.getState().getStorageInfo();

        // 502 sets both flags, 500 only audio and 501 only video. Any other code sets neither, so
        // only the write check remains.
        boolean isVideoPermission = permissionType == 501 || permissionType == 502;
        boolean isAudioPermission = permissionType == 500 || permissionType == 502;

        boolean needAudio = isAudioPermission && media.requiresReadAccess() && !hasAudioPermission();
        boolean needVideo = isVideoPermission && media.requiresReadAccess() && !hasVideoPermission(config);
        // Write access is requested only below Android 11; from Android 11 on, needWrite is false
        // and no write permission is asked for.
        boolean needWrite = media.requiresWriteAccess() && isBelowAndroid11() && !isGranted(Permission.WRITE_EXTERNAL_STORAGE);

        if (needAudio || needVideo) {
            // needWrite implies a device below Android 11, where one combined read-and-write
            // request covers audio and video reads together.
            if (needWrite) {
                requestPermissions(new String[]{
                        Permission.READ_EXTERNAL_STORAGE.getManifestPermission(),
                        Permission.WRITE_EXTERNAL_STORAGE.getManifestPermission()
                }, requestCode);
                return false;
            }

            // For example, on API 33 with video enabled in the storage settings, type 502 asks for
            // audio and video in one dialog; with video disabled, only audio is asked for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                switch (permissionType) {
                    case 502:
                        if (storage.isVideoEnabled()) {
                            requestPermissions(new String[]{
                                    "android.permission.READ_MEDIA_AUDIO",
                                    "android.permission.READ_MEDIA_VIDEO"
                            }, requestCode);
                        } else {
                            requestPermission(Permission.READ_MEDIA_AUDIO, requestCode);
                        }
                        break;

                    case 500:
                        requestPermission(Permission.READ_MEDIA_AUDIO, requestCode);
                        break;

                    case 501:
                        if (storage.isVideoEnabled()) {
                            requestPermission(Permission.READ_MEDIA_VIDEO, requestCode);
                        } else {
                            return true;
                        }
                        break;
                }
            } else {
                // Before API 33, a single READ_EXTERNAL_STORAGE grant covers audio and video
                // alike.
                requestPermission(Permission.READ_EXTERNAL_STORAGE, requestCode);
            }
            // A request is now pending, so false tells the caller to wait for the result callback.
            return false;
        }

        // Reached only when no read permission is missing.
        if (needWrite) {
            requestPermission(Permission.WRITE_EXTERNAL_STORAGE, requestCode);
            return false;
        }

        return true;
    }

    private boolean hasAudioPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? isGranted(Permission.READ_MEDIA_AUDIO)
                : isGranted(Permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * On API 33 and above, video counts as granted whenever video is disabled in the storage
     * settings, so it is never requested in that case.
     */
    private boolean hasVideoPermission(AppConfig config) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? (!config.getState().getStorageInfo().isVideoEnabled() || isGranted(Permission.READ_MEDIA_VIDEO))
                : isGranted(Permission.READ_EXTERNAL_STORAGE);
    }

    private boolean isBelowAndroid11() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * Only POST_NOTIFICATIONS depends on the API level, being a runtime permission from 33 on;
     * every other permission is treated as a runtime permission on all levels.
     */
    public static boolean isRuntimePermissionNeeded(Permission permission) {
        if(permission == Permission.POST_NOTIFICATIONS) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        }
        return true;
    }

    /**
     * Returns true at once when the permission is granted. Otherwise it starts the asynchronous
     * request and returns false, leaving the outcome to the result callback.
     */
    public boolean requestIfNeeded(Permission permission, int requestCode) {
        if (!isGranted(permission)) {
            requestPermission(permission, requestCode);
            return false;
        }
        return true;
    }

    public boolean requestNotifications(int requestCode) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return requestIfNeeded(Permission.POST_NOTIFICATIONS, requestCode);
        }
        return true;
    }

    /**
     * Below Android 11 this asks for write access, and on 33 and above for image reads. On levels
     * 30 to 32 it returns true without asking.
     */
    public boolean requestStorage(int requestCode) {
        if (isBelowAndroid11()) {
            return requestIfNeeded(Permission.WRITE_EXTERNAL_STORAGE, requestCode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return requestIfNeeded(Permission.READ_MEDIA_IMAGES, requestCode);
        }
        return true;
    }

    public boolean requestWriteStorage(int requestCode) {
        if(isBelowAndroid11()) {
            return requestIfNeeded(Permission.WRITE_EXTERNAL_STORAGE, requestCode);
        }
        return true;
    }

    public boolean isGranted(Permission permission) {
        return isPermissionGranted(activity, permission);
    }

    /**
     * A null state returns true even when the activity is null; false comes only from a non-null
     * state with no activity.
     */
    public boolean checkPermissions(AppConfig config, MediaAccessState state, int requestCode, int permissionType) {
        if(state == null) {
            return true;
        }

        if(activity == null) {
            return false;
        }

        return checkMediaPermissions(config, state, requestCode, permissionType);
    }

    /**
     * Wraps the single permission in a one-element array so it goes through the same
     * ActivityCompat call as the multi-permission form.
     */
    public void requestPermission(Permission permission, int requestCode) {
        String[] permissions = {
                permission.getManifestPermission()
        };

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
