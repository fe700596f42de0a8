package com.weldalia.zb.signals;

import com.weldalia.zb.signals.SignalData;

/**
 * Handed to ISignalApi.registerSignalReceivedListener; the service calls it with each signal of the
 * registered ids.
 */
interface ISignalReceivedListener {
    void onSignalReceived(int id, in SignalData data);
}
