package com.weldalia.zb.machinelib

/**
 * Use this listener to monitor the connection status to various Machine service APIs.
 */
interface OnManagerConnectionUpdatedListener {
    /**
     * Whenever the connection status to the API manager updates,
     * this function is called with a Boolean isConnected parameter
     * containing the manager's new connection status.
     */
    fun onConnectionUpdated(isConnected: Boolean)
}
