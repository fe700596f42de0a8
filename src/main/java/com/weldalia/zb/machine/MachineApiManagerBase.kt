package com.weldalia.zb.machine

/**
 * What the API managers (ApiManagerBase.apiManager) ask whether the machine service is connected.
 */
abstract class MachineApiManagerBase {
    abstract val isConnected: Boolean
}
