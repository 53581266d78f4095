/*
 * Static helpers for the invoice service that read lookup tables and voucher keys through DbSvr,
 * normalise dates, amounts and number strings taken from imported files, and supply the column
 * headers and log file names for each template import form. Every method stands alone, with no
 * shared state. The database helpers open their own service with DbSvr.getDbService(null), except
 * getTimeMap, which uses the DbSvr the caller passes in.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.BusinessKey;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Util {
	
	/**
	 * Finds the leaf accounting period whose begin and end dates contain time. The returned row's
	 * iyear and imonth values are copied under iYear and iMonth as well, so callers can read
	 * either spelling. If no period matches, the result is an empty map.
	 */
	public static Map getTimeMap(DbSvr db,String time)
	{
		Map m=db.getOneRecorder("select top 1 iYear, iMonth from GL_Period where iLeaf = 1 and ? between dBeginDate and dEndDate",new Object[]{time});
		if(m==null) m=new HashMap();
		else{
			m.put("iYear", m.get("iyear"));
			m.put("iMonth", m.get("imonth"));
			}
		return m;
	}	
	
	
	public static String trimStr(String str){
		if(str==null||str.length()==0) return str;
		return str.trim();
	}
	
	/**
	 * 处理数据库中科学技术法表示的数据
	 * @param map
	 * @return
	 */
	public static Map setNormalData(Map map)
	{
		Iterator ite=map.entrySet().iterator();
		while(ite.hasNext()){
			Map.Entry<String, String> enrty=(Map.Entry)ite.next();
			Object value=enrty.getValue();
			if(value!=null&&"0E-8".equals(value.toString())){
				map.put(enrty.getKey(), 0);
			}
		}
		return map;
	}	
	
	
	/**
	 * Only a zero that prints as "0E-8" is turned into a plain zero; other zeros such as "0.00"
	 * come back unchanged. A null argument throws NullPointerException.
	 */
	public static BigDecimal setNormalZero(BigDecimal b)
	{
		if(b.toString().equals("0E-8")) return new BigDecimal(0);
		return b;
	}
	
	/**
	 * Builds a lookup from a voucher's natural key to its cGUID. The key joins iYear, iMonth,
	 * cVouTypeGUID, cCode, iRows and the party GUID with commas. The party is cCustGUID for
	 * TX_ReceivingVoucher and cSupGUID for TX_PaymentVoucher. When two rows give the same key, the
	 * later row's cGUID wins.
	 */
	public static Map<String,String> getVouKeyMap(String tabname)
	{
		Map<String,String> keyMap = new HashMap<String,String>();
		StringBuffer sqlBuffer=new StringBuffer(100);
		sqlBuffer.append("select cGUID,iYear,iMonth,cVouTypeGUID,cCode,iRows,");
		if(tabname.equals("TX_ReceivingVoucher")){
				sqlBuffer.append("cCustGUID from "+tabname);
		}else if(tabname.equals("TX_PaymentVoucher")){
				sqlBuffer.append("cSupGUID from "+tabname);
		}
		DbSvr db = DbSvr.getDbService(null);
		List<Map> l = db.getListResult(sqlBuffer.toString(),new Object[]{});
		if(l!=null&&l.size()>0){
			for(Map m:l){
				StringBuffer sBuffer=new StringBuffer(100);
				sBuffer.append(m.get("iYear")).append(",").append(m.get("iMonth")).append(",").append(m.get("cVouTypeGUID")).append(",").append(m.get("cCode")).append(",").append(m.get("iRows")).append(",");			
				if(tabname.equals("TX_ReceivingVoucher")){
					sBuffer.append(m.get("cCustGUID"));
				}else if(tabname.equals("TX_PaymentVoucher")){
					sBuffer.append(m.get("cSupGUID"));
				}
				keyMap.put(sBuffer.toString(), m.get("cGUID").toString());
			}
			return keyMap;
		}else{
			return keyMap;
		}
	}
	
	//获取客户(供应商)
	public static Map getCustSupMap(String tableName){
		Map custSupMap=new HashMap();
		DbSvr db = DbSvr.getDbService(null);
		List<Map> list= db.getListResult("select * from "+tableName,new Object[]{});
		if(list!=null&&list.size()>0){
			for(Map m:list){
				custSupMap.put(m.get("cGUID"), m);
			}
			return custSupMap;
		}else{
			return custSupMap;
		}
	}
	
	//获取进项凭证与进项发票关联的科目名称
	public static Map getAcctName(){
		Map AcctNameMap=new HashMap();
		DbSvr db = DbSvr.getDbService(null);
		List<Map> list= db.getListResult("SELECT a.cAcctGUID,b.cName FROM TX_TXAccount a INNER JOIN GL_Account b on a.cAcctGUID = b.cGUID",new Object[]{});
		if(list!=null&&list.size()>0){
			for(Map m:list){
				AcctNameMap.put(m.get("cAcctGUID"), m);
			}
			return AcctNameMap;
		}else{
			return AcctNameMap;
		}
	}
	
	/**
	 * Returns "fap" when at least one FAP_BILL_VOU_REL row with system code VI, VO or VT points to
	 * the voucher, and "gl" otherwise.
	 */
	public static String getVouSource(String voucherId){
	  String rtn="gl";
	  DbSvr db = DbSvr.getDbService(null);
	  int i = db.getNumberResult("select count(*) from FAP_BILL_VOU_REL where cSysCode in('VI','VO','VT') and cVouGuid = ?", new Object[]{voucherId}).intValue();
	  if(i>0){
		 rtn="fap"; 
	  }
	  return rtn;
	}
	
	/*
	 * yyyy/MM/dd,yyyy-MM-dd,yyyyMMdd time type trans to yyyy-MM-dd time type
	 */
	@SuppressWarnings("deprecation")
	public static String transferTimeFormat(String timeStr) {
		// A blank input gives an empty string, not null.
		if(StringUtils.isBlank(timeStr)){
			return "";
		}
		SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date=null;
		// The separator decides the pattern: a slash is checked first, then a dash. A string with
		// no separator is parsed only when it is exactly 8 characters long; any other length
		// leaves date null.
		try {
			if(timeStr.contains("/")){
				date = slashDateFormat.parse(timeStr);
			}else if(timeStr.contains("-")){
				date = dashDateFormat.parse(timeStr);
			}else if(timeStr.length()==8){
				date = compactDateFormat.parse(timeStr);
			}
		} catch (ParseException e) {
			// A parse failure is only printed, so date stays null and the method returns "".
			e.printStackTrace();
		}
		if(date==null){
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
		
	}
	
	/*
	 * 如果字符串的长度超过指定长度，从左至右截取指定长度的字符串
	 */
	public static String leftSubString(String str, int length) {
		// A null or empty str is returned unchanged. A negative length makes substring throw
		// StringIndexOutOfBoundsException.
		if (!StringUtils.isEmpty(str) && str.length() > length) {
			str = str.substring(0, length);
		}
		return str;
	}
	public static BigDecimal parseAmount(String amount){
		BigDecimal iAmount = BigDecimal.ZERO;
		if(StringUtils.isBlank(amount)){
			return iAmount;
		}
		// Any opening bracket marks the amount as negative, in accounting style, so "(1,234.50)"
		// becomes -1234.50 once the commas and brackets are removed.
		boolean flagHaveBrackets = amount.trim().contains("(");
		String str_amount = amount.trim().replace(",", "").replace("$", "").replace("(", "").replace(")", "").replace("￥", "");
		try{
			if(flagHaveBrackets){
				iAmount = new BigDecimal(str_amount).multiply(new BigDecimal("-1"));
			}else{
				iAmount = new BigDecimal(str_amount);
			}
			
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return iAmount;
	}
	
	/**
	 * Scans from the last character back to the first. For "123", i goes 2, 1, 0 on digits and
	 * then reaches -1, so the result is true. A sign or a decimal point, as in "-1" or "1.5",
	 * stops the loop early and gives false.
	 */
	public static boolean isNumeric(String str){
	  if(StringUtils.isEmpty(str)) return false;
	  int i = str.length();
	  do{
	    --i;
		   if(i<0)
		    {
			    return true;
			    
			}
	  } while(Character.isDigit(str.charAt(i)));
	    
		return false;
	
	}
	
	/**
	 * Unlike parseAmount, a blank or unparseable string gives zero silently, with no cleaning of
	 * symbols.
	 */
	public static BigDecimal invBigDecimal(String s) {
		if(StringUtils.isBlank(s)){
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}
	
	public static String getBillCode(String subSysCode){
		String billCode = "";
		// The generator takes subSysCode as a fixed prefix followed by a yyyyMMdd date prefix; the
		// key itself comes from genKey(null).
		BusinessKey kg = BusinessKey.initAsStaticAndDatePrefixKey(subSysCode, "yyyyMMdd", 4);	
		billCode = kg.genKey(null);
		return billCode;
	}
	
	/**
	 * A form id that is not one of the four template imports gives an empty file name.
	 */
	public static String getLogFileName(String formid){
		String fileNameDownload = "";
		if(formid.equals("ftc_bi_input_importFromTemplate")){
			fileNameDownload = "进项税模板导入日志.txt";
		}else if(formid.equals("ftc_bi_output_importFromTemplate")){
			fileNameDownload = "销项税模板导入日志.txt";
		}else if(formid.equals("ftc_bi_payVoucher_importFromTemplate")){
			fileNameDownload = "进项凭证模板导入日志.txt";
		}else if(formid.equals("ftc_bi_receivingVoucher_importFromTemplate")){
			fileNameDownload = "销项凭证模板导入日志.txt";
		}
		
		return fileNameDownload;
	}
	
	/**
	 * Each map sends a template column header to the field name it fills. The output form returns
	 * two maps, the invoice header first and the goods lines second. Both share cCode and
	 * cInvoiceCode, which tie the lines to their invoice.
	 */
	public static List<Map> getTableColName(String formid,String fileType){
		List<Map> l=new ArrayList<Map>();
		if(formid.equals("ftc_bi_input_importFromTemplate")){
			Map m = new HashMap();
			m.put("开票日期（如2008-08-08）", "dInvoiceDate");
			m.put("发票代码", "cCode");
			m.put("发票号码", "cInvoiceCode");
			m.put("供应商", "cSupName");
			m.put("供应商纳税识别号", "cSupTaxNo");
			m.put("无税金额", "iNTaxAmount");
			m.put("税率", "iTaxRate");
			m.put("税额合计", "iTaxAmount");
			m.put("认证日期", "iCheckTime");
			m.put("认证状态(2-未认证，1-通过，-1-不通过)", "iCheckResult");
			m.put("发票类型(1-增值税专用票  2增值税普通票 3-运输发票 4-农副产品收购凭证、5-海关进口增值税专用缴款书（海关完税凭证）和6-废旧物资发票)","iTaxInvoCat");
			m.put("红字发票（1-是，0-否）", "iRedInvo");
			m.put("作废发票（2-是，1-否）", "iStatus");
			m.put("固定资产(1固定资产, -1不是固定资产)", "FixedAssets");
			l.add(m);
			return l; 
		}else if(formid.equals("ftc_bi_output_importFromTemplate")){
			Map m = new HashMap();
			m.put("发票代码", "cCode");
			m.put("发票号码", "cInvoiceCode");
			m.put("开票客户", "cCustName");
			m.put("客户纳税识别号", "cCustTaxNo");
			m.put("开票日期（如2008-08-08）", "dInvoiceDate");
			m.put("发票类型(0-专用发票，1-废旧物资发票,2-普通发票)", "iTaxInvoCat");
			m.put("红字发票（1-红字，0-蓝字）", "iRedInvo");
			m.put("即征即退（1一般货物加工修理修配劳务及应税服务,2即征即退）", "iRebateLevied");
			m.put("货物、加工修理劳务、应税服务标志（1货物加工修理修配劳务,2有形动产租赁,3应税服务）", "iDutiable");
			m.put("开票人", "cCreator");
			m.put("复核人","cChecker");
			m.put("收款人", "cPayee");
			m.put("作废发票（2-作废，1-正常）","iStatus");
			l.add(m);
			Map m1 = new HashMap();
			m1.put("发票代码", "cCode");
			m1.put("发票号码", "cInvoiceCode");
			m1.put("商品名称", "cMatName");
			m1.put("规格型号", "cSpec");
			m1.put("计量单位", "cUnitName");
			m1.put("单价", "iPrice");
			m1.put("数量", "iQTY");
			m1.put("金额", "iAMT");
			m1.put("税率(如0.17、17%、17)", "iTaxRate");
			m1.put("税额", "iTax");
			l.add(m1);
			return l;
		}else if(formid.equals("ftc_bi_payVoucher_importFromTemplate")&&fileType.equals("payVoucher")){
			Map m=new HashMap();
			m.put("凭证号码","cCode");
			m.put("凭证行","iRows");
			m.put("税额合计","iTaxAmount");
			m.put("供应商","cSupName");
			m.put("供应商纳税识别号","cSupTaxNo");
			m.put("凭证类型(填写名称)","cVouTypeGUID");
			m.put("科目代码（填写编码）","cAcctGUID");
			m.put("凭证日期（如2008-08-08）","dVouDate");
			m.put("红字凭证（1-是，0-否）","iRedVoucher");
			m.put("作废凭证（2-是，1-否）","iStatus");
			l.add(m);
			return l;
		}else if(formid.equals("ftc_bi_receivingVoucher_importFromTemplate")){
			Map m=new HashMap();
			m.put("凭证号码","cCode");
			m.put("凭证行","iRows");
			m.put("税额合计","iTaxAmount");
			m.put("客户","cCustName");
			m.put("客户纳税识别号","cCustTaxNo");
			m.put("凭证类型(填写名称)","cVouTypeGUID");
			m.put("科目代码（填写编码）","cAcctGUID");
			m.put("凭证日期（如2008-08-08）","dVouDate");
			m.put("红字凭证（1-是，0-否）","iRedVoucher");
			m.put("作废凭证（2-是，1-否）","iStatus");
			l.add(m);
			return l;
		}else if(formid.equals("ftc_bi_payVoucher_importFromTemplate")&&fileType.equals("OracleERPVoucher")){
			return l;
		}
		return l;
	}
	
}
