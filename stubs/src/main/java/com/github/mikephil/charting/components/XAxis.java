// Stand-in for MPAndroidChart's XAxis: the x axis and the side its labels go on.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(final XAxisPosition position) {
        this.position = position;
    }
}
