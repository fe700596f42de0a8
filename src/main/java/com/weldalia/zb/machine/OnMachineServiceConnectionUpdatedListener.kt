package com.weldalia.zb.machine

/**
 * Set on MachineServiceConnectionHandler.listener to follow its connection status.
 */
interface OnMachineServiceConnectionUpdatedListener {
    /**
     * Called on the main thread with the handler's status at the time of the call.
     */
    fun onConnectionStatusChanged(status: ConnectionStatus)
}
