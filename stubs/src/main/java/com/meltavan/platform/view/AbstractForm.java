/*
 * Stand-in for the platform's server-side form: it records what the plug-ins show and write
 * (messages, widget values, widget data, disabled and hidden widgets, the title, commands) and
 * the value they return, for the launcher to print and the tests to read.
 */
package com.meltavan.platform.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AbstractForm {

    private final String id;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final List<String> messages = new ArrayList<String>();
    private final Map<String, Object> widgetValues = new LinkedHashMap<String, Object>();
    private final Map<String, Object> widgetData = new LinkedHashMap<String, Object>();
    private final List<String> events = new ArrayList<String>();
    private Object returned;
    private boolean hasReturn;

    public AbstractForm(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public void updateWidgetValue(String widget, Object value) {
        widgetValues.put(widget, value);
    }

    public void updateWidgetValue(String widget, Object value, DataMsgBus bus) {
        widgetValues.put(widget, value);
    }

    public void updateWidgetLocalData(String widget, Object data) {
        widgetData.put(widget, data);
    }

    public void disableWidget(String widget, boolean disabled) {
        events.add((disabled ? "disable " : "enable ") + widget);
    }

    public void hideWidget(String widget, boolean hidden) {
        events.add((hidden ? "hide " : "show ") + widget);
    }

    public void setFormTitle(String title) {
        events.add("title " + title);
    }

    public void setReturn(Object value) {
        returned = value;
        hasReturn = true;
    }

    // ---- what the form received, for the launcher and the tests ----------------------------

    public Object getReturn() {
        return returned;
    }

    public boolean hasReturn() {
        return hasReturn;
    }

    public List<String> getMessages() {
        return messages;
    }

    public Map<String, Object> getWidgetValues() {
        return widgetValues;
    }

    public Map<String, Object> getWidgetData() {
        return widgetData;
    }

    public List<String> getEvents() {
        return events;
    }
}
