/*
 * Acts as the AIDL stub for remote signal callbacks and passes each one to the assigned local
 * listener, or drops it when none is set.
 */
package com.weldalia.zb.signals.client.datasource

import com.weldalia.zb.signals.ISignalReceivedListener
import com.weldalia.zb.signals.OnSignalReceivedListener
import com.weldalia.zb.signals.SignalData

class ISignalReceivedListenerImpl: ISignalReceivedListener.Stub() {
    var onSignalReceivedListener: OnSignalReceivedListener? = null

    override fun onSignalReceived(id: Int, data: SignalData) {
        onSignalReceivedListener?.onSignalReceived(id, data)
    }
}
