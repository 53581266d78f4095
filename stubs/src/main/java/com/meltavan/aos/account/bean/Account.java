/* Stand-in for the platform's account set (a row of accinfo): its database name and encoding. */
package com.meltavan.aos.account.bean;

import java.util.Map;

import com.meltavan.platform.util.NoCaseMap;

public class Account {

    private final Map row;
    private String encodetype;

    public Account(Map row) {
        this.row = new NoCaseMap(row);
    }

    public String getDbname() {
        Object v = row.get("DBNAME");
        return v == null ? null : v.toString();
    }

    public void setEncodetype(String encodetype) {
        this.encodetype = encodetype;
    }
}
