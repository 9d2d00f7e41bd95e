/*
 * Builds and controls a modal progress dialog whose content is made in code: a centred vertical
 * layout holding a ProgressBar and a label that stays hidden until setLabel is called. create
 * builds the dialog at once. The setters change it and return the same builder so calls can be
 * chained. show, dismiss and isShowing pass straight to the one Dialog, so the same instance can
 * be shown and hidden again.
 */
package com.talritro.navarati.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal spinner: a dialog holding a progress bar and an optional label under it, over a dimmed
 * screen.
 */
public class ProgressBuilder {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView labelView;

    private ProgressBuilder(Context context) {
        // 24 dp converted to pixels by screen density and truncated: at density 2.625 this gives
        // 63 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xDD333333);

        progressBar = new ProgressBar(context);
        content.addView(progressBar);
        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        // GONE rather than INVISIBLE, so the empty label takes no room until setLabel shows it.
        labelView.setVisibility(View.GONE);
        content.addView(labelView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // A transparent window background leaves only the layout's own background colour visible
        // around the spinner.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static ProgressBuilder create(Context context) {
        return new ProgressBuilder(context);
    }

    public ProgressBuilder setStyle(Style style) {
        // Style has only SPIN_INDETERMINATE, so any non-null style turns indeterminate mode on and
        // a null style turns it off.
        progressBar.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    public ProgressBuilder setDimAmount(float dimAmount) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public ProgressBuilder setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(View.VISIBLE);
        return this;
    }

    public ProgressBuilder setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
