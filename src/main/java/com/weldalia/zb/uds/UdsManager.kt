/*
 * Wraps a remote UDS service interface, held in udsApi, behind plain methods that read part
 * numbers and parameter data, write parameters, set and query DTC status, and drive
 * routine-control responses and listeners. Every call first checks isConnected from ApiManagerBase
 * and then forwards its arguments unchanged to udsApi. A missing connection or a RemoteException
 * yields a fixed fallback of false, an empty string or 0 rather than an error. The only instance
 * state is the udsApi reference, which apiAssigned reports on and invalidateApi clears, so it must
 * be assigned before any call can reach the remote side.
 */
package com.weldalia.zb.uds

import android.os.RemoteException

import com.weldalia.zb.machinelib.base.ApiManagerBase

class UdsManager : ApiManagerBase() {
    /**
     * Remote interface that every method calls through; it is public and can be set from outside
     * this class, and each !! below assumes it is non-null whenever isConnected is true, since a
     * NullPointerException there is not caught.
     */
    var udsApi: IUdsApi? = null

    /**
     * Overrides the base member so it reflects whether udsApi currently holds a reference, turning
     * false as soon as invalidateApi runs.
     */
    override val apiAssigned: Boolean
        get() = udsApi != null

    override fun invalidateApi() {
        udsApi = null
    }

    /**
     * Returns paramDBStatus from the service, or false when not connected or when the call fails,
     * so a false result cannot tell a failed call from a real false status.
     */
    fun getParamDBStatus(): Boolean {
        if (!isConnected) {
            return false
        }

        var status = false
        // A RemoteException is swallowed and status keeps its initial false; other exception types
        // still propagate to the caller.
        try {
            status = udsApi!!.paramDBStatus
        } catch (e: RemoteException) {
        }

        return status
    }

    fun saveDataToFlash(): Boolean {
        if (!isConnected) {
            return false
        }

        var success = false
        try {
            success = udsApi!!.saveDataToFlash()
        } catch (e: RemoteException) {
        }

        return success
    }

    /**
     * This and every part-number and serial getter below follow the same pattern: an empty string
     * means either no connection or a failed remote call, never a distinct error.
     */
    fun getMswPartNo(): String {
        if (!isConnected) {
            return ""
        }

        var mswPartNo = ""
        try {
            mswPartNo = udsApi!!.mswPartNo
        } catch (e: RemoteException) {
        }

        return mswPartNo
    }

    fun getDstPartNo(): String {
        if (!isConnected) {
            return ""
        }

        var dstPartNo = ""
        try {
            dstPartNo = udsApi!!.dstPartNo
        } catch (e: RemoteException) {
        }

        return dstPartNo
    }

    fun getCsw1PartNo(): String {
        if (!isConnected) {
            return ""
        }

        var csw1PartNo = ""
        try {
            csw1PartNo = udsApi!!.csw1PartNo
        } catch (e: RemoteException) {
        }

        return csw1PartNo
    }

    fun getCsw2PartNo(): String {
        if (!isConnected) {
            return ""
        }

        var csw2PartNo = ""
        try {
            csw2PartNo = udsApi!!.csw2PartNo
        } catch (e: RemoteException) {
        }

        return csw2PartNo
    }

    fun getHwPartNo(): String {
        if (!isConnected) {
            return ""
        }

        var hwPartNo = ""
        try {
            hwPartNo = udsApi!!.hwPartNo
        } catch (e: RemoteException) {
        }

        return hwPartNo
    }

    fun getHwSerialNo(): String {
        if (!isConnected) {
            return ""
        }

        var hwSerialNo = ""
        try {
            hwSerialNo = udsApi!!.hwSerialNo
        } catch (e: RemoteException) {
        }

        return hwSerialNo
    }

    /**
     * parameterName, isRamParameter, paramData and parameterSize go to the remote call unchanged;
     * only the Boolean it returns is reported, and false also covers no connection and
     * RemoteException.
     */
    fun readParamData(
            parameterName: String?,
            isRamParameter: Boolean,
            paramData: ParamData?,
            parameterSize: Int
    ): Boolean {
        if (!isConnected) {
            return false
        }

        var success = false
        try {
            success = udsApi!!.readParamData(parameterName, isRamParameter, paramData, parameterSize)
        } catch (e: RemoteException) {
        }

        return success
    }

