/*
 * Applies one batch adjustment, chosen by request fields, to the invoices whose IDs arrive in the
 * bus list cGUIDs, then reports how many rows were written. doSubmitAction picks a single branch
 * from an else-if chain. That branch checks each invoice through getInvMap, getVouMap and the
 * period-summary helpers, and issues updates only after every ID has passed. Reads of output
 * invoices are bracketed by EncryptService beforeQuery/afterQuery, and output updates go through
 * one es.execute batch. Input invoices are read and updated directly through DbSvr.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发票调整插件
 */
public class InvAdjust extends Plugin implements SubmitListener {

	/**
	 * Accepts no configuration attributes; any name/value pair passed in is ignored.
	 */
	public void setValue(String attrName, String attrValue) {
		
	}

	/**
	 * Only the first branch whose condition matches runs, so the order of the else-if tests
	 * decides which adjustment wins when several adjustResult fields are present. adjustResult4 is
	 * shared by three branches, told apart by adjustItem, adjustItem2 and adjustItem3.
	 */
	@Override
	public void doSubmitAction(AbstractForm af, DataMsgBus bus) {
		DbSvr db = DbSvr.getDbService(null);
		// Holds the invoice IDs to adjust, each turned into a string with toString. When it is
		// null or empty, no branch writes anything and the message reports 0.
		List cGUIDs = (List) bus.get("cGUIDs");
		// Incremented once per update issued or queued; it becomes the N in the final "调整完成N条"
		// message.
		int itemNum = 0;
		
		// One EncryptService instance serves every helper call and, in the output branches, also
		// runs the batch.
		EncryptService es = new EncryptService();
		
		
		// 进项发票固定资产调整操作
		if(null != bus.getString("adjustResult") && bus.getString("adjustItem").equalsIgnoreCase("FixedAssets")){
			String adjustResult = bus.getString("adjustResult");
			Map invoice;
			
			// Every ID is validated before any update. A single stale, vouchered or
			// already-summarised invoice therefore ends the request with its message, and no row
			// from this request is written.
			if(null != cGUIDs && cGUIDs.size()>0){
				for (int i = 0; i < cGUIDs.size(); i++) {
					// Null means the existence query found no row, which is reported as the data
					// having changed since it was read.
					invoice=getInvMap(db,cGUIDs.get(i).toString(),"TX_InputVATInvoice", es);
					if(null == invoice){
						af.setReturn("数据已经发生更改,请读取最新数据后在进行操作.");
						return ;
					}
					
					Map l = getVouMap(db, cGUIDs.get(i).toString(),"TX_InputVATInvoice", es);
					// A non-null vou_guid means a voucher already exists for this invoice, and
					// that blocks the adjustment.
					if (l != null && null != l.get("vou_guid")) {
						af.setReturn("存在已经生成凭证发票。");
						return ;
					}
					
					// Looks only at the period of an invoice whose iCheckResult is '1'; other
					// invoices pass this check.
					if(inPutInvhasSum(db,cGUIDs.get(i).toString())){
						af.setReturn("发票所调整期间已经存在汇总记录！");
						return ;
					}
				}
				
				for (int i = 0; i < cGUIDs.size(); i++) {	
					itemNum = itemNum+1;
					// Input invoices are updated one statement at a time rather than as a batch.
					db.update("update TX_InputVATInvoice set FixedAssets = ? where cGUID = ?", new String[] { adjustResult,cGUIDs.get(i).toString()});
				}
			}
		}
		else if(null != bus.getString("adjustResult4") && null != bus.getString("adjustItem")  && bus.getString("adjustItem").equalsIgnoreCase("iStatus")){
			String adjustResult = bus.getString("adjustResult4");
			Map invoice;
			
			if(null != cGUIDs && cGUIDs.size()>0){
				for (int i = 0; i < cGUIDs.size(); i++) {
					invoice=getInvMap(db,cGUIDs.get(i).toString(),"TX_InputVATInvoice", es);
					if(null == invoice){
						af.setReturn("数据已经发生更改,请读取最新数据后在进行操作.");
						return ;
					}
					
					Map l = getVouMap(db, cGUIDs.get(i).toString(),"TX_InputVATInvoice", es);
					if (l != null && null != l.get("vou_guid")) {
						af.setReturn("存在已经生成凭证发票。");
						return ;
					}
					
					if(inPutInvhasSum(db,cGUIDs.get(i).toString())){
						af.setReturn("发票所调整期间已经存在汇总记录！");
						return ;
					}
				}
				for (int i = 0; i < cGUIDs.size(); i++) {
					itemNum += 1;
					db.update("update TX_InputVATInvoice set iStatus = ? where cGUID = ?", new String[] { adjustResult,cGUIDs.get(i).toString()});
				}
			}
		}
		// 销项发票固定资产调整操作
		else if(null != bus.getString("adjustResult2") && bus.getString("adjustItem2").equalsIgnoreCase("FixedAssets")){
			String adjustResult = bus.getString("adjustResult2");
			Map invoice;
			
			if(null != cGUIDs && cGUIDs.size()>0){
				for (int i = 0; i < cGUIDs.size(); i++) {
					invoice=getInvMap(db,cGUIDs.get(i).toString(),"TX_OutputVATInvoice", es);
					if(null == invoice){
						af.setReturn("数据已经发生更改,请读取最新数据后在进行操作.");
						return ;
					}
					
					Map l = getVouMap(db, cGUIDs.get(i).toString(),"TX_OutputVATInvoice", es);
					if (l != null && null != l.get("vou_guid")) {
						af.setReturn("存在已经生成凭证发票。");
						return ;
					}
					
					if(outPutInvhasSum(db,cGUIDs.get(i).toString(), es)){
						af.setReturn("发票所调整期间已经存在汇总记录！");
						return ;
					}
				}
				// Updates are collected as Eso statements and handed to es.execute in one call.
				List<Eso> list = new ArrayList<Eso>();
	
				for (int i = 0; i < cGUIDs.size(); i++) {	
					itemNum = itemNum+1;
					Eso eso = new Eso("update TX_OutputVATInvoice set iRebateLevied = ? where cGUID = ?", new String[] { adjustResult,cGUIDs.get(i).toString()});
					list.add(eso);
				}
				
				es.execute(db, list);
			}	
		}
		// 销项发票调整操作
		else if(null != bus.getString("adjustResult1") && bus.getString("adjustItem2").equalsIgnoreCase("iDutiable")){
			String adjustResult = bus.getString("adjustResult1");
			Map invoice;
			
			if(null != cGUIDs && cGUIDs.size()>0){
				for (int i = 0; i < cGUIDs.size(); i++) {
					invoice=getInvMap(db,cGUIDs.get(i).toString(),"TX_OutputVATInvoice", es);
					if(null == invoice){
						af.setReturn("数据已经发生更改,请读取最新数据后在进行操作.");
						return ;
					}
					Map l = getVouMap(db, cGUIDs.get(i).toString(),"TX_OutputVATInvoice", es);
					if (l != null && null != l.get("vou_guid")) {
						af.setReturn("存在已经生成凭证发票。");
						return ;
					}
					
					if(outPutInvhasSum(db,cGUIDs.get(i).toString(), es)){
						af.setReturn("发票所调整期间已经存在汇总记录！");
						return ;
					}
				}
				List<Eso> list = new ArrayList<Eso>();
	
				for (int i = 0; i < cGUIDs.size(); i++) {	
					itemNum = itemNum+1;
					Eso eso = new Eso("update TX_OutputVATInvoice set iDutiable = ? where cGUID = ?", new String[] { adjustResult,cGUIDs.get(i).toString()});
					list.add(eso);
				}
				
				es.execute(db, list);
			}	
		}
		
		// 进项发票 iCheckResult 调整操作
		else if(null != bus.getString("adjustResult3") && bus.getString("adjustItem").equalsIgnoreCase("iCheckResult")){
			String adjustResult = bus.getString("adjustResult3");
			String iCheckTime = bus.getString("iCheckTime");
			// Resolves the new check time to the iYear/iMonth it belongs to; those values are both
			// checked here and written into each invoice row.
			Map m = Util.getTimeMap(db, iCheckTime);
			int iYear = Integer.parseInt(m.get("iYear").toString());
			int iMonth = Integer.parseInt(m.get("iMonth").toString());
			
			// Unlike the other branches, the summary check targets the period derived from
			// iCheckTime and runs once, before any per-invoice check.
			if(hasSum(db, iYear, iMonth)){
				af.setReturn("发票所调整期间已经存在汇总记录！");
				return ;
			}

			Map invoice;
			if(null != cGUIDs && cGUIDs.size()>0){
				for (int i = 0; i < cGUIDs.size(); i++) {
					// The whole request is rejected if any invoice's date is later than the check
					// date.
					if(isDayBeforeInv(db,cGUIDs.get(i).toString(),iCheckTime)){
						af.setReturn("发票认证日期不能早于开票日期，不允许调整！");
						return ;
					}
				}
			}
			
			// Only existence is checked here; this branch runs no voucher check and no per-invoice
			// summary check.
			if(null != cGUIDs && cGUIDs.size()>0){
				for (int i = 0; i < cGUIDs.size(); i++) {
					invoice=getInvMap(db,cGUIDs.get(i).toString(),"TX_InputVATInvoice", es);
					if(null == invoice){
						af.setReturn("数据已经发生更改,请读取最新数据后在进行操作.");
						return ;
					}
				}
				for (int i = 0; i < cGUIDs.size(); i++) {
					itemNum += 1;
					// Writes the check result and time together with the derived period, which
					// moves the invoice into the period of the new check date.
					db.update("update TX_InputVATInvoice set iCheckResult = ? ,iCheckTime = ? ,iMonth = ?,iYear = ? where cGUID = ?", new Object[] { adjustResult,iCheckTime,iMonth,iYear,cGUIDs.get(i).toString()});
				}
			}
			
		}
		// 销项发票状态调整操作
		else if(null != bus.getString("adjustResult4") && null != bus.getString("adjustItem2") && bus.getString("adjustItem2").equalsIgnoreCase("iStatus")){
			String adjustResult = bus.getString("adjustResult4");
			Map invoice;
			
			if(null != cGUIDs && cGUIDs.size()>0){
				for (int i = 0; i < cGUIDs.size(); i++) {
					invoice=getInvMap(db,cGUIDs.get(i).toString(),"TX_OutputVATInvoice", es);
					if(null == invoice){
						af.setReturn("数据已经发生更改,请读取最新数据后在进行操作.");
						return ;
					}
					Map l = getVouMap(db, cGUIDs.get(i).toString(),"TX_OutputVATInvoice", es);
					if (l != null && null != l.get("vou_guid")) {
						af.setReturn("存在已经生成凭证发票。");
						return ;
					}
					
					if(outPutInvhasSum(db,cGUIDs.get(i).toString(), es)){
						af.setReturn("发票所调整期间已经存在汇总记录！");
						return ;
					}
				}
				List<Eso> list = new ArrayList<Eso>();
	
				for (int i = 0; i < cGUIDs.size(); i++) {	
					itemNum = itemNum+1;
					Eso eso = new Eso("update TX_OutputVATInvoice set iStatus = ? where cGUID = ?", new String[] { adjustResult,cGUIDs.get(i).toString()});
					list.add(eso);
				}
				
				es.execute(db, list);
			}	
		}
		
		else if(null != bus.getString("adjustResult4") && null != bus.getString("adjustItem3") && bus.getString("adjustItem3").equalsIgnoreCase("iStatus")){
			String adjustResult = bus.getString("adjustResult4");
			Map invoice;
			
			if(null != cGUIDs && cGUIDs.size()>0){
				for (int i = 0; i < cGUIDs.size(); i++) {
					// This branch reads through the TX_OutputVATInvoice2 variants of the lookup
					// queries and runs no period-summary check.
					invoice=getInvMap(db,cGUIDs.get(i).toString(),"TX_OutputVATInvoice2", es);
					if(null == invoice){
						af.setReturn("数据已经发生更改,请读取最新数据后在进行操作.");
						return ;
					}
					Map l = getVouMap(db, cGUIDs.get(i).toString(),"TX_OutputVATInvoice2", es);
					if (l != null && null != l.get("vou_guid")) {
						af.setReturn("存在已经生成凭证发票。");
						return ;
					}
				}
				List<Eso> list = new ArrayList<Eso>();
	
				for (int i = 0; i < cGUIDs.size(); i++) {	
					itemNum = itemNum+1;
					Eso eso = new Eso("update TX_OutputVATInvoice set iStatus = ? where cGUID = ?", new String[] { adjustResult,cGUIDs.get(i).toString()});
					list.add(eso);
				}
				
				es.execute(db, list);
			}	
		}
		// Also reached with a count of 0 when no branch condition matched.
		af.setReturn("调整完成" + itemNum + "条！");
	}
	/**
	 * 判断某个期间是否生成汇总记录 是 true 否 false
	 *@param iYear
	 *@param iMonth
	 *@return 
	 */
	public boolean hasSum(DbSvr db,Object iYear, Object iMonth){
		// Any input invoice in the period with a non-empty cSumOutVATID makes the whole period
		// count as summarised.
		return db.getNumberResult("select count(1) from TX_InputVATInvoice where iYear = ? and iMonth = ? and cSumOutVATID is not null and cSumOutVATID != ''", new Object[]{iYear,iMonth}).intValue()>0;
	}
	
