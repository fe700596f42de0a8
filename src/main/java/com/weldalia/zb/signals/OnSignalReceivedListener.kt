package com.weldalia.zb.signals

/**
 * Callback called when signal has been received on the AIDL interface.
 */
interface OnSignalReceivedListener {
    /**
     * Whenever signals are received on the AIDL signal interface,
     * this function is called with the integer id and SignalData data.
     */
    fun onSignalReceived(id: Int, data: SignalData)
}