    fun writeParamData(parameterName: String?, isRamParameter: Boolean, paramData: ParamData?): Boolean {
        if (!isConnected) {
            return false
        }

        var success = false
        try {
            success = udsApi!!.writeParamData(parameterName, isRamParameter, paramData)
        } catch (e: RemoteException) {
        }

        return success
    }

    fun setDtcStatus(dtcName: String?, status: DtcStatus?): Boolean {
        if (!isConnected) {
            return false
        }

        var success = false
        try {
            success = udsApi!!.setDtcStatus(dtcName, status)
        } catch (e: RemoteException) {
        }

        return success
    }

    /**
     * Like setDtcStatus, this returns only the Boolean from the remote call, with false also
     * meaning no connection or a RemoteException.
     */
    fun getDtcStatus(dtcName: String?, status: DtcStatus?): Boolean {
        if (!isConnected) {
            return false
        }

        var success = false
        try {
            success = udsApi!!.getDtcStatus(dtcName, status)
        } catch (e: RemoteException) {
        }

        return success
    }

    /**
     * Here success means only that the remote call returned without a RemoteException, since any
     * result it has is not used; when not connected nothing is sent and false is returned.
     */
    fun registerRoutineControlListener(iRoutineControlListener: IRoutineControlListener?, routineName: String?): Boolean {
        var success = false

        if (isConnected) {
            try {
                udsApi!!.registerRoutineControlListener(iRoutineControlListener, routineName)
                success = true
            } catch (e: RemoteException) {
            }
        }

        return success
    }

    fun unregisterRoutineControlListener(iRoutineControlListener: IRoutineControlListener?): Boolean {
        var success = false

        if (isConnected) {
            try {
                udsApi!!.unregisterRoutineControlListener(iRoutineControlListener)
                success = true
            } catch (e: RemoteException) {
            }
        }

        return success
    }

    /**
     * Forwards the routine's response and execution_status and returns the service's own Boolean
     * answer, or false on no connection or RemoteException.
     */
    fun setRcResponse(routineName: String?,
                      response: RcResponse?,
                      execution_status: Int): Boolean {
        var success = false

        if (isConnected) {
            try {
                success = udsApi!!.setRcResponse(routineName, response, execution_status)
            } catch (e: RemoteException) {
            }
        }

        return success
    }

    /**
     * setRcStartResponse and setRcResultResponse differ only in the remote method they call; both
     * pass routine_status, which may be null, straight through.
     */
    fun setRcStartResponse(routineName: String?,
                           response: RcResponse?,
                           execution_status: Int,
                           routine_status: IntArray?): Boolean {
        var success = false

        if (isConnected) {
            try {
                success = udsApi!!.setRcStartResponse(routineName, response, execution_status, routine_status)
            } catch (e: RemoteException) {
            }
        }

        return success
    }

    fun setRcResultResponse(routineName: String?,
                            response: RcResponse?,
                            execution_status: Int,
                            routine_status: IntArray?): Boolean {
        var success = false

        if (isConnected) {
            try {
                success = udsApi!!.setRcResultResponse(routineName, response, execution_status, routine_status)
            } catch (e: RemoteException) {
            }
        }

        return success
    }

    /**
     * Returns 0 when not connected or on RemoteException, which a caller cannot tell apart from a
     * routine whose record really has size 0; the two size getters below behave the same way.
     */
    fun getRcOptionRecordSize(routineName: String?): Int {
        var recordSize = 0

        if (isConnected) {
            try {
                recordSize = udsApi!!.getRcOptionRecordSize(routineName)
            } catch (e: RemoteException) {
            }
        }

        return recordSize
    }

    fun getRcStatusRecordSize(routineName: String?): Int {
        var recordSize = 0

        if (isConnected) {
            try {
                recordSize = udsApi!!.getRcStatusRecordSize(routineName)
            } catch (e: RemoteException) {
            }
        }

        return recordSize
    }

    fun getRcStartResponseSize(routineName: String?): Int {
        var recordSize = 0

        if (isConnected) {
            try {
                recordSize = udsApi!!.getRcStartResponseSize(routineName)
            } catch (e: RemoteException) {
            }
        }

        return recordSize
    }

    /**
     * Callback that receives the new connection state as a single Boolean.
     */
    interface OnConnectionListener {
        fun onConnectionEvent(isConnected: Boolean)
    }

    companion object {
        private val TAG = "UdsManager"
    }
}
