/*
 * Links the signal API reference to listener registration. Assigning the API or getting the
 * connection back calls registerListeners, and a disconnect clears the API through invalidateApi.
 */
package com.weldalia.zb.signals.client

import com.weldalia.zb.machinelib.base.ApiManagerBase
import com.weldalia.zb.signals.ISignalApi

abstract class SignalManagerBase : ApiManagerBase() {
    open val TAG = "SignalManagerBase"

    override val apiAssigned: Boolean
        get() = signalApi != null

    override fun invalidateApi() {
        signalApi = null
    }

    var signalApi: ISignalApi? = null
        internal set(value) {
            field = value
            registerListeners()
        }

    protected abstract fun registerListeners(): Boolean

    override fun updateOnConnectionListeners(managerConnected: Boolean) {
        super.updateOnConnectionListeners(managerConnected)
        // Runs after the listeners are notified, so they see the connected state before
        // registration.
        if (managerConnected) registerListeners()
    }
}
