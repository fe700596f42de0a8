package com.weldalia.zb.machine

/**
 * States of the connection to MachineService, as MachineServiceConnectionHandler moves through them.
 */
enum class ConnectionStatus {
    STATUS_INIT,
    STATUS_CONNECTING,
    STATUS_CONNECTED,
    STATUS_CONNECTION_FAILED,
    STATUS_CONNECTION_REFUSED,
    STATUS_MISSING_SERVICE,
    STATUS_WAITING;

    val isConnected: Boolean
        get() = this == STATUS_CONNECTED
}
