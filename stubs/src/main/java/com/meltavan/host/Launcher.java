/*
 * The host's part, done by hand: opens the database, creates a plug-in or service, hands it its
 * settings and a DataMsgBus, calls it as the platform would, and prints what the form received,
 * the returned value and the bus.
 *
 *   Launcher [--sql file.sql]... [--query SQL]... [--action name] [--form id] [--grid name=cols]
 *            [--upload key=path]... [--mount class]... [--ws-caller address] [--request name=value]...
 *            <class> [method] [@setting=value]... [key=value]... [argument]...
 *
 * key=value fills the bus (a value in [...] or {...} is JSON). Without a method: doSubmitAction
 * for a SubmitListener, onFormCreate for a FormCreateListener, doBeforeAction for an
 * IBeforeAction. With a method (or name(Type,...) to name one of several, see method()): that
 * public method, its parameters made from the bus (DataMsgBus
 * or Map; a row model, a Map class with a Map constructor, made from the bus's values), the form
 * (AbstractForm), the database (DbSvr) and the remaining arguments in order (SqlInfo from SQL text,
 * strings, numbers, JSON lists; an Object... from a JSON list of
 * its values). Each --query runs after the call and prints its rows.
 * --grid name=col1,col2,... puts a grid with those columns on the form, as its definition would.
 * A GridCommand or RowCmd parameter is made from its argument, the grid's name.
 * --ws-caller address calls the method as the web-service host would, from that address (the
 * caller's HTTP request and a session in place, stubs: WebServiceHost).
 * --upload key=path does the host's file upload: the file is copied to a temporary folder as
 * "upload_<name>" and the bus gets key = {name: that File}.
 * Each --mount class is created and mounted (ExtendPoint.mountPlugin) as the form configuration would.
 * A method is called during an HTTP request, as the web-service servlet does (WebServiceHost);
 * --request name=value gives that request a parameter.
 * --attr name=value gives the form an attribute, as its definition would.
 */
package com.meltavan.host;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.Column;
import com.meltavan.platform.view.basicWidget.grid.Grid;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

public final class Launcher {

    private final List<String> sqlFiles = new ArrayList<String>();
    private final List<String> mounts = new ArrayList<String>();
    private final List<String> queries = new ArrayList<String>();
    private final List<String[]> settings = new ArrayList<String[]>();
    private final List<String> arguments = new ArrayList<String>();
    private final DataMsgBus bus = new DataMsgBus();
    private String className;
    private String methodName;
    private String formId = "form";
    private String wsCaller;
    private final List<String[]> grids = new ArrayList<String[]>();
    private final Map<String, String> request = new HashMap<String, String>();
    private final Map<String, String> attributes = new HashMap<String, String>();

    public static void main(String[] args) {
        try {
            new Launcher().run(args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            System.out.println("error: " + cause);
            cause.printStackTrace();
            System.exit(1);
        } catch (Exception e) {
            System.out.println("error: " + e);
            e.printStackTrace();
            System.exit(2);
        }
    }

    private void run(String[] args) throws Exception {
        parse(args);
        HostDb.connection();
        for (String file : sqlFiles) {
            HostDb.runScript(new File(file));
        }
        Class<?> type = Class.forName(className);
        Object target = Beans.create(type);
        for (String[] s : settings) {
            type.getMethod("setValue", String.class, String.class).invoke(target, s[0], s[1]);
        }
        for (String m : mounts) {
            ((ExtendPoint) target).mountPlugin(Beans.create(Class.forName(m)));
        }
        AbstractForm form = new AbstractForm(formId);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            form.setAttribute(a.getKey(), a.getValue());
        }
        for (String[] g : grids) {
            Grid grid = new Grid();
            for (String col : g[1].split(",")) {
                grid.getHeader().addColumn(new Column(col.trim(), col.trim()));
            }
            form.addWidget(g[0], grid);
        }
        bus.setForm(form);
        Object result = wsCaller == null ? call(target, type, form) : wsCall(target, type, form);
        print(form, result);
        for (String q : queries) {
            System.out.println("query: " + q);
            for (Object row : DbSvr.getDefaultDbService().getListResult(q)) {
                System.out.println("  " + row);
            }
        }
    }

