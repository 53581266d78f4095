/* Stand-in for the platform's row command of a grid: the rows given with updateRow reach the form's grid on flush. */
package com.meltavan.platform.view.wtool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.meltavan.platform.view.AbstractForm;

public class RowCmd {

    private final String grid;
    private final List<Map> rows = new ArrayList<Map>();

    public RowCmd(String grid) {
        this.grid = grid;
    }

    public void updateRow(Map row) {
        rows.add(row);
    }

    public void flush(AbstractForm form) {
        form.updateWidgetLocalData(grid, new ArrayList<Map>(rows));
        rows.clear();
    }
}
