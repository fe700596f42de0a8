package com.weldalia.zb.uds.client;

/**
 * The machine service as a UDS client of the other ECUs: their DTCs and identification.
 */
interface IUdsClientApi {
    int[] getDtcHmiSignalList();
    String getActiveDtcList();
    String getActiveDtcInfo(int signalId);
    String getEcuInformation(byte sourceId);
    String getInternalDtc(String doid);
}
