/*
 * Stand-in for the platform's print-template service: templates (AOS_PRINT_TEMPLATE), the data
 * parts of a print type (AOS_PRINT_TYPE_ENTITY: heads, cEntityType 0, and lists, 1) and their
 * fields (AOS_PRINT_ENTITY_FIELD, by cListID), and the data-source section of a template XML
 * (/Report/DataSource), rebuilt from those fields.
 */
package com.meltavan.aos.xprint.common;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.meltavan.aos.xprint.vo.Entity;
import com.meltavan.aos.xprint.vo.Template;
import com.meltavan.platform.db.DbSvr;

public class TemplatePrintUtils {

    private static DbSvr db() {
        return DbSvr.getDbService(null);
    }

    /** The template of that cguid; null when there is none. */
    public static Template getTemplateById(String id) {
        Map row = db().getOneRecorder("select * from AOS_PRINT_TEMPLATE where cguid = ?", new Object[] { id });
        return row == null ? null : new Template(row);
    }

    /** The data parts of the print type. */
    public static List<Entity> getTypeEntityById(String type) {
        List<Entity> list = new ArrayList<Entity>();
        for (Object row : db().getListResult("select * from AOS_PRINT_TYPE_ENTITY where cType = ?", new Object[] { type })) {
            list.add(new Entity((Map) row));
        }
        return list;
    }

    private static List<Map> fields(String type, String entityType) {
        return db().getListResult("select f.* from AOS_PRINT_ENTITY_FIELD f join AOS_PRINT_TYPE_ENTITY e"
                + " on e.cType = f.ctype and e.cListID = f.cListID where f.ctype = ? and e.cEntityType = ? order by f.iOrder",
                new Object[] { type, entityType });
    }

    /** The fields of the print type's heads. */
    public static List<Map> getHeadFields(String type) {
        return fields(type, "0");
    }

    /** The fields of the print type's lists, by list id. */
    public static Map<String, List<Map>> getDetailFields(String type) {
        Map<String, List<Map>> detail = new LinkedHashMap<String, List<Map>>();
        for (Map f : fields(type, "1")) {
            String list = String.valueOf(f.get("cListID"));
            if (!detail.containsKey(list)) {
                detail.put(list, new ArrayList<Map>());
            }
            detail.get(list).add(f);
        }
        return detail;
    }

    /** The list fields, each marked to be shown as a column (show = 1). */
    public static Map<String, List<Map>> setDetailFieldsShow(Map<String, List<Map>> detail) {
        for (List<Map> fields : detail.values()) {
            for (Map f : fields) {
                f.put("show", "1");
            }
        }
        return detail;
    }

    /**
     * The template XML with its data source rebuilt: /Report/DataSource holds a Head with one
     * Field (key, name) for each head field and a List (id) with one Field (key, name, show) for
     * each field of each list; an older DataSource is replaced.
     */
    public static String getGenDataSourceTemplate(List<Map> head, Map<String, List<Map>> detail, String template) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(template)));
            Element report = doc.getDocumentElement();
            NodeList old = report.getElementsByTagName("DataSource");
            for (int i = old.getLength() - 1; i >= 0; i--) {
                old.item(i).getParentNode().removeChild(old.item(i));
            }
            Element ds = doc.createElement("DataSource");
            Element h = doc.createElement("Head");
            for (Map field : head) {
                h.appendChild(field(doc, field));
            }
            ds.appendChild(h);
            for (Map.Entry<String, List<Map>> e : detail.entrySet()) {
                Element list = doc.createElement("List");
                list.setAttribute("id", e.getKey());
                for (Map field : e.getValue()) {
                    Element fe = field(doc, field);
                    if (field.get("show") != null) {
                        fe.setAttribute("show", String.valueOf(field.get("show")));
                    }
                    list.appendChild(fe);
                }
                ds.appendChild(list);
            }
            report.insertBefore(ds, report.getFirstChild());
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("template XML: " + e.getMessage(), e);
        }
    }

    private static Element field(Document doc, Map field) {
        Element fe = doc.createElement("Field");
        fe.setAttribute("key", String.valueOf(field.get("cKeyField")));
        fe.setAttribute("name", String.valueOf(field.get("cFieldName")));
        return fe;
    }
}
