/*
 * Passes signals between a remote signal API and local listeners, which are kept per signal id.
 * Adding a listener re-registers the AIDL stub for every subscribed id. The stub hands incoming
 * signals back to onSignalReceived, which passes them to that id's listeners. Sending and reading
 * report false or null when disconnected or when the remote call throws.
 */
package com.weldalia.zb.signals

import android.os.RemoteException
import android.util.Log

import com.weldalia.zb.signals.client.SignalManagerBase
import com.weldalia.zb.signals.client.datasource.ISignalReceivedListenerImpl

open class GlobalSignalManager : SignalManagerBase(), OnSignalReceivedListener {
    override val TAG = "GlobalSignalManager"

    /**
     * Each set is replaced, not changed in place: adding L for ids 3 and 5, then M for 5, gives
     * {3={L}, 5={L, M}}.
     */
    var subscribers: HashMap<Int, Set<OnSignalReceivedListener>> = HashMap()

    var aidlSignalReceivedListener: ISignalReceivedListenerImpl? = null
        set(value) {
            field = value
            // Points the new stub back at this manager so that remote callbacks reach
            // onSignalReceived.
            aidlSignalReceivedListener?.onSignalReceivedListener = this@GlobalSignalManager
        }
    
    init {
        aidlSignalReceivedListener?.onSignalReceivedListener = this@GlobalSignalManager
    }
    
    open fun addSignalReceivedListener(listener: OnSignalReceivedListener, signals: IntArray) {
        Log.d(TAG, "Adding signal listener for signals ${signals.contentToString()} to $TAG instance $this")
        signals.forEach {
            subscribers[it] = subscribers[it]?.plus(listener) ?: setOf(listener)
        }
        // When disconnected this returns false, and the ids are registered once the API is
        // assigned or the connection returns.
        registerListeners()
    }

    open fun removeSignalReceivedListener(listener: OnSignalReceivedListener) {
        for (subscriber in subscribers) {
            // Ids whose set becomes empty stay as keys, so the next registration still includes
            // them.
            subscriber.setValue(subscriber.value.minus(listener))
        }
    }

    override fun registerListeners(): Boolean {
        Log.d(TAG, "Currently connected: "+ isConnected + ", mSignalManager is $signalApi in instance $this")

        if (!isConnected) return false

        return try {
            signalApi!!.registerSignalReceivedListener(aidlSignalReceivedListener, subscribers.keys.toIntArray())
            true
        } catch (remoteException: RemoteException) {
            remoteException.printStackTrace()
            false
        }

    }

    fun sendSignal(signalId: Int, data: SignalData): Boolean {
        if (!isConnected) return false
        return try {
            signalApi!!.sendSignal(signalId, data)
            true
        } catch (e: RemoteException) {
            false
        }
    }

    public override fun onSignalReceived(id: Int, data: SignalData) {
        Log.d(TAG, "onSignalReceived: $id, $data")

        subscribers[id]?.forEach{
            it.onSignalReceived(id, data)
        }
    }

    fun readSignal(signalId: Int): SignalData? {
        if (!isConnected) return null
        return try {
            signalApi!!.getSignalValue(signalId)
        } catch (e: RemoteException) {
            null
        }
    }
}
