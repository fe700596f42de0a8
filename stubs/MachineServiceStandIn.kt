/*
 * Stand-in for the machine service, which can't be had here: the app of package
 * com.weldalia.zb.machine, bound with action com.weldalia.zb.machine.CONNECT, that hands out the
 * signal, GSL, UDS and UDS-client binders. It keeps what it is given and the machine's state that
 * a run sets on it, and answers from that. install() makes a Robolectric run find and bind it.
 */
package stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import com.weldalia.zb.machine.IMachineService
import com.weldalia.zb.signals.ISignalApi
import com.weldalia.zb.signals.ISignalReceivedListener
import com.weldalia.zb.signals.SignalData
import com.weldalia.zb.signals.gsl.GslValue
import com.weldalia.zb.signals.gsl.IGslApi
import com.weldalia.zb.uds.DtcStatus
import com.weldalia.zb.uds.IRoutineControlListener
import com.weldalia.zb.uds.IUdsApi
import com.weldalia.zb.uds.ParamData
import com.weldalia.zb.uds.RcResponse
import com.weldalia.zb.uds.client.IUdsClientApi
import org.robolectric.Shadows.shadowOf

/**
 * With remote set, the service and each sub-API are handed out as binders of another process, so
 * every call goes through the interfaces' Proxy and onTransact.
 */
class MachineServiceStandIn(private val remote: Boolean = false) : IMachineService.Stub() {
    val signals = SignalApiStandIn()
    val gsl = GslApiStandIn()
    val uds = UdsApiStandIn()
    val udsClient = UdsClientApiStandIn()

    override fun getSignalInterface(interfaceVersion: String?, checksum: Long): ISignalApi =
        ISignalApi.Stub.asInterface(handOut(signals))

    override fun getUdsInterface(interfaceVersion: String?): IUdsApi = IUdsApi.Stub.asInterface(handOut(uds))

    override fun getUdsClientInterface(interfaceVersion: String?): IUdsClientApi =
        IUdsClientApi.Stub.asInterface(handOut(udsClient))

    override fun getGslInterface(interfaceVersion: String?): IGslApi = IGslApi.Stub.asInterface(handOut(gsl))

    private fun handOut(stub: Binder): IBinder = if (remote) RemoteBinder(stub) else stub

    companion object {
        const val PACKAGE = "com.weldalia.zb.machine"
        const val ACTION = "com.weldalia.zb.machine.CONNECT"

        /** Registers the service with the run's package manager and has bindService deliver it. */
        fun install(application: Application, remote: Boolean = false): MachineServiceStandIn {
            val service = MachineServiceStandIn(remote)
            val component = ComponentName(PACKAGE, "$PACKAGE.MachineService")
            shadowOf(application.packageManager).apply {
                addServiceIfNotPresent(component)
                addIntentFilterForService(component, IntentFilter(ACTION))
            }
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                Intent(ACTION).setPackage(PACKAGE), component, service.handOut(service))
            return service
        }
    }
}

/**
 * A binder as another process sees it: no local interface, and calls cross as Parcels.
 */
class RemoteBinder(private val local: Binder) : Binder() {
    override fun queryLocalInterface(descriptor: String): IInterface? = null

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean =
        local.transact(code, data, reply, flags)
}

/** Signal values kept by id; a sent signal reaches the listeners registered for its id. */
class SignalApiStandIn : ISignalApi.Stub() {
    val values = mutableMapOf<Int, SignalData>()
    private val listeners = mutableMapOf<IBinder, Pair<ISignalReceivedListener, Set<Int>>>()

    override fun sendSignal(signalId: Int, signalData: SignalData) {
        values[signalId] = signalData
        listeners.values.filter { signalId in it.second }.forEach { it.first.onSignalReceived(signalId, signalData) }
    }

    override fun getSignalValue(signalId: Int): SignalData? = values[signalId]

    override fun registerSignalReceivedListener(listener: ISignalReceivedListener, signalIds: IntArray) {
        listeners[listener.asBinder()] = listener to signalIds.toSet()
    }

    override fun unregisterSignalReceivedListener(listener: ISignalReceivedListener) {
        listeners.remove(listener.asBinder())
    }
}

/** GSL values kept by id. */
class GslApiStandIn : IGslApi.Stub() {
    val values = mutableMapOf<Int, GslValue>()

    override fun readSignal(gslId: Int): GslValue = values[gslId] ?: GslValue.ERROR
}

/**
 * The ECU's UDS server: identification and DB status as set on it; stored and RAM parameters kept
 * apart, saveDataToFlash storing the RAM ones; DTC statuses; routine-control listeners by routine.
 */
