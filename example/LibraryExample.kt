/*
 * Exercises the library end to end in one Robolectric test, as an app on the machine would. It
 * installs a machine service reached over a remote binder and a config service, then seeds the
 * service's UDS, GSL and UDS-client data. It then calls each entry point in turn and prints what
 * comes back. It connects first asynchronously through MachineServiceConnectionHandler, then
 * synchronously through ZbMachineConnection's managers and later
 * GlobalMachineApiManager.connectSync. Each printed result follows from the seeding block, so
 * changing a seeded value changes the output of every step that reads it.
 */
package example

import android.os.Looper
import com.weldalia.zb.machine.ConnectionStatus
import com.weldalia.zb.machine.GlobalMachineApiManager
import com.weldalia.zb.machine.MachineServiceConnectionHandler
import com.weldalia.zb.machine.OnMachineServiceConnectionUpdatedListener
import com.weldalia.zb.machinelib.Info
import com.weldalia.zb.machinelib.OnManagerConnectionUpdatedListener
import com.weldalia.zb.signals.OnSignalReceivedListener
import com.weldalia.zb.signals.Signal
import com.weldalia.zb.signals.SignalData
import com.weldalia.zb.signals.gsl.GslValue
import com.weldalia.zb.uds.DtcStatus
import com.weldalia.zb.uds.IRoutineControlListener
import com.weldalia.zb.uds.ParamData
import com.weldalia.zb.uds.RcResponse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.zalredex.config.CameraConfig
import se.zalredex.config.DeviceConfig
import se.zalredex.config.MachineType
import se.zalredex.diagnostics.Diagnostics
import se.zalredex.machine.internal.ZbMachineConnection
import stubs.ConfigServiceStandIn
import stubs.MachineServiceStandIn

