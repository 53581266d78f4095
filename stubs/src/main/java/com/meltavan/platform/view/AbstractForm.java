/*
 * Stand-in for the platform's server-side form: it records what the plug-ins show and write
 * (messages, widget values, widget data, widgets, disabled and hidden widgets, the title,
 * commands) and the value they return, for the launcher to print and the tests to read; a
 * submit to another form runs the plug-ins that the setting form.<id> names.
 */
package com.meltavan.platform.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.meltavan.platform.view.basicHelp.BasicWidget;

public class AbstractForm {

    private final String id;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final List<String> messages = new ArrayList<String>();
    private final Map<String, Object> widgetValues = new LinkedHashMap<String, Object>();
    private final Map<String, Object> widgetData = new LinkedHashMap<String, Object>();
    private final List<String> events = new ArrayList<String>();
    private final Map<String, BasicWidget> widgets = new HashMap<String, BasicWidget>();
    private Object returned;
    private boolean hasReturn;

    public AbstractForm(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The form's attribute as text (the platform's form attributes are texts from its definition). */
    public String getAttribute(String name) {
        Object v = attributes.get(name);
        return v == null ? null : v.toString();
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

    /** A copy of the form's widget of that name (null when it has none); edits reach the form through updateBasicWidget. */
    public BasicWidget getClonedWidget(String name) {
        BasicWidget w = widgets.get(name);
        return w == null ? null : w.clone();
    }

    /** Puts a widget on the form as its definition holds it (the host builds the form from that definition). */
    public void addWidget(String name, BasicWidget widget) {
        widgets.put(name, widget);
    }

    public void updateBasicWidget(String name, BasicWidget widget, DataMsgBus bus) {
        widgets.put(name, widget);
        events.add("update widget " + name);
    }

    /** Fills the part of the page named layout with the widgets of the band layout. */
    public void updateLayout(String layout, com.meltavan.platform.view.layout.BandLayout band, DataMsgBus bus) {
        events.add("update layout " + layout + ": " + names(band.getEntry(bus)));
    }

    /** Fills the part of the page named layout with the widgets of the table layout. */
    public void updateLayout(String layout, com.meltavan.platform.view.layout.TableLayout table, DataMsgBus bus) {
        events.add("update layout " + layout + ": " + names(table.getEntry(bus)));
    }

    private static List<String> names(List<BasicWidget> entries) {
        List<String> names = new ArrayList<String>();
        for (BasicWidget w : entries) {
            names.add(w.getName());
        }
        return names;
    }

    /** A message box (alert) on the page. */
    public void alert(String message) {
        messages.add(message);
    }

    /** A message box of the platform's own style; recorded like alert. */
    public void ptalert(String message) {
        messages.add(message);
    }

    /** Drops what the form has fed back to the page so far (messages, widget values and data, events). */
    public void clearFeedback(DataMsgBus bus) {
        messages.clear();
        widgetValues.clear();
        widgetData.clear();
        events.clear();
    }

    /**
     * Submits bus (its current action) to the form formId as the page would. Which plug-ins a form
     * mounts is the host's form configuration, which is not here: the system property
     * form.&lt;formId&gt; (class,class,...) names its submit plug-ins, which run in turn on the bus;
     * without it nothing runs.
     */
    public static void doFormSubmit(String formId, DataMsgBus bus) {
        String plugins = System.getProperty("form." + formId, "").trim();
        for (String name : plugins.length() == 0 ? new String[0] : plugins.split("\\s*,\\s*")) {
            Object plugin;
            try {
                plugin = com.meltavan.host.Beans.create(Class.forName(name));
            } catch (Exception e) {
                throw new IllegalStateException("form." + formId + ": " + e, e);
            }
            ((com.meltavan.platform.view.listener.SubmitListener) plugin).doSubmitAction(new AbstractForm(formId), bus);
        }
    }

    /** A short tip on the page. */
    public void t(String message) {
        messages.add(message);
    }

    /** A value kept in the page's bus under key. */
    public void storeIntoPageBus(String key, Object value) {
        events.add("page bus " + key + " = " + value);
    }

    public void sendCommand(com.meltavan.platform.view.command.JsCommand command) {
        events.add("command " + command.getScriptContent());
    }

    public void sendCommand(com.meltavan.platform.view.basicWidget.grid.GridCommand command) {
        events.add("command " + command.getScriptContent());
    }

    /** Browser script run on the page. */
    public void executeJs(String script) {
        events.add("js " + script);
    }

    /** Hides the part of the page defined by layout (a layout file). */
    public void hideLayout(String layout) {
        events.add("hide layout " + layout);
    }

    /** Runs script on the page when event (e.g. blur) happens on widget. */
    public void addEventToPageWidget(String widget, String event, String script) {
        events.add("on " + event + " of " + widget + ": " + script);
    }

    /** Shows the form in state (e.g. edit, browse). */
    public void setStateToShow(String state) {
        events.add("state " + state);
    }

    /** The column builder of a grid; its flush records the columns defined. */
    public MatrixCmd getMatrixCmd(String grid, DataMsgBus bus) {
        return new MatrixCmd(this, grid);
    }

    void event(String event) {
        events.add(event);
    }

    public void disableWidget(String widget, boolean disabled) {
        events.add((disabled ? "disable " : "enable ") + widget);
    }

    public void hideWidget(String widget, boolean hidden) {
        events.add((hidden ? "hide " : "show ") + widget);
    }

    public void hideWidget(String widget) {
        hideWidget(widget, true);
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
