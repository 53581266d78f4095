/*
 * Stand-in for the platform's print template (a row of AOS_PRINT_TEMPLATE): its type, the
 * template XML, the lines per page and the nesting flag.
 */
package com.meltavan.aos.xprint.vo;

import java.util.Map;

public class Template {

    private final Map row;

    public Template(Map row) {
        this.row = row;
    }

    public String getCguid() {
        return text("cguid");
    }

    public String getCtype() {
        return text("ctype");
    }

    /** The template XML. */
    public String getCtemplate() {
        return text("ctemplate");
    }

    /**
     * The template XML as the print page gets it, nested templates included; the stand-in keeps
     * each template whole in ctemplate, so this is the same text.
     */
    public String getCtemplateWithNested() {
        return getCtemplate();
    }

    public Integer getIlinenum() {
        return number("ilinenum");
    }

    public Integer getInestedflag() {
        return number("inestedflag");
    }

    private String text(String key) {
        Object v = row.get(key);
        return v == null ? null : v.toString();
    }

    private Integer number(String key) {
        Object v = row.get(key);
        return v == null || v.toString().trim().length() == 0 ? null : Integer.valueOf(v.toString().trim());
    }
}
