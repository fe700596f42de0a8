package com.weldalia.zb.machine

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * The ServiceConnection that MachineServiceConnectionHandler binds. It hands the service's binder
 * to its handler and reports a lost, dead or null binding as the matching failure status.
 */
internal class MachineServiceConnection : ServiceConnection {
    var msConnectionHandler: MachineServiceConnectionHandler? = null

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val handler = msConnectionHandler ?: return
        val machineService = IMachineService.Stub.asInterface(service) ?: return onNullBinding(name)
        handler.machineService = machineService
        handler.updateConnectionStatus(ConnectionStatus.STATUS_CONNECTED)
    }

    // Without autoReconnect the binding stays in place and Android reconnects it once the service
    // runs again; with it, the handler's retry drops it and binds anew.
    override fun onServiceDisconnected(name: ComponentName?) = fail(ConnectionStatus.STATUS_CONNECTION_FAILED)

    // A dead binding or a service that hands out no binder is dropped, then bound anew.
    override fun onBindingDied(name: ComponentName?) = fail(ConnectionStatus.STATUS_CONNECTION_REFUSED)

    override fun onNullBinding(name: ComponentName?) = fail(ConnectionStatus.STATUS_CONNECTION_REFUSED)

    private fun fail(status: ConnectionStatus) {
        msConnectionHandler?.apply {
            machineService = null
            updateConnectionStatus(status)
        }
    }
}
