/*
 * Immutable value for one tag read, trimmed on construction, with two helpers: one turns the EPC
 * hex into text, the other maps an RSSI to the 0..100 proximity scale that Collector and the
 * locating screen share.
 */
package pl.com.rennemex.android.pwsk.device.collector;

/**
 * One UHF tag read: EPC and TID as hex text, RSSI in dBm as text.
 */
public class CollectorTagModel {
    private final String epc;
    private final String tid;
    private final String rssi;

    /**
     * Any text may be null. The protocol-control word and the antenna (-1 when unknown) are not
     * kept: nothing reads them.
     */
    public CollectorTagModel(String epc, String tid, String rssi, String pc, int antenna) {
        // Null becomes the empty string, so the getters never return null.
        this.epc = epc == null ? "" : epc.trim();
        this.tid = tid == null ? "" : tid.trim();
        this.rssi = rssi == null ? "" : rssi.trim();
    }

    public String getEPC() {
        return epc;
    }

    public String getTID() {
        return tid;
    }

    public String getRssi() {
        return rssi;
    }

    /**
     * The EPC bytes read as ASCII, zero bytes left out: "4B47530000" gives "KGS". An EPC that is
     * not hex gives "".
     */
    public String epcToText() {
        StringBuilder text = new StringBuilder();
        try {
            // Takes two hex digits per step; an odd trailing digit is skipped, so "4B4" gives "K".
            for (int i = 0; i + 1 < epc.length(); i += 2) {
                int b = Integer.parseInt(epc.substring(i, i + 2), 16);
                if (b != 0) {
                    text.append((char) b);
                }
            }
        } catch (NumberFormatException e) {
            return "";
        }
        return text.toString();
    }

    /**
     * Proximity 0..100 from the RSSI in dBm, sign ignored: -30 dBm and stronger gives 100,
     * -90 dBm and weaker gives 0, linear in between (-60 gives 50).
     */
    public static int getDistanceByRSSI(double rssi) {
        // -75 dBm gives (90 - 75) * 100 / 60 = 25.
        double level = (90.0 - Math.abs(rssi)) * 100.0 / 60.0;
        return (int) Math.round(Math.max(0.0, Math.min(100.0, level)));
    }
}
