/*
 * Checks MachineType.convertToMachineType, which turns a chassis string and a high-lift flag into
 * a type, subtype and model, and also checks typeToString. parse keeps just those three fields.
 */
package se.zalredex.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class MachineTypeTest {
    private fun parse(chassis: String, highLift: Boolean = false) =
        MachineType.convertToMachineType(chassis, highLift).let { Triple(it.type, it.subType, it.model) }

    @Test
    fun theFirstMatchingPatternGivesTypeSubtypeAndModel() {
        assertEquals(Triple(MachineType.WHEEL_LOADER, MachineType.MACHINE_SUBTYPE.WHEEL_LOADER_HIGH_LIFT, "L200"), parse("L200"))
        // The leading space and trailing serial are dropped, so " L120H 12345" gives model L120H
        // with the default subtype. "L200" alone gets the high-lift subtype without the flag.
        assertEquals(Triple(MachineType.WHEEL_LOADER, MachineType.MACHINE_SUBTYPE.DEFAULT, "L120H"), parse(" L120H 12345"))
        assertEquals(Triple(MachineType.HAULER, MachineType.MACHINE_SUBTYPE.RIGID_HAULER, "H35D"), parse("H35D"))
        assertEquals("ART", MachineType.typeToString(MachineType.HAULER))
        assertEquals("UNKNOWN", MachineType.typeToString(MachineType.EXTERNAL))
        // An unmatched chassis gives the shared default instance, even with the flag set.
        assertSame(MachineType.DEFAULT_MACHINE_TYPE, MachineType.convertToMachineType("X1", true))
    }

    @Test
    fun theHighLiftFlagReplacesTheSubtypeOfAnyMatch() {
        assertEquals(Triple(MachineType.EXCAVATOR, MachineType.MACHINE_SUBTYPE.WHEEL_LOADER_HIGH_LIFT, "C220E"), parse("C220E", true))
    }
}
