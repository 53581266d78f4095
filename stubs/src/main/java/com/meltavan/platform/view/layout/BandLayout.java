/* Stand-in for the platform's band layout: a named row of widgets, in the order added. */
package com.meltavan.platform.view.layout;

import java.util.ArrayList;
import java.util.List;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicHelp.BasicWidget;

public class BandLayout {

    private String name;
    private final List<BasicWidget> entries = new ArrayList<BasicWidget>();

    public void setName(String name) {
        this.name = name;
    }

    public void addEntry(BasicWidget widget) {
        entries.add(widget);
    }

    /** The widgets of the layout. */
    public List<BasicWidget> getEntry(DataMsgBus bus) {
        return entries;
    }
}
