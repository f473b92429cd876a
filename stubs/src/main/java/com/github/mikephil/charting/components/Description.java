// Stand-in for MPAndroidChart's Description: the chart's description component (only enabled is used).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
