/* Stand-in for the platform's table layout: widgets in rows of groupSize columns, in the order added, aligned as given. */
package com.meltavan.platform.view.layout;

import java.util.ArrayList;
import java.util.List;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicHelp.BasicWidget;

public class TableLayout {

    private final List<BasicWidget> entries = new ArrayList<BasicWidget>();
    private int groupSize = 1;
    private String align;

    public void addEntry(BasicWidget widget) {
        entries.add(widget);
    }

    /** The number of widgets in a row. */
    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    /** The widgets of the layout. */
    public List<BasicWidget> getEntry(DataMsgBus bus) {
        return entries;
    }
}
