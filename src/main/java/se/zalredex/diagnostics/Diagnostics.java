package se.zalredex.diagnostics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.weldalia.zb.uds.ParamData;
import com.weldalia.zb.uds.UdsManager;

import java.nio.ByteOrder;

import se.zalredex.machine.internal.ZbMachineConnection;

/**
 * Reads the machine's parameters and ECU identification over UDS, through the connection that
 * ZbMachineConnection keeps.
 */
public class Diagnostics {
    /**
     * The most bytes of a parameter that one read asks for.
     */
    private static final int MAX_PARAMETER_SIZE = 256;

    private final Context context;

    public Diagnostics(@NonNull Context context) {
        this.context = context;
    }

    private UdsManager getUdsManager() {
        return ZbMachineConnection.getUdsManager(context);
    }

    /**
     * The stored (not RAM) parameter's bytes, or an empty array when it can't be read.
     */
    @NonNull
    public byte[] readAddressParameter(String name) {
        ParamData paramData = new ParamData();
        if (!getUdsManager().readParamData(name, false, paramData, MAX_PARAMETER_SIZE)) {
            return new byte[0];
        }
        return paramData.data;
    }

    /**
     * UDS sends values big-endian.
     */
    @NonNull
    public ByteOrder getByteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }

    @NonNull
    public EcuIdData getEcuIdData() {
        UdsManager uds = getUdsManager();
        return new EcuIdData(uds.getMswPartNo(), uds.getDstPartNo(), uds.getCsw1PartNo(), uds.getCsw2PartNo(),
                uds.getHwPartNo(), uds.getHwSerialNo());
    }
}