	/**
	 * 判断销项发票所在期间是否生成汇总记录 是 true 否 false
	 *@param cguid
	 *@return 
	 */
	public boolean outPutInvhasSum(DbSvr db,Object cguid, EncryptService es){
		// Reads the invoice's own iYear/iMonth, then asks whether any output invoice in that
		// period has a cSumOutVATID. An unknown cguid gives false. Both queries run between
		// beforeQuery and afterQuery.
		boolean ret = false;
		es.beforeQuery(db);
		Map m = db.getOneRecorder("select iYear,iMonth from TX_OutputVATInvoice where cguid=?", new Object[]{cguid});
		if(m != null && m.size()>0) {
			Object iYear = m.get("iYear");
			Object iMonth = m.get("iMonth");
			ret = db.getNumberResult("select count(1) from TX_OutputVATInvoice where iYear = ? and iMonth = ? and cSumOutVATID is not null and cSumOutVATID != ''", new Object[]{iYear,iMonth}).intValue()>0;
		}
		es.afterQuery(db);
		return ret;
	}
	
	/**
	 * 判断进项发票所在期间是否已经被汇总过
	 *@param cguid
	 *@return 
	 */
	public boolean inPutInvhasSum(DbSvr db,Object cguid){
		boolean ret = false;
		// Because of the iCheckResult='1' filter, an invoice in any other state yields no row, and
		// the method returns false without checking its period.
		Map m = db.getOneRecorder("select iYear, iMonth from TX_InputVATInvoice where cguid=? and iCheckResult='1'", new Object[]{cguid});
		if(m != null && m.size()>0) {
			Object iYear = m.get("iYear");
			Object iMonth = m.get("iMonth");
			ret = db.getNumberResult("select count(1) from TX_InputVATInvoice where iYear = ? and iMonth = ? and cSumOutVATID is not null and cSumOutVATID != ''", new Object[]{iYear,iMonth}).intValue()>0;
		}
		return ret;
	}
	
	
	/**
	 * 判断是否记账汇总 是 true 否 false
	 *@param cGUID
	 *@return 
	 */
	public boolean isSum(DbSvr db,Object cGUID){
		// Unlike hasSum, this tests only the one invoice row, not its whole period.
		return db.getNumberResult("select count(1) from TX_InputVATInvoice where cGUID = ? and cSumOutVATID is not null and cSumOutVATID != ''", new Object[]{cGUID}).intValue()>0;
	}
	
