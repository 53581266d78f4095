/*
 * Stand-in for the platform's message bus between a form and its plug-ins: a Map whose keys match
 * without regard to case (the launcher fills it from key=value), plus the current action and the
 * control entries.
 */
package com.meltavan.platform.view;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.meltavan.platform.util.NoCaseMap;

public class DataMsgBus extends NoCaseMap<String, Object> {

    private String action;
    private final Map<String, String> controlInfo = new HashMap<String, String>();

    public DataMsgBus() {
    }

    public DataMsgBus(Map m) {
        super(m);
    }

    public void send(String key, Object value) {
        put(key, value);
    }

    public Object getValue(String key) {
        return get(key);
    }

    /** The value as text; null when the key is absent or its value is null. */
    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public List getList(String key) {
        return (List) get(key);
    }

    public Map getMapObject(String key) {
        return (Map) get(key);
    }

    public Integer getInteger(String key) {
        Object v = get(key);
        if (v == null || v.toString().trim().length() == 0) {
            return null;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    public String getCurrentAction() {
        return action;
    }

    public void setNewAction(String action) {
        this.action = action;
    }

    public boolean isAction(String name) {
        return name != null && name.equals(action);
    }

    public String getControlInfo(String key) {
        return controlInfo.get(key);
    }

    public void setControlInfo(String key, String value) {
        controlInfo.put(key, value);
    }

    public void removeControlInfo(String key) {
        controlInfo.remove(key);
    }
}
