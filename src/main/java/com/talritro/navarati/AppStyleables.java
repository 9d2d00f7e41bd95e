package com.talritro.navarati;

/**
 * Attribute arrays that custom views read with obtainStyledAttributes.
 */
public class AppStyleables {

    public static class Styleable {
        /**
         * Index 0 animDuration, index 1 barColor, as declared in res/values/attrs.xml.
         */
        public static final int[] EqualizerView = R.styleable.EqualizerView;
    }
}
