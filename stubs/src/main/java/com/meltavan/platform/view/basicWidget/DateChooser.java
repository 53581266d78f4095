/* Stand-in for the platform's date input widget. */
package com.meltavan.platform.view.basicWidget;

import com.meltavan.platform.view.basicHelp.BasicWidget;

public class DateChooser extends BasicWidget {
}
