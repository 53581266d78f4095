/* Stand-in for the platform's page events of a grid: the browser script run when a cell is edited. */
package com.meltavan.platform.view.basicWidget.grid;

public class Event {

    private String onEditCellHandler;

    public void setOnEditCellHandler(String onEditCellHandler) {
        this.onEditCellHandler = onEditCellHandler;
    }
}
