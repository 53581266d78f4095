/*
 * Loads a stored report's cell values and puts them into an XML template file. The datasql query,
 * filled from request parameters, finds the template path and the stored data for a report, year
 * and period range in mode M. getDataMap gathers one report's cells as cell=data pairs joined by
 * &. getString reads the template and swaps each token made of three digit groups joined by
 * underscores for the matching value. getDataObject then unmarshalls the filled XML into a
 * ZcfzbModel; the static helpers parse and print XML with dom4j.
 */
package com.meltavan.a6.finance.business.report.provider;

import com.meltavan.a6.finance.business.base.util.MappingUtil;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public abstract class AbstractReport {
    private String encoding;
    /**
     * SqlInfo.getEso binds the placeholders in braces from the parameters passed in. getDataObject
     * reads the selected cPath and cData columns.
     */
    private SqlInfo datasql = new SqlInfo("SELECT b.iType,b.cPath,a.cData,a.cGUID FROM RE_Report a inner join re_prireport b on a.cReportId=b.cGUID  WHERE a.iRptYear ={iRptYear} AND b.cGUID={cGUID} " +
            "AND a.iStartPeriod = {iStartPeriod} AND a.iEndPeriod = {iEndPeriod} and a.cInquireMode='M'");


    //获得报表单元格数据，拼成 单元格=数据&... 形式的串
    public Map<String, Object> getDataMap(String cguid) {
        // Runs the named statement co_nssb.datasql2 with the guid and joins each row as
        // cCellId=cData. For rows (A1, 5) and (B2, 7) the result is A1=5&B2=7. A null cData shows
        // as null in the text, and no rows give an empty string.
        Map map = new HashMap();
        map.put("cguid", cguid);
        DbSvr dbSvr = DbSvr.getDbService(null);
        List<Map> list = dbSvr.getListResult(DbSvr.getDbService(null).getSQL("co_nssb.datasql2"), new Object[]{cguid});
        Map<String, Object> dataMap = new HashMap<String, Object>();

        StringBuilder sb = new StringBuilder();
        for (Map m : list) {
            sb.append("&");
            sb.append(m.get("cCellId") + "=" + m.get("cData"));
        }
        String cData = sb.toString();
        // Drops the leading & that the loop puts before every pair.
        if (sb.length() > 0) {
            cData = sb.substring(1);
        }
        dataMap.put("cData", cData);
        return dataMap;
    }

    public String getXmlString(Map<String, Object> zcfzbMap, Map<String, Object> lrbMap) {
        return "";
    }

    /**
     * Serialises the document without indentation. Because the output goes to a StringWriter,
     * GB2312 only names the encoding in the XML declaration. An IOException is printed, and
     * whatever was written so far is returned.
     */
    public static String document2XMLCompact(Document doc) {
        java.io.StringWriter sw = new java.io.StringWriter();
        OutputFormat format = OutputFormat.createCompactFormat();  //获得一个格式化类的实例,以格式化输出
        // xml 字符串的编码
        format.setEncoding("GB2312");
        XMLWriter wrter = new XMLWriter(sw, format);
        try {
            wrter.write(doc);
            sw.flush();
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.getBuffer().toString();
    }
    public static String document2XML(Document doc) {
        java.io.StringWriter sw = new java.io.StringWriter();
        OutputFormat format = OutputFormat.createCompactFormat();  //获得一个格式化类的实例,以格式化输出
        // xml 字符串的编码
        format.setEncoding("GB2312");
        XMLWriter wrter = new XMLWriter(sw, format);
        try {
            wrter.write(doc);
            sw.flush();
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.getBuffer().toString();
    }
    /**
     * Parses the file as GB2312 with external entities turned off and returns it in compact form.
     * Any failure in reading or parsing gives an empty string.
     */
    public static String writeTemplate(String path) {

        SAXReader reader = new SAXReader();             //获得DOM4J的解析器实例
        /*
         * 可以设定不同的编码来读取	，否则读取后会产生中文乱码
         * 这里无须指定Dtd文件路径，对xml验证不是必须的
         */
        reader.setEncoding("GB2312");
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(new File(path));
            return document2XML(document);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Works like writeTemplate but reads the file as UTF-8; getString uses it to load the template
     * text.
     */
    public static String readTemplate(String path) {

        SAXReader reader = new SAXReader();             //获得DOM4J的解析器实例

        reader.setEncoding("UTF-8");
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(new File(path));
            return document2XMLCompact(document);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when no row matches, or when filling or unmarshalling fails, including when
     * cData is null. A blank cPath throws CodeException with an empty code. The template path is
     * the web root plus cPath.
     */
    public Object getDataObject(DataMsgBus bus) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        Eso eso = getDatasql().getEso(bus);
        Map<String, Object> map = dbSvr.getOneRecorder(eso.getSql(), eso.getParams());
        if (map == null) {
            //提示没有数据
            return null;
        }
        String cPath = (String) map.get("cPath");
        if (StringUtils.isBlank(cPath)) {
            //提示没有模板
            throw new CodeException("", new String[]{});
        }
        String realpath = ProductInfo.getWebRealPath();
        ZcfzbModel info = null;
        try {
            //加载模板xml
            String fileName = realpath + cPath;
            String cData = getString(fileName, map.get("cData").toString());
            info = (ZcfzbModel) MappingUtil.unmarshall(realpath + getMappingpath(), cData);
            System.out.println("资产负载表 info ok");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return info;
    }

    /**
     * Each match of digits_digits_digits is looked up as _match_ in the map that ReportUtil builds
     * from cData. For template text 1_2_3 and a map holding _1_2_3_ to 100, the output has 100 in
     * that place. A missing or blank value becomes empty, and text 1_2_3_4 matches only 1_2_3,
     * leaving _4 in place.
     */
    public String getString(String path, String cData) {
        Map<String, String> dataMap = ReportUtil.buildAttributeMap(cData);
        Pattern p = Pattern.compile("\\d+_\\d+_\\d+");
        String text = readTemplate(path);
        Matcher m = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = dataMap.get("_" + m.group() + "_");
            if (StringUtils.isBlank(value)) {
                value = "";
            }
            // The value is quoted so that "$" and "\" in it are copied literally rather than read
            // as group references and escapes.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Only parses a local file as GB2312 and discards the result, printing any exception.
     */
    public static void main(String[] args) {
        SAXReader reader = new SAXReader();             //获得DOM4J的解析器实例
        /*
         * 可以设定不同的编码来读取	，否则读取后会产生中文乱码
         * 这里无须指定Dtd文件路径，对xml验证不是必须的
         */
        reader.setEncoding("GB2312");
        try {
            reader.read(new File("D:\\work\\平台\\平台3.0\\财税整合\\税务资产负债表和损益表.XML"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public SqlInfo getDatasql() {
        return datasql;
    }

    public void setDatasql(SqlInfo datasql) {
        this.datasql = datasql;
    }

    /**
     * Relative path of the mapping file used by getDataObject and LrbReport.getModel.
     */
    public String getMappingpath() {
        return mappingpath;
    }

    public void setMappingpath(String mappingpath) {
        this.mappingpath = mappingpath;
    }

    /**
     * Appended directly to ProductInfo.getWebRealPath() when unmarshalling ("/" serves Windows and
     * the stand-in's Linux alike).
     */
    private String mappingpath = "nssb/mapping_report.xml";
}
