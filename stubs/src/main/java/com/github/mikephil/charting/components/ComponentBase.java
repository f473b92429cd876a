// Stand-in for MPAndroidChart's ComponentBase: what every chart component shares (enabled, text, x offset).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private float xOffset = 5f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
    }

    // In dp.
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(final float textSize) {
        // The size is kept in dp with no limits, while the library clamps it to 6 to 24 dp and
        // stores pixels.
        this.textSize = textSize;
    }

    // In dp.
    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(final float xOffset) {
        this.xOffset = xOffset;
    }
}
