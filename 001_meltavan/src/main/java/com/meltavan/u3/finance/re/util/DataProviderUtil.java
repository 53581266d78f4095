/*
 * Serialises dom4j documents to compact, GB2312-labelled XML text and fills report templates with
 * cell values. readTemplate and writeTemplate parse a file and hand the document to the compact
 * writers. getString reads a template that way, then replaces every digits_digits_digits run with
 * the numeric value stored under that id wrapped in underscores. The base getXmlString returns an
 * empty string.
 */
package com.meltavan.u3.finance.re.util;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public abstract class DataProviderUtil {
    public String getXmlString(Map<String, Object> params,
                    Map<String, Object> values) {
        return "";
    }

    public static String document2XMLCompact(Document doc) {
        StringWriter strout = new StringWriter();
        // The compact format drops indentation and line breaks, putting the template on one line
        // before getString scans it.
        OutputFormat formatOut = OutputFormat.createCompactFormat();
        // With a StringWriter the encoding only sets the XML declaration; the result is still a
        // Java string.
        formatOut.setEncoding("GB2312");
        XMLWriter xmlwriter;

        xmlwriter = new XMLWriter(strout, formatOut);

        try {
            xmlwriter.write(doc);
            strout.flush();
            strout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strout.getBuffer().toString();
    }

    /**
     * Uses the same compact settings as document2XMLCompact, so both return identical text.
     */
    public static String document2XML(Document doc) {
        StringWriter strout = new StringWriter();
        OutputFormat formatOut = OutputFormat.createCompactFormat();
        formatOut.setEncoding("GB2312");
        XMLWriter xmlwriter;

        xmlwriter = new XMLWriter(strout, formatOut);

        try {
            xmlwriter.write(doc);
            strout.flush();
            strout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strout.getBuffer().toString();
    }

    public static String writeTemplate(String xmlpath) {
        SAXReader reader = new SAXReader();
        reader.setEncoding("GB2312");
        Document doc;
        try {
            doc = reader.read(new File(xmlpath));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return document2XML(doc);
    }

    public static String readTemplate(String xmlpath) {
        SAXReader reader = new SAXReader();
        reader.setEncoding("GB2312");
        Document doc;
        try {
            doc = reader.read(new File(xmlpath));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return document2XMLCompact(doc);
    }

    /**
     * A null or empty map returns "" without reading the template. A template that fails to load
     * leaves info null, and the matcher then throws NullPointerException.
     */
    public String getString(String xmlpath, Map<String, String> map) {
        String info = "";
        if (map == null || map.isEmpty()) {
            return "";
        }
        info = readTemplate(xmlpath);
        // replaces the digits of each cell id in the template with the cell's numeric value
        Matcher m = Pattern.compile("\\d+_\\d+_\\d+").matcher(
                        info);

        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String cellid = m.group();
            // Template text 3_12_5 is looked up under key _3_12_5_, the form PatternFactory.cellid
            // matches.
            String value = map.get("_" + cellid + "_");
            // Blank or non-numeric values clear the cell: "12.5" is inserted as written, while
            // "abc" or a missing key becomes empty.
            if (StringUtils.isBlank(value)) {
                value = "";
            } else {
                try {
                    Double.parseDouble(value);
                } catch (Exception e) {
                    value = "";
                }
            }

            m.appendReplacement(sb, value);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static void main(String[] args) {
        SAXReader reader = new SAXReader();
        reader.setEncoding("GB2312");
        try {
            reader.read(new File("D:\\work\\平台\\平台3.0\\财税整合\\税务资产负债表和损益表.XML"));

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    private String encoding;

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
