/*
 * Opens a GATT connection to every bonded device whose name ends in L or R as soon as it is built,
 * and keeps each one by address. The callbacks take each connection through service discovery and
 * enabling notifications, then turn battery reports into ACTION_BATTERY broadcasts.
 * checkBatteryStatus writes a command to each connection whose discovery has finished. A
 * disconnect removes the entry, closes the gatt and broadcasts its address, so getBleCount falls
 * as earbuds drop.
 */
package android.ear.ble.bleandroidframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.ear.ble.com.until.Untils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Bluetooth LE link to the paired earbuds: the left one's name ends in L, the right one's in R.
 * Battery reports and disconnects are broadcast to the screens.
 */
public class BlueService {
    public static final String ACTION_BATTERY = "android.ble.com.bleandroidframework.BATTERY";
    public static final String ACTION_GATT_DISCONNECTED = "android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED";
    public static final String EXTRA_ADDRESS = "android.ble.com.bleandroidframework.EXTRA_ADDRESS";
    public static final String EXTRA_DATA = "android.ble.com.bleandroidframework.EXTRA_DATA";

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /** The standard client characteristic configuration descriptor. */
    public static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context m_context = null;
    /** Connected earbuds by address; the battery screen's Timer thread reads it too. */
    private Map<String, BleData> m_bleDatas = new ConcurrentHashMap<>();
    /**
     * Stays empty until a bonded name ends in L; with two such devices the last one iterated wins
     * here, though both get map entries.
     */
    private String m_leftAddress = "";
    private String m_rightAddress = "";

    public BlueService(Context context) {
        m_context = context;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Without an adapter no device is looked at, so the map stays empty and both addresses
        // stay empty.
        if (adapter == null) {
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            String name = device.getName();
            if (name == null) {
                continue;
            }
            // L is tested first, so "Earbud L" is left, while "Speaker" matches neither and is
            // skipped before any gatt is opened.
            if (name.endsWith("L")) {
                m_leftAddress = device.getAddress();
            } else if (name.endsWith("R")) {
                m_rightAddress = device.getAddress();
            } else {
                continue;
            }
            // The gatt is stored at once, before the connection completes, so getBleCount also
            // counts earbuds still connecting; autoConnect false asks for a direct connection
            // attempt.
            m_bleDatas.put(device.getAddress(), new BleData(device.connectGatt(context, false, m_gattCallback)));
        }
    }

    public int getBleCount() {
        return m_bleDatas.size();
    }

    public String getLeftAddress() {
        return m_leftAddress;
    }

    public String getRightAddress() {
        return m_rightAddress;
    }

    public BleData getBleData(String address) {
        return m_bleDatas.get(address);
    }

    /**
     * Writes the command to every earbud whose services are known.
     */
    public void checkBatteryStatus(byte[] bytes) {
        // getService gives null until discovery has finished for that gatt, so earbuds still
        // connecting are skipped rather than written.
        for (BleData bleData : m_bleDatas.values()) {
            BluetoothGatt gatt = bleData.getBluetoothGatt();
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_UUID);
                characteristic.setValue(bytes);
                gatt.writeCharacteristic(characteristic);
            }
        }
    }

    private BluetoothGattCallback m_gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The result of discovery comes back in onServicesDiscovered, which enables the
            // notifications.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The address is read before close, and the entry is removed before broadcasting,
                // so a receiver that calls getBleCount already sees this earbud gone, for example
                // 2 becoming 1.
                String address = gatt.getDevice().getAddress();
                m_bleDatas.remove(address);
                gatt.close();
                m_context.sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED).putExtra(EXTRA_ADDRESS, address));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE_UUID).getCharacteristic(NOTIFY_UUID);
            // Enabling locally only lets the callback fire; writing ENABLE_NOTIFICATION_VALUE to
            // the configuration descriptor is what asks the earbud to send notifications at all.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A battery report is {command id, level in percent}.
            byte[] value = characteristic.getValue();
            // A frame shorter than two bytes or with another first byte, such as {0x01, 80}, sends
            // nothing. The & 0xFF keeps the level unsigned: 80 stays 80, and a raw byte of -56
            // becomes 200.
            if (value.length >= 2 && value[0] == Untils.BATTERY_COMMAND) {
                m_context.sendBroadcast(new Intent(ACTION_BATTERY).putExtra(EXTRA_ADDRESS, gatt.getDevice().getAddress())
                        .putExtra(EXTRA_DATA, value[1] & 0xFF));
            }
        }
    };
}
