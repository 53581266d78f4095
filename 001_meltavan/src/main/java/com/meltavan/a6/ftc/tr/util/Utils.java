/*
 * Report XML helpers: read a template file into a compact string, serialise dom4j documents, write
 * text to a file, turn query rows into a cell-id map, and strip tabs and line breaks. When a
 * report is filled, getDoc, getMapFromList, createXMLFile and replaceBlank are used in turn.
 */
package com.meltavan.a6.ftc.tr.util;

import com.meltavan.platform.exception.BusinessException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class Utils {


	public static int getYear(){	
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	/**
	 * 获取模板文件
	 * 
	 */
	public static String getDoc(String templateContent) {
		SAXReader sr = new SAXReader();
		sr.setEncoding("UTF-8");
		// Any failure, whether a missing file or malformed XML, becomes the same BusinessException
		// asking for the template, and the original cause is not kept.
		try {
			File f = new File(templateContent);
			Document doc = sr.read(f);
			return Utils.document2XMLCompact(doc);
		} catch (Exception e) {
			throw new BusinessException("请预置xml报表模板!");
		}
	}

	public static String document2XML(Document doc) {
		StringWriter sw = new StringWriter();
		
		OutputFormat format=OutputFormat.createPrettyPrint();
		// The writer targets a StringWriter of characters, so GB2312 only sets the encoding named
		// in the XML declaration of the returned text.
		format.setEncoding("GB2312");
		XMLWriter xw = new XMLWriter(sw,format);

		try {
			xw.write(doc);
			sw.flush();
			sw.close();

		} catch (IOException e) {
			// On an I/O failure the trace is printed and whatever text was already written is
			// still returned.
			e.printStackTrace();
		}
		
		return sw.getBuffer().toString();
	}

	public static String document2XMLCompact(Document doc) {
		StringWriter sw = new StringWriter();
		
		// Same as document2XML, except the compact format adds no indentation or extra line
		// breaks.
		OutputFormat format=OutputFormat.createCompactFormat();
		format.setEncoding("GB2312");
		XMLWriter xw = new XMLWriter(sw,format);

		try {
			xw.write(doc);
			sw.flush();
			sw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sw.getBuffer().toString();
	}
	
	/**
	 * Maps cCellId to cData for each row. A later row with the same cCellId overwrites an earlier
	 * one, and a null list yields an empty map.
	 */
	public static Map<String,String> getMapFromList(List<Map> list){
		Map map=new HashMap();
		if( null == list) return map;
		for (Map row : list) {
			map.put(row.get("cCellId"), row.get("cData"));
		}
		return map;
	}
	
	/**
	 * 生产XML文件到指定位置
	 * @param fullPath
	 * @param xmlText
	 */
	public static void createXMLFile(String fullPath,String xmlText){
		File file=new File(fullPath);

		try {
			// FileWriter uses the platform default charset and overwrites any existing file.
			// Errors are printed and then thrown as a BusinessException.
			FileWriter fw=new FileWriter(file);
			
			BufferedWriter bw=new BufferedWriter(fw);
			bw.write(xmlText);
			bw.flush();
			bw.close();
			
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("生成XML文件失败:" + e.getMessage());
		}
	}
	
	/**     
	 * 替换字符串中所有的回车、换行、制表符     
	 * 
	 * @param str     
	 *            要替换的字符串     
	 * @return 替换后的字符串     
	 */     
	  public static String replaceBlank(String str) {     
	    // Spaces are kept; for example "a\tb\r\nc" becomes "abc".
	    Pattern p = Pattern.compile("\t|\r|\n");     
	    Matcher m = p.matcher(str);     
	    return m.replaceAll("");     
	  }     

}
