/*
 * Stand-in for the platform's command builder of a grid: each call adds one line of browser
 * script for the grid, and getScriptContent gives the script.
 */
package com.meltavan.platform.view.basicWidget.grid;

public class GridCommand {

    private final String gridName;
    private final StringBuilder script = new StringBuilder();

    public GridCommand(String gridName) {
        this.gridName = gridName;
    }

    public void setCellValue(String rowId, String column, String value) {
        script.append("w(").append(quote(gridName)).append(").setCellValue(").append(quote(rowId)).append(", ")
                .append(quote(column)).append(", ").append(quote(value)).append(");\n");
    }

    /** Adds row (its values by column name) to the grid at index. */
    public void addRow(int index, java.util.Map row) {
        script.append("w(").append(quote(gridName)).append(").addRow(").append(index).append(", ")
                .append(new com.google.gson.Gson().toJson(row)).append(");\n");
    }

    public String getScriptContent() {
        return script.toString();
    }

    private static String quote(String s) {
        return s == null ? "null" : "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
