package com.weldalia.zb.signals;

/**
 * The status that a SignalData carries with its value.
 */
public enum SignalStatus
{
    STATUS_OK
}
