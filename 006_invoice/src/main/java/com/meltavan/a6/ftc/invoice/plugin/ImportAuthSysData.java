/*
 * Imports input VAT invoice records, sent from the page as one delimited string, into
 * TX_InputVATInvoice. doSubmitAction parses the text into one map per record and drops records
 * outside the form's date and seller-tax-number filters. It then drops each record that falls in
 * no accounting period, lies in a period that is already summarized, is itself summarized or
 * already has a voucher, and records why. The records that remain are mapped to table columns and
 * inserted, or written over existing rows when the cover flag is set. filterUnimportable fills
 * importErrorMap and importOKNum, and sendTipMessage reads them, so these steps must run in this
 * order.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.TaxUtil;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImportAuthSysData extends SqlPlugin implements SubmitListener{
	/**
	 * Columns copied from a mapped import record onto the stored row before an overwrite; columns
	 * not listed here, such as cSumOutVATID and cBillCode, keep their stored values.
	 */
	private final String[] cols = {"dInvoiceDate", "iYear", "iMonth", "cCode","cInvoiceCode","cSupGUID","cSupTaxNo","iNTaxAmount","iTaxRate","iTaxAmount","iCheckTime","iCheckResult","iTaxInvoCat","iRedInvo","iStatus","iDataSource","vPassWord","FixedAssets","iDeduction"};
	/**
	 * Maps a row number in the uploaded text to the reason that row was rejected; it is rebuilt on
	 * each call to filterUnimportable and read by sendTipMessage.
	 */
	private Map<Integer, String> importErrorMap;

	/**
	 * Count of records left after all filtering, reported as the number imported; set at the end
	 * of filterUnimportable.
	 */
	private int importOKNum = 0;
	/**
	 * This plugin takes no configuration, so every key and value passed in is ignored.
	 */
	@Override
	public void setValue(String name, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String dataStr = bus.getString("dataStr");
		// Null or blank input ends the action with a message before the filter map is read.
		if(dataStr==null||"".equals(dataStr.trim())) {
			form.sendMessage("没有需要导入的数据。");
			return;
		}
		// Any filter value may be null or empty, and getResult and the seller check then treat
		// that bound as absent.
		Map<String, String> filter = bus.getMapObject("filter");
		String dInvoiceDateFrom = filter.get("dInvoiceDateFrom");//开票日期起
		String dInvoiceDateTo = filter.get("dInvoiceDateTo");//开票日期止
		String iCheckTimeFrom = filter.get("iCheckTimeFrom");//查验日期起
		String iCheckTimeTo = filter.get("iCheckTimeTo");//查验日期止
		String cSupTaxNo = filter.get("cSupTaxNo");//销方税号
		List<Map<String, Object>> result = getDataList(dataStr);
		filterData(result, dInvoiceDateFrom, dInvoiceDateTo, iCheckTimeFrom, iCheckTimeTo, cSupTaxNo);
		// cover decides in save whether rows already stored are overwritten or left alone.
		save(getSysDataList(result), bus.getString("cover"));
		sendTipMessage(form);
	}
	
	/**
	 * Records are separated by '#', fields by ';', and each field is a key and a value separated
	 * by ','; 'fpdm,A;fphm,B#fpdm,C' gives two maps. A value loses anything after a second comma,
	 * and a field with no comma throws ArrayIndexOutOfBoundsException. Values stay strings, and
	 * rowNo, counted from 1 in upload order, is added so that rejections can be reported by
	 * position.
	 */
	private List<Map<String,Object>> getDataList(String dataStr){
		String[] dataArr=dataStr.split("#");
		List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
		for (String str : dataArr) {
			String[] fields=str.split(";");
			Map<String,Object> map=new HashMap<String,Object>();
			for (String field : fields) {
				String[] pair=field.split(",");
				map.put(pair[0], pair[1]);
			}
			map.put("rowNo", dataList.size() + 1);
			dataList.add(map);
		}
		
		return dataList;
	}

	/**
	 * Removes in place each record whose invoice date fprq or check date rzsj lies outside the
	 * inclusive bounds, or whose seller tax number fpxf differs from a non-empty cSupTaxNo; these
	 * removals are neither reported nor counted.
	 */
	private void filterData(List<Map<String, Object>> result, String dInvoiceDateFrom, String dInvoiceDateTo, String iCheckTimeFrom, String iCheckTimeTo, String cSupTaxNo) {
		List<Integer> numList = new ArrayList<>();
		int i = 0;
		//按条件移除数据
		if (result != null && !result.isEmpty()) {
			for (Map<?, ?> m : result) {
				i++;
				String dInvoiceDate = transferTimeFormat(m.get("fprq").toString());
				// With no rzsj the invoice date stands in for the check date, so the check-date
				// bounds then test the invoice date.
				String iCheckTime = m.get("rzsj") != null ? transferTimeFormat(m.get("rzsj").toString()) : dInvoiceDate;
				String csuptaxno = m.get("fpxf").toString();
				if (getResult(dInvoiceDateFrom, ">=", dInvoiceDate) != 1 || getResult(dInvoiceDateTo, "<=", dInvoiceDate) != 1 || getResult(iCheckTimeFrom, ">=", iCheckTime) != 1 || getResult(iCheckTimeTo, "<=", iCheckTime) != 1) {
					// i-1 is the record's list index; indexes are only collected here because
					// removing inside the for-each loop would throw
					// ConcurrentModificationException.
					numList.add(i-1);
					continue;
				}
				if (cSupTaxNo != null && !cSupTaxNo.equals("") && !cSupTaxNo.equals(csuptaxno)) {
					numList.add(i-1);
					continue;
				}
			}
		}
		// Removing from the highest index down keeps the lower indexes valid; with indexes 1 and
		// 3, removing 1 first would make index 3 point at the wrong record. num is an int, so
		// remove(int) removes by position.
		Collections.sort(numList, Collections.reverseOrder());
		for (int num : numList) {
			result.remove(num);
		}
		//去除不在会计期间、已汇总或已生成凭证的数据。
		this.filterUnimportable(result);
	}

	/**
	 * 
	 *@Title: filterUnimportable 
	 *@Description: 去除不在会计期间、所在期间已汇总、已汇总或已生成凭证的发票数据，并记录原因。
	 *@param result    
	 *void
	 */
	@SuppressWarnings("unchecked")
	private void filterUnimportable(List<Map<String, Object>> result) {
		// Reset on every run so that reasons from an earlier submit do not carry over;
		// LinkedHashMap keeps the reasons in upload order.
		importErrorMap = new LinkedHashMap<>();
		List<Integer> numList = new ArrayList<>();
		int i = 0;
		//按条件移除数据
		if (result != null && !result.isEmpty()) {
			for (Map<?, ?> m : result) {
				i++;
				// rowNo is the 1-based position in the uploaded text, not in the filtered list, so
				// messages point at the record the user sent.
				int rowNo = (Integer) m.get("rowNo");
				//发票确认日期
				String rzsj = m.get("rzsj") != null ? m.get("rzsj").toString() : m.get("fprq").toString();
				// The check date, or the invoice date when there is none, selects the accounting
				// year and month; a null or empty map means no period covers it.
				Map<String,Object> yearMonthMap=TaxUtil.getYearAndMonth(this.transferTimeFormat(rzsj));
				
				if(yearMonthMap==null||yearMonthMap.isEmpty()) {//发票确认日期不在任何一个会计期间，标记。不导入该数据。
					importErrorMap.put(rowNo, "该项发票认证日期不在任何会计期间，或者开票日期也不在任何会计期间。");
					numList.add(i-1);
					// Each branch continues to the next record, so only the first failing check is
					// recorded for a row.
					continue;
				}
				//判断发票所在的月份是否有汇总单据。
		    	int num = Integer.parseInt(DbSvr.getDbService(null).getNumberResult("select count(1) from TX_InputVATInvoice where iYear = ? and iMonth = ? and cSumOutVATID !='' and cSumOutVATID is not null", new Object[]{yearMonthMap.get("iyear"),yearMonthMap.get("imonth")})+"");
				if(num>0) {//发票所在期间已经存在汇总记录。标记。不导入该数据。
					importErrorMap.put(rowNo, "发票所在期间已经存在汇总记录。");
					numList.add(i-1);
					continue;
				}
				//判断是否已经生成汇总记录(发票是否已经汇总。)
				int invoiceSumCount = Integer.parseInt(DbSvr.getDbService(null).getNumberResult("select count(1) from TX_InputVATInvoice where cCode = ? and cInvoiceCode = ? and cSumOutVATID !='' and cSumOutVATID is not null", new Object[]{m.get("fpdm"),m.get("fphm")})+"");
				if(invoiceSumCount>0) {//已经汇总。
					importErrorMap.put(rowNo, "发票已经汇总记录。");
					numList.add(i-1);
					continue;
				}
				//判断发票是否已经生成凭证。
				Map vouRecord = DbSvr.getDbService(null).getOneRecorder("select top 1 t.cGUID,gv.cGUID vou_guid,t.cCode,t.cInvoiceCode from TX_InputVATInvoice t left join FAP_BILL_VOU_REL fbvr on t.cGUID=fbvr.cBillGuid left join CO_RelationMain cr on cr.cSMainID = t.cGUID left join GL_Voucher gv on  gv.cGUID =fbvr.cVouGuid where t.cCode=? and t.cInvoiceCode=?", new Object[]{m.get("fpdm"), m.get("fphm")});
				if(vouRecord!=null && vouRecord.get("vou_guid")!=null) {//已经生成凭证。不能覆盖。
					importErrorMap.put(rowNo, "该发票已经生成凭证,不允许覆盖");
					numList.add(i-1);
					continue;
				}
				
			}
		}
		// Same reverse-index removal as in filterData.
		Collections.sort(numList, Collections.reverseOrder());
		for (int num : numList) {
			result.remove(num);
		}
		
		// importOKNum becomes the number of records still left, or 0 when none remain.
		if(result!=null&&result.size()>0) {
			this.importOKNum=result.size();
		}else {
			this.importOKNum=0;
		};
	}

	/**
	 * Builds a new map for each remaining record, keyed by TX_InputVATInvoice column names, and
	 * leaves the parsed maps unchanged; each value comes from one source key or is a fixed
	 * constant.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String,Object>> getSysDataList(List<Map<String,Object>> result){

		ArrayList<Map<String,Object>> newDataList = new ArrayList<>();
		for(Map<?,?> m : result) {
			Map<String,Object> map = new HashMap<>();
			// save does not use this cGUID: an insert generates a new Guid, and an overwrite
			// targets the stored row.
			map.put("cGUID", m.get("fpid"));
			String checkTime = m.get("rzsj") == null ? "" : this.transferTimeFormat(m.get("rzsj").toString());
			map.put("iCheckTime", DateUtil.str2Date(checkTime));
			map.put("cCode", m.get("fpdm"));
			map.put("cInvoiceCode", m.get("fphm"));
			map.put("dInvoiceDate",  DateUtil.str2Date(this.transferTimeFormat(m.get("fprq").toString())));		
			String fpxf = m.get("fpxf").toString();
			map.put("cSupTaxNo", m.get("fpxf"));
			map.put("iNTaxAmount", m.get("fpje"));
			double fpje = Double.parseDouble(m.get("fpje").toString());
			double fpsl = Double.parseDouble(m.get("fpse").toString());//转数字类型
			// fpsl arrives as the text 'null' when the rate is missing, and the rate is then
			// derived from tax and amount: tax 13 on an amount of 100 gives 13.0. An amount of
			// zero gives a non-finite double rather than an exception.
			map.put("iTaxRate", m.get("fpsl").equals("null") ? getTaxRate(fpje,fpsl): m.get("fpsl"));
			map.put("iTaxAmount", m.get("fpse"));
			map.put("iTaxInvoCat", getInvoiceType(m.get("fplx")));
			// A negative amount marks a red invoice: -100 gives 1 and 100 gives 0.
			map.put("iRedInvo", (Double.parseDouble(m.get("fpje").toString()) < 0 ? 1 : 0));
			// Status, check result and data source are always 1 for records from this import.
			map.put("iStatus", 1);
			map.put("iCheckResult", 1);
			map.put("iDataSource", 1);
			//发票确认日期
			String rzsj = m.get("rzsj") != null ? m.get("rzsj").toString() : m.get("fprq").toString();
			
			// Same period lookup as in filterUnimportable, which every record reaching this point
			// has passed.
			Map<String,Object> yearAndMonth = TaxUtil.getYearAndMonth(this.transferTimeFormat(rzsj));
			
			map.put("iYear", yearAndMonth.get("iYear"));
			map.put("iMonth", yearAndMonth.get("iMonth"));			
			map.put("cSupGUID", TaxUtil.getcSupGUID(fpxf));
			map.put("vPassWord", m.get("mw"));
			map.put("FixedAssets", m.get("gd"));
			map.put("iDeduction", "-1");
			newDataList.add(map);
		}
		return newDataList;
	}

	/**
	 * Rate as a percentage, found as tax times 100 divided by the tax-exclusive amount; 6 on 100
	 * gives 6.0.
	 */
	private double getTaxRate(double nTaxAmount,double taxAmount) {
		return taxAmount*100 / nTaxAmount;
	}
	
	/**
	 * fplx 'Z' maps to 1 and 'P' maps to 2; any other code, or null, leaves iTaxInvoCat null.
	 */
	private Integer getInvoiceType(Object lxStr) {
		if(lxStr==null) {
			return null;
		}
		
		if("Z".equals(lxStr.toString())) {
			return 1;//增值增票。
		}
		
		if("P".equals(lxStr.toString())) {
			return 2;//增值普票。
		}
		return null;
	}

	/**
	 * Handles records one at a time. It looks up a stored row by invoice number and code,
	 * overwrites it when cover is set, leaves it unchanged when cover is not set, and inserts the
	 * record when no row exists.
	 */
	private void save(List<Map<String,Object>> result, String cover){
		DbSvr dbSvr = this.getDbService();
		String fields="cGUID,dInvoiceDate,iTaxInvoCat,iYear,iMonth,cCode,cInvoiceCode,cSupGUID,cSupTaxNo,iNTaxAmount,iTaxAmount,iTaxRate,iCheckTime,"
				+ "iRedInvo,iCheckResult,iStatus,iDataSource,cBillCode,vPassWord,FixedAssets,iDeduction";
		for(Map<String,Object> m : result) {
			String num = m.get("cInvoiceCode").toString();
			Object code = m.get("cCode");
			
			// isHasResult only tells whether a match exists; the row itself is read again below
			// only when it will be overwritten.
			boolean isExist = this.getDbService().isHasResult("select top 1 t.* from TX_InputVATInvoice t where cInvoiceCode=? and cCode=?", new Object[]{num,code})	;
			if(TaxUtil.getCoverFlag(cover)&&isExist){//覆盖。原来存在的更新。
				// Starting from the stored row means columns outside cols keep their stored
				// values.
				Map<String, Object> invoiceMap =this.getDbService().getOneRecorder("select top 1 t.* from TX_InputVATInvoice t where cInvoiceCode=? and cCode=?", new Object[]{num,code});
				for(String col:this.cols) {
					invoiceMap.put(col, m.get(col));
				}
				// Parameter order must match the placeholders: twenty SET values, then the key for
				// the WHERE clause.
				this.getDbService().update("update TX_InputVATInvoice set dInvoiceDate=?, iYear=?, iMonth=?, cCode=?, cInvoiceCode=?,"
						+ "cSupGUID=?, cSupTaxNo=?, iNTaxAmount=?, iTaxAmount=?, iTaxRate=?, iCheckTime=?, iRedInvo=?,"
						+ "iCheckResult=?, cSumOutVATID=?, iStatus=?, iDataSource=?, cBillCode=?, vPassWord=?,FixedAssets=?,iDeduction=?  "
						+ " where cGUID=?", new Object[]{invoiceMap.get("dInvoiceDate"),invoiceMap.get("iYear"),invoiceMap.get("iMonth"),
								invoiceMap.get("cCode"),invoiceMap.get("cInvoiceCode"),
								invoiceMap.get("cSupGUID"),invoiceMap.get("cSupTaxNo"),invoiceMap.get("iNTaxAmount"),invoiceMap.get("iTaxAmount"),
								invoiceMap.get("iTaxRate"),invoiceMap.get("iCheckTime"),invoiceMap.get("iRedInvo"),
								invoiceMap.get("iCheckResult"),invoiceMap.get("cSumOutVATID"),invoiceMap.get("iStatus"),invoiceMap.get("iDataSource"),
								invoiceMap.get("cBillCode"),invoiceMap.get("vPassWord"),invoiceMap.get("FixedAssets"),invoiceMap.get("iDeduction"),
								
								invoiceMap.get("cguid")
							});
			}else if(!TaxUtil.getCoverFlag(cover)&&isExist) {//不覆盖。原来存在的不更新。
				//不做更新。
			}else {//原来不存在的，导入。
				// Values follow the fields string one for one, 21 in all; a new Guid is the key,
				// and cBillCode is a new business key built from the prefix TI and the pattern
				// yyyyMMdd.
				Object[] values = new Object[]{
						Guid.g(),
						m.get("dInvoiceDate"),
						m.get("iTaxInvoCat"),
						m.get("iYear"),
						m.get("iMonth"),
						m.get("cCode"),
						m.get("cInvoiceCode"),
						m.get("cSupGUID"),
						m.get("cSupTaxNo"),
						m.get("iNTaxAmount"),
						m.get("iTaxAmount"),
						m.get("iTaxRate"),
						m.get("iCheckTime"),
						m.get("iRedInvo"),
						m.get("iCheckResult"),
						m.get("iStatus"),
						m.get("iDataSource"),
						
						
						
						BusinessKey.initAsStaticAndDatePrefixKey("TI", "yyyyMMdd", 4).genKey(null),
						m.get("vPassWord"),
						m.get("FixedAssets"),
						m.get("iDeduction")
				};
				dbSvr.insertRow("TX_InputVATInvoice", fields, values);	
			}
		}
	}

	/**
	 *@Title: transferTimeFormat
	 *@Description: 把字符串中的时间，转换成标准的日期格式，不包含时分秒。
	 *@param  timeStr
	 *@return String
	 */
	private String transferTimeFormat(String timeStr) {
		// Expects text shaped like Date.toString output, with the zone written as UTC plus a
		// numeric offset; substring(4) drops the leading three-letter weekday and its space,
		// because this pattern has no weekday field.
		DateFormat df = new SimpleDateFormat("MMM dd HH:mm:ss 'UTC'Z yyyy", Locale.ENGLISH);
		Date date = null;
		try {
			date = df.parse(timeStr.substring(4));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The day is formatted in the JVM default time zone, so a time near midnight at the source
		// offset can fall on a different calendar day.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
	
	/**
	 * Produces one line per rejected row, '第N条数据: ' followed by the reason. The separator is a
	 * backslash and an n as two characters, which becomes a newline escape inside the JavaScript
	 * string that sendTipMessage builds.
	 */
	private String getErrorTips() {
		StringBuffer errorMessage = new StringBuffer(500);
		for (int num : this.importErrorMap.keySet()) {
			errorMessage.append("第" + num + "条数据: ").append(this.importErrorMap.get(num)).append("\\n");
        }	
		return errorMessage.toString();
	}
	
	private void sendTipMessage(AbstractForm form) {
		
		JsCommand js = new JsCommand();
		
		// Only rows rejected in filterUnimportable count as failures; rows dropped by the form
		// filters appear in neither count.
		if(this.importErrorMap==null||this.importErrorMap.size()==0) {
			// The message arguments here are importOKNum, importOKNum and 0, matching the shape of
			// the confirm branch's arguments when nothing was rejected.
			js.addCommandSentence("alert('"+CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportOKMsgReturn", new Object[]{this.importOKNum+0,this.importOKNum,0})+"');");
		}else {
			js.addCommandSentence("PT.putBusValue('errorMessage','" + this.getErrorTips() + "');");
            // The arguments are imported plus rejected, imported, and rejected; confirming opens
            // the form ftc_bi_errors after errorMessage has been stored.
            js.addCommandSentence("if(confirm('" + CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportMsgReturn", new Object[]{this.importOKNum + this.importErrorMap.size(), this.importOKNum, this.importErrorMap.size()}) + "'))");
            js.addCommandSentence("PT.showModalForm ('ftc_bi_errors');");
		}
		
		// Runs in both branches: it clicks the refresh button and hides the pbLayout panel.
		js.addCommandSentence("PT.wid('btnRefresh').click();PT.hideLayout('pbLayout');");
        form.sendCommand(js);
		
	}
	
	//边界日期     比较符   待比较日期
	public int getResult(String dInvoiceDateFrom, String op, String dInvoiceDate) {
		// Returns 1 when the date passes the bound and 0 otherwise. Both are yyyy-MM-dd text
		// packed as year*10000 + month*100 + day, so month 5, day 7 of year Y becomes Y*10000 +
		// 507, and later dates give larger numbers. A null or empty bound always passes; when a
		// bound is set, any op other than '>=' or '<=' fails.
		int i = 0;
		
		int yearf = 0 ;
		int dayf = 0;
		int monthf = 0;
		if(dInvoiceDateFrom != null && !dInvoiceDateFrom.equals("")) {

			 yearf = Integer.parseInt(dInvoiceDateFrom.split("-")[0]);
			 dayf = Integer.parseInt(dInvoiceDateFrom.split("-")[2]);
			 monthf = Integer.parseInt(dInvoiceDateFrom.split("-")[1]);
		}
		
		// The compared date must be non-null yyyy-MM-dd text, because it is parsed even when the
		// bound is empty.
		int year = Integer.parseInt(dInvoiceDate.split("-")[0]);
		int day = Integer.parseInt(dInvoiceDate.split("-")[2]);
		int month = Integer.parseInt(dInvoiceDate.split("-")[1]);
		//按年月日整体比较
		int from = yearf * 10000 + monthf * 100 + dayf;
		int current = year * 10000 + month * 100 + day;
		//可能存在没有填入日期情况
		if(dInvoiceDateFrom != null && !dInvoiceDateFrom.equals("")) {
			if (op.equals(">=")) {
				if (current >= from) {
					i = 1;
				}
			} else if (op.equals("<=")) {
				if (current <= from) {
					i = 1;
				}
			}
		}else {
			i = 1;
		}
		
		return i;
	}
}
