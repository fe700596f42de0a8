package se.zalredex.config

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import se.zalredex.diagnostics.Diagnostics
import se.zalredex.machine.internal.resetZbMachineConnection
import stubs.MachineServiceStandIn

@RunWith(RobolectricTestRunner::class)
class DeviceConfigTest {
    private val application = RuntimeEnvironment.getApplication()
    private val service = MachineServiceStandIn.install(application)

    @Before
    fun setUp() = resetZbMachineConnection()

    private fun deviceConfig(vararg parameters: Pair<String, ByteArray>): DeviceConfig {
        service.uds.storedParameters.putAll(parameters)
        return DeviceConfig(Diagnostics(application))
    }

    /** debug, demo, feature check, sensor check, factory mode, dataset 2 updated */
    private fun DeviceConfig.modes() = listOf(debugModeEnabled(), demoModeEnabled(), featureCheckEnabled(),
        sensorCheckEnabled(), factoryModeActive(), dataset2Updated())

    @Test
    fun modesAndChecksComeFromTheMachinesParameters() {
        service.uds.apply { msw = "M1"; hwSerial = "S1" }
        val config = deviceConfig("P1M5K" to byteArrayOf(1), "P1M5I" to byteArrayOf(0, 0x0A, 0, 0),
            "P1C54" to byteArrayOf(0, 1), "P1TT4" to byteArrayOf(2))
        assertEquals(listOf(true, true, false, true, true, true), config.modes())
        assertEquals("M1", config.getEcuIdData().mswPartNo)
        assertEquals("S1", config.getEcuIdData().hwSerialNo)
        // No device model is set in this sandbox, and DeviceConfig reports a generic device.
        assertEquals(true, DeviceConfig.isGenericDevice())
    }

    @Test
    fun absentParametersGiveTheDefaults() {
        // With no parameters, the debug, demo, factory and dataset flags are false, and the
        // feature and sensor checks are true.
        assertEquals(listOf(false, false, true, true, false, false), deviceConfig().modes())
    }

    @Test
    fun aFlagTestsOneByteOrTheLowByteOfTwoAndIgnoresOtherLengths() {
        val config = deviceConfig("P1M5K" to byteArrayOf(0), "P1M5I" to byteArrayOf(0, 0x04, 0, 0),
            "P1C54" to byteArrayOf(1, 0), "P1TT4" to byteArrayOf(1, 1, 1))
        // Here the one-byte flag is 0, P1C54 has its nonzero byte first, and P1TT4 has three
        // bytes. Only the feature check comes out on, and the sensor check is off, unlike the
        // default.
        assertEquals(listOf(false, false, true, false, false, false), config.modes())
    }
}

/** DeviceConfig reads the device kind when it loads: this class's sandbox loads it anew. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["se.zalredex.config"])
class ZbDeviceConfigTest {
    @Test
    fun aZbDeviceTakesTheDebugFlagFromItsOwnParameter() {
        resetZbMachineConnection()
        // The model is set before DeviceConfig is first loaded in this sandbox, so IS_ZB comes out
        // true.
        ShadowBuild.setModel("IC_GFX")
        val service = MachineServiceStandIn.install(RuntimeEnvironment.getApplication())
        // P1M5K is 0, which left debug off on a generic device, so debug being on here comes from
        // P1MU6.
        service.uds.storedParameters.putAll(listOf("P1M5K" to byteArrayOf(0), "P1MU6" to byteArrayOf(1)))
        val config = DeviceConfig(Diagnostics(RuntimeEnvironment.getApplication()))
        assertEquals(true, DeviceConfig.IS_ZB)
        assertEquals(true, config.debugModeEnabled())
    }
}
