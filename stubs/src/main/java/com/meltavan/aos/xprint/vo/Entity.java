/*
 * Stand-in for the platform's print entity (a row of AOS_PRINT_TYPE_ENTITY): one data part of a
 * print type, a head (cEntityType 0) or a list (1) found on the bus under cListID.
 */
package com.meltavan.aos.xprint.vo;

import java.util.Map;

public class Entity {

    private final Map row;

    public Entity(Map row) {
        this.row = row;
    }

    public String getCentitytype() {
        Object v = row.get("cEntityType");
        return v == null ? null : v.toString();
    }

    public String getClistid() {
        Object v = row.get("cListID");
        return v == null ? null : v.toString();
    }
}
