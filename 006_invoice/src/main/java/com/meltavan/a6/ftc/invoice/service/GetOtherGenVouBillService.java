/*
 * Lists bills still waiting for voucher generation, one page at a time. It first turns the
 * cBillDate filter on the request bus into from/to bounds. It then wraps the SQL loaded under
 * "service.accountTerrace2" with filters and runs it between the encryption service's before and
 * after query hooks. Bills linked to a voucher in fap_bill_vou_rel are always dropped; bills
 * listed in FAP_GENVOU_HIDE are either dropped or shown gray, depending on hiddenFlag.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.DataMsgBus;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.List;
import java.util.Map;

/**
 * 获取其他生成凭证
 */
public class GetOtherGenVouBillService implements IService {


	@Override
	public Object doService(Object... args) {
		// Only args[1] is read; the same bus carries the filter values and is passed again to
		// executeQueryByPage.
		DataMsgBus bus = (DataMsgBus) args[1];
		String cBillDate = bus.getString("cBillDate");
		
		// 过滤日期
		if (cBillDate != null && !cBillDate.equals("")) {
			
			// split keeps leading empty parts but drops trailing ones, so "A,B" gives two parts,
			// ",B" gives two with an empty first, "A," gives one, and a lone "," gives none and
			// sets no bound; the endsWith check tells "A," (lower bound only) from a plain "B"
			// (upper bound only).
			String[] cBillDates = cBillDate.split(",");
			List<String> cBillDatelist = Arrays.asList(cBillDates);
			bus.put("cBillDate",cBillDatelist);
			if(cBillDates.length == 2) {
				if (cBillDatelist.get(0) == null || cBillDatelist.get(0).equals("")) {
					
					// 如果时间筛选从为空
					bus.put("cBillDateFrom", null);
					bus.put("cBillDateTo", cBillDatelist.get(1));
					
				} else {
					bus.put("cBillDateFrom", cBillDatelist.get(0));
					bus.put("cBillDateTo", cBillDatelist.get(1));
				}
			}
			else if(cBillDates.length == 1) {
				if(cBillDate.endsWith(",")) { // 2017-11-01,结束为空则是大的
					bus.put("cBillDateFrom", cBillDatelist.get(0));
				}else {
					bus.put("cBillDateTo", cBillDatelist.get(0));
				}
			}
		}
		
		
		DbSvr db = DbSvr.getDbService(null);
		EncryptService es = new EncryptService();
		es.beforeQuery(db);
		SqlInfo sqlinfo = null;
		sqlinfo = SqlUtil.createSqlInfo(db, null, "service.accountTerrace2");
		String sql = sqlinfo.getSql();
		StringBuffer sb = new StringBuffer();
		// The $ and # macros name bus keys such as cBillDateFrom, and getEso(bus) receives them.
		// With hiddenFlag 0 the subquery picks the VT system row, and its hidden bills are
		// excluded. With any other value the subquery yields no row, so nothing is excluded and
		// hidden bills keep the gray _style.
		sb.append("select t.*,bb.cFormId,t.amount as famount,bb.cBillName as cBillName,")
		.append("case when (EXISTS (select * from FAP_GENVOU_HIDE fh1 where fh1.cBillGUID = t.cguid)) then 'color:gray' else '' end as _style ")
		.append(" from (").append(sql).append(") t left join bill_bills bb on bb.cBusinessCode=t.cBusCode ")
		.append("where $equal(t.dDate,dDate) and $between(t.cBillDate,cBillDateFrom,cBillDateTo) ")
		.append(" and t.cGUID not in (select fgh.cBillGUID from  FAP_GENVOU_HIDE fgh where fgh.cSysCode = (select top 1 v.cguid as cguid from aos_system v where v.ccode='VT' and ")
		.append(toNumericLiteral(bus.getString("hiddenFlag"))).append(" = 0 ) ) ")
		.append(" and not exists (select 1 from fap_bill_vou_rel rel where t.cguid = rel.cBillGuid)")
		.append(" and $like(t.cBillCode,cBillCode) and $equal(t.cCurGuid,cCurGuid)")
		.append(" and $between(t.cCode,cCode,cCodeTo) and $equal(t.iTaxInvoCat,iTaxInvoCat) ")
		.append(" and $between(t.dInvoiceDate,dInvoiceDate,dInvoiceDateTo) and $between(t.cInvoiceCode,cInvoiceCode,cInvoiceCodeTo) and $equal(t.cCustGUID,cCustGUID) and $like(t.cCustTaxNo,cCustTaxNo)")
		.append(" and #in(t.cBusCode,selectBill) and $between(t.amount,amount,amountTo) ") // 关联金额筛选
		.append(" and not EXISTS(select 1 from FAP_BILL_VOU_REL bv where t.cguid = bv.cBillGuid) ");
		Eso eso = new SqlInfo(sb
				.toString()).getEso(bus);
		List<Map> list = db.executeQueryByPage(eso, bus);
		es.afterQuery(db);
		return list;
	}

	/**
	 * Returns the trimmed value as a plain integer literal, e.g. " 0 " becomes "0", or the SQL
	 * word null when the value is missing; a non-numeric value throws NumberFormatException.
	 */
	private static String toNumericLiteral(String value) {
		if (value == null) {
			return "null";
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

}
