package com.weldalia.zb.signals

import android.os.Looper
import com.weldalia.zb.machine.GlobalMachineApiManager
import com.weldalia.zb.signals.gsl.GslValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.MachineServiceStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GlobalSignalManagerTest {
    private val application = RuntimeEnvironment.getApplication()
    private val service = MachineServiceStandIn.install(application)
    private val machine = GlobalMachineApiManager(application, null, -1L, MachineServiceStandIn.PACKAGE)
    private val signalManager = machine.signalManager

    /**
     * Records each delivery as its id and unwrapped value, in arrival order, so a test can compare
     * the whole history with one list.
     */
    private class Receiver : OnSignalReceivedListener {
        val received = mutableListOf<Pair<Int, Any>>()
        override fun onSignalReceived(id: Int, data: SignalData) { received += id to data.extractValue() }
    }

    @Test
    fun subscribersReceiveTheSignalsOfTheirIdsUntilTheyUnsubscribe() {
        assertTrue(machine.connectSync(3, true))
        val a = Receiver()
        val b = Receiver()
        signalManager.addSignalReceivedListener(a, intArrayOf(1, 2))
        signalManager.addSignalReceivedListener(b, intArrayOf(3))

        service.signals.sendSignal(1, Signal(10).mData)
        service.signals.sendSignal(2, Signal(20).mData)
        assertEquals(listOf(1 to 10, 2 to 20), a.received)
        assertEquals(emptyList<Pair<Int, Any>>(), b.received)

        signalManager.removeSignalReceivedListener(a)
        service.signals.sendSignal(1, Signal(11).mData)
        service.signals.sendSignal(3, Signal(30).mData)
        assertEquals(2, a.received.size)
        assertEquals(listOf(3 to 30), b.received)
    }

    @Test
    fun subscriptionsAreKeptWhileDisconnectedAndSentAgainOnReconnect() {
        val receiver = Receiver()
        // This subscription is made before connecting. The signal reaching the receiver after
        // connectSync shows that held subscriptions are registered once the manager connects.
        signalManager.addSignalReceivedListener(receiver, intArrayOf(1))
        assertTrue(machine.connectSync(3, true))
        service.signals.sendSignal(1, Signal(1).mData)

        // Simulates the service going away through the last bound connection. Idling the main
        // looper runs whatever the manager posts in response.
        shadowOf(application).boundServiceConnections.last().onServiceDisconnected(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(signalManager.isConnected)
        assertFalse(signalManager.sendSignal(5, Signal(0).mData))
        assertNull(signalManager.readSignal(5))
        signalManager.addSignalReceivedListener(receiver, intArrayOf(5))

        // Advancing the main looper's clock by 100 ms lets the manager bind again. After that, the
        // id 5 subscription made while disconnected is in effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(signalManager.isConnected)
        service.signals.sendSignal(5, Signal(5).mData)
        assertEquals(listOf(1 to 1, 5 to 5), receiver.received)
    }

    @Test
    fun aSentSignalReachesTheService() {
        assertTrue(machine.connectSync(3, true))
        assertTrue(signalManager.sendSignal(7, Signal(true).mData))
        assertEquals(true, service.signals.values[7]!!.extractValue())
    }

    @Test
    fun aReadSignalGivesTheServiceValueTypedOrRaw() {
        assertTrue(machine.connectSync(3, true))
        service.signals.values[8] = Signal(2.5f).mData
        val raw = signalManager.readSignal(8)!!
        assertEquals(2.5f, raw.extractValue())
        val signal = Signal<Float>(raw)
        assertEquals(2.5f, signal.value, 0f)
        assertEquals(SignalStatus.STATUS_OK, signal.status)
        assertNull(signalManager.readSignal(9))
    }

    @Test
    fun aSignalTakesItsTypeFromTheValueAndRefusesValuesOfAnotherType() {
        // The first value fixes the type. An Int signal refuses a Long and a Char signal's data,
        // keeps 5, and accepts an Int given directly or as SignalData.
        val number = Signal<Any>(5)
        assertFalse(number.setValue(5L))
        assertFalse(number.setValue(Signal('c').mData))
        assertEquals(5, number.value)
        assertTrue(number.setValue(6))
        assertTrue(number.setValue(Signal(7).mData))
        assertEquals(7, number.value)

        val text = Signal<Any>("text")
        assertFalse(text.setValue(1))
        assertTrue(text.setValue("other"))
    }

    @Test
    fun aGslSignalIsReadFromTheServiceOrGivesError() {
        assertSame(GslValue.ERROR, machine.gslManager.readSignal(4))
        assertTrue(machine.connectSync(3, true))
        service.gsl.values[4] = GslValue(42)
        assertEquals(42L, machine.gslManager.readSignal(4).value)
        assertSame(GslValue.ERROR, machine.gslManager.readSignal(5))
    }
}
