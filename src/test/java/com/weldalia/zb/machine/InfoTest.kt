/*
 * Pins the library's version name and code, so changing either requires updating this test.
 */
package com.weldalia.zb.machine

import com.weldalia.zb.machinelib.Info
import org.junit.Assert.assertEquals
import org.junit.Test

class InfoTest {
    @Test
    fun theLibraryTellsItsVersion() {
        assertEquals("1.0.3", Info.VERSION_NAME)
        assertEquals(1000003, Info.VERSION_CODE)
    }
}
