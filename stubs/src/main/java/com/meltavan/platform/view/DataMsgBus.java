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
    private final Map<String, Object> controlValues = new HashMap<String, Object>();

    public DataMsgBus() {
    }

    public DataMsgBus(Map m) {
        super(m);
    }

    public void send(String key, Object value) {
        put(key, value);
    }

    /** Sends each value of the map to the page: they go onto the bus. */
    public void sendout(Map values) {
        putAll(values);
    }

    public Object getValue(String key) {
        return get(key);
    }

    /** The value as a Date: a Date as it is, text as yyyy-MM-dd [HH:mm:ss]; null when absent or blank. */
    public java.util.Date getDate(String key) {
        Object v = get(key);
        return v instanceof java.util.Date ? (java.util.Date) v
                : com.meltavan.platform.util.DateUtil.str2Date(v == null ? null : v.toString());
    }

    /** Writes an entry of the operation log for the form's action. */
    public void log(String description) {
        com.meltavan.platform.system.log.LogService.log("form", String.valueOf(getCurrentAction()), description);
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

    /** A control entry that is not text, e.g. pt_control_printheader (a list of header cells). */
    public void setControlInfo(String key, Object value) {
        controlValues.put(key, value);
    }

    public Object getControlValue(String key) {
        return controlValues.get(key);
    }

    public void removeControlInfo(String key) {
        controlInfo.remove(key);
    }

    /** Whether the bus holds a value under key. */
    public boolean contain(String key) {
        return containsKey(key);
    }

    /** The value as a flag ("true", "1", "y"); def when it is absent or blank. */
    public boolean getBoolean(String key, boolean def) {
        return com.meltavan.platform.util.CollectionUtil.getBoolean(this, key, def);
    }

    /** Whether a control entry (text or value) is set under key. */
    public boolean containControlInfo(String key) {
        return controlInfo.containsKey(key) || controlValues.containsKey(key);
    }

    /** An attribute of the login session (com.meltavan.host.Session). */
    public Object getInSession(String key) {
        return com.meltavan.host.Session.attribute(key);
    }

    private AbstractForm form;
    private boolean createStage;

    /** The form the bus was sent from; set by whoever builds the pair (the launcher, a test). */
    public AbstractForm getForm() {
        return form;
    }

    public void setForm(AbstractForm form) {
        this.form = form;
    }

    /** True while the form is being created (its create hook runs), false on a submit. */
    public boolean isCreateStage() {
        return createStage;
    }

    public void setCreateStage(boolean createStage) {
        this.createStage = createStage;
    }

    /** The values the client sent: a copy of the bus's entries. */
    public Map<String, Object> getParamValues() {
        return new NoCaseMap<String, Object>(this);
    }
}
