package com.pelbebex.orange.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.ear.ble.bleandroidframework.BlueService;
import android.ear.ble.com.until.Untils;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for a real earbud: it plays the remote device on Robolectric's Bluetooth shadows. It
 * offers the app's service, reports its level when asked and can drop the connection.
 */
public class Earbud {
    private BluetoothDevice m_device = null;
    private int m_level = 0;
    private BluetoothGatt m_gatt = null;
    private BluetoothGattCharacteristic m_notify = null;
    /** The command last taken, so that each written command is taken once. */
    private byte[] m_received = null;

    public Earbud(String name, String address, int level) {
        m_device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(m_device).setName(name);
        m_level = level;
    }

    /**
     * Pairs the earbuds with the phone, starts the app's application once more, as a phone does
     * with its earbuds already paired, and connects the gatt that the app opened on each.
     */
    public static void pair(Earbud... earbuds) {
        Set<BluetoothDevice> devices = new HashSet<>();
        for (Earbud earbud : earbuds) {
            devices.add(earbud.m_device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
        RuntimeEnvironment.getApplication().onCreate();
        for (Earbud earbud : earbuds) {
            earbud.connect();
        }
    }

    private void connect() {
        List<BluetoothGatt> gatts = shadowOf(m_device).getBluetoothGatts();
        m_gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(BlueService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BlueService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        m_notify = new BluetoothGattCharacteristic(BlueService.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        m_notify.addDescriptor(new BluetoothGattDescriptor(BlueService.CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(m_notify);
        ShadowBluetoothGatt shadowGatt = shadowOf(m_gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(m_notify);
        shadowGatt.notifyConnection(m_device.getAddress());
    }

    /**
     * The command that the app wrote last, when it came after the last call; else null. Each
     * command is a new array, so a repeated one counts again.
     */
    public byte[] receive() {
        byte[] command = shadowOf(m_gatt).getLatestWrittenBytes();
        if (command == null || command == m_received) {
            return null;
        }
        m_received = command;
        return command;
    }

    /** Sends the battery report {command id, level} as a notification. */
    public void report() {
        byte[] value = { Untils.BATTERY_COMMAND, (byte) m_level };
        m_notify.setValue(value);
        shadowOf(m_gatt).getGattCallback().onCharacteristicChanged(m_gatt, m_notify, value);
    }

    /** Answers a new command: status 1 with the battery report, status 0 with nothing. */
    public void answer() {
        byte[] command = receive();
        if (command != null && command[1] == 1) {
            report();
        }
    }

    public void disconnect() {
        shadowOf(m_gatt).notifyDisconnection(m_device.getAddress());
    }

    /**
     * Lets the earbuds answer for the given real time while the main looper runs what the app's
     * timers post.
     */
    public static void run(long millis, Earbud... earbuds) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(50);
            for (Earbud earbud : earbuds) {
                earbud.answer();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }
}
