/*
 * Groups the six identification strings that Diagnostics.getEcuIdData reads one by one from
 * UdsManager, in the constructor's order. The fields are final, so an instance is a snapshot of
 * those reads, and fresh values need a new getEcuIdData call. toString labels each field for
 * printing.
 */
package se.zalredex.diagnostics;

/**
 * The ECU's identification, as read over UDS.
 */
public class EcuIdData {
    public final String mswPartNo;
    public final String dstPartNo;
    public final String csw1PartNo;
    public final String csw2PartNo;
    public final String hwPartNo;
    public final String hwSerialNo;

    public EcuIdData(String mswPartNo, String dstPartNo, String csw1PartNo, String csw2PartNo,
                     String hwPartNo, String hwSerialNo) {
        this.mswPartNo = mswPartNo;
        this.dstPartNo = dstPartNo;
        this.csw1PartNo = csw1PartNo;
        this.csw2PartNo = csw2PartNo;
        this.hwPartNo = hwPartNo;
        this.hwSerialNo = hwSerialNo;
    }

    @Override
    public String toString() {
        return "EcuIdData(msw=" + mswPartNo + ", dst=" + dstPartNo + ", csw1=" + csw1PartNo + ", csw2="
                + csw2PartNo + ", hw=" + hwPartNo + ", serial=" + hwSerialNo + ")";
    }
}