    private void parse(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.startsWith("--") && i + 1 < args.length) {
                option(a, args[++i]);
            } else if (className == null) {
                className = a;
            } else if (a.startsWith("@") && a.indexOf('=') > 1) {
                settings.add(new String[] { a.substring(1, a.indexOf('=')), a.substring(a.indexOf('=') + 1) });
            } else if (a.matches("(?s)[A-Za-z_][\\w.]*=.*")) {
                bus.send(a.substring(0, a.indexOf('=')), json(a.substring(a.indexOf('=') + 1)));
            } else if (methodName == null && arguments.isEmpty() && a.matches("[A-Za-z_]\\w*(\\([\\w,\\[\\]]*\\))?")) {
                methodName = a;
            } else {
                arguments.add(a);
            }
        }
        if (className == null) {
            throw new IllegalArgumentException("usage: run [--sql file]... <class> [method] [@setting=value]... [key=value]...");
        }
    }

    private void option(String opt, String val) {
        if (opt.equals("--sql")) {
            sqlFiles.add(val);
        } else if (opt.equals("--query")) {
            queries.add(val);
        } else if (opt.equals("--action")) {
            bus.setNewAction(val);
        } else if (opt.equals("--mount")) {
            mounts.add(val);
        } else if (opt.equals("--form")) {
            formId = val;
        } else if (opt.equals("--grid") && val.indexOf('=') > 0) {
            grids.add(new String[] { val.substring(0, val.indexOf('=')), val.substring(val.indexOf('=') + 1) });
        } else if (opt.equals("--ws-caller")) {
            wsCaller = val;
        } else if (opt.equals("--request") && val.indexOf('=') > 0) {
            request.put(val.substring(0, val.indexOf('=')), val.substring(val.indexOf('=') + 1));
        } else if (opt.equals("--attr") && val.indexOf('=') > 0) {
            attributes.put(val.substring(0, val.indexOf('=')), val.substring(val.indexOf('=') + 1));
        } else if (opt.equals("--upload")) {
            upload(val.substring(0, val.indexOf('=')), new File(val.substring(val.indexOf('=') + 1)));
        } else {
            throw new IllegalArgumentException("unknown option " + opt);
        }
    }

    private void upload(String key, File src) {
        try {
            File dir = java.nio.file.Files.createTempDirectory("upload").toFile();
            File copy = new File(dir, "upload_" + src.getName());
            java.nio.file.Files.copy(src.toPath(), copy.toPath());
            Map<String, File> files = new java.util.LinkedHashMap<String, File>();
            files.put(src.getName(), copy);
            bus.send(key, files);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("cannot upload " + src, e);
        }
    }

    /** A value in [...] or {...} read as JSON (maps keyed without regard to case), else the text. */
    static Object json(String text) {
        String t = text.trim();
        if (!(t.startsWith("[") || t.startsWith("{"))) {
            return text;
        }
        Object v = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL).create()
                .fromJson(t, Object.class);
        return noCase(v);
    }

    private static Object noCase(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new NoCaseMap<String, Object>();
            for (Object e : ((Map) v).entrySet()) {
                m.put(String.valueOf(((Map.Entry) e).getKey()), noCase(((Map.Entry) e).getValue()));
            }
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<Object>();
            for (Object o : (List) v) {
                l.add(noCase(o));
            }
            return l;
        }
        return v;
    }

    /** As the web-service host calls it: the caller's request (and a session) in place. */
    private Object wsCall(final Object target, final Class<?> type, final AbstractForm form) throws Exception {
        final Map<String, Object> session = WebServiceHost.newSession();
        Object result = WebServiceHost.call(wsCaller, session, new java.util.concurrent.Callable<Object>() {
            public Object call() throws Exception {
                return Launcher.this.call(target, type, form);
            }
        });
        System.out.println("web-service session: " + session);
        return result instanceof Object[] ? java.util.Arrays.asList((Object[]) result) : result;
    }

    private Object call(Object target, Class<?> type, AbstractForm form) throws Exception {
        if (methodName == null) {
            if (target instanceof SubmitListener) {
                ((SubmitListener) target).doSubmitAction(form, bus);
                return null;
            }
            if (target instanceof FormCreateListener) {
                bus.setCreateStage(true);
                ((FormCreateListener) target).onFormCreate(form, bus);
                return null;
            }
            if (target instanceof IBeforeAction) {
                return ((IBeforeAction) target).doBeforeAction(bus);
            }
            throw new IllegalArgumentException(type.getName() + " is no listener: name the method to call");
        }
        Method m = method(type.getMethods(), methodName, arguments.size());
        if (m == null) {
            throw new IllegalArgumentException("no public method " + methodName + " taking " + arguments.size()
                    + " argument(s) besides bus and form");
        }
        return WebServiceHost.call(request, m, Modifier.isStatic(m.getModifiers()) ? null : target, values(m, form));
    }

    /**
     * The public method of that name, or name(Type,...) with simple type names, taking count arguments
     * besides bus, form and database; of several, the one taking the bus (a Map) the fewest times, then
     * the one taking the most from the host (database, form), then the first by its parameter types' names.
     */
    static Method method(Method[] methods, String name, int count) {
        Method best = null;
        for (Method m : methods) {
            if (!m.isBridge() && (m.getName().equals(name) || signature(m).equals(name)) && valueCount(m) == count
                    && (best == null || order(m).compareTo(order(best)) < 0)) {
                best = m;
            }
        }
        return best;
    }

    private static String order(Method m) {
        int maps = 0;
        for (Class<?> p : m.getParameterTypes()) {
            maps += Map.class.isAssignableFrom(p) ? 1 : 0;
        }
        return String.format("%03d %03d %s", maps, 999 - m.getParameterTypes().length, signature(m));
    }

    private static String signature(Method m) {
        StringBuilder s = new StringBuilder();
        for (Class<?> p : m.getParameterTypes()) {
            s.append(s.length() == 0 ? "" : ",").append(p.getSimpleName());
        }
        return m.getName() + "(" + s + ")";
    }

    private static boolean fromHost(Class<?> p) {
        return Map.class.isAssignableFrom(p) || AbstractForm.class.isAssignableFrom(p) || DbSvr.class.isAssignableFrom(p);
    }

    private static int valueCount(Method m) {
        int n = 0;
        for (Class<?> p : m.getParameterTypes()) {
            if (!fromHost(p)) {
                n++;
            }
        }
        return n;
    }

    private Object[] values(Method m, AbstractForm form) {
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> p = types[i];
            if (AbstractForm.class.isAssignableFrom(p)) {
                values[i] = form;
            } else if (DbSvr.class.isAssignableFrom(p)) {
                values[i] = DbSvr.getDefaultDbService();
            } else if (Map.class.isAssignableFrom(p) && !p.isInstance(bus)) {
                values[i] = model(p);
            } else if (Map.class.isAssignableFrom(p)) {
                values[i] = bus;
            } else {
                values[i] = convert(arguments.get(next++), p);
            }
        }
        return values;
    }

    /** A row model (a Map class with a Map constructor) made from the bus's values. */
    private Object model(Class<?> p) {
        try {
            return p.getConstructor(Map.class).newInstance(new java.util.HashMap<String, Object>(bus));
        } catch (Exception e) {
            throw new IllegalArgumentException(p.getName() + " cannot be made from the bus: " + e, e);
        }
    }

    private static Object convert(String a, Class<?> p) {
        if (p == SqlInfo.class) {
            return new SqlInfo(a);
        }
        if (p == Eso.class) {
            return new Eso(a, new Object[0]);
        }
        if (p == GridCommand.class) {
            return new GridCommand(a);
        }
        if (p == com.meltavan.platform.view.wtool.RowCmd.class) {
            return new com.meltavan.platform.view.wtool.RowCmd(a);
        }
        if (p == int.class || p == Integer.class) {
            return Integer.valueOf(a);
        }
        if (p == long.class || p == Long.class) {
            return Long.valueOf(a);
        }
        if (p == double.class || p == Double.class) {
            return Double.valueOf(a);
        }
        if (p == boolean.class || p == Boolean.class) {
            return Boolean.valueOf(a);
        }
        if (p == BigDecimal.class) {
            return new BigDecimal(a);
        }
        if (p == String.class) {
            return a;
        }
        if (p == String[].class) {
            Object v = json(a);
            List<?> l = v instanceof List ? (List<?>) v : java.util.Collections.singletonList(v);
            String[] texts = new String[l.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = l.get(i) == null ? null : String.valueOf(l.get(i));
            }
            return texts;
        }
        if (p == Object[].class) {
            Object v = json(a);
            return v instanceof List ? ((List) v).toArray() : new Object[] { v };
        }
        if (p.isArray() && (p.getComponentType() == String.class || p.getComponentType() == String[].class)) {
            return stringArray(json(a), p.getComponentType());
        }
        return json(a);
    }

    /** A JSON list (of lists) of texts as String[] or String[][] (rows of an import). */
    private static Object stringArray(Object list, Class<?> component) {
        List l = (List) list;
        Object[] a = (Object[]) java.lang.reflect.Array.newInstance(component, l.size());
        for (int i = 0; i < a.length; i++) {
            Object v = l.get(i);
            a[i] = component == String.class ? (v == null ? null : String.valueOf(v)) : stringArray(v, String.class);
        }
        return a;
    }

    private void print(AbstractForm form, Object result) {
        for (String m : form.getMessages()) {
            System.out.println("message: " + m);
        }
        for (Map.Entry<String, Object> e : form.getWidgetValues().entrySet()) {
            System.out.println("widget " + e.getKey() + " = " + e.getValue());
        }
        for (Map.Entry<String, Object> e : form.getWidgetData().entrySet()) {
            System.out.println("widget data " + e.getKey() + " = " + e.getValue());
        }
        for (String e : form.getEvents()) {
            System.out.println("form: " + e);
        }
        if (form.hasReturn()) {
            System.out.println("form return: " + form.getReturn());
        }
        if (methodName != null || result != null) {
            System.out.println("returned: " + result);
        }
        System.out.println("bus: " + bus);
    }
}
