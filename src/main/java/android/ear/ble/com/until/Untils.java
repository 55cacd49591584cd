package android.ear.ble.com.until;

public class Untils {
    /** First byte of a battery command and of the earbud's battery report. */
    public static final byte BATTERY_COMMAND = 0x0B;

    /**
     * The battery command frame: status 1 asks the earbud to report its level, 0 tells it to stop.
     */
    public static byte[] getBatteryData(int status) {
        return new byte[] { BATTERY_COMMAND, (byte) status };
    }
}