/**
 * The library used as an app on the machine's computer uses it, under Robolectric. Run it with
 * `mvn -B test -Dtest=LibraryExample`.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The handler's status callbacks are delivered on the main thread, so the asynchronous
        // steps below idle this shadow looper before reading isConnected.
        val mainLooper = shadowOf(Looper.getMainLooper())

        // The host's part: the machine service, in another process, and the config service.
        val machineService = MachineServiceStandIn.install(app, remote = true)
        val configService = ConfigServiceStandIn.install()
        machineService.uds.apply {
            // These six strings are what the part-number and serial getters print further down,
            // since those calls reach this service's UDS data.
            msw = "MSW-21001"; dst = "DST-21002"; csw1 = "CSW1-21003"; csw2 = "CSW2-21004"; hw = "HW-21005"; hwSerial = "SN-0042"
            paramDBOk = true
            storedParameters["P1M5K"] = byteArrayOf(1)
            storedParameters["P1M5I"] = byteArrayOf(0, 0x0A, 0, 0)
            storedParameters["P1C54"] = byteArrayOf(0, 0)
            // Routine sizes are keyed by routine name; the listener below asks for them, and a
            // start response size of 1 makes it answer with a one-element array.
            optionRecordSizes["ROUTINE_CALIBRATE"] = 2
            startResponseSizes["ROUTINE_CALIBRATE"] = 1
        }
        // Only id 100 is seeded, so the read of 101 further down prints GslValue.ERROR, which the
        // service answers for an id it has no value for.
        machineService.gsl.values[100] = GslValue(1234)
        machineService.udsClient.apply {
            hmiSignals = intArrayOf(501, 502)
            activeDtcs = "DTC_501;DTC_502"
            activeDtcInfo[501] = "DTC_501: oil pressure low"
            ecuInformation[0x17] = "ECU 0x17: engine"
            internalDtcs["D001"] = "D001: sensor supply"
        }

        println("connect asynchronously and follow the status")
        val handler = MachineServiceConnectionHandler(app)
        handler.listener = object : OnMachineServiceConnectionUpdatedListener {
            override fun onConnectionStatusChanged(status: ConnectionStatus) = println("    status: $status")
        }
        // Idling after connect and after disconnect runs the looper work they cause, so
        // isConnected reflects the finished transition.
        handler.connect()
        mainLooper.idle()
        println("    isConnected: ${handler.isConnected}")
        handler.disconnect()
        mainLooper.idle()
        println("    after disconnect, isConnected: ${handler.isConnected}")

        println("connect synchronously: ZbMachineConnection's managers")
        val uds = ZbMachineConnection.getUdsManager(app)
        val gsl = ZbMachineConnection.getGslManager(app)
        uds.registerOnConnectionUpdatedListener(object : OnManagerConnectionUpdatedListener {
            override fun onConnectionUpdated(isConnected: Boolean) = println("    UdsManager connected: $isConnected")
        })
        println("    GslManager connected: ${gsl.isConnected}")

        // A proxy class name here, rather than an IUdsApi.Stub subclass, shows that the calls
        // cross a binder; CrossProcessTest asserts the same with an is-check.
        println("the service's binders are remote: UdsManager calls ${uds.udsApi!!.javaClass.name}")

        println("GSL 100: ${gsl.readSignal(100)}, GSL 101: ${gsl.readSignal(101)}")

        println("MSW ${uds.getMswPartNo()}, DST ${uds.getDstPartNo()}, CSW1 ${uds.getCsw1PartNo()}, " +
            "CSW2 ${uds.getCsw2PartNo()}, HW ${uds.getHwPartNo()}, serial ${uds.getHwSerialNo()}")

        // read is reused for both stored reads. The string template evaluates left to right, so
        // the RAM write and the first stored read run before saveDataToFlash. The bytes printed at
        // the end come from the read after saving, capped at 8.
        val read = ParamData()
        println("parameter DB status: ${uds.getParamDBStatus()}; write RAM P1ABC: " +
            "${uds.writeParamData("P1ABC", true, ParamData(byteArrayOf(7, 8)))}; stored P1ABC before saving: " +
            "${uds.readParamData("P1ABC", false, read, 8)}; save to flash: ${uds.saveDataToFlash()}; stored P1ABC: " +
            "${uds.readParamData("P1ABC", false, read, 8)} ${read.data.contentToString()}")

        // dtcStatus starts at 0 and is filled by getDtcStatus, so the hex printed is the status
        // the service returns for DTC_501 after the set.
        val dtcStatus = DtcStatus()
        println("set DTC_501 status 0x09: ${uds.setDtcStatus("DTC_501", DtcStatus(0x09))}; read: " +
            "${uds.getDtcStatus("DTC_501", dtcStatus)} 0x${Integer.toHexString(dtcStatus.status)}")

        println("routine control")
        // The service calls back into this Stub when requests are made on its side; each answer
        // goes back through uds.
        val routineListener = object : IRoutineControlListener.Stub() {
            override fun onStartRoutine(routineName: String, optionRecord: IntArray) {
                println("    start requested for $routineName with ${optionRecord.contentToString()} " +
                    "(option record size ${uds.getRcOptionRecordSize(routineName)})")
                val answered = uds.setRcStartResponse(routineName, RcResponse(0), 1,
                    IntArray(uds.getRcStartResponseSize(routineName)) { optionRecord.sum() })
                println("    start answered: $answered")
            }
            override fun onStopRoutine(routineName: String) {
                println("    stop answered: ${uds.setRcResponse(routineName, RcResponse(0), 2)}")
            }
            override fun onRequestRoutineResults(routineName: String) {
                println("    results answered: ${uds.setRcResultResponse(routineName, RcResponse(0), 3,
                    IntArray(uds.getRcStatusRecordSize(routineName)))}")
            }
        }
        println("    registered: ${uds.registerRoutineControlListener(routineListener, "ROUTINE_CALIBRATE")}")
        // Requests made on the service's side reach routineListener through its registration for
        // ROUTINE_CALIBRATE above; no results request is made here.
        machineService.uds.requestStart("ROUTINE_CALIBRATE", intArrayOf(3, 4))
        machineService.uds.requestStop("ROUTINE_CALIBRATE")
        println("    the service holds: ${machineService.uds.responses["ROUTINE_CALIBRATE"]}")
        println("    unregistered: ${uds.unregisterRoutineControlListener(routineListener)}")

        // No connection listener is passed, and -1 is the checksum handed to getSignalInterface;
        // connectSync waits up to 3 seconds with reconnection on loss.
        val machine = GlobalMachineApiManager(app, null, -1L, "com.weldalia.zb.machine")
        println("GlobalMachineApiManager.connectSync: ${machine.connectSync(3, true)}")
        val signals = machine.signalManager

        println("subscribe to signals 1 and 2")
        val subscriber = object : OnSignalReceivedListener {
            override fun onSignalReceived(id: Int, data: SignalData) = println("    received signal $id: $data")
        }
        // Signal 1, sent from the service, is among the subscribed ids, while signal 3 is not.
        signals.addSignalReceivedListener(subscriber, intArrayOf(1, 2))
        machineService.signals.sendSignal(1, Signal(42).mData)
        machineService.signals.sendSignal(3, Signal(43).mData)

        println("send signal 2, which its subscriber hears")
        println("    sent: ${signals.sendSignal(2, Signal(12.5f).mData)}")
        signals.removeSignalReceivedListener(subscriber)
        println("unsubscribed; send signal 1 again: ${signals.sendSignal(1, Signal(44).mData)}")

        // Signal 2 holds the 12.5f sent above, so readSignal is non-null here; signal 9 was never
        // sent and reads as null.
        val speed = Signal<Float>(signals.readSignal(2)!!)
        // The unchecked cast lets an Int past the compiler to a signal of Float values; SignalData
        // itself keeps only values whose SignalType matches its own.
        println("read signal 2: raw ${signals.readSignal(2)}, typed ${speed.value}, status ${speed.status}; " +
            "set 13.0f: ${speed.setValue(13.0f)}, set an Int: ${(speed as Signal<Any>).setValue(13)}; signal 9: ${signals.readSignal(9)}")

        val client = machine.udsClientManager
        println("HMI DTC signals ${client.getDtcHmiSignalList().contentToString()}; active ${client.getActiveDtcList()}; " +
            "${client.getActiveDtcInfo(501)}; ${client.getEcuInformation(0x17)}; ${client.getInternalDtc("D001")}")

        // DeviceConfig is built on a Diagnostics, which reads stored parameters and the ECU
        // identification over UDS.
        val deviceConfig = DeviceConfig(Diagnostics(app))
        println("generic device: ${DeviceConfig.isGenericDevice()}; debug ${deviceConfig.debugModeEnabled()}, " +
            "demo ${deviceConfig.demoModeEnabled()}, feature check ${deviceConfig.featureCheckEnabled()}, " +
            "sensor check ${deviceConfig.sensorCheckEnabled()}, factory mode ${deviceConfig.factoryModeActive()}, " +
            "dataset 2 updated ${deviceConfig.dataset2Updated()}; ${deviceConfig.getEcuIdData()}")

        // The camera settings go to the config service; the next lines read them back from its
        // earlyCameraConfig under three keys.
        CameraConfig(app).setEarlyCameraConfig(120, 1.5f, true)
        val camera = configService.earlyCameraConfig!!
        println("the config service holds: fov ${camera.getInt("CAMERA_FOV_KEY")}, " +
            "zoom ${camera.getFloat("ZOOM_FACTOR_KEY")}, mirror ${camera.getBoolean("MIRROR_KEY")}")

        val type = MachineType.convertToMachineType(" L120H 12345", false)
        println("\" L120H 12345\": ${MachineType.typeToString(type.type)}, subtype ${type.subType}, model ${type.model}")

        println("library ${Info.VERSION_NAME} (${Info.VERSION_CODE})")
    }
}
