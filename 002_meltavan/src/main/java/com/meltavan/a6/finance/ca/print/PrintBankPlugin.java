/*
 * Builds the bank journal print data: a HEAD map with title, account, company, user, date and
 * period, and a DETAIL list of rows. orgData first writes from, to and flag into bus, because
 * every later query and helper reads them there. It then runs the bank1 statement query and passes
 * the rows through AddInitRowPlugin, CashBankUtil.buildGridData, AddPeriodSumletPlugin, two
 * chained SumRowPlugin instances, SumletFilterPlugin and the remaining CashBankUtil steps. When no
 * detail rows are left, an empty map is returned instead.
 */
package com.meltavan.a6.finance.ca.print;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.query.SumRowPlugin;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.a6.finance.business.accountbook.util.PutLogoPlugin;
import com.meltavan.u3.finance.print.plugin.AbstractDailyPrintPlugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PrintBankPlugin extends AbstractDailyPrintPlugin{

	public Map<String, Object> orgData(AbstractForm form, DataMsgBus bus) {
		Map<String, Object> printData = new HashMap<String, Object>();
		Map searchInfo = new HashMap();
		/*---登陆用户---*/
		
		bus.send("Print_User", SecurityService.getName());
		
		/*---标题---*/
		searchInfo.put("title", bus.getString("Print_AcctName") + "日记账");
		
		/*---账簿名称---*/
		String kemucode = bus.getString("kemuCode");
		// With printFullName true, the account's cFullName from gl_account is used; a blank result
		// falls back to Print_AcctName, as does any other flag value.
		String blFullNameKemu = bus.getString("printFullName");
		String Kemuname = null;
		if("true".equals(blFullNameKemu)){//如果打印全名
			String sql = "select cFullName from gl_account where cCode=?";
			String result = this.getDbService().getStringResult(sql, new Object[] { kemucode });
			if (StringUtils.isNotBlank(result)) {
				Kemuname = result;
			} else {
				Kemuname = bus.getString("Print_AcctName");
			}
		}else{
			Kemuname = bus.getString("Print_AcctName");
		}
		searchInfo.put("account", kemucode + Kemuname); 

		/*---单位名称---*/
		searchInfo.put("company",bus.getString("Print_Company"));	
		/*---打印人---*/	
		searchInfo.put("user",bus.getString("Print_User"));	
		/*---打印日期---*/
		searchInfo.put("printdate", bus.getString("Print_Date"));	
		
		/*---附加信息---*/
		searchInfo.put("cMemo", "20070202"); 
		
		
		/*---会计期间---*/
		System.out.print(bus.getString("from"));
		System.out.print(bus.getString("to"));
		
		// radio1 must be present; byPeriod turns start and end year and month into dates, and any
		// other value takes sDate and eDate as they are.
		if(bus.getString("radio1").equals("byPeriod"))
		{
			String staticiYear = (bus.getValue("staticiYear")==null)?"":bus.getString("staticiYear");
			String staticiMonth = (bus.getValue("staticiMonth")==null)?"":bus.getString("staticiMonth");
			String staticeYear = (bus.getValue("staticeYear")==null)?"":bus.getString("staticeYear");
			String staticeMonth = (bus.getValue("staticeMonth")==null)?"":bus.getString("staticeMonth");
			
			
			// These must be written before any query runs, because the bank1, bankinit and period
			// queries and AddInitRowPlugin read from and to from bus.
			bus.send("from", CashUtil.getDateMap(staticiYear, staticiMonth).get("dBeginDate"));
			bus.send("to", CashUtil.getDateMap(staticeYear, staticeMonth).get("dEndDate"));//for sql
			
			searchInfo.put("period", staticiYear+"."+staticiMonth+"-"+staticeYear+"."+staticeMonth);
			// NestedFlag 1 prints the bare start year; otherwise 年 is appended to the year text.
			if("1".equals(bus.getString("NestedFlag"))){
				
				searchInfo.put("year",bus.getString("staticiYear"));
			}
			else{
				
				searchInfo.put("year",bus.getString("staticiYear") +" 年");
			}
		}else{
			
			searchInfo.put("period", bus.getString("sDate")+"-"+bus.getString("eDate"));
			
			bus.send("from", bus.getString("sDate"));
			bus.send("to", bus.getString("eDate"));//for sql
			if("1".equals(bus.getString("NestedFlag"))){
				
				searchInfo.put("year",bus.getString("startDateYear"));
			}
			else{
				
				searchInfo.put("year",bus.getString("startDateYear") +" 年");
			}
		}
		
		// Set before AddInitRowPlugin and AddPeriodSumletPlugin run, since both choose between
		// cash and bank queries from this value.
		bus.send("flag", "bank");	//用以区分现金和银行
		PutLogoPlugin.putLogo(searchInfo);
		printData.put("HEAD", searchInfo);
		
		/*---主表数据---*/
		
		//系统期初
		List<Map> repot = new ArrayList<Map>();
		String sql_bank = this.createSqlWithId("finance_ca_report_print.bank1").getRawSql(); 
		
		Eso sqlBean2 = this.createSql(sql_bank).getEso(bus);
		List<Map> statementRows = this.getDbService().executeQuery(sqlBean2);
		
		AddInitRowPlugin initRow = new AddInitRowPlugin();
		List<Map> rowsWithInit = initRow.doResult(bus, statementRows);
		
		//当期合计
		Map ye = rowsWithInit.get(0);
	    
		// The opening balances come from the row AddInitRowPlugin put at index 0, and both
		// buildGridData and end reuse them.
		BigDecimal ye_BigDecimal = (BigDecimal) ye.get("ye");
		if(ye_BigDecimal == null){
			ye_BigDecimal = new BigDecimal(0);
		}
		BigDecimal ye_f_BigDecimal = (BigDecimal) ye.get("ye_F");
		if(ye_f_BigDecimal == null){
			ye_f_BigDecimal = new BigDecimal(0);
		}

		// The opening row is part of the list, so it also gets a running balance, equal to the
		// opening balance.
		List<Map> result =CashBankUtil.buildGridData(ye_BigDecimal,ye_f_BigDecimal,rowsWithInit);
		
		/*---处理会计期间---*/
		AddPeriodSumletPlugin periodSumlet = new AddPeriodSumletPlugin();
		List<Map> periodRows = periodSumlet.doResult(bus, result);
		
		
		/*---计算本段日记账合计---*/
		SumRowPlugin daySumRow = new SumRowPlugin();
		daySumRow.setGroupKey("idate");
		daySumRow.setValue("sum","iDebitAMT;iCreditAMT;iDebitAMT_F;iCreditAMT_F;");
		daySumRow.setValue("cSummary","本日小计");

		
		/*---计算会计期间合计---*/
		SumRowPlugin totalSumRow = new SumRowPlugin();
		totalSumRow.setGroupKey("");
		totalSumRow.setValue("sum", "iDebitAMT;iCreditAMT;iDebitAMT_F;iCreditAMT_F;");
		totalSumRow.setValue("cSummary", "合计: ");
		// daySumRow is mounted on totalSumRow, with daySumRow grouping subtotals by idate and totalSumRow using an empty
		// group key for the overall total.
		totalSumRow.mountPlugin(daySumRow);
		
		List<Map> summedRows = totalSumRow.doResult(bus, null, periodRows);
		/*---去掉中间无用的期初与本日小计---*/
		SumletFilterPlugin sumletFilter = new SumletFilterPlugin();
		// SumletFilterPlugin drops day subtotals that directly follow an opening-balance row or a
		// period total, and fills the kept subtotals and 合计： rows with balances.
		List<Map> detailRows = sumletFilter.doResult(summedRows);

		/*---填充方向字段---*/
		detailRows = CashBankUtil.end(ye_BigDecimal,ye_f_BigDecimal,detailRows);
		detailRows = CashBankUtil.iDicr(bus, detailRows);
		detailRows = CashBankUtil.cAccount(bus, detailRows);
		// With noIni false and a zero opening ye, initFlag returns an empty list, and the method
		// then returns an empty map, so nothing is printed.
		detailRows = CashBankUtil.initFlag(bus, detailRows);
		if (!detailRows.isEmpty()){
			printData.put("DETAIL", detailRows);
		}else{
			return new HashMap<String, Object>();
		}

		return printData;
	}
}
