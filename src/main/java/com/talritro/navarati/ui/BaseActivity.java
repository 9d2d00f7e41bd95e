/*
 * Base screen with shared helpers for subclasses: it builds spinner progress dialogs that cannot
 * be cancelled and dim the window by half, installs the layout's toolbar as the action bar with
 * its built-in title cleared, and reads the app's version name. setupToolbar looks views up, so it
 * belongs after setContentView.
 */
package com.talritro.navarati.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.talritro.navarati.R;
import com.talritro.navarati.progress.ProgressBuilder;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static and replaced on every initWaitDialog call, so it holds the dialog of the last
     * activity that called it, until MainActivity lets it go when destroyed.
     */
    public static ProgressBuilder waitDialog;
    Toolbar toolbar;
    ProgressBuilder progressDialog;
    TextView titleView;

    public void initProgressDialog() {
        // Kept per instance, unlike the static waitDialog; same spinner and dimming, but with no
        // label.
        progressDialog = ProgressBuilder.create(BaseActivity.this)
                .setStyle(ProgressBuilder.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        progressDialog.setCancellable(false);
    }

    public void initWaitDialog() {
        waitDialog = ProgressBuilder.create(BaseActivity.this)
                .setStyle(ProgressBuilder.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .setLabel("Please wait");
        waitDialog.setCancellable(false);
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is blanked, so visible text goes through titleView, which must exist
        // inside the toolbar.
        toolbar.setTitle("");
        titleView = (TextView) toolbar.findViewById(R.id.tv_title);
    }

    public String getVersionName() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays an empty string when the package lookup fails.
        return version;
    }

}
