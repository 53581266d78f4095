/* Stand-in for the platform's text input widget: its value before the user types one. */
package com.meltavan.platform.view.basicWidget;

import com.meltavan.platform.view.basicHelp.BasicWidget;

public class Edit extends BasicWidget {

    private String defaultValue;

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
