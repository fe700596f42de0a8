/*
 * Gives local access to a remote service, held in udsClientApi, that reports DTC signal lists,
 * active DTC text, ECU information and internal DTC data, using the same connection check as
 * UdsManager. When not connected, or when a RemoteException occurs, each method returns an empty
 * array or empty string; most of them print the stack trace on failure.
 */
package com.weldalia.zb.uds.client

import android.os.RemoteException

import com.weldalia.zb.machinelib.base.ApiManagerBase

class UdsClientManager : ApiManagerBase() {
    var udsClientApi: IUdsClientApi? = null

    override val apiAssigned: Boolean
        get() = udsClientApi != null

    override fun invalidateApi() {
        udsClientApi = null
    }

    /**
     * Returns an empty array both when disconnected and when the remote call fails, and prints the
     * stack trace first in the failing case.
     */
    fun getDtcHmiSignalList(): IntArray {
        if (!isConnected) {
            return intArrayOf()
        }

        return try {
            udsClientApi!!.dtcHmiSignalList
        } catch (exception: RemoteException) {
            exception.printStackTrace()
            intArrayOf()
        }

    }

    fun getActiveDtcList(): String {
        if (!isConnected) {
            return ""
        }

        var dtcList = ""
        // Unlike the other getters here, a RemoteException is dropped without printing anything,
        // leaving the empty string.
        try {
            dtcList = udsClientApi!!.activeDtcList
        } catch (exception: RemoteException) {
        }

        return dtcList
    }

    fun getActiveDtcInfo(signalId: Int): String {
        if (!isConnected) {
            return ""
        }

        var dtcInfo = ""
        try {
            dtcInfo = udsClientApi!!.getActiveDtcInfo(signalId)
        } catch (exception: RemoteException) {
        }

        return dtcInfo
    }

    /**
     * sourceId is passed through as a single Byte; an empty result means no connection or a failed
     * call.
     */
    fun getEcuInformation(sourceId: Byte): String {
        if (!isConnected) {
            return ""
        }

        var ecuInfo = ""
        try {
            ecuInfo = udsClientApi!!.getEcuInformation(sourceId)
        } catch (exception: RemoteException) {
            exception.printStackTrace()
        }

        return ecuInfo
    }

    fun getInternalDtc(doid: String?): String {
        if (!isConnected) {
            return ""
        }

        var internalDtcInfo = ""
        try {
            internalDtcInfo = udsClientApi!!.getInternalDtc(doid)
        } catch (exception: RemoteException) {
            exception.printStackTrace()
        }

        return internalDtcInfo
    }
}
