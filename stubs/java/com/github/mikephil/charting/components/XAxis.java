// Stand-in for MPAndroidChart (com.github.mikephil.charting): the x axis, its labels above or below the content.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    /**
     * The library defaults to TOP.
     */
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
