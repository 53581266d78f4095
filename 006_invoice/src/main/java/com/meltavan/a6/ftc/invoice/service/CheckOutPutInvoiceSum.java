/*
 * Checks sales invoices against the periods already summed into the output VAT summary table.
 * getTaxInv loads each invoice by cguid and splits its tax date into year and month.
 * getOutPutInvoiceSum collects the distinct summed periods as year-plus-two-digit-month strings.
 * JudgeDateTime compares the two and tags each invoice with errorType 0 (period not summed), 1 (no
 * usable tax date) or 2 (period already summed). Each result is a map keyed cguid, errorType,
 * ccode and cinvoicecode.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//统计报表 销项发票  报表维护的时期和发票里面的是否一致
public class CheckOutPutInvoiceSum {

	/**
	 * @param agrs 进行销项发票单据报表维护控制管理主程序
	 */
	public static void Main(String[] agrs) {
		List<String> cguids = new ArrayList<String>();
		if (cguids != null) {
			//进行统计报表是否符合控制要求 结果集合中的Error::0正常，1制单日期为空，2不符合
			List<Map> dateTimeList = new CheckOutPutInvoiceSum().JudgeDateTime(cguids);
			for (Map m : dateTimeList) {
				if (m.get("errorType").toString().equals("1")) {
					//未产生凭证时，制单日期为空时
					m.get("cguid");
				} else if (m.get("errorType").toString().equals("2")) {
					m.get("cguid");//不符合凭证生成时
				}
			}
		}

	}
	
	/**
	 * @param cguids 需要重新报表维护判断的发票cguid集合
	 */
	public List<Map> JudgeDateTime(List<String> cguids) {
		List<Map> rtnList = new ArrayList<Map>();//返回的是多有cguid和是否符合其期间，错误类型
		/**发票list Map 是否含有发票的时间信息*/
		List<Map> taxInvList = this.getTaxInv(cguids);
		// getTaxInv returns null for a null or empty cguid list, so an empty result comes back
		// before the summary table is queried.
		if (taxInvList == null)
			return rtnList;
		/**期间内发票list Map 应在其之内 */
		List<String> summedPeriodList = this.getOutPutInvoiceSum();
		for (Map fm : taxInvList) {
			Map<String, String> tempMap = new HashMap<String, String>();
			// A row counts as having no usable date when getTaxInv marked it isHave "0" or left
			// out the year or month; it is reported as errorType 1.
			if (fm.get("isHave").toString().equals("0") || fm.get("iyear") == null || fm.get("imonth") == null) {
				//数据在统计 报表没有找到信息 异常情况控制
				tempMap.put("cguid", fm.get("cguid").toString());
				tempMap.put("errorType", "1");
				tempMap.put("ccode", fm.get("ccode").toString());
				tempMap.put("cinvoicecode", fm.get("cinvoicecode").toString());
				rtnList.add(tempMap);
			} else {
				//判断发票的制单日期是否在统计报表那里是否包括了，如果包括就返回不符合，否则返回正常
				if (summedPeriodList != null && summedPeriodList.contains(fm.get("iyear").toString() + (Integer.parseInt(fm.get("imonth").toString()) < 10 ? "0" : "") + fm.get("imonth").toString())) {
					tempMap.put("cguid", fm.get("cguid").toString());
					tempMap.put("errorType", "2");
					tempMap.put("ccode", fm.get("ccode").toString());
					tempMap.put("cinvoicecode", fm.get("cinvoicecode").toString());
				} else {
					tempMap.put("cguid", fm.get("cguid").toString());
					tempMap.put("errorType", "0");
					tempMap.put("ccode", fm.get("ccode").toString());
					tempMap.put("cinvoicecode", fm.get("cinvoicecode").toString());
				}
				rtnList.add(tempMap);
			}
		}
		return rtnList;
	}
	
	/**
	 * @return 返回统计期间年月的集合List<String>
	 */
	public List<String> getOutPutInvoiceSum() {
		List<String> rtnList = new ArrayList<String>();
		// Uses SQL Server CONVERT and string + to build the year-month key. Only rows with a
		// non-empty cSumOutVATID, that is summed rows, are counted, and distinct keeps one key per
		// period.
		String sql = "select distinct CONVERT(varchar(4),iYear)+(CASE WHEN iMonth<10 THEN '0'+CONVERT(varchar(2),iMonth) ELSE CONVERT(varchar(2),iMonth) END) kjq from tx_outputvatinvoice where cSumOutVATID !='' and cSumOutVATID is not null";
		List<Map> l = DbSvr.getDbService(null).getListResult(sql);
		// A null or empty query result yields an empty list, not null, so JudgeDateTime treats
		// every dated invoice as errorType 0.
		if (l != null && l.size() > 0)
			for (Map m : l) {
				rtnList.add(m.get("kjq").toString());
			}
		return rtnList;
	}
	
	/**
	 * @param cguids 需要重新报表维护判断的发票cguid集合
	 * @return 返回发票的id，发票的年月
	 */
	public List<Map> getTaxInv(List<String> cguids) {
		// JudgeDateTime depends on this null return to skip the summary query.
		if (cguids == null || cguids.size() == 0)
			return null;
		List<Map> rtnList = new ArrayList<Map>();
		// SqlInfo.getEso expands $in(s.cguid,cguids) from the "cguids" entry of the bus map.
		// CONVERT style 23 gives the tax date as yyyy-mm-dd text before it is split.
		String sql = "select distinct s.cguid,convert(varchar(100),s.cTaxDate,23) cTaxDate,s.cTaxCode cCode,s.cTaxNo cInvoiceCode from SA_TaxInv s where $in(s.cguid,cguids)";
		SqlInfo sqlInfoCheckSum = new SqlInfo(sql);
		Map bus = new HashMap();
		bus.put("cguids", cguids);
		Eso esoCheck = sqlInfoCheckSum.getEso(bus);
		List<Map> sa_taxinvList = DbSvr.getDbService(null).executeQuery(esoCheck);
		for (Map m : sa_taxinvList) {
			// A null cTaxDate skips the parse. A null from TaxUtil.getYearAndMonth has the same
			// effect, and the row is marked isHave "0" with no year or month.
			Map tempMap = m.get("cTaxDate") == null ? null : TaxUtil.getYearAndMonth(m.get("cTaxDate").toString());
			Map<String, Object> rtnMap = new HashMap<String, Object>();
			if (tempMap == null) {
				rtnMap.put("cguid", m.get("cguid"));
				rtnMap.put("ccode", m.get("cCode"));
				rtnMap.put("cinvoicecode", m.get("cInvoiceCode"));
				rtnMap.put("isHave", "0");
			} else {
				rtnMap.put("cguid", m.get("cguid"));
				rtnMap.put("ccode", m.get("cCode"));
				rtnMap.put("cinvoicecode", m.get("cInvoiceCode"));
				rtnMap.put("iyear", tempMap.get("iYear"));
				rtnMap.put("imonth", tempMap.get("iMonth"));
				rtnMap.put("isHave", "1");
			}
			rtnList.add(rtnMap);
		}
		return rtnList;
	}
}
