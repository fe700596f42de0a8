package com.weldalia.zb.machine

import android.content.Context
import android.os.Build
import android.os.RemoteException
import android.util.Log
import androidx.annotation.RequiresApi
import com.weldalia.zb.machinelib.OnManagerConnectionUpdatedListener
import com.weldalia.zb.signals.GlobalSignalManager
import com.weldalia.zb.signals.client.datasource.ISignalReceivedListenerImpl
import com.weldalia.zb.signals.gsl.GslManager
import com.weldalia.zb.uds.UdsManager
import com.weldalia.zb.uds.client.UdsClientManager

/**
 * Owns one connection to MachineService and one manager per sub-API. When the connection comes up,
 * each manager gets its binder from the service; when it is lost, each manager drops it. Either way
 * the managers' connection listeners and connectionListener are told.
 */
class GlobalMachineApiManager(
    context: Context,
    private val connectionListener: OnManagerConnectionUpdatedListener?,
    private val signalChecksum: Long,
    intentPackage: String
) : MachineApiManagerBase() {

    companion object {
        private const val TAG = "GlobalMachineApiManager"
    }

    private val connectionHandler = MachineServiceConnectionHandler(context, intentPackage)

    val signalManager = GlobalSignalManager()
    val udsManager = UdsManager()
    val udsClientManager = UdsClientManager()
    val gslManager = GslManager()
    private val managers = listOf(signalManager, udsManager, udsClientManager, gslManager)

    private var managersConnected = false

    override val isConnected: Boolean
        get() = connectionHandler.isConnected

    init {
        signalManager.aidlSignalReceivedListener = ISignalReceivedListenerImpl()
        managers.forEach { it.apiManager = this }
        connectionHandler.listener = object : OnMachineServiceConnectionUpdatedListener {
            override fun onConnectionStatusChanged(status: ConnectionStatus) = updateManagers()
        }
    }

    /**
     * Blocks until the service is connected or the timeout (seconds) runs out; on true the managers
     * already hold their APIs.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun connectSync(timeout: Long, autoReconnect: Boolean): Boolean {
        val connected = connectionHandler.connectSync(timeout, autoReconnect)
        updateManagers()
        return connected
    }

    private fun updateManagers() {
        val machineService = connectionHandler.machineService
        val connected = isConnected && machineService != null
        if (connected == managersConnected) return
        if (connected) {
            try {
                signalManager.signalApi = machineService!!.getSignalInterface(IMachineService.VERSION, signalChecksum)
                udsManager.udsApi = machineService.getUdsInterface(IMachineService.VERSION)
                udsClientManager.udsClientApi = machineService.getUdsClientInterface(IMachineService.VERSION)
                gslManager.gslApi = machineService.getGslInterface(IMachineService.VERSION)
            } catch (e: RemoteException) {
                Log.e(TAG, "Failed to get the sub-APIs of MachineService", e)
                return
            }
        }
        managersConnected = connected
        managers.forEach { it.updateOnConnectionListeners(connected) }
        connectionListener?.onConnectionUpdated(connected)
    }
}
