/*
 * Stand-in for the switch backport the calculators use as their unit toggle: the platform Switch
 * plus the unit members the code calls. Units 0 is SI (off), 1 is US (on).
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getUnits() {
        return isChecked() ? 1 : 0;
    }

    public void setUnits(int units) {
        setChecked(units == 1);
    }
}
