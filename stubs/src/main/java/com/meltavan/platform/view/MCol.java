/* Stand-in for the platform's column definition of a grid built at run time (MatrixCmd): its id, label, display settings and child columns. */
package com.meltavan.platform.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MCol {

    private final String grid;
    private final String id;
    private final Map<String, Object> settings = new LinkedHashMap<String, Object>();
    private List<MCol> children = new ArrayList<MCol>();

    public MCol(String grid, String id) {
        this.grid = grid;
        this.id = id;
    }

    public String getGrid() {
        return grid;
    }

    public String getId() {
        return id;
    }

    /** The column's name: its id. */
    public String getName() {
        return id;
    }

    /** The preference whose value gives the column's decimals (e.g. gl_param_currdeclen). */
    public void setViid(String viid) {
        settings.put("viid", viid);
    }

    /** The data type of the column's values (e.g. num). */
    public void setDType(String dType) {
        settings.put("dtype", dType);
    }

    /** A further display attribute of the column (e.g. zeroAsBlank). */
    public void setObjAttr(String name, boolean value) {
        settings.put(name, Boolean.valueOf(value));
    }

    public void setLabel(String label) {
        settings.put("label", label);
    }

    public void setWidth(String width) {
        settings.put("width", width);
    }

    public void setAlign(String align) {
        settings.put("align", align);
    }

    public void setSort(String sort) {
        settings.put("sort", sort);
    }

    public void setRenderer(String renderer) {
        settings.put("renderer", renderer);
    }

    public void setPrec(String prec) {
        settings.put("prec", prec);
    }

    public void setHidden(String hidden) {
        settings.put("hidden", hidden);
    }

    public void setSum(String sum) {
        settings.put("sum", sum);
    }

    public void setChildren(List<MCol> children) {
        this.children = children;
    }

    public String toString() {
        return id + settings + (children.isEmpty() ? "" : children.toString());
    }
}
