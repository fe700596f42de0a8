/*
 * Identifies the hardware family from Build fields and reads device flags from Diagnostics. init
 * runs in the constructor, reads debug mode, demo mode and the feature and sensor checks once, and
 * caches them. factoryModeActive and dataset2Updated read their parameter again on every call.
 * Multi-byte values are decoded in the byte order that Diagnostics reports.
 */
package se.zalredex.config;

import android.os.Build;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import se.zalredex.diagnostics.Diagnostics;
import se.zalredex.diagnostics.EcuIdData;

public class DeviceConfig {

    /**
     * Each device check is a case-insensitive comparison against a Build field, computed once when
     * the class initialises.
     */
    public static final boolean IS_SID_CONSTRUCTION = "doris".equalsIgnoreCase(Build.DEVICE);
    public static final boolean IS_SID_INTEGRATION = "ingvar".equalsIgnoreCase(Build.DEVICE);
    public static final boolean IS_SID = IS_SID_CONSTRUCTION || IS_SID_INTEGRATION;

    public static final boolean IS_ZB = "IC_GFX".equalsIgnoreCase(Build.MODEL);

    public static final boolean IS_COPILOT2_EMULATOR = "copilot2_emulator".equalsIgnoreCase(Build.PRODUCT);
    public static final boolean IS_COPILOT2 = "copilot2".equalsIgnoreCase(Build.DEVICE);
    public static final boolean IS_HYDRA_INTEGRATION = "integration".equalsIgnoreCase(Build.DEVICE);
    public static final boolean IS_HERCULES = "hercules".equalsIgnoreCase(Build.DEVICE);
    public static final boolean IS_HYDRA = IS_COPILOT2 || IS_HYDRA_INTEGRATION || IS_HERCULES;

    private final Diagnostics diag;
    private boolean isEmulator;

    private boolean isDebugMode;
    private boolean isDemoMode;
    private boolean enableFeatureCheck;
    private boolean enableSensorCheck;

    public DeviceConfig(@NonNull Diagnostics diag) {
        this.diag = diag;
        init();
    }

    @NonNull
    public EcuIdData getEcuIdData() {
        return diag.getEcuIdData();
    }

    public boolean debugModeEnabled() {
        return isDebugMode;
    }

    public boolean demoModeEnabled() {
        return isDemoMode;
    }

    public boolean featureCheckEnabled() {
        return enableFeatureCheck;
    }

    public boolean sensorCheckEnabled() {
        return enableSensorCheck;
    }

    public boolean factoryModeActive() {
        return getBoolean("P1C54", false);
    }

    public boolean dataset2Updated() {
        return getBoolean("P1TT4", false);
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    private void init() {
        // On ZB devices the debug flag comes from a different parameter than on other devices.
        if (IS_ZB) {
            isDebugMode = getBoolean("P1MU6", false);
        } else {
            isDebugMode = getBoolean("P1M5K", false);
        }

        // Only the primary ABI is tested. Both "x86" and "x86_64" contain "x86", so either counts
        // as an emulator.
        isEmulator = Build.SUPPORTED_ABIS[0].contains("x86");
        decodeFeatureEnable();
    }

    private void decodeFeatureEnable() {
        byte[] featureEnableBytes = diag.readAddressParameter("P1M5I");
        if (featureEnableBytes.length > 0) {
            ByteBuffer featureEnableBuffer = ByteBuffer.wrap(featureEnableBytes).order(diag.getByteOrder());
            // getInt needs at least four bytes, so a shorter non-empty value throws
            // BufferUnderflowException. For 0x00080000 only bit 19 is set, which turns demo mode
            // on and leaves both checks enabled.
            long featureEnable = featureEnableBuffer.getInt();
            // Set bits 17 and 18 disable the feature and sensor checks, bit 19 enables demo mode
            enableFeatureCheck = ((featureEnable >> 17) & 1) != 1;
            enableSensorCheck = ((featureEnable >> 18) & 1) != 1;
            isDemoMode = ((featureEnable >> 19) & 1) != 0;

        } else {
            // With no stored value, both checks stay on and demo mode stays off.
            enableFeatureCheck = true;
            enableSensorCheck = true;
            isDemoMode = false;
        }
    }

    private boolean getBoolean(String parameterName, boolean defaultVal) {
        byte[] value = diag.readAddressParameter(parameterName);
        // A single byte is true when nonzero, and two bytes are read as a short in the diagnostics
        // byte order. An empty value, or any other length, returns defaultVal.
        switch (value.length) {
            case 1:
                return (value[0] & 0xFF) != 0;
            case 2:
                return (ByteBuffer.wrap(value).order(diag.getByteOrder()).getShort() & 0xFF) != 0;
            default:
                return defaultVal;
        }
    }

    public static boolean isGenericDevice() {
        return !IS_SID && !IS_ZB && !IS_HYDRA;
    }

}
