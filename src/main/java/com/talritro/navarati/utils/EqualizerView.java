/*
 * Animates three bars inflated from view_equalizer as a playing indicator, scaling each bar's
 * height through a fixed list of keyframes. The constructors read the color and duration
 * attributes, inflate the bars and move each bar's pivot to its bottom once it has a height, so
 * the bars grow and shrink from their base. startBars creates the looping animation on first use
 * and later resumes or keeps it. stopBars halts it and then shrinks all bars to 0.1 of their
 * height over 200 ms.
 */
package com.talritro.navarati.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.talritro.navarati.R;

public class EqualizerView extends LinearLayout {
    View barOne, barTwo, barThree;
    AnimatorSet playAnimator;
    AnimatorSet stopAnimator;
    Boolean animating = false;

    /**
     * Read from attributes: animDuration (default 3000 ms) and barColor (default black). The
     * Context-only constructor leaves both at 0.
     */
    int animationDuration;
    int barColor;


    public EqualizerView(Context context) {
        super(context);
        initViews();
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initViews();
    }

    /**
     * The TypedArray is recycled in finally so it is released even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.EqualizerView,
                0,
                0);
        try {
            barColor = attributes.getInt(R.styleable.EqualizerView_barColor, Color.BLACK);
            animationDuration = attributes.getInt(R.styleable.EqualizerView_animDuration, 3000);
        } finally {
            attributes.recycle();
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_equalizer, this, true);
        barOne = findViewById(R.id.music_bar1);
        barTwo = findViewById(R.id.music_bar2);
        barThree = findViewById(R.id.music_bar3);

        // barColor must already be read here, which is why readAttributes runs before initViews in
        // the constructors.
        barOne.setBackgroundColor(barColor);
        barTwo.setBackgroundColor(barColor);
        barThree.setBackgroundColor(barColor);
        setupPivots();
    }

    /**
     * A bar's height is 0 until it is laid out, so each listener waits for a layout with a
     * positive height and sets the pivot to that height. On Jelly Bean and newer the listener then
     * removes itself; on older versions it stays and sets the pivot again on every later layout.
     */
    private void setupPivots() {
        barOne.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (barOne.getHeight() > 0) {
                    barOne.setPivotY(barOne.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        barOne.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        barTwo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (barTwo.getHeight() > 0) {
                    barTwo.setPivotY(barTwo.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        barTwo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        barThree.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (barThree.getHeight() > 0) {
                    barThree.setPivotY(barThree.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        barThree.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * On KitKat and newer an existing animation is resumed if paused and otherwise left running.
     * Below KitKat, where stopBars ends it, an existing animation is restarted unless it has
     * already started. The first call builds three infinite animators, each running its 26
     * keyframes once per animationDuration with linear timing.
     */
    public void startBars() {
        animating = true;

        if (playAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (playAnimator.isPaused()) {
                    playAnimator.resume();
                }
                return;
            } else if (playAnimator.isStarted()) {
                return;
            }
        } else {
            ObjectAnimator bar1 = ObjectAnimator.ofFloat(barOne, "scaleY", 0.2f, 0.8f, 0.1f, 0.1f, 0.3f, 0.1f, 0.2f, 0.8f, 0.7f, 0.2f, 0.4f, 0.9f, 0.7f, 0.6f, 0.1f, 0.3f, 0.1f, 0.4f, 0.1f, 0.8f, 0.7f, 0.9f, 0.5f, 0.6f, 0.3f, 0.1f);
            bar1.setRepeatCount(ObjectAnimator.INFINITE);

            ObjectAnimator bar2 = ObjectAnimator.ofFloat(barTwo, "scaleY", 0.2f, 0.5f, 1f, 0.5f, 0.3f, 0.1f, 0.2f, 0.3f, 0.5f, 0.1f, 0.6f, 0.5f, 0.3f, 0.7f, 0.8f, 0.9f, 0.3f, 0.1f, 0.5f, 0.3f, 0.6f, 1f, 0.6f, 0.7f, 0.4f, 0.1f);
            bar2.setRepeatCount(ObjectAnimator.INFINITE);

            ObjectAnimator bar3 = ObjectAnimator.ofFloat(barThree, "scaleY", 0.6f, 0.5f, 1f, 0.6f, 0.5f, 1f, 0.6f, 0.5f, 1f, 0.5f, 0.6f, 0.7f, 0.2f, 0.3f, 0.1f, 0.5f, 0.4f, 0.6f, 0.7f, 0.1f, 0.4f, 0.3f, 0.1f, 0.4f, 0.3f, 0.7f);
            bar3.setRepeatCount(ObjectAnimator.INFINITE);

            playAnimator = new AnimatorSet();
            playAnimator.playTogether(bar2, bar3, bar1);
            playAnimator.setDuration(animationDuration);
            playAnimator.setInterpolator(new LinearInterpolator());
        }
        playAnimator.start();
    }

    /**
     * Pauses the looping animation on KitKat and newer so startBars can resume it where it
     * stopped; older versions end it. The shrink animation is built once and is not restarted
     * while it is still running.
     */
    public void stopBars() {
        animating = false;
        if (playAnimator != null && playAnimator.isRunning() && playAnimator.isStarted()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                playAnimator.end();
            } else {
                playAnimator.pause();
            }
        }

        if (stopAnimator == null) {
            ObjectAnimator bar1 = ObjectAnimator.ofFloat(barOne, "scaleY", 0.1f);
            ObjectAnimator bar2 = ObjectAnimator.ofFloat(barTwo, "scaleY", 0.1f);
            ObjectAnimator bar3 = ObjectAnimator.ofFloat(barThree, "scaleY", 0.1f);

            stopAnimator = new AnimatorSet();
            stopAnimator.playTogether(bar3, bar2, bar1);
            stopAnimator.setDuration(200);
        } else if (stopAnimator.isStarted()) {
            return;
        }
        stopAnimator.start();
    }
}
