/*
 * Checks two of BlueService's filters under Robolectric: a bonded device whose name ends in
 * neither L nor R gets no connection, and a notification whose first byte is not the battery
 * command sends no broadcast.
 */
package android.ear.ble.bleandroidframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.pelbebex.orange.ble.Earbud;
import com.pelbebex.orange.ble.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BlueServiceTest {
    @Test
    public void deviceNamedNeitherLeftNorRightIsNotConnected() {
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:11:22:33:44:09");
        shadowOf(speaker).setName("Speaker");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(speaker));
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // Rebuilds the BlueService, since the application was created before the bonded devices
        // were set here.
        application.onCreate();
        assertEquals(0, application.m_blueService.getBleCount());
        assertEquals("", application.m_blueService.getLeftAddress());
        // No gatt on the device shows that connectGatt was never called, not just that no entry
        // was kept.
        assertTrue(shadowOf(speaker).getBluetoothGatts().isEmpty());
    }

    @Test
    public void notificationThatIsNotABatteryReportBroadcastsNothing() {
        Earbud.pair(new Earbud("Earbud L", "00:11:22:33:44:01", 80));
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        BluetoothGatt gatt = application.m_blueService.getBleData("00:11:22:33:44:01").getBluetoothGatt();
        BluetoothGattCharacteristic notify = gatt.getService(BlueService.SERVICE_UUID).getCharacteristic(BlueService.NOTIFY_UUID);
        byte[] value = { 0x01, 80 };
        // BlueService reads characteristic.getValue(), so the value must be set on the
        // characteristic and not only passed to the callback.
        notify.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
        // Runs anything queued on the main looper before checking, so a broadcast posted there
        // would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(application).getBroadcastIntents().isEmpty());
    }
}
