/*
 * Stand-in for the platform's drop-down widget. Options given for one request travel on the bus,
 * under "options:" + the widget's name.
 */
package com.meltavan.platform.view.basicWidget;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicHelp.BasicWidget;

public class Combox extends BasicWidget {

    public static void setStaticOptions(DataMsgBus bus, String name, List<Map> options) {
        bus.send("options:" + name, options);
    }
}
