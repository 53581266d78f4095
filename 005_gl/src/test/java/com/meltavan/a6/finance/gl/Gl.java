package com.meltavan.a6.finance.gl;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import com.meltavan.host.HostDb;
import com.meltavan.host.Launcher;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/** Test helpers of 005_gl: a fresh database with the rows files of src/test/resources/rows, and a submit as the host makes it. */
public final class Gl {

    private Gl() {
    }

    /** A new database: db/schema.sql, then each rows file. */
    public static void open(String... rowFiles) {
        HostDb.openFresh();
        for (String f : rowFiles) {
            try {
                HostDb.runScript(new File(Gl.class.getResource("/rows/" + f).toURI()));
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The bus of key, value pairs; a value in [...] or {...} is JSON, as on the launcher's command line. */
    public static DataMsgBus bus(String... keyValues) {
        DataMsgBus bus = new DataMsgBus();
        for (int i = 0; i < keyValues.length; i += 2) {
            bus.send(keyValues[i], json(keyValues[i + 1]));
        }
        return bus;
    }

    /** doSubmitAction on a new form with the bus of key, value pairs; the form afterwards. */
    public static AbstractForm submit(SubmitListener plugin, String... keyValues) {
        AbstractForm form = new AbstractForm("form");
        DataMsgBus bus = bus(keyValues);
        bus.setForm(form);
        plugin.doSubmitAction(form, bus);
        return form;
    }

    public static List<Map> rows(String sql) {
        return DbSvr.getDefaultDbService().getListResult(sql);
    }

    private static Object json(String text) {
        try {
            java.lang.reflect.Method m = Launcher.class.getDeclaredMethod("json", String.class);
            m.setAccessible(true);
            return m.invoke(null, text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
