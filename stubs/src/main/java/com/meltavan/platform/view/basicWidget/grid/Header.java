/* Stand-in for the platform's grid header: the grid's columns, in order, its grid's name and page events. */
package com.meltavan.platform.view.basicWidget.grid;

import java.util.ArrayList;
import java.util.List;

public class Header {

    private final List<Column> headRows = new ArrayList<Column>();

    private Event event;
    private String gridName;

    public List<Column> getHeadRows() {
        return headRows;
    }

    public void addColumn(Column column) {
        headRows.add(column);
    }

    /** The grid's page events (cell edit handler, ...). */
    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public String getGridName() {
        return gridName;
    }

    public void setGridName(String gridName) {
        this.gridName = gridName;
    }
}
