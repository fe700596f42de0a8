package se.zalredex.machine.internal

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.os.Looper
import com.weldalia.zb.machinelib.OnManagerConnectionUpdatedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.MachineServiceStandIn
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import kotlin.concurrent.thread

/** Each test gets a new application, so the connection that the last one kept is dropped. */
fun resetZbMachineConnection() =
    ZbMachineConnection::class.java.getDeclaredField("machineApiManager").apply { isAccessible = true }.set(null, null)

@RunWith(RobolectricTestRunner::class)
class ZbMachineConnectionTest {
    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetZbMachineConnection()

    @Test
    fun theSharedConnectionHandsOutConnectedManagersThatFollowTheConnection() {
        val service = MachineServiceStandIn.install(application)
        service.uds.msw = "M1"
        val uds = ZbMachineConnection.getUdsManager(application)
        assertTrue(uds.isConnected)
        assertTrue(ZbMachineConnection.getGslManager(application).isConnected)
        assertEquals("M1", uds.getMswPartNo())

        val heard = mutableListOf<Boolean>()
        val listener = object : OnManagerConnectionUpdatedListener {
            override fun onConnectionUpdated(isConnected: Boolean) { heard += isConnected }
        }
        uds.registerOnConnectionUpdatedListener(listener)
        shadowOf(application).boundServiceConnections.last().onServiceDisconnected(null)
        shadowOf(Looper.getMainLooper()).idle()
        // The leading true comes before any disconnect, since the manager was already connected
        // when the listener was registered. The disconnect then adds false.
        assertEquals(listOf(true, false), heard)
        assertNull(uds.udsApi)
        // While disconnected, udsApi is null and the part number read gives an empty string.
        assertEquals("", uds.getMswPartNo())

        uds.removeOnConnectionUpdatedListener(listener)
        // The manager binds again within 100 ms, but the removed listener hears nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(uds.isConnected)
        assertEquals(listOf(true, false), heard)
    }

    @Test
    fun withoutTheServiceTheManagersStayDisconnected() {
        val uds = ZbMachineConnection.getUdsManager(application)
        assertFalse(uds.isConnected)
        // Without an installed service nothing binds, and the DB status read gives false.
        assertFalse(uds.getParamDBStatus())
    }

    @Test
    fun aSecondCallerWaitsForTheFirstCallersConnect() {
        MachineServiceStandIn.install(application)
        val binding = CountDownLatch(1)
        val release = CountDownLatch(1)
        // bindService signals binding and then blocks on release, holding the first caller inside
        // its connect. getApplicationContext returns the wrapper so that this override is the one
        // used.
        val slowToBind = object : ContextWrapper(application) {
            override fun getApplicationContext(): Context = this
            override fun bindService(service: Intent, flags: Int, executor: Executor, conn: ServiceConnection): Boolean {
                binding.countDown()
                release.await()
                return super.bindService(service, flags, executor, conn)
            }
        }
        val first = thread { ZbMachineConnection.getUdsManager(slowToBind) }
        binding.await()
        var secondConnected: Boolean? = null
        // This thread starts only once the first caller is binding. The join of up to 500 ms gives
        // it time to return early, and the assertion shows it instead waited and got a connected
        // manager.
        val second = thread { secondConnected = ZbMachineConnection.getUdsManager(application).isConnected }
        second.join(500)
        release.countDown()
        first.join()
        second.join()
        assertEquals(true, secondConnected)
    }
}
