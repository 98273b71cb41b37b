// Stand-in for MPAndroidChart's Legend: only switched on or off by the app; the stand-in chart
// draws no legend either way.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
