package com.weldalia.zb.uds

import com.weldalia.zb.machine.GlobalMachineApiManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.MachineServiceStandIn
import stubs.UdsApiStandIn

@RunWith(RobolectricTestRunner::class)
class UdsManagerTest {
    private val application = RuntimeEnvironment.getApplication()
    private val service = MachineServiceStandIn.install(application)
    /**
     * connectSync runs during construction, so every test starts connected, and a failed connect
     * fails the test before its body runs.
     */
    private val machine = GlobalMachineApiManager(application, null, -1L, MachineServiceStandIn.PACKAGE)
        .apply { assertTrue(connectSync(3, true)) }
    private val uds = machine.udsManager

    @Test
    fun theEcuIdentificationComesFromTheService() {
        service.uds.apply { msw = "M1"; dst = "D1"; csw1 = "C1"; csw2 = "C2"; hw = "H1"; hwSerial = "S1" }
        assertEquals(listOf("M1", "D1", "C1", "C2", "H1", "S1"),
            listOf(uds.getMswPartNo(), uds.getDstPartNo(), uds.getCsw1PartNo(), uds.getCsw2PartNo(), uds.getHwPartNo(), uds.getHwSerialNo()))
    }

    @Test
    fun parametersAreWrittenReadAndSavedToFlash() {
        assertFalse(uds.getParamDBStatus())
        service.uds.paramDBOk = true
        assertTrue(uds.getParamDBStatus())

        assertTrue(uds.writeParamData("P1", true, ParamData(byteArrayOf(1, 2, 3))))
        val read = ParamData()
        assertTrue(uds.readParamData("P1", true, read, 2))
        assertArrayEquals(byteArrayOf(1, 2), read.data)
        assertFalse(uds.readParamData("P1", false, read, 8))
        assertTrue(uds.saveDataToFlash())
        assertTrue(uds.readParamData("P1", false, read, 8))
        assertArrayEquals(byteArrayOf(1, 2, 3), read.data)
    }

    @Test
    fun aDtcStatusIsSetAndReadBack() {
        assertTrue(uds.setDtcStatus("DTC1", DtcStatus(0x09)))
        val status = DtcStatus()
        assertTrue(uds.getDtcStatus("DTC1", status))
        assertEquals(0x09, status.status)
        assertFalse(uds.getDtcStatus("DTC2", status))
    }

    @Test
    fun aRoutineRequestReachesItsListenerWhichAnswersIt() {
        // R1 gets a 2-entry option record, a 3-entry status record and a 4-entry start response.
        service.uds.apply { optionRecordSizes["R1"] = 2; statusRecordSizes["R1"] = 3; startResponseSizes["R1"] = 4 }
        val listener = object : IRoutineControlListener.Stub() {
            override fun onStartRoutine(routineName: String, optionRecord: IntArray) {
                assertEquals(uds.getRcOptionRecordSize(routineName), optionRecord.size)
                // The start answer fills all four start-response entries with the option record's
                // sum, so options 1 and 2 give four 3s.
                uds.setRcStartResponse(routineName, RcResponse(0), 1, IntArray(uds.getRcStartResponseSize(routineName)) { optionRecord.sum() })
            }
            override fun onStopRoutine(routineName: String) { uds.setRcResponse(routineName, RcResponse(0x22), 2) }
            override fun onRequestRoutineResults(routineName: String) {
                uds.setRcResultResponse(routineName, RcResponse(0), 3, IntArray(uds.getRcStatusRecordSize(routineName)))
            }
        }
        assertTrue(uds.registerRoutineControlListener(listener, "R1"))

        assertTrue(service.uds.requestStart("R1", intArrayOf(1, 2)))
        assertEquals(UdsApiStandIn.RoutineResponse("start", 0, 1, listOf(3, 3, 3, 3)), service.uds.responses["R1"])
        assertTrue(service.uds.requestStop("R1"))
        assertEquals(UdsApiStandIn.RoutineResponse("stop", 0x22, 2, emptyList()), service.uds.responses["R1"])
        assertTrue(service.uds.requestResults("R1"))
        assertEquals(UdsApiStandIn.RoutineResponse("results", 0, 3, listOf(0, 0, 0)), service.uds.responses["R1"])
        assertFalse(service.uds.requestStart("R2", intArrayOf()))
        assertFalse(uds.setRcResponse("R2", RcResponse(0), 0))

        assertTrue(uds.unregisterRoutineControlListener(listener))
        // After unregistering, the stop request finds no listener for R1.
        assertFalse(service.uds.requestStop("R1"))
    }

    @Test
    fun theUdsClientGivesTheOtherEcusDiagnostics() {
        service.udsClient.apply {
            hmiSignals = intArrayOf(11, 12)
            activeDtcs = "A;B"
            activeDtcInfo[11] = "info 11"
            ecuInformation[3] = "ecu 3"
            internalDtcs["D0"] = "internal D0"
        }
        val client = machine.udsClientManager
        assertArrayEquals(intArrayOf(11, 12), client.getDtcHmiSignalList())
        assertEquals("A;B", client.getActiveDtcList())
        assertEquals("info 11", client.getActiveDtcInfo(11))
        assertEquals("ecu 3", client.getEcuInformation(3))
        assertEquals("internal D0", client.getInternalDtc("D0"))
    }
}
