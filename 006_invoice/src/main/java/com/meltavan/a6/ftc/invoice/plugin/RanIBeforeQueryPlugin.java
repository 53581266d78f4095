/*
 * Rewrites the ranking query before it runs, by plain text replacement on the SQL of the incoming
 * SqlInfo and of query invSearch.getOutputInvRankByFilter2. The filters come from
 * getCommonQueryPlan. The first rewritten SQL is run to find the threshold S through getIAMTTotal.
 * S, the amount column, the row limit and the date bounds are then put into the second SQL, whose
 * SqlInfo replaces the original. Each replacement only takes effect when the template contains the
 * exact fragment searched for.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQueryF;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RanIBeforeQueryPlugin implements IBeforeQueryF  {

	@SuppressWarnings("unchecked")
	@Override
	public SqlInfo doBeforeQuery(SqlInfo sqlInfo, AbstractForm abstobj, DataMsgBus bus) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		EncryptService es = new EncryptService();
		es.beforeQuery(dbSvr);
		//获取常用查询筛选条件
		Map<String, Object> commonMap = getCommonQueryPlan(abstobj, bus, dbSvr);
		// getCommonQueryPlan can return null when neither the bus nor the session holds a plan; an
		// empty map then sends every placeholder to its default branch.
		if (commonMap == null) commonMap = new HashMap<String, Object>();
		//替换查询条件
		//查询巨额负数发票条件：以绝对值为1为开始分区的点
		String sql = sqlInfo.getSql();
		if(commonMap.get("iTaxInvoCat")!= null && !(commonMap.get("iTaxInvoCat").equals(""))) {
			// invNum ranks by the number of invoices, so the sum becomes a count; any other
			// category must be a plain column name, which columnName checks.
			if (commonMap.get("iTaxInvoCat").equals("invNum"))  {
				sql = sql.replace("sum (tabl.iNTaxAmount)", "count (tabl.iNTaxAmount)");
			}else {
				sql = sql.replaceAll("tabl.iNTaxAmount", "tabl."+columnName(commonMap.get("iTaxInvoCat")));
			}
		}
		//查询巨额负数发票条件：取前n为巨额
		if (commonMap.get("ListSize")!= null && !(commonMap.get("ListSize").equals("")))  {
			// Replaces the default limit of 9999 with the requested row count, in the count or sum
			// form that matches the category.
			if ("invNum".equals(commonMap.get("iTaxInvoCat"))) 
				{sql = sql.replace("top 9999 count", "top "+rowCount(commonMap.get("ListSize"))+" count");}
			else {
			sql = sql.replace("top 9999 sum", "top "+rowCount(commonMap.get("ListSize"))+" sum");}
		}
		//查询巨额负数发票条件：时间选择
		if (commonMap.get("dInvoiceDateFrom")!= null && !(commonMap.get("dInvoiceDateFrom").equals(""))) {
			sql = sql.replace("dInvoiceDateFrom", dateLiteral(commonMap.get("dInvoiceDateFrom")));
		}else {
			// Without a start date the whole date condition is removed, leaving no lower bound;
			// the end date below works the same way.
			sql = sql.replace("t.dInvoiceDate >= dInvoiceDateFrom and ", "");
		}
		if (commonMap.get("dInvoiceDateTo")!= null && !(commonMap.get("dInvoiceDateTo").equals(""))) {
			sql = sql.replace("dInvoiceDateTo", dateLiteral(commonMap.get("dInvoiceDateTo")));
		}else {
			sql = sql.replace(" and t.dInvoiceDate <= dInvoiceDateTo", "");
		}

		SqlInfo queryinfo = SqlUtil.createSqlInfo(dbSvr, sql,null);
		//前n为巨额的最小值：相当于公式中的S
		String iamttotal = getIAMTTotal(abstobj,dbSvr,queryinfo, bus);
		//查询巨额发票数据结果的SQL
		String retsql = SqlUtil.createSqlInfo(dbSvr, null,"invSearch.getOutputInvRankByFilter2").getSql();
		//查询条件的替换
		if (commonMap.get("iTaxInvoCat")!= null && !(commonMap.get("iTaxInvoCat").equals("")))  
			//巨额负数发票的金额类型选择
			if (commonMap.get("iTaxInvoCat").equals("invNum"))  {
				// For invNum, the result query sums net amount plus tax.
				retsql = retsql.replace("sum (tabl.iNTaxAmount)", "sum (tabl.iNTaxAmount+iTaxAmount)");
			} else{
			retsql = retsql.replaceAll("tabl.iNTaxAmount", "tabl."+columnName(commonMap.get("iTaxInvoCat")));
			}
		//替换相当于公式中的S
		if ("invNum".equals(commonMap.get("iTaxInvoCat"))) 
		{retsql = retsql.replace("where tab2.iAMTTotal >= 0", "where tab2.invNum >= "+iamttotal+" ");
		retsql = retsql.replace("order by iAMTTotal desc", "order by invNum desc");
		}else {
			if(iamttotal != null && !(iamttotal.equals("")))
			{
			// With no S the row filter is dropped, so all rows are kept.
			retsql = retsql.replace("where tab2.iAMTTotal >= 0", "where tab2.iAMTTotal >= "+iamttotal+" ");
			}else retsql = retsql.replace("where tab2.iAMTTotal >= 0", "");}
		//巨额负数发票条件：时间选择
		if (commonMap.get("dInvoiceDateFrom")!= null && !(commonMap.get("dInvoiceDateFrom").equals(""))) {
			retsql = retsql.replace("dInvoiceDateFrom", dateLiteral(commonMap.get("dInvoiceDateFrom")));
		}else {
			retsql = retsql.replace("t.dInvoiceDate >= dInvoiceDateFrom and ", "");
		}
		if (commonMap.get("dInvoiceDateTo")!= null && !(commonMap.get("dInvoiceDateTo").equals(""))) {
			retsql = retsql.replace("dInvoiceDateTo", dateLiteral(commonMap.get("dInvoiceDateTo")));
		}else {
			retsql = retsql.replace(" and t.dInvoiceDate <= dInvoiceDateTo", "");
		}
		return SqlUtil.createSqlInfo(dbSvr, retsql,null);
	}

	/**
	 * Accepts only a letter or underscore followed by letters, digits or underscores, because the
	 * value goes into the SQL text; anything else throws IllegalArgumentException.
	 */
	private static String columnName(Object value) {
		String name = String.valueOf(value);
		if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("iTaxInvoCat: " + name);
		}
		return name;
	}

	private static String rowCount(Object value) {
		// Parsing as an int puts only a number into the SQL: " 20 " becomes "20", and a
		// non-numeric value throws NumberFormatException.
		return String.valueOf(Integer.parseInt(String.valueOf(value).trim()));
	}

	private static String dateLiteral(Object value) {
		// Quotes a value as an SQL string literal, doubling single quotes and adding a space on
		// each side: a'b becomes " 'a''b' ".
		return " '" + String.valueOf(value).replace("'", "''") + "' ";
	}
	
	//获取常用方案筛选条件
	@SuppressWarnings("unchecked")
	public Map<String,Object> getCommonQueryPlan(AbstractForm abstobj, DataMsgBus bus, DbSvr dbSvr){
		// Checks three sources in order. First comes the form's own map on the bus, whose "common"
		// part is also cached in the session. Next is the saved plan named by commonPlan, read
		// from the cv1 JSON in PT_QueryPlan. Last is the session cache from an earlier call.
		String formid = abstobj.getId();
		Map<String,Object> commonMap = new HashMap<String,Object>();
		if(bus.get(formid) != null) {
			Map<String, Object> formMap = bus.getMapObject(formid);
			commonMap = (Map) formMap.get("common");

			SessUtil.setAttribute("ranCommonPlan", commonMap);
		}else if(null != bus.getString("commonPlan") && !(bus.getString("commonPlan").equals(""))) {
			String sql = "select cv1 from PT_QueryPlan where cguid = ?";
			List<Map> planList = dbSvr.getListResult(sql, new Object[]{bus.getString("commonPlan")});
			if( planList != null && !planList.isEmpty()) {
				Map<String, Object> dataMap = planList.get(0);
				Map<String, Map> planData = CsUtil.unserializeJson((String) dataMap.get("cv1"));
				commonMap = planData.get("common");
			}
		}else {
			commonMap = (Map<String, Object>) SessUtil.getAttribute("ranCommonPlan");
		}
		return commonMap;
	}
	
	//查询以绝对值r为巨额负数发票转折点的最小值，以查询以绝对值为1到S的负数发票数
	public String getIAMTTotal(AbstractForm abstobj, DbSvr dbSvr, SqlInfo sqlinfo, DataMsgBus bus) {
		List<Map> list = dbSvr.getListResult(sqlinfo.getSql(), new Object[0]);
		String iamttotal = null;
		if(list!= null && list.size()>0) {
			 // Takes iamttotal from the last row, and stays null when there are no rows.
			 iamttotal = list.get(list.size()-1).get("iamttotal").toString();
		}
		return iamttotal;
	}
	
	//查询以绝对值r为巨额负数发票转折点的最小值，以查询以绝对值为1到S的负数发票数
	public String getInvNum(AbstractForm abstobj, DbSvr dbSvr, SqlInfo sqlinfo, DataMsgBus bus) {
		// Same lookup as getIAMTTotal, and it also reads the iamttotal column.
		List<Map> list = dbSvr.getListResult(sqlinfo.getSql(), new Object[0]);
		String iamttotal = null;
		if(list!= null && list.size()>0) {
			 iamttotal = list.get(list.size()-1).get("iamttotal").toString();
		}
		return iamttotal;
	}

}
