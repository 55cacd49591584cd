/*
 * Holds the BluetoothGatt that BlueService opened for one bonded earbud, so callers can reach it
 * through getBleData by address.
 */
package android.ear.ble.bleandroidframework;

import android.bluetooth.BluetoothGatt;

/**
 * One earbud's connection.
 */
public class BleData {
    private BluetoothGatt m_bluetoothGatt = null;

    public BleData(BluetoothGatt bluetoothGatt) {
        m_bluetoothGatt = bluetoothGatt;
    }

    public BluetoothGatt getBluetoothGatt() {
        return m_bluetoothGatt;
    }
}
