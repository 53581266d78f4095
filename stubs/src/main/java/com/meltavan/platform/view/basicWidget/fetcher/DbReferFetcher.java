/*
 * Stand-in for the platform's reference-widget fetcher that reads its rows from the database: it
 * keeps the settings it is given (dataSet, condition, referForm ...) for the widget it serves.
 */
package com.meltavan.platform.view.basicWidget.fetcher;

import java.util.HashMap;
import java.util.Map;

import com.meltavan.platform.view.ValueInf;

public class DbReferFetcher implements ValueInf {

    private final Map<String, String> settings = new HashMap<String, String>();

    /** The select of the items (columns value, code, name); subclasses set it. */
    protected String dataSet;
    /** The where condition of the items for the text typed; subclasses set it. */
    protected String condition;
    /** A further where condition that limits the items; subclasses set it. */
    protected String filterRules;

    public void setValue(String key, String value) {
        settings.put(key, value);
    }

    public String getDataSet() {
        return dataSet;
    }

    /** The row of the data set whose column type (code, name or value; value when blank) equals key; null when none. */
    public Map getAffix(String key, String type) {
        String column = "code".equalsIgnoreCase(type) || "name".equalsIgnoreCase(type) ? type.toLowerCase() : "value";
        return com.meltavan.platform.db.DbSvr.getDefaultDbService().getOneRecorder(
                "select * from (" + dataSet + ") a where a." + column + " = ?", new Object[] { key });
    }
}