	/**
	 * 判断销项发票是否记账汇总 是 true 否 false
	 *@param cGUID
	 *@return 
	 */
	public boolean outPutInvisSum(DbSvr db,Object cGUID){
		// The same row-level summary test, applied to TX_OutputVATInvoice.
		return db.getNumberResult("select count(1) from TX_OutputVATInvoice where cGUID = ? and cSumOutVATID is not null and cSumOutVATID != ''", new Object[]{cGUID}).intValue()>0;
	}
	/**
	 * 判断认证日期是否早于开票日期
	 * @param db
	 * @param cGUID
	 * @param chickDate
	 * @return
	 */
	public boolean isDayBeforeInv(DbSvr db,Object cGUID,String chickDate){
		boolean flag = false;
		String dInvoiceDate = null;
		// SQL Server style 23 renders the date as yyyy-mm-dd, which matches the pattern compDate
		// parses.
		Map m = db.getOneRecorder("select convert(varchar(100),dInvoiceDate,23) dInvoiceDate from TX_InputVATInvoice where cGUID = ?", new Object[]{cGUID});
		if(m !=null && m.size()>0 && m.get("dInvoiceDate")!=null){
			dInvoiceDate = m.get("dInvoiceDate").toString();
		}
		if(null != dInvoiceDate){
			// The result is positive when the invoice date is later. An invoice dated the 10th and
			// checked on the 5th of the same month gives a positive result and flag true, while
			// equal dates give 0 and pass. A missing invoice or a null date also yields false.
			int resCom = compDate(dInvoiceDate,chickDate);
			if(resCom > 0){
				flag = true;
			}
		}
		
		return flag;
	}
	/**
	 * 比较发票日期与认证日期
	 * @param dInvoiceDate 发票日期
	 * @param chickDate 认证日期
	 * @return
	 */
	public int compDate(String dInvoiceDate,String chickDate){
		int flag = 0;
		// Both strings are parsed as yyyy-MM-dd. The result follows Calendar.compareTo: negative,
		// zero or positive as dInvoiceDate is before, equal to or after chickDate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		Date dInvoiceTime = null;
		Date chickTime = null;
		try {
			dInvoiceTime = sdf.parse(dInvoiceDate);
			chickTime = sdf.parse(chickDate);
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and the unparsed Date stays null.
			e.printStackTrace();
		}
		Calendar dInvoiceCal = Calendar.getInstance();
		Calendar chickCal = Calendar.getInstance();
		dInvoiceCal.setTime(dInvoiceTime);
		chickCal.setTime(chickTime);			
		return (dInvoiceCal.compareTo(chickCal));
	}
	
