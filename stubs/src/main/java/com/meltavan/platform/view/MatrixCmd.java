/* Stand-in for the platform's builder of a grid's columns at run time; flush records the columns defined on the form. */
package com.meltavan.platform.view;

import java.util.ArrayList;
import java.util.List;

public class MatrixCmd {

    private final AbstractForm form;
    private final String grid;
    private final List<MCol> cols = new ArrayList<MCol>();

    MatrixCmd(AbstractForm form, String grid) {
        this.form = form;
        this.grid = grid;
    }

    public void defMCol(MCol col) {
        cols.add(col);
    }

    private String[] seq;

    /** The columns defined so far on this builder, each as {name} (the stand-in has no grid configuration). */
    public List<java.util.Map> getAllItem(String formId, String filter) {
        List<java.util.Map> items = new ArrayList<java.util.Map>();
        for (MCol col : cols) {
            java.util.Map item = new java.util.HashMap();
            item.put("name", col.getName());
            items.add(item);
        }
        return items;
    }

    /** The order of the columns (by name) that flush gives the grid. */
    public void setSeq(String[] seq) {
        this.seq = seq;
    }

    public void flush() {
        form.event("columns " + grid + " " + cols + (seq == null ? "" : " order " + java.util.Arrays.toString(seq)));
        cols.clear();
    }
}
