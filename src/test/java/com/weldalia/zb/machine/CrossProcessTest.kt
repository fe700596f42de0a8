/*
 * Checks GlobalMachineApiManager's managers against a machine service installed as remote, so
 * their calls go through the generated AIDL proxies and parcel arguments and results. The first
 * test connects synchronously, then works through signals, GSL, UDS parameters, DTC status,
 * routine control and UDS-client reads. It checks each direction it can: values set on the service
 * are read through the managers, and values sent through the managers are found on the service.
 * The second test shows a proxy over a binder that handles no call falling back to
 * IMachineService's default implementation.
 */
package com.weldalia.zb.machine

import android.os.Binder
import com.weldalia.zb.machinelib.OnManagerConnectionUpdatedListener
import com.weldalia.zb.signals.ISignalReceivedListener
import com.weldalia.zb.signals.OnSignalReceivedListener
import com.weldalia.zb.signals.Signal
import com.weldalia.zb.signals.SignalData
import com.weldalia.zb.signals.gsl.GslValue
import com.weldalia.zb.uds.DtcStatus
import com.weldalia.zb.uds.IRoutineControlListener
import com.weldalia.zb.uds.IUdsApi
import com.weldalia.zb.uds.ParamData
import com.weldalia.zb.uds.RcResponse
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.MachineServiceStandIn
import stubs.RemoteBinder
import stubs.UdsApiStandIn

@RunWith(RobolectricTestRunner::class)
class CrossProcessTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly installed service.
     */
    private val service = MachineServiceStandIn.install(application, remote = true)

    @Test
    fun everyCallCrossesTheBinderThroughTheProxiesWithItsResults() {
        val heard = mutableListOf<Boolean>()
        val machine = GlobalMachineApiManager(application, object : OnManagerConnectionUpdatedListener {
            override fun onConnectionUpdated(isConnected: Boolean) { heard += isConnected }
        }, -1L, MachineServiceStandIn.PACKAGE)
        assertTrue(machine.connectSync(3, true))
        // Exactly one true is heard because connectSync calls updateManagers after the status
        // callback may already have done so, and updateManagers notifies only when the connected
        // state changes.
        assertEquals(listOf(true), heard)
        assertFalse(machine.udsManager.udsApi is IUdsApi.Stub)

        val signals = machine.signalManager
        val received = mutableListOf<Any>()
        signals.addSignalReceivedListener(object : OnSignalReceivedListener {
            override fun onSignalReceived(id: Int, data: SignalData) { received += data.extractValue() }
        }, intArrayOf(1))
        // Going through RemoteBinder and asInterface sends the delivery through the proxy, so the
        // Char 'x' must survive parcelling to be received.
        ISignalReceivedListener.Stub.asInterface(RemoteBinder(signals.aidlSignalReceivedListener!!))
            .onSignalReceived(1, Signal('x').mData)
        assertEquals(listOf<Any>('x'), received)
        assertTrue(signals.sendSignal(2, Signal(2L).mData))
        assertEquals(2L, service.signals.values[2]!!.extractValue())
        service.signals.values[3] = Signal(3.25).mData
        assertEquals(3.25, signals.readSignal(3)!!.extractValue())
        assertNull(signals.readSignal(4))

        service.gsl.values[1] = GslValue(7)
        assertEquals(7L, machine.gslManager.readSignal(1).value)
        // An id the service has no value for reads as the ERROR instance itself, which
        // GslValue.CREATOR keeps across the binder.
        assertSame(GslValue.ERROR, machine.gslManager.readSignal(2))

        val uds = machine.udsManager
        service.uds.hwSerial = "S1"
        assertEquals("S1", uds.getHwSerialNo())
        assertTrue(uds.writeParamData("P1", false, ParamData(byteArrayOf(4, 5))))
        val paramData = ParamData()
        // Reading with a maximum of 1 from the two stored bytes 4 and 5 yields only [4].
        assertTrue(uds.readParamData("P1", false, paramData, 1))
        assertArrayEquals(byteArrayOf(4), paramData.data)
        assertTrue(uds.setDtcStatus("DTC1", DtcStatus(3)))
        val dtcStatus = DtcStatus()
        assertTrue(uds.getDtcStatus("DTC1", dtcStatus))
        assertEquals(3, dtcStatus.status)

        val routineListener = object : IRoutineControlListener.Stub() {
            override fun onStartRoutine(routineName: String, optionRecord: IntArray) {
                // The listener echoes the option record as the start response, so requesting R1
                // with 8 and 9 stores a start answer with code 0, 1 and [8, 9].
                uds.setRcStartResponse(routineName, RcResponse(0), 1, optionRecord)
            }
            override fun onStopRoutine(routineName: String) {}
            override fun onRequestRoutineResults(routineName: String) {}
        }
        assertTrue(uds.registerRoutineControlListener(IRoutineControlListener.Stub.asInterface(RemoteBinder(routineListener)), "R1"))
        assertTrue(service.uds.requestStart("R1", intArrayOf(8, 9)))
        assertEquals(UdsApiStandIn.RoutineResponse("start", 0, 1, listOf(8, 9)), service.uds.responses["R1"])

        service.udsClient.ecuInformation[5] = "ecu 5"
        service.udsClient.hmiSignals = intArrayOf(6)
        assertEquals("ecu 5", machine.udsClientManager.getEcuInformation(5))
        assertArrayEquals(intArrayOf(6), machine.udsClientManager.getDtcHmiSignalList())
    }

    @Test
    fun aProxyWhoseCallIsNotHandledFallsBackToTheDefault() {
        // A plain Binder handles none of IMachineService's transaction codes, so the proxy's calls
        // fall back to the default implementation set next.
        val unhandled = IMachineService.Stub.asInterface(RemoteBinder(Binder()))
        IMachineService.Stub.setDefaultImpl(object : IMachineService.Default() {
            override fun getGslInterface(interfaceVersion: String?) = service.getGslInterface(interfaceVersion)
        })
        service.gsl.values[1] = GslValue(7)
        assertEquals(7L, unhandled.getGslInterface(IMachineService.VERSION).readSignal(1).value)
        // getUdsInterface is not overridden, so the default implementation returns null.
        assertNull(unhandled.getUdsInterface(IMachineService.VERSION))
    }
}
