/* Stand-in for the platform's drop-down option source from an SQL statement: it keeps the settings it is given (sql). */
package com.meltavan.platform.view.basicWidget.fetcher;

import java.util.HashMap;
import java.util.Map;

import com.meltavan.platform.view.ValueInf;

public class SqlValueGetter implements ValueInf {

    private final Map<String, String> settings = new HashMap<String, String>();

    public void setValue(String key, String value) {
        settings.put(key, value);
    }
}
