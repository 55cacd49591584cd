/*
 * Shows the battery level of one or two connected BLE devices on BatteryView gauges, picking the
 * layout from how many devices the service reports. onCreate binds each gauge to a device address.
 * onResume registers for battery and disconnect broadcasts, sends a battery request with argument
 * 1 and starts a timer that repeats the request until both levels are non-zero. A battery
 * broadcast updates the gauge whose address matches, along with its title, while a disconnect
 * disables the matching gauge and closes the screen once every shown gauge is disabled. Back sends
 * a request with argument 0, shows a loading dialog and finishes two seconds later.
 */
package com.pelbebex.orange.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.ear.ble.bleandroidframework.BleData;
import android.ear.ble.com.until.Untils;
import android.ear.ble.com.view.BatteryView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbebex.zvox.tools.R;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryActivity extends Activity {
    private Button m_backButton = null;
    private BatteryView m_batteryOne = null;
    private BatteryView m_batteryTwo = null;

    /**
     * Application object holding the BLE service that every request and address lookup goes
     * through.
     */
    private MyApplication m_myApplication = null;

    private TextView m_titleOne = null;
    private TextView m_titleTwo = null;

    private Timer m_timer = null;
    private Timer m_backTimer = null;
    /**
     * Set by the first back press and never cleared, so the leave sequence runs at most once per
     * screen.
     */
    private boolean m_backPress = false;

    /**
     * Last percentages received for each gauge; the check timer keeps polling while either of them
     * is 0.
     */
    private int m_progressOne = 0;
    private int m_progressTwo = 0;

    private Timer m_checkTimer = null;
    private Dialog m_waitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Comes before any setContentView, as window features must be requested before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        m_myApplication = (MyApplication) getApplicationContext();

        // When the service is null, no layout is set and every gauge field stays null.
        if(m_myApplication.m_blueService != null) {
            // A count of 0 or 1 uses the single-gauge layout; 2 or more uses the two-gauge one.
            if (m_myApplication.m_blueService.getBleCount() <= 1) {
                initLayoutOne();
            } else {
                initLayoutTwo();
            }
        }
    }

    private void initLayoutOne() {
        setContentView(R.layout.battery_activity_one);
        m_batteryOne = (BatteryView) findViewById(R.id.battery_one);
        m_batteryOne.setProgress(0.0f);
        m_backButton = (Button) findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backMethod();
            }
        });

        m_titleOne = (TextView) findViewById(R.id.battery_title_one);

        // Addresses shorter than 8 characters are skipped. The left and right devices both bind to
        // the same gauge here, so if both resolve, the right one wins because it is applied last.
        if(m_myApplication.m_blueService.getLeftAddress().length() >= 8) {
            BleData bleData = m_myApplication.m_blueService.getBleData(m_myApplication.m_blueService.getLeftAddress());
            if(bleData != null && bleData.getBluetoothGatt() != null) {
                // The gauge stores the address reported by the GATT device, and later broadcasts
                // are matched against it.
                m_batteryOne.setAddress(bleData.getBluetoothGatt().getDevice().getAddress());
            }
        }
        if(m_myApplication.m_blueService.getRightAddress().length() >= 8) {
            BleData bleData = m_myApplication.m_blueService.getBleData(m_myApplication.m_blueService.getRightAddress());
            if(bleData != null && bleData.getBluetoothGatt() != null) {
                m_batteryOne.setAddress(bleData.getBluetoothGatt().getDevice().getAddress());
            }
        }
    }

    private void initLayoutTwo() {
        setContentView(R.layout.battery_activity);
        m_batteryOne = (BatteryView) findViewById(R.id.battery_one);
        m_batteryTwo = (BatteryView) findViewById(R.id.battery_two);

        m_backButton = (Button) findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backMethod();
            }
        });
        // Marks the second gauge; the left device feeds the first gauge and the right device the
        // second.
        m_batteryTwo.setIsSecond(true);
        m_batteryTwo.setProgress(0.0f);
        m_batteryOne.setProgress(0.0f);
        m_titleOne = (TextView) findViewById(R.id.battery_title_one);
        m_titleTwo = (TextView) findViewById(R.id.battery_title_two);
        if(m_myApplication.m_blueService.getLeftAddress().length() >= 8) {
            BleData bleData = m_myApplication.m_blueService.getBleData(m_myApplication.m_blueService.getLeftAddress());
            if(bleData != null && bleData.getBluetoothGatt() != null) {
                m_batteryOne.setAddress(bleData.getBluetoothGatt().getDevice().getAddress());
            }
        }
        if(m_myApplication.m_blueService.getRightAddress().length() >= 8) {
            BleData bleData = m_myApplication.m_blueService.getBleData(m_myApplication.m_blueService.getRightAddress());
            if(bleData != null && bleData.getBluetoothGatt() != null) {
                m_batteryTwo.setAddress(bleData.getBluetoothGatt().getDevice().getAddress());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.ble.com.bleandroidframework.BATTERY");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED");
        // Registered here and unregistered in onPause, so broadcasts are only handled while the
        // screen is in front.
        registerReceiver(m_myBroadcastReceiver, intentFilter);

        if (m_myApplication.m_blueService != null) {
            // Sends one request straight away; the check timer repeats it afterwards.
            byte[] bytes = Untils.getBatteryData(1);
            m_myApplication.m_blueService.checkBatteryStatus(bytes);
        }
        startCheckTimer();
    }

    private void startCheckTimer() {
        stopCheckTimer();
        m_checkTimer = new Timer();
        // Runs on the Timer's own thread, first after 1 s and then every 1.5 s, reading the
        // progress fields that the UI thread writes. With the one-gauge layout m_progressTwo is
        // never set, so requests continue until onPause cancels the timer.
        m_checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (m_progressOne == 0 || m_progressTwo == 0) {
                    if (m_myApplication.m_blueService != null) {
                        byte[] bytes = Untils.getBatteryData(1);
                        m_myApplication.m_blueService.checkBatteryStatus(bytes);
                    }
                }
                // Once both levels are above 0, the timer cancels itself and polling stops.
                if (m_progressTwo > 0 && m_progressOne > 0) {
                    stopCheckTimer();
                }
            }
        }, 1000, 1500);
    }

    private void stopCheckTimer() {
        // A cancelled Timer can't take new tasks, so the field is cleared and startCheckTimer
        // builds a fresh one.
        if (m_checkTimer != null) {
            m_checkTimer.cancel();
            m_checkTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        unregisterReceiver(m_myBroadcastReceiver);
        stopCheckTimer();
    }

    private void stopTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    private void startTimer() {
        stopTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press is handled, so a held key doesn't repeat it; returning
        // true stops the default back handling from finishing the screen at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backMethod();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backMethod() {
        if (!m_backPress) {
            if (m_myApplication.m_blueService != null) {
                byte[] bytes = Untils.getBatteryData(0);
                m_myApplication.m_blueService.checkBatteryStatus(bytes);
            }
            m_backPress = true;
            if (m_backTimer != null) {
                m_backTimer.cancel();
                m_backTimer = null;
            }
            m_backTimer = new Timer();
            // Timer tasks run off the UI thread, so finish is posted back through runOnUiThread,
            // closing the screen 2000 ms after the request was sent.
            m_backTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }, 2 * 1000);
            showWaitingDialog();
        }
    }

    private void showWaitingDialog() {
        // Touches outside don't dismiss it and its window background is transparent; the dialog is
        // kept in a field so onDestroy can reach it.
        Dialog dialog = new AlertDialog.Builder(this).setView(R.layout.comm_dialog_loading).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        m_waitDialog = dialog;
    }

    @Override
    protected void onDestroy() {
        // The back timer finishes the screen while the loading dialog shows, so its window goes too.
        if (m_waitDialog != null) {
            m_waitDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * A single receiver instance, so onPause unregisters the same object that onResume registered.
     */
    private MyBroadcastReceiver m_myBroadcastReceiver = new MyBroadcastReceiver();

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("android.ble.com.bleandroidframework.BATTERY")) {
                // View updates are posted to the UI thread; the intent parameter is final so the
                // runnable can read it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String address = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
                        // The level arrives as a whole percentage, 0 if the extra is missing. For
                        // example, 37 sets the gauge to 0.37 and the title to the battery title,
                        // then (L) or (R), then 37%; values over 100 are clamped to a full gauge
                        // by setProgress.
                        int progress = intent.getIntExtra("android.ble.com.bleandroidframework.EXTRA_DATA", 0x00);
                        if(m_batteryOne.getAddress().equals(address)){
                            m_batteryOne.setProgress(progress/100.0f);
                            // (L) when the address equals the service's left address, otherwise
                            // (R).
                            if(m_myApplication.m_blueService.getLeftAddress().equals(address)) {
                                m_titleOne.setText(getResources().getString(R.string.battery_title) + "  " + "(L)" + "  "
                                        + progress + "%");
                            }else{
                                m_titleOne.setText(getResources().getString(R.string.battery_title) + "  " + "(R)" + "  "
                                        + progress + "%");
                            }
                            // Recording the level lets the check timer stop once both gauges have
                            // reported.
                            m_progressOne = progress;
                        }
                        if(m_batteryTwo != null) {
                            if (m_batteryTwo.getAddress().equals(address)) {
                                m_batteryTwo.setProgress(progress / 100.0f);
                                if(m_myApplication.m_blueService.getLeftAddress().equals(address)) {
                                    m_titleTwo.setText(getResources().getString(R.string.battery_title) + "  " + "(L)" + "  "
                                            + progress + "%");
                                }else{
                                    m_titleTwo.setText(getResources().getString(R.string.battery_title) + "  " + "(R)" + "  "
                                            + progress + "%");
                                }
                                m_progressTwo = progress;
                            }
                        }
                    }
                });
            } else if(intent.getAction().equals("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED")){
                // A disconnect disables whichever gauge shows that address, which redraws its fill
                // in the background colour.
                String address = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
                if(m_batteryOne != null && m_batteryOne.getAddress().equals(address)){
                    m_batteryOne.setEnable(false);
                }
                if(m_batteryTwo != null && m_batteryTwo.getAddress().equals(address)){
                    m_batteryTwo.setEnable(false);
                }

                // The single-gauge layout closes as soon as its gauge is disabled; the two-gauge
                // layout closes only once both are.
                if(m_batteryOne != null && !m_batteryOne.isEnable() && m_batteryTwo == null){
                    finish();
                }
                if(m_batteryOne != null && m_batteryTwo != null &&
                        !m_batteryOne.isEnable() && !m_batteryTwo.isEnable()){
                    finish();
                }
            }
        }
    }
}
