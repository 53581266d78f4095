/*
 * Builds an invoice-export XML file from the invoice header rows and line rows selected by a
 * comma-separated id list. deal() loads both row sets, then calls before(), dealMainInfo(),
 * after(), generateXML() and destory() in that order. All of these append to or read the one
 * static xmlContent buffer, so the sequence must run start to finish before the buffer is reused.
 * Each header becomes an Invoice element, and the line rows whose cHeadGUID equals the header's
 * CGUID are nested under it. The finished text is saved to disk as GBK.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.finance.business.invoice.service.EncryptService;
import com.meltavan.platform.db.DbSvr;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class KPXMLUtils {
	
	/**
	 * Shared by every static method in this class; before() creates it on first use and destory()
	 * empties it after each export.
	 */
	private static StringBuffer xmlContent = null;


	/**
	 * Prints "0.1" unchanged, because rates below 1 are not converted, then prints the test string
	 * with its leading zeros removed.
	 */
	public static void main(String[] args) {
		System.out.println(KPXMLUtils.dealTaxRate("0.1"));
		
		String test = "0sssss00s0s0s0s0";
		System.out.println(test.replaceFirst("^0*", ""));
	}
	
	/**
	 * 根据发票导出打印待审列表CGUID 生成XML
	 * @param cGUIDs 逗号分隔的id
	 * @param filePath 文件路径
	 */
	public static int deal(String cGUIDs, String filePath){
		// Returns a count of 0 and writes no file when either the ids or the path are missing.
		if(StringUtils.isEmpty(cGUIDs) || StringUtils.isEmpty(filePath)){
			return 0;
		}
		
		DbSvr db = DbSvr.getDbService(null);
		
		String sqlMain = db.getSQL("invoice_kpxml.getMain");
		String sqlDetail = db.getSQL("invoice_kpxml.getDetail");
		
		// 转义单引号，防止拼接进SQL时被注入
		cGUIDs = new StringBuilder("'").append(cGUIDs.replace("'", "''")).append("'").toString().replaceAll(",", "','");
		
		// Every question mark in the stored SQL is replaced by the quoted id list, e.g. ids a,b
		// become 'a','b'.
		sqlMain = sqlMain.replace("?", cGUIDs);
		sqlDetail = sqlDetail.replace("?", cGUIDs);
		
		EncryptService es = new EncryptService();
		// Both queries run between beforeQuery and afterQuery on the same DbSvr.
		es.beforeQuery(db);
		
		List<Map> mainList = db.getListResult(sqlMain);
		List<Map> detailList = db.getListResult(sqlDetail);
		
		es.afterQuery(db);
		
		// before() only appends to the buffer and never clears it, so the finally block that calls
		// destory() is what keeps one export's text out of the next.
		before();
		try {
			dealMainInfo(mainList, detailList);
			after();
			
			generateXML(filePath);
		} finally {
			destory();
		}
		
		// The count is the number of header rows fetched, so it is returned even if the file write
		// failed, because generateXML prints errors instead of throwing them.
		return mainList == null ? 0 : mainList.size();
	}
	
	/**
	 * 主表数据
	 * @param mainList
	 */
	@SuppressWarnings("rawtypes")
	public static void dealMainInfo(List<Map> mainList, List<Map> detailList){
		if (CollectionUtils.isEmpty(mainList)) {
			return;
		}
		// Counts from 1 and becomes the Invoice ID attribute, so the third header gets ID="3".
		int indexMain = 1;//索引
		for (Map main : mainList) {
			
			xmlContent.append(new StringBuilder("<Invoice ID=\"").append(indexMain).append("\">").toString());
			xmlContent.append("<Main>");
			createNode("FPZL", MapUtils.getString(main, "FPZL", ""), 4);
			createNode("GFMC", MapUtils.getString(main, "GFMC", ""), 4);
			createNode("XFMC", MapUtils.getString(main, "XFMC", ""), 4);
			//截去开头0
			createNode("FPLBDM", removeFirstN0(MapUtils.getString(main, "FPLBDM", "")), 4);
			createNode("FPHM", removeFirstN0(MapUtils.getString(main, "FPHM", "")), 4);
			createNode("GFSH", MapUtils.getString(main, "GFSH", ""), 4);
			createNode("XFSH", MapUtils.getString(main, "XFSH", ""), 4);
			createNode("KPRQ", MapUtils.getString(main, "KPRQ", ""), 4);
			createNode("HJJE", MapUtils.getString(main, "HJJE", ""), 4);
			createNode("HJSE", MapUtils.getString(main, "HJSE", ""), 4);
			createNode("KPR", MapUtils.getString(main, "KPR", ""), 4);
			createNode("SKR", MapUtils.getString(main, "SKR", ""), 4);
			createNode("FHR", MapUtils.getString(main, "FHR", ""), 4);
			createNode("BZ", MapUtils.getString(main, "BZ", ""), 4);
			createNode("ZFBZ", MapUtils.getString(main, "ZFBZ", ""), 4);
			createNode("XFBZ", MapUtils.getString(main, "XFBZ", ""), 4);
			xmlContent.append("</Main>");
            
			// Line rows are matched to this header by its CGUID; a header with no line rows still
			// gets an empty Details element.
			dealDetailInfo(MapUtils.getString(main, "CGUID", ""),detailList);
			
			xmlContent.append("</Invoice>");
			
			indexMain++;
		}
	}

	
	/**
	 * 从表数据
	 * @param cGUIDMain
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void dealDetailInfo(String cGUIDMain,List<Map> detailList){
		// With no line rows at all, no Details element is written for any invoice.
		if (CollectionUtils.isEmpty(detailList)) {
			return;
		}
		
		int indexSub = 1;//索引
		xmlContent.append("<Details>");
		int len = detailList.size();
		Map detail = null;
		for (int i = 0; i < len; i++) {
			detail = detailList.get(i);
			// Detail IDs restart at 1 for each invoice because indexSub is local to this call.
			if (MapUtils.getString(detail, "cHeadGUID").equals(cGUIDMain)) {
				xmlContent.append(new StringBuilder("<Detail ID=\"").append(indexSub).append("\">").toString());
				createNode("SPMC", MapUtils.getString(detail, "SPMC", ""), 5);
				createNode("GGXH", MapUtils.getString(detail, "GGXH", ""), 5);
				createNode("SL", MapUtils.getString(detail, "SL", ""), 5);
				createNode("JLDW", MapUtils.getString(detail, "JLDW", ""), 5);
				
				createNode("JE", MapUtils.getString(detail, "JE", ""), 5);
				//税率处理
				createNode("SLv", dealTaxRate(MapUtils.getString(detail, "SLv", "")), 5);
				createNode("SE", MapUtils.getString(detail, "SE", ""), 5);
				createNode("DJ", MapUtils.getString(detail, "DJ", ""), 5);
				createNode("HSJBZ", MapUtils.getString(detail, "HSJBZ", ""), 5);
				xmlContent.append("</Detail>");
				
				// Removing a written row from the caller's list shrinks the scan for later
				// invoices. Stepping i and len back by one keeps the row that shifts into slot i
				// from being skipped.
				detailList.remove(i);
				i--;
				len--;
				
				indexSub++;
			}
		}
		xmlContent.append("</Details>");
	}
	
	/**
	 * 生成前的初始化
	 */
	public static void before(){
		if(xmlContent == null){
			xmlContent = new StringBuffer();  
		}
		// The declared encoding is GB2312, while generateXML writes the bytes as GBK.
		xmlContent.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		xmlContent.append("\r\n");
		xmlContent.append("<Body Version=\"2\">");
		xmlContent.append("<Invoices>");
	}
	
	/**
	 * 生成后追加最后节点
	 */
	public static void after(){
		xmlContent.append("</Invoices></Body>");
	}
	
	/**
	 * 销毁一些信息
	 */
	public static void destory(){
		if(xmlContent != null && xmlContent.length() > 0){
			xmlContent.setLength(0);
		}
	}
	
	/**
	 * 创建子节点
	 * @param nodeName
	 * @param value
	 * @param index
	 */
	public static void createNode(String nodeName, String value, int index){
		
		xmlContent.append("<").append(nodeName).append(">");
		// Both a null value and the literal text "null" give an empty element. Only &, < and > are
		// escaped, which is enough for element text.
		xmlContent.append((value != null && !value.equals("null")) ? escapeXmlText(value) : "");
		xmlContent.append("</").append(nodeName).append(">");
	}
	
	private static String escapeXmlText(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * 保存XML文件
	 * @param filePath
	 */
	public static void generateXML(String filePath){
		// Writes nothing when the buffer is empty or was never created.
		if(xmlContent == null || xmlContent.length() == 0){
			return;
		}
		
		// The directory is the part of the path before the last backslash, e.g. C:\out\a.xml gives
		// C:\out.
		File dir = new File(filePath.substring(0, filePath.lastIndexOf("\\")));
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		BufferedWriter output = null;
		try {
			// GBK is GB2312 with the rarer characters added, the same bytes for every GB2312 one.
			output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "GBK"));
			output.write(xmlContent.toString());
            // The file ends with the platform line separator after the XML text.
            output.newLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 税率大于等于1时按百分数换算为小数
	 * @param SLv
	 * @return
	 */
	public static String dealTaxRate(String SLv) {
		if (!StringUtils.isEmpty(SLv)) {
			Float rate = new Float(SLv);
			// Values of 1 or more are treated as percentages, e.g. "13" becomes 0.13 and "1"
			// becomes 0.01. Input that is not a number throws NumberFormatException from the Float
			// constructor.
			if (rate >= 1) {//判断需要转换的情况
				rate = rate / 100;
				SLv = rate.toString();
			}
		}
		return SLv;
	}
	
	/**
	 * 去除字符串开头的0
	 * @param text
	 * @return
	 */
	public static String removeFirstN0(String text){
		if(!StringUtils.isEmpty(text)){
			// Strips every leading zero, e.g. "000123" becomes "123" and "000" becomes an empty
			// string.
			return text.replaceFirst("^0*", "");
		}
		return text;
	}

}
