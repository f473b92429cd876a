// Stand-in for MPAndroidChart's Legend: the chart's legend component (only enabled is used).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
