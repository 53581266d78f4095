/* Stand-in for the platform's interface of a drop-down's option source: rows of the options for the form's bus. */
package com.meltavan.platform.view.basicWidget.fetcher;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.view.DataMsgBus;

public interface SelectOptionGetter {
    List<Map> getOptions(DataMsgBus bus);
}
