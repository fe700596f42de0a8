package com.weldalia.zb.uds;

/**
 * Registered with IUdsApi.registerRoutineControlListener for one routine. The service hands the app
 * each request for that routine; the app answers a start with setRcStartResponse, a stop with
 * setRcResponse and a request for results with setRcResultResponse.
 */
oneway interface IRoutineControlListener {
    void onStartRoutine(String routineName, in int[] optionRecord);
    void onStopRoutine(String routineName);
    void onRequestRoutineResults(String routineName);
}