class UdsApiStandIn : IUdsApi.Stub() {
    var paramDBOk = false
    var msw = ""
    var dst = ""
    var csw1 = ""
    var csw2 = ""
    var hw = ""
    var hwSerial = ""
    val storedParameters = mutableMapOf<String, ByteArray>()
    val ramParameters = mutableMapOf<String, ByteArray>()
    val dtcStatuses = mutableMapOf<String, Int>()
    val optionRecordSizes = mutableMapOf<String, Int>()
    val statusRecordSizes = mutableMapOf<String, Int>()
    val startResponseSizes = mutableMapOf<String, Int>()
    private val routineListeners = mutableMapOf<String, IRoutineControlListener>()

    /** The app's last answer for each routine. */
    val responses = mutableMapOf<String, RoutineResponse>()

    data class RoutineResponse(val kind: String, val responseCode: Int, val executionStatus: Int, val routineStatus: List<Int>)

    override fun getParamDBStatus() = paramDBOk
    override fun getMswPartNo() = msw
    override fun getDstPartNo() = dst
    override fun getCsw1PartNo() = csw1
    override fun getCsw2PartNo() = csw2
    override fun getHwPartNo() = hw
    override fun getHwSerialNo() = hwSerial

    override fun saveDataToFlash(): Boolean {
        storedParameters.putAll(ramParameters)
        return true
    }

    private fun parameters(isRamParameter: Boolean) = if (isRamParameter) ramParameters else storedParameters

    override fun readParamData(parameterName: String, isRamParameter: Boolean, paramData: ParamData, parameterSize: Int): Boolean {
        val value = parameters(isRamParameter)[parameterName] ?: return false
        paramData.data = value.copyOf(minOf(parameterSize, value.size))
        return true
    }

    override fun writeParamData(parameterName: String, isRamParameter: Boolean, paramData: ParamData): Boolean {
        parameters(isRamParameter)[parameterName] = paramData.data.copyOf()
        return true
    }

    override fun setDtcStatus(dtcName: String, status: DtcStatus): Boolean {
        dtcStatuses[dtcName] = status.status
        return true
    }

    override fun getDtcStatus(dtcName: String, status: DtcStatus): Boolean {
        status.status = dtcStatuses[dtcName] ?: return false
        return true
    }

    override fun registerRoutineControlListener(listener: IRoutineControlListener, routineName: String) {
        routineListeners[routineName] = listener
    }

    override fun unregisterRoutineControlListener(listener: IRoutineControlListener) {
        routineListeners.values.removeAll { it.asBinder() == listener.asBinder() }
    }

    /** Hands the routine's listener a start request; false when no listener has that routine. */
    fun requestStart(routineName: String, optionRecord: IntArray) =
        routineListeners[routineName]?.onStartRoutine(routineName, optionRecord) != null

    fun requestStop(routineName: String) = routineListeners[routineName]?.onStopRoutine(routineName) != null

    fun requestResults(routineName: String) =
        routineListeners[routineName]?.onRequestRoutineResults(routineName) != null

    private fun respond(kind: String, routineName: String, response: RcResponse, executionStatus: Int, routineStatus: IntArray?): Boolean {
        if (routineName !in routineListeners) return false
        responses[routineName] = RoutineResponse(kind, response.responseCode, executionStatus, routineStatus?.toList() ?: emptyList())
        return true
    }

    override fun setRcResponse(routineName: String, response: RcResponse, executionStatus: Int) =
        respond("stop", routineName, response, executionStatus, null)

    override fun setRcStartResponse(routineName: String, response: RcResponse, executionStatus: Int, routineStatus: IntArray?) =
        respond("start", routineName, response, executionStatus, routineStatus)

    override fun setRcResultResponse(routineName: String, response: RcResponse, executionStatus: Int, routineStatus: IntArray?) =
        respond("results", routineName, response, executionStatus, routineStatus)

    override fun getRcOptionRecordSize(routineName: String) = optionRecordSizes[routineName] ?: 0
    override fun getRcStatusRecordSize(routineName: String) = statusRecordSizes[routineName] ?: 0
    override fun getRcStartResponseSize(routineName: String) = startResponseSizes[routineName] ?: 0
}

/** The other ECUs' DTCs and identification, as set on it. */
class UdsClientApiStandIn : IUdsClientApi.Stub() {
    var hmiSignals = intArrayOf()
    var activeDtcs = ""
    val activeDtcInfo = mutableMapOf<Int, String>()
    val ecuInformation = mutableMapOf<Byte, String>()
    val internalDtcs = mutableMapOf<String, String>()

    override fun getDtcHmiSignalList() = hmiSignals
    override fun getActiveDtcList() = activeDtcs
    override fun getActiveDtcInfo(signalId: Int) = activeDtcInfo[signalId] ?: ""
    override fun getEcuInformation(sourceId: Byte) = ecuInformation[sourceId] ?: ""
    override fun getInternalDtc(doid: String) = internalDtcs[doid] ?: ""
}
