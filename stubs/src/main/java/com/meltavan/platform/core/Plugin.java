/*
 * Stand-in for the platform's plug-in base class: the host creates a plug-in and hands it each
 * setting of its configuration through setValue before calling it.
 */
package com.meltavan.platform.core;

import java.util.HashMap;
import java.util.Map;

public class Plugin {

    private final Map<String, String> settings = new HashMap<String, String>();

    private String desp;

    public void setValue(String key, String value) {
        settings.put(key, value);
    }

    /** The plug-in's description (its name in the configuration). */
    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }
}
