/*
 * Stand-in for the platform's print and export service: getTableXML writes the rows of the bus
 * value pt_print as an XML table, with the columns of the control entries pt_control_printcolname,
 * _printcolalign, _printcoltype and _printcolwidth (separated by ":") and the titles of
 * pt_control_printheader (cells with value and colIndex).
 */
package com.meltavan.platform.print;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.view.DataMsgBus;

public class Print {

    /** Hands the rows to print to the print engine: the bus value pt_print that getTableXML writes. */
    public static void setPrintList(DataMsgBus bus, List<Map> rows) {
        bus.put("pt_print", rows);
    }

    public String getTableXML(DataMsgBus bus) {
        String[] names = split(bus.getControlInfo("pt_control_printcolname"));
        String[] aligns = split(bus.getControlInfo("pt_control_printcolalign"));
        String[] types = split(bus.getControlInfo("pt_control_printcoltype"));
        String[] widths = split(bus.getControlInfo("pt_control_printcolwidth"));
        String[] titles = new String[names.length];
        List header = (List) bus.getControlValue("pt_control_printheader");
        if (header != null) {
            for (Object o : header) {
                Map cell = (Map) o;
                int col = Integer.parseInt(String.valueOf(cell.get("colIndex")));
                if (col < titles.length) {
                    titles[col] = String.valueOf(cell.get("value"));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<table><columns>");
        for (int i = 0; i < names.length; i++) {
            xml.append("<column name=\"").append(esc(names[i])).append("\" align=\"").append(esc(at(aligns, i)))
                    .append("\" type=\"").append(esc(at(types, i))).append("\" width=\"").append(esc(at(widths, i)))
                    .append("\">").append(esc(titles[i] == null ? names[i] : titles[i])).append("</column>");
        }
        xml.append("</columns><rows>");
        List rows = (List) bus.get("pt_print");
        if (rows != null) {
            for (Object o : rows) {
                Map row = (Map) o;
                xml.append("<row>");
                for (String name : names) {
                    Object v = row.get(name);
                    xml.append("<cell>").append(v == null ? "" : esc(v.toString())).append("</cell>");
                }
                xml.append("</row>");
            }
        }
        return xml.append("</rows></table>").toString();
    }

    private static String[] split(String s) {
        return s == null || s.length() == 0 ? new String[0] : s.split(":", -1);
    }

    private static String at(String[] a, int i) {
        return i < a.length ? a[i] : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
