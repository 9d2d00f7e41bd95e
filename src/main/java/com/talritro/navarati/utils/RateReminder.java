/*
 * Decides when to ask the user to rate the app and shows the dialog that asks. recordLaunch must
 * run first on each start: it stores the first-launch time once, increments a launch counter in
 * the shared "Navaratri" preferences, clears "rate_review" and copies install date, launch count
 * and opt-out flag into static fields. maybeShowRate judges those cached fields against the policy
 * and, if due, shows the dialog, which sets "rate_review" to true. The rate button opts out, while
 * either other button deletes the stored date and count so the next recordLaunch starts counting
 * again.
 */
package com.talritro.navarati.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talritro.navarati.R;

import java.util.Date;

public class RateReminder {
    /**
     * Default policy: prompt after 5 launches or 3 days, whichever comes first.
     */
    private static RatePolicy policy = new RatePolicy();

    /**
     * Until recordLaunch runs these hold class-load time, zero and false, so shouldPrompt can then
     * only pass by the days rule, counted from class load.
     */
    private static Date installDate = new Date();
    private static int launchCount;
    private static boolean optedOut;

    public static class RatePolicy {
        private int days, launchThreshold, spareCounter = 0, spareLimit = 0;

        public RatePolicy() {
            this(3, 5);
        }

        public RatePolicy(int days, int launchThreshold) {
            this.days = days;
            this.launchThreshold = launchThreshold;
        }
    }

    public static void recordLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Navaratri", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Zero means no date is stored yet, so the current time becomes the install date and is
        // written only on that call.
        long date_firstlaunch = prefs.getLong("rta_install_date", 0);
        if (date_firstlaunch == 0) {
            date_firstlaunch = new Date().getTime();
            editor.putLong("rta_install_date", date_firstlaunch);
        }
        int launch_count = prefs.getInt("rta_launch_times", 0);
        launch_count++;
        editor.putInt("rta_launch_times", launch_count);
        // Cleared on every launch; showRateDialog sets it back to true.
        editor.putBoolean("rate_review", false);
        editor.apply();

        // Read back after apply(), which updates the in-memory values at once, so these see what
        // was just written.
        installDate = new Date(prefs.getLong("rta_install_date", 0));
        launchCount = prefs.getInt("rta_launch_times", 0);
        optedOut = prefs.getBoolean("rta_opt_out", false);
    }

    private static boolean shouldPrompt() {
        if (optedOut) {
            return false;
        }
        // Either rule alone is enough; an opt-out overrides both.
        if (launchCount >= policy.launchThreshold) {
            return true;
        }
        // With the default 3 days: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms since the stored
        // install date.
        long threshold = policy.days * 24 * 60 * 60 * 1000L;
        if (new Date().getTime() - installDate.getTime() >= threshold) {
            return true;
        }
        return false;
    }

    private static void setOptOut(Context context, boolean optOut) {
        SharedPreferences prefs = context.getSharedPreferences("Navaratri", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rta_opt_out", optOut);
        editor.apply();
    }

    public static boolean maybeShowRate(Context context) {
        boolean isShow = false;
        if (shouldPrompt()) {
            isShow = true;
            showRateDialog(context);
        }
        return isShow ;
    }

    public static void showRateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_rate_reminder);
        dialog.getWindow().getAttributes().windowAnimations = R.style.LangDialog;
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dial_rate = (TextView) dialog.findViewById(R.id.dial_rate);
        dial_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String packagename = context.getPackageName();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
                context.startActivity(rateIntent);
                // Opting out makes shouldPrompt return false from the next recordLaunch on; the
                // static optedOut field keeps its old value until then.
                setOptOut(context, true);
                dialog.dismiss();
            }
        });

        TextView dial_remind = (TextView) dialog.findViewById(R.id.dial_remind);
        dial_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing both keys makes the next recordLaunch store a fresh install date and
                // count from 1, so the prompt returns after 5 more launches or 3 more days.
                resetCounters(context);
                dialog.dismiss();
            }

        });

        TextView dial_no = (TextView) dialog.findViewById(R.id.dial_no);
        dial_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCounters(context);
                dialog.dismiss();
            }

        });

        // Written before show(), so the flag is true even if the dialog is cancelled without
        // pressing a button.
        markReviewed(context);
        dialog.show();
    }

    private static void markReviewed(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Navaratri", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("rate_review", true);
        editor.apply();
    }

    private static void resetCounters(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Navaratri", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("rta_install_date");
        editor.remove("rta_launch_times");
        editor.apply();
    }
}
