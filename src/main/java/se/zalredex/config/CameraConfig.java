/*
 * Sends an early camera setup (field of view, zoom factor and horizontal mirroring) to another
 * component through a content provider call. The constructor keeps the context's ContentResolver,
 * and setEarlyCameraConfig packs its three values into a Bundle under fixed string keys before
 * invoking the provider's named method.
 */
package se.zalredex.config;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class CameraConfig {
    private final String TAG = "CameraConfig";
    private final ContentResolver contentResolver;
    private final String AUTHORITY = "se.zalredex.hydraservices.configservice.authority";
    public CameraConfig(Context context) {
        contentResolver = context.getContentResolver();
    }

    public void setEarlyCameraConfig(int cameraFov, float zoomFactor, boolean horizontalMirror) {
        Log.d(TAG, "setEarlyCameraConfig: cameraFov = " + cameraFov + ", zoomFactor = " + zoomFactor + ", mirror = " + horizontalMirror);
        Bundle args = new Bundle();
        args.putInt(RequestArg.CameraFovKey.key, cameraFov);
        args.putFloat(RequestArg.ZoomFactorKey.key, zoomFactor);
        args.putBoolean(RequestArg.HorizontalMirrorKey.key, horizontalMirror);
        Uri contentUri = Uri.parse("content://" + AUTHORITY);
        // The returned Bundle is ignored, so the caller gets no confirmation. The arg parameter is
        // null because all values travel in the extras Bundle.
        contentResolver.call(contentUri, ProviderMethod.SetEarlyCameraConfig.key, null, args);
    }

    private enum ProviderMethod {
        SetEarlyCameraConfig("SetEarlyCameraConfig");

        public final String key;
        ProviderMethod(String key) {
            this.key = key;
        }
    }

    /**
     * The strings, not the constant names, are what end up as keys in the Bundle. Renaming a
     * constant changes nothing on the wire, but changing its string does.
     */
    private enum RequestArg {
        ZoomFactorKey("ZOOM_FACTOR_KEY"),
        HorizontalMirrorKey("MIRROR_KEY"),
        CameraFovKey("CAMERA_FOV_KEY");

        public final String key;
        RequestArg(String key) {
            this.key = key;
        }
    }
}
