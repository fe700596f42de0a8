/*
 * Keeps the shared connection state for a client of a remote service. Subclasses say whether their
 * API is assigned and how to clear it. This class keeps a set of connection listeners, and every
 * connection change reaches them through updateOnConnectionListeners.
 */
package com.weldalia.zb.machinelib.base

import com.weldalia.zb.machine.MachineApiManagerBase
import com.weldalia.zb.machinelib.OnManagerConnectionUpdatedListener

abstract class ApiManagerBase {
    private val connectionListeners = mutableSetOf<OnManagerConnectionUpdatedListener>()
    var apiManager: MachineApiManagerBase? = null

    abstract val apiAssigned: Boolean
    internal abstract fun invalidateApi()

    /**
     * True only when a manager is set, the subclass API is assigned and the manager reports
     * connected; the null check short-circuits before the !!.
     */
    val isConnected: Boolean
        get() = apiManager != null && apiAssigned && apiManager!!.isConnected

    fun registerOnConnectionUpdatedListener(connectionListener: OnManagerConnectionUpdatedListener?) {
        if (connectionListener == null)
            return

        // Being a set, a listener that is already registered keeps one entry, but it is still told
        // the current state right away.
        connectionListeners.add(connectionListener)
        connectionListener.onConnectionUpdated(isConnected)
    }

    fun removeOnConnectionUpdatedListener(connectionListener: OnManagerConnectionUpdatedListener?) {
        if (connectionListener == null)
            return

        connectionListeners.remove(connectionListener)
    }

    internal open fun updateOnConnectionListeners(managerConnected: Boolean) {
        // The API is cleared before notifying, so every listener reads false from isConnected
        // after a disconnect.
        if (!managerConnected) {
            invalidateApi()
        }
        connectionListeners.forEach{
            it.onConnectionUpdated(isConnected)
        }
    }
}
