/*
 * Builds a period-by-period report of output invoices. The range runs from dInvoiceDateFrom/To on
 * the bus, or else from the first and last rows of invSearch.getOutputInvHistroaryComByFilter.
 * getResultList defines one column group per cycle period in that range, and getOnlyList queries
 * each period and builds the rows, which doSubmitAction puts into the "list" widget. Both methods
 * step through the periods with the same date arithmetic, so period number i names both a column
 * group and the row keys for that period.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.export.SimpleExportPlugin;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.MCol;
import com.meltavan.platform.view.MatrixCmd;
import com.meltavan.platform.view.listener.SubmitListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DynamicGridPlugin extends Plugin implements
		SubmitListener {

	@Override
	public void setValue(String name, String value) {
	}

	/**
	 * 动态显示报表的插件
	 */
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The column groups are defined and flushed first, then the rows are computed and set on
		// the widget.
		this.getResultList(form, bus);
		List<Map> reslist = getOnlyList(form, bus);
		form.updateWidgetValue("list", reslist);
	}
	
	/**
	 * 按统计周期动态生成表格列
	 */
	public void getResultList(AbstractForm form, DataMsgBus bus){
		// Runs the filter query only to find the date range; with no rows it defines no columns
		// and never calls flush.
		DbSvr db = DbSvr.getDbService(null); 
		SqlInfo sqlinfo = SqlUtil.createSqlInfo(db, null, "invSearch.getOutputInvHistroaryComByFilter");
		EncryptService es = new EncryptService();
		List<Map> list = es.getListWithPage(db, bus, sqlinfo);
		String datestr="";
		String enddatestr="";
		if(null != list && list.size()>0){
			if(bus.getString("dInvoiceDateFrom")!=null){
				datestr = bus.getString("dInvoiceDateFrom");
			}else{
				// The date text must begin in yyyy-MM-dd form; otherwise the parse fails and the
				// method returns without defining columns.
				datestr = list.get(0).get("dinvoicedate").toString();
			}
			if(bus.getString("dInvoiceDateTo")!=null){
				enddatestr = bus.getString("dInvoiceDateTo");
			} else {
				enddatestr = list.get(list.size()-1).get("dinvoicedate").toString();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			Date enddate = null;
			try {
				date = sdf.parse(datestr);
				enddate = sdf.parse(enddatestr);
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}
			Calendar cal = Calendar.getInstance();
			Calendar endcal = Calendar.getInstance();
			cal.setTime(date);
			endcal.setTime(enddate);
			
			MatrixCmd mc =form.getMatrixCmd("list", bus);
			// With no cycle, no groups are added but flush still runs.
			if(null != bus.getString("cycle") && !bus.getString("cycle").equals("")){
				int i = 0;
				// Each pass starts the day after the previous period's end and moves cal to that
				// period's last day, which is the start plus one cycle minus one day. With cycle
				// month and a start on the 15th, periods run from the 15th to the 14th of the next
				// month.
				while (true) {
					if(i != 0){
						cal.add(Calendar.DATE, 1);
					}
					Calendar cal2 = Calendar.getInstance();
					cal2.setTime(cal.getTime());
					String startime = sdf.format(cal.getTime());
					if(bus.getString("cycle").equals("month")){
						cal.add(Calendar.MONTH, 1);
						cal.add(Calendar.DATE, -1);
					} else if(bus.getString("cycle").equals("week")){
						cal.add(Calendar.DATE, 7);
						cal.add(Calendar.DATE, -1);
					} else if(bus.getString("cycle").equals("year")){
						cal.add(Calendar.YEAR, 1);
						cal.add(Calendar.DATE, -1);
					} else if(bus.getString("cycle").equals("quarter")){
						cal.add(Calendar.MONTH, 3);
						cal.add(Calendar.DATE, -1);
					} else {break;}
					i++;
					Calendar cal3 = Calendar.getInstance();
					Calendar endcal2 = Calendar.getInstance();
					cal3.setTime(cal.getTime());
					String endtime = sdf.format(cal.getTime());
					// A period ending on or before the end date gets its own end in the label. The
					// first period ending past it is labelled up to the end date, added, and ends
					// the loop, so a valid cycle always adds at least one group.
					if(cal.compareTo(endcal)<=0){
						System.out.println("\u4ece"+startime+"\u5230"+endtime);
						MCol IParent = new MCol("list", "\u4ece"+startime+"\u5230"+endtime);
						IParent.setLabel("\u4ece"+startime+"\u5230"+endtime);
						List<MCol> mcols = new ArrayList<MCol>();
						// Child keys carry the period number i, counting from 1.
						MCol invnum = new MCol("list", "invnum"+i);
						invnum.setLabel("\u6570\u91cf");
						mcols.add(invnum);
						MCol iAMT = new MCol("list", "iAMT"+i);
						iAMT.setLabel("\u91d1\u989d");
						mcols.add(iAMT);
						MCol iTaxRate = new MCol("list", "iTaxRate"+i);
						iTaxRate.setLabel("\u7a0e\u7387");
						mcols.add(iTaxRate);
						MCol iTax = new MCol("list", "iTax"+i);
						iTax.setLabel("\u7a0e\u989d");
						mcols.add(iTax);
						MCol iTotal = new MCol("list", "iTotal"+i);
						iTotal.setLabel("\u4ef7\u7a0e\u5408\u8ba1");
						mcols.add(iTotal);
						//动态添加
						IParent.setChildren(mcols);
						mc.defMCol(IParent);
					} else {
						System.out.println("\u4ece"+startime+"\u5230"+enddatestr);
						MCol IParent = new MCol("list", "\u4ece"+startime+"\u5230"+endtime);
						IParent.setLabel("\u4ece"+startime+"\u5230"+enddatestr);
						List<MCol> mcols = new ArrayList<MCol>();
						MCol invnum = new MCol("list", "invnum"+i);
						invnum.setLabel("\u6570\u91cf");
						mcols.add(invnum);
						MCol iAMT = new MCol("list", "iAMT"+i);
						iAMT.setLabel("\u91d1\u989d");
						mcols.add(iAMT);
						MCol iTaxRate = new MCol("list", "iTaxRate"+i);
						iTaxRate.setLabel("\u7a0e\u7387");
						mcols.add(iTaxRate);
						MCol iTax = new MCol("list", "iTax"+i);
						iTax.setLabel("\u7a0e\u989d");
						mcols.add(iTax);
						MCol iTotal = new MCol("list", "iTotal"+i);
						iTotal.setLabel("\u4ef7\u7a0e\u5408\u8ba1");
						mcols.add(iTotal);
						//动态添加
						IParent.setChildren(mcols);
						mc.defMCol(IParent);
						break;
					}
				}
			}
			mc.flush();
		}

		return;
	}
	
	/**
	 * Returns the report rows. For each period it runs
	 * invSearch.getOutputInvHistroaryComByFilter2, rounds the figures, copies them under keys
	 * suffixed with the period number, and finally zero-fills the keys of periods a row lacks.
	 * Returns null when the filter query has no rows or a date fails to parse, and an empty list
	 * when the cycle is empty or unknown.
	 */
	public List getOnlyList(AbstractForm form, DataMsgBus bus){
		SimpleExportPlugin sep = new SimpleExportPlugin();
		// A non-numeric preference value makes parseInt throw before any query runs.
		int TaxAmtDecLen = Integer.parseInt(Prefer.get("A6_TX_TaxAmtDecLen"));//税额
		int TaxRateDecLen = Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen"));//税率
		int NTaxAmtDecLen = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));//金额
		int QtyDeclen = Integer.parseInt(Prefer.get("gl_param_qtydeclen"));//数量
		int PriceDecLen = Integer.parseInt(Prefer.get("gl_param_pricedeclen"));

		DbSvr db = DbSvr.getDbService(null); 
		SqlInfo sqlinfo = SqlUtil.createSqlInfo(db, null, "invSearch.getOutputInvHistroaryComByFilter");
		EncryptService es = new EncryptService();
		List<Map> list = es.getListWithPage(db, bus, sqlinfo);
		List<Map> resultlist = new ArrayList<Map>();
		List<Map> reslist = new ArrayList<Map>();

		String datestr="";
		String enddatestr="";
		if(null != list && list.size()>0){
			if(bus.getString("dInvoiceDateFrom")!=null){
				datestr = bus.getString("dInvoiceDateFrom");
			}else{
				datestr = list.get(0).get("dinvoicedate").toString();
			}
			if(bus.getString("dInvoiceDateTo")!=null){
				enddatestr = bus.getString("dInvoiceDateTo");
			} else {
				enddatestr = list.get(list.size()-1).get("dinvoicedate").toString();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			Date enddate = null;
			try {
				date = sdf.parse(datestr);
				enddate = sdf.parse(enddatestr);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
			Calendar cal = Calendar.getInstance();
			Calendar endcal = Calendar.getInstance();
			cal.setTime(date);
			endcal.setTime(enddate);
			if(null != bus.getString("cycle") && !bus.getString("cycle").equals("")){
				int i = 0;
				while (true) {
					if(i != 0){
						cal.add(Calendar.DATE, 1);
					}
					Calendar cal2 = Calendar.getInstance();
					cal2.setTime(cal.getTime());
					String startime = sdf.format(cal.getTime());
					if(bus.getString("cycle").equals("month")){
						cal.add(Calendar.MONTH, 1);
						cal.add(Calendar.DATE, -1);
					} else if(bus.getString("cycle").equals("week")){
						cal.add(Calendar.DATE, 7);
						cal.add(Calendar.DATE, -1);
					} else if(bus.getString("cycle").equals("year")){
						cal.add(Calendar.YEAR, 1);
						cal.add(Calendar.DATE, -1);
					} else if(bus.getString("cycle").equals("quarter")){
						cal.add(Calendar.MONTH, 3);
						cal.add(Calendar.DATE, -1);
					} else {break;}
					i++;
					Calendar cal3 = Calendar.getInstance();
					Calendar endcal2 = Calendar.getInstance();
					cal3.setTime(cal.getTime());
					String endtime = sdf.format(cal.getTime());
					if(!(cal.compareTo(endcal)>0)){
						SqlInfo sqlinfo2 = SqlUtil.createSqlInfo(db, null, "invSearch.getOutputInvHistroaryComByFilter2");
						// The period bounds reach the second query through the bus, so they are
						// left on the caller's bus afterwards, holding the last period's values.
						bus.put("dInvoiceDateFrom2", startime);
						bus.put("dInvoiceDateTo2", endtime);
						List<Map> list2 = es.getListWithPage(db, bus, sqlinfo2);
						if(list2!=null && list2.size()>0){
							for (Map m : list2) {
								// Rounding comes before the copy, so the suffixed keys hold
								// rounded values.
								m = sep.precisionDeal(m, "invnum", QtyDeclen);
								m = sep.precisionDeal(m, "itotal", NTaxAmtDecLen);
								m = sep.precisionDeal(m, "iamt", NTaxAmtDecLen);
								m = sep.precisionDeal(m, "itax", TaxAmtDecLen);
								m = sep.precisionDeal(m, "itaxrate", TaxRateDecLen);
								// Each row is tagged for one period only and keeps its unsuffixed
								// fields. Rows are never merged across periods, so the same item
								// in two periods appears as two rows.
								m.put("invnum"+i,m.get("invnum"));
								m.put("iamt"+i,m.get("iamt"));
								m.put("itotal"+i,m.get("itotal"));
								m.put("itaxrate"+i,m.get("itaxrate"));
								m.put("itax"+i,m.get("itax"));
								resultlist.add(m);
							}
						}
					} else {
						SqlInfo sqlinfo2 = SqlUtil.createSqlInfo(db, null, "invSearch.getOutputInvHistroaryComByFilter2");
						bus.put("dInvoiceDateFrom2", startime);
						bus.put("dInvoiceDateTo2", endtime);
						List<Map> list2 = es.getListWithPage(db, bus, sqlinfo2);
						if(list2!=null && list2.size()>0){
							for (Map m : list2) {
								m = sep.precisionDeal(m, "invnum", QtyDeclen);
								m = sep.precisionDeal(m, "itotal", NTaxAmtDecLen);
								m = sep.precisionDeal(m, "iamt", NTaxAmtDecLen);
								m = sep.precisionDeal(m, "itax", TaxAmtDecLen);
								m = sep.precisionDeal(m, "itaxrate", TaxRateDecLen);
								m.put("invnum"+i,m.get("invnum"));
								m.put("iamt"+i,m.get("iamt"));
								m.put("itotal"+i,m.get("itotal"));
								m.put("itaxrate"+i,m.get("itaxrate"));
								m.put("itax"+i,m.get("itax"));
								resultlist.add(m);
							}
						}
						break;
					}
				}
				for (Map m : resultlist) {
					// n runs from 0 to i inclusive, so with three periods a row from period 2 gets
					// zeros under suffixes 0, 1 and 3. The test looks only at invnum, so a null
					// invnum also zeroes the other four fields.
					for (int n=0;n<=i;n++) {
						if(null==m.get("invnum"+n)){
							m.put("invnum"+n, 0);
							m.put("iamt"+n,0);
							m.put("itotal"+n,0);
							m.put("itaxrate"+n,0);
							m.put("itax"+n,0);
						}
					}
					reslist.add(m);
				}

			}
			return reslist;
		}
		// Reached only when the filter query returns no rows.
		return null;
	}
}
