/*
 * Reads GSL values through a remote API and returns GslValue.ERROR, without throwing, when not
 * connected or when the remote call fails.
 */
package com.weldalia.zb.signals.gsl

import android.os.RemoteException

import com.weldalia.zb.machinelib.base.ApiManagerBase

class GslManager : ApiManagerBase() {

    override val apiAssigned: Boolean
        get() = gslApi != null

    override fun invalidateApi() {
        gslApi = null
    }

    internal var gslApi: IGslApi? = null

    fun readSignal(gslId: Int): GslValue {
        return if (!isConnected) GslValue.ERROR else try {
            gslApi!!.readSignal(gslId)
        } catch (e: RemoteException) {
            GslValue.ERROR
        }
    }
}
