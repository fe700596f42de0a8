package se.zalredex.config

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.ConfigServiceStandIn

@RunWith(RobolectricTestRunner::class)
class CameraConfigTest {
    @Test
    fun theEarlyCameraConfigReachesTheConfigService() {
        // Installed before CameraConfig runs, so the provider is registered when the call arrives.
        val configService = ConfigServiceStandIn.install()
        CameraConfig(RuntimeEnvironment.getApplication()).setEarlyCameraConfig(120, 1.5f, true)
        // The field stays null until a SetEarlyCameraConfig call arrives, so !! fails the test if
        // none did.
        val values = configService.earlyCameraConfig!!
        assertEquals(120, values.getInt("CAMERA_FOV_KEY"))
        // A delta of 0f asks for exact float equality.
        assertEquals(1.5f, values.getFloat("ZOOM_FACTOR_KEY"), 0f)
        assertEquals(true, values.getBoolean("MIRROR_KEY"))
    }
}
