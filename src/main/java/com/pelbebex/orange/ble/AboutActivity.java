/*
 * Shows the app's version name and a release-date string read from this activity's manifest
 * meta-data, with a back button that closes the screen.
 */
package com.pelbebex.orange.ble;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbebex.zvox.tools.R;

public class AboutActivity extends Activity{
    private Button m_backButton = null;
    private TextView m_version1TextView = null;
    private TextView m_version2TextView = null;
    private TextView m_releaseDateTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_activity);
        m_backButton = (Button)findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        m_version1TextView = (TextView)findViewById(R.id.version_1);
        m_version2TextView = (TextView)findViewById(R.id.version_2);
        m_releaseDateTextView = (TextView)findViewById(R.id.date);

        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            // Looks up this app's own package; on failure the stack trace is printed and both
            // version views keep their layout text.
            PackageInfo pi = pm.
                    getPackageInfo(getApplicationContext().getPackageName(), 0);
             String versionName = pi.versionName;
            // The first view shows the name with a trailing V, such as 1.2.3V, and the second
            // shows the bare name.
            m_version1TextView.setText(versionName + "V");
            m_version2TextView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String msg = null;
        try {
            // GET_META_DATA loads this activity's manifest meta-data, and its release_data string
            // is shown as the date.
            ActivityInfo info = this.getPackageManager().getActivityInfo(this.getComponentName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            msg = metaData.getString("release_data");
            m_releaseDateTextView.setText(msg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
