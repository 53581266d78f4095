/* Stand-in for the platform's grid column: its name and label, its display settings, and the option sources kept for it, by key. */
package com.meltavan.platform.view.basicWidget.grid;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a grid column's name and label, its display settings as strings under fixed keys in an
 * insertion-ordered map, and its option sources by key; clone gives the copy its own two maps, so
 * settings or fetchers added to a copy leave the source column unchanged, though the fetcher
 * objects themselves stay shared.
 */
public class Column implements Cloneable {

    private String name;
    private String label;
    private Map<String, Object> persistValueFetchers = new LinkedHashMap<String, Object>();

    /** The column's display settings (format, width, type, hidden, ...), by name, as the page gets them. */
    private Map<String, String> attrs = new LinkedHashMap<String, String>();

    public Column() {
    }

    public Column(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAccrcol() { return attrs.get("accrcol"); }
    public void setAccrcol(String v) { attrs.put("accrcol", v); }

    public String getAccuracy() { return attrs.get("accuracy"); }
    public void setAccuracy(String v) { attrs.put("accuracy", v); }

    public String getAlign() { return attrs.get("align"); }
    public void setAlign(String v) { attrs.put("align", v); }

    public String getAttr() { return attrs.get("attr"); }
    public void setAttr(String v) { attrs.put("attr", v); }

    public String getBlank() { return attrs.get("blank"); }
    public void setBlank(String v) { attrs.put("blank", v); }

    public String getColor() { return attrs.get("color"); }
    public void setColor(String v) { attrs.put("color", v); }

    public String getFomula() { return attrs.get("fomula"); }
    public void setFomula(String v) { attrs.put("fomula", v); }

    public String getFormat() { return attrs.get("format"); }
    public void setFormat(String v) { attrs.put("format", v); }

    public String getHidden() { return attrs.get("hidden"); }
    public void setHidden(String v) { attrs.put("hidden", v); }

    public String getHj() { return attrs.get("hj"); }
    public void setHj(String v) { attrs.put("hj", v); }

    public String getIgnore() { return attrs.get("ignore"); }
    public void setIgnore(String v) { attrs.put("ignore", v); }

    public String getLock() { return attrs.get("lock"); }
    public void setLock(String v) { attrs.put("lock", v); }

    public String getMinwidth() { return attrs.get("minwidth"); }
    public void setMinwidth(String v) { attrs.put("minwidth", v); }

    public String getReferWidgets() { return attrs.get("referWidgets"); }
    public void setReferWidgets(String v) { attrs.put("referWidgets", v); }

    public String getSort() { return attrs.get("sort"); }
    public void setSort(String v) { attrs.put("sort", v); }

    public String getType() { return attrs.get("type"); }
    public void setType(String v) { attrs.put("type", v); }

    public String getUrl() { return attrs.get("url"); }
    public void setUrl(String v) { attrs.put("url", v); }

    public String getValidator() { return attrs.get("validator"); }
    public void setValidator(String v) { attrs.put("validator", v); }

    public String getViid() { return attrs.get("viid"); }
    public void setViid(String v) { attrs.put("viid", v); }

    public String getWidth() { return attrs.get("width"); }
    public void setWidth(String v) { attrs.put("width", v); }

    public void setPersistValueFetcher(String key, Object fetcher) {
        persistValueFetchers.put(key, fetcher);
    }

    public Column clone() {
        try {
            Column c = (Column) super.clone();
            c.persistValueFetchers = new LinkedHashMap<String, Object>(persistValueFetchers);
            c.attrs = new LinkedHashMap<String, String>(attrs);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
