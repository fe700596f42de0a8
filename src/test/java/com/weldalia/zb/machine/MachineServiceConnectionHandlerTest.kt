/*
 * Drives MachineServiceConnectionHandler through its statuses on Robolectric's main looper,
 * recording each status its listener hears. The looper is advanced by exact millisecond counts to
 * pin the timing. A missing service or a null binding is tried again after 2000 ms, not 1999,
 * while a lost connection is back within 100 ms. Other tests check that disconnect cancels pending
 * retries and returns to STATUS_INIT. They also check that disconnect does not unbind a binding
 * already dropped, even when called twice.
 */
package com.weldalia.zb.machine

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.MachineServiceStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MachineServiceConnectionHandlerTest {
    private val application = RuntimeEnvironment.getApplication()
    private val mainLooper = shadowOf(Looper.getMainLooper())
    private val heard = mutableListOf<ConnectionStatus>()
    private val handler = MachineServiceConnectionHandler(application).apply {
        listener = object : OnMachineServiceConnectionUpdatedListener {
            override fun onConnectionStatusChanged(status: ConnectionStatus) { heard += status }
        }
    }

    /**
     * idleFor advances the looper's clock and runs only the tasks due by then, which lets steps of
     * 1999 and 1 ms bracket a retry.
     */
    private fun waitMillis(millis: Long) = mainLooper.idleFor(Duration.ofMillis(millis))

    @Test
    fun connectReachesTheInstalledServiceAndTellsTheListener() {
        MachineServiceStandIn.install(application)
        handler.connect()
        mainLooper.idle()
        assertTrue(handler.isConnected)
        assertEquals(ConnectionStatus.STATUS_CONNECTED, heard.last())
    }

    @Test
    fun aMissingServiceIsTriedAgainEveryTwoSeconds() {
        handler.connect()
        mainLooper.idle()
        // With no service installed, connect settles in STATUS_WAITING rather than a failure
        // status.
        assertEquals(ConnectionStatus.STATUS_WAITING, handler.connectionStatus)
        assertEquals(ConnectionStatus.STATUS_WAITING, heard.last())

        MachineServiceStandIn.install(application)
        waitMillis(1999)
        assertFalse(handler.isConnected)
        waitMillis(1)
        assertTrue(handler.isConnected)
    }

    @Test
    fun disconnectStopsTheRetriesAndConnectStartsAgain() {
        handler.connect()
        handler.disconnect()
        MachineServiceStandIn.install(application)
        // 5000 ms covers two retry periods, yet the status stays STATUS_INIT, so disconnect
        // cancelled the pending retry.
        waitMillis(5000)
        assertEquals(ConnectionStatus.STATUS_INIT, handler.connectionStatus)

        handler.connect()
        mainLooper.idle()
        assertTrue(handler.isConnected)
        handler.disconnect()
        mainLooper.idle()
        assertFalse(handler.isConnected)
        assertEquals(ConnectionStatus.STATUS_INIT, heard.last())
        handler.connect()
        mainLooper.idle()
        assertTrue(handler.isConnected)
    }

    @Test
    fun aLostConnectionIsRetriedAndARefusalWhileWaitingIsIgnored() {
        MachineServiceStandIn.install(application)
        handler.connect()
        mainLooper.idle()
        // The last bound ServiceConnection is the handler's; calling its callbacks directly
        // simulates the service's events.
        val connection = shadowOf(application).boundServiceConnections.last()

        connection.onServiceDisconnected(null)
        assertEquals(ConnectionStatus.STATUS_WAITING, handler.connectionStatus)
        // A binding that dies while the handler is already WAITING leaves the status unchanged.
        connection.onBindingDied(null)
        assertEquals(ConnectionStatus.STATUS_WAITING, handler.connectionStatus)
        waitMillis(100)
        assertTrue(handler.isConnected)
    }

    @Test
    fun aNullBindingIsRefusedAndTriedAgainAfterTwoSeconds() {
        MachineServiceStandIn.install(application)
        handler.connect()
        mainLooper.idle()
        shadowOf(application).boundServiceConnections.last().onNullBinding(null)
        assertEquals(ConnectionStatus.STATUS_WAITING, handler.connectionStatus)
        waitMillis(1999)
        assertFalse(handler.isConnected)
        waitMillis(1)
        assertTrue(handler.isConnected)
    }

    @Test
    fun eachBindingIsDroppedBeforeTheNextAttemptAndUnboundOnce() {
        MachineServiceStandIn.install(application)
        // With the connect action unbindable, no connection arrives. After 2100 ms, past one retry
        // period, there is still one recorded binding, so no second bind was stacked on the first.
        shadowOf(application).declareActionUnbindable("com.weldalia.zb.machine.CONNECT")
        handler.connect()
        waitMillis(2100)
        assertEquals(ConnectionStatus.STATUS_CONNECTING, handler.connectionStatus)
        assertEquals(1, shadowOf(application).boundServiceConnections.size)

        shadowOf(application).boundServiceConnections.last().onNullBinding(null)
        // unbindService now throws, so disconnecting twice after the null binding ends in
        // STATUS_INIT only if neither call unbinds again.
        shadowOf(application).setUnbindServiceShouldThrowIllegalArgument(true)
        handler.disconnect()
        handler.disconnect()
        assertEquals(ConnectionStatus.STATUS_INIT, handler.connectionStatus)
    }
}
