package com.meltavan.a6.ftc.tr.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * What an ITransfer makes of a formula's SQL: the SQL with "?" marks and the bind arguments in
 * the order of the marks.
 */
public class TransferResult {

    private String sql;

    private List args = new ArrayList();

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public List getArgs() {
        return args;
    }

    public void setArgs(List args) {
        this.args = args;
    }

    public String toString() {
        return sql + " " + args;
    }
}
