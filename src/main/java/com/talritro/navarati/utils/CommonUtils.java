/*
 * Holds two static helpers: one shows a custom dialog inflated from the dialog_common layout, and
 * the other checks for an active network connection.
 */
package com.talritro.navarati.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talritro.navarati.R;

public class CommonUtils {
    /**
     * Shows a cancelable dialog without a window title, using the given title and message. Its
     * dismiss button closes the dialog. When the title equals the update string resource, the
     * button first opens the app's store page for this package name through an ACTION_VIEW intent.
     */
    public static void showDialog(final Context context, String message, final String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.LangDialog);

        TextView tv_title = (TextView) view.findViewById(R.id.dial_title);
        TextView tv_msg = (TextView) view.findViewById(R.id.dial_msg);
        TextView tv_dismiss = (TextView) view.findViewById(R.id.dial_dismiss);

        tv_title.setText(title);
        tv_msg.setText(message);
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(title.equals(context.getResources().getString(R.string.update)))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * True only when an active network exists and is connected or connecting; when
     * getActiveNetworkInfo returns null the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
