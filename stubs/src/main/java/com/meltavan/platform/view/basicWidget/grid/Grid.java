/* Stand-in for the platform's grid widget: a widget with a header of columns; a copy has its own columns. */
package com.meltavan.platform.view.basicWidget.grid;

import com.meltavan.platform.view.basicHelp.BasicWidget;

public class Grid extends BasicWidget {

    private Header header = new Header();

    /** The grid's page settings (height, submitall, state, sequencenum), by name. */
    private java.util.Map<String, String> attrs = new java.util.LinkedHashMap<String, String>();

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setHeight(String v) { attrs.put("height", v); }
    public void setSubmitall(String v) { attrs.put("submitall", v); }
    public void setState(String v) { attrs.put("state", v); }
    public void setSequencenum(String v) { attrs.put("sequencenum", v); }

    public Grid clone() {
        Grid g = (Grid) super.clone();
        g.attrs = new java.util.LinkedHashMap<String, String>(attrs);
        g.header = new Header();
        g.header.setEvent(header.getEvent());
        g.header.setGridName(header.getGridName());
        for (Column c : header.getHeadRows()) {
            g.header.getHeadRows().add(c.clone());
        }
        return g;
    }
}