	/**
	 * 得到这张发票和发票对应凭证 对应凭证发票不存在 null
	 * @param db
	 * @param cGUID
	 * @param TableName
	 * @param es
	 * @return
	 */
	public Map getVouMap(DbSvr db,String cGUID,String TableName, EncryptService es){
		Map l = null;
		Map m = new HashMap();
		m.put("cGUID", cGUID);
		// The named query is chosen by table name. Any other name leaves l null, which callers
		// treat as "no voucher".
		if(TableName.equals("TX_InputVATInvoice")){
			l = db.queryIdFirstRow("invSearch.getInputInvForChickById", m);
		}
		else if(TableName.equals("TX_OutputVATInvoice")){
			// Queries on output invoices are bracketed by the EncryptService's beforeQuery and
			// afterQuery.
			es.beforeQuery(db);
			l = db.queryIdFirstRow("invSearch.getOutputInvForChickById", m);
			es.afterQuery(db);
		}
		else if(TableName.equals("TX_OutputVATInvoice2")){
			es.beforeQuery(db);
			l = db.queryIdFirstRow("invSearch.getOtherOutputInvForChickById", m);
			es.afterQuery(db);
		}
		
		return l;
	}
	/**
	 * 查询发票，不存在时返回 null
	 * @return
	 */
	public Map getInvMap(DbSvr db,String cGUID,String TableName, EncryptService es){
		Map l = null;
		Map m = new HashMap();
		m.put("cGUID", cGUID);

		if(TableName.equals("TX_InputVATInvoice")){
			// Uses the "Has" existence queries, which differ from those in getVouMap. An unknown
			// table name returns null, which callers report as changed data.
			l = db.queryIdFirstRow("invSearch.getHasInputInvForChickById", m);
		}
		else if(TableName.equals("TX_OutputVATInvoice")){
			es.beforeQuery(db);
			l = db.queryIdFirstRow("invSearch.getHasOutputInvForChickById", m);
			es.afterQuery(db);
		}
		else if(TableName.equals("TX_OutputVATInvoice2")){
			es.beforeQuery(db);
			l = db.queryIdFirstRow("invSearch.getHasOtherInvForChickById", m);
			es.afterQuery(db);
		}
		return l;
	}
	
}
