/* Stand-in for the platform's fixed option list of a widget: code and name pairs, in the order given. */
package com.meltavan.platform.view.basicWidget.fetcher;

import java.util.LinkedHashMap;
import java.util.Map;

public class StaticFetcher {

    private final Map<String, String> options = new LinkedHashMap<String, String>();

    /** Adds (or renames) the option with that code. */
    public void setValue(String code, String name) {
        options.put(code, name);
    }
}
