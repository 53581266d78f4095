/* Stand-in for the platform's number field widget: a widget with its number of decimal places. */
package com.meltavan.platform.view.basicWidget;

import com.meltavan.platform.view.basicHelp.BasicWidget;

public class Float extends BasicWidget {

    private int fraction;

    public void setFraction(int fraction) {
        this.fraction = fraction;
    }
}
