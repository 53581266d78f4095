/*
 * Base for report providers that turn stored cell data into XML filled from a template file, and
 * then into a bean. A report row is found with datasql and its template path is read from disk.
 * getString then replaces each numeric cell id in the template with the value parsed from the
 * stored cell data, and getDataObject converts that XML using the mapping file named by
 * mappingpath. The static helpers read XML files with a fixed input encoding and write documents
 * back as compact strings declaring GB2312.
 */
package com.meltavan.u3.finance.re.provider;

import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.util.ReportUtil;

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

	/**
	 * Kept only through its getter and setter; no method here reads it.
	 */
	private String encoding;
	
	/**
	 * Finds one report in monthly mode ('M') for a year, start period, end period and template id,
	 * joining the data row to its template to get the type, path and cell data.
	 */
	private SqlInfo datasql = new SqlInfo("SELECT b.iType,b.cPath,a.cData,a.cGUID FROM RE_Report a inner join re_prireport b on a.cReportId=b.cGUID  WHERE a.iRptYear ={iRptYear} AND b.cGUID={cGUID} AND a.iStartPeriod = {iStartPeriod} AND a.iEndPeriod = {iEndPeriod} and a.cInquireMode='M'");
	
	/**
	 * Resolved against the web application's real path when unmarshalling.
	 */
	private String mappingpath = "nssb/mapping_report.xml";
	
	/**
	 * Joins every cell row for the given id into cellId=data pairs separated by '&'. Rows (x,1)
	 * and (y,2) give &x=1&y=2, and the leading '&' is cut to leave x=1&y=2. With no rows, cData
	 * holds an empty string.
	 */
	public Map<String, Object> getDataMap(String cguid){
		Map<String, String> param = new HashMap();
		param.put("cguid", cguid);
		List<Map> valueList = DbSvr.getDbService(null).getListResult(DbSvr.getPureSQL("co_nssb.datasql2"), new Object[]{cguid});
		Map valueMap = new HashMap();
		
		StringBuilder sb = new StringBuilder();
		for (Map map : valueList) {
			sb.append("&").append(map.get("cCellId")).append("=").append(map.get("cData"));
		}
		String data = sb.toString();
		if(sb.length() >0){
			data = sb.substring(1);
		}
		valueMap.put("cData", data);
		return valueMap;
	}
	
	public String getXmlString(Map<String, Object> params, Map<String, Object> formMap){
		return "";
	}
	
	/**
	 * 以紧凑方式输出XML字符串
	 * @param doc
	 * @return
	 */
	public static String document2XMLCompact(Document doc) {
		// 字符串缓存对象，里层转成IO流
		StringWriter sw = new StringWriter();
		// 将document直接变成xml文件,推荐字符输出
		OutputFormat format = OutputFormat.createCompactFormat(); // 紧凑格式
		// The declaration says GB2312, but the text goes into a StringWriter, so only the header
		// carries that encoding.
		format.setEncoding("GB2312");
		XMLWriter output = new XMLWriter(sw, format);
		try {
			output.write(doc);
			sw.flush();
			sw.close();
		} catch (IOException e) {
			// On a write failure the stack trace is printed and whatever already reached the
			// buffer is returned.
			e.printStackTrace();
		}
		return sw.getBuffer().toString();
	}
	
	/**
	 * 输出XML报表字符串（同样使用紧凑格式）
	 * @param doc
	 * @return
	 */
	public static String document2XML(Document doc) {
		// 字符串缓存对象，里层转成IO流
		StringWriter sw = new StringWriter();
		// 将document直接变成xml文件,推荐字符输出
		OutputFormat format = OutputFormat.createCompactFormat(); // 紧凑格式
		// Same compact output and GB2312 declaration as document2XMLCompact.
		format.setEncoding("GB2312");
		XMLWriter output = new XMLWriter(sw, format);
		try {
			output.write(doc);
			sw.flush();
			sw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.getBuffer().toString();
	}

	/*
	 * 以GB2312读入模板文件并输出为XML字符串
	 */
	public static String writeTemplate(String filepath) {
		// Reads the file as GB2312 and returns it in compact form; any read or parse failure gives
		// an empty string.
		SAXReader reader = new SAXReader();//创建一个xml的读取对象
		reader.setEncoding("GB2312");
		Document doc;
		try {
			doc = reader.read(new File(filepath));
			return document2XML(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 读入XML表格模板
	 * @param filepath
	 * @return
	 */
	public static String readTemplate(String filepath) {
		// Unlike writeTemplate, this reads the file as UTF-8; a failure gives an empty string,
		// which getString then returns unchanged.
		SAXReader reader = new SAXReader();//创建一个xml的读取对象
		reader.setEncoding("UTF-8");
		Document doc;
		try {
			doc = reader.read(new File(filepath));
			return document2XMLCompact(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns null when no report row matches, and also when the XML step or the cast fails,
	 * because that exception is only printed.
	 */
	public  Object getDataObject(DataMsgBus bus){
		DbSvr dbsvr = (DbSvr) Context.getBean("dbsvr");
		Eso eso = getDatasql().getEso(bus);
		Map<String, Object> record = dbsvr.getOneRecorder(eso.getSql(), eso.getParams());
		if (record == null) {
			return null;
		}

		String path = (String) record.get("cPath");
		if(StringUtils.isBlank(path)){
			// A row without a template path stops the call with a CodeException that has an empty
			// code.
			throw new CodeException("", new String[]{});
		}
		String basepath = ProductInfo.getWebRealPath();
		
		Object obj = null;
		try{
		String xmlString = getString(basepath + path, record.get("cData").toString());
		
		// The result is cast to ZcfzbModel, so the mapping must produce that type or the failed
		// cast lands in the catch below.
		obj = (ZcfzbModel) com.meltavan.u3.finance.re.util.MappingUtil.unmarshall(basepath
			+ getMappingpath(), xmlString);
			System.out.println("资产负载表 info ok");
		}catch(Exception e){
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Builds the attribute map from cellData, then rewrites the template. Each
	 * digits_digits_digits match, such as 2_3_4, is looked up as _2_3_4_ and replaced by its
	 * value, or by an empty string when the value is missing or blank.
	 */
	public  String getString(String path, String cellData){
		// 取得解析得出的数据
		Map<String, String> attributes = ReportUtil.buildAttributeMap(cellData);
		// 读入模板
		String templatedata = readTemplate(path);
		// 匹配cId
		Pattern p = Pattern.compile("\\d+_\\d+_\\d+");
		Matcher m = p.matcher(templatedata);
		StringBuffer sb = new StringBuffer();
		while(m.find()){
			// 查找对应的数据
			String data = attributes.get("_" + m.group() + "_");
			if(StringUtils.isBlank(data)){
				data = "";
			}
			// quoteReplacement keeps dollar signs and backslashes in the data literal instead of
			// reading them as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(data));
		}
		m.appendTail(sb);
		return sb.toString();
	}
	
	/**
	 * Only parses one fixed local file as GB2312 and keeps no result; failures are printed.
	 */
	public static void main(String[] args){	
		SAXReader reader = new SAXReader();//创建一个xml的读取对象
		reader.setEncoding("GB2312");
		Document doc;
		try {
			doc = reader.read(new File("D:\\work\\平台\\平台3.0\\财税整合\\税务资产负债表和损益表.XML"));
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

	public String getMappingpath() {
		return mappingpath;
	}

	public void setMappingpath(String mappingpath) {
		this.mappingpath = mappingpath;
	}


}
