/*
 * Lists invoice bills that can be combined into vouchers, one page at a time. It first turns the
 * comma-separated cBillDate on the bus into a list and into cBillDateFrom/cBillDateTo. It then
 * wraps the named SQL service.accountTerrace in an outer query that joins bill_bills, greys out
 * hidden bills and excludes bills already linked to vouchers. SqlInfo.getEso fills the $ and #
 * placeholders from the bus, and executeQueryByPage runs the query between beforeQuery and
 * afterQuery.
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

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * @see 发票聚合生成凭证list 
 * 	1.将前台传过来的时间List转换为后台能处理的时间List
 * 	2.拼装聚合生成凭证查询的 sql
 * 	3.执行 sql，返回连接服务器需要的list Map
 **/
public class GetGenVouBillService implements IService {

	@Override
	public Object doService(Object... args) {
		// Only args[1] is read; it carries both the filter values and the paging state.
		DataMsgBus bus = (DataMsgBus)args[1];
		// 将前台传过来的时间数组转换能直接入库使用的数组 start
		String cBillDate= bus.getString("cBillDate");
		if(cBillDate!=null&&!cBillDate.equals("")){
		    // String.split drops trailing empty parts: "a,b" gives 2 parts, ",b" gives "" and "b",
		    // and "a," gives only "a". Three or more parts set neither bound.
		    String[] cBillDates=cBillDate.split(",");
		    List cBillDatelist = Arrays.asList(cBillDates);
		    bus.put("cBillDate", cBillDatelist);
		    //时间区间作为参数判断，按数组长度分别处理，避免数组越界
		    if(cBillDates.length==2){
//			判断第一个元素是否为空：空：只存到结束日期，非空：存到起止日期，存入库中
			if(cBillDatelist.get(0)==null || cBillDatelist.get(0).equals("")){   
				bus.put("cBillDateFrom", null);
				bus.put("cBillDateTo", cBillDatelist.get(1));
			}else{
				bus.put("cBillDateFrom", cBillDatelist.get(0));
				bus.put("cBillDateTo", cBillDatelist.get(1));
			}
		    }else if(cBillDates.length==1){
//			判断需要传到起始还是结束：有逗号都为起始，无逗号都为结束
			if(cBillDate.endsWith(",")){
				bus.put("cBillDateFrom", cBillDatelist.get(0));
			}else{
				bus.put("cBillDateTo", cBillDatelist.get(0));
			}
		    }
		}
		// 将前台传过来的时间数组转换能直接入库使用的数组 end
		DbSvr db = DbSvr.getDbService(null);
		EncryptService es=new EncryptService();
		es.beforeQuery(db);
		SqlInfo sqlinfo = null;
		sqlinfo = SqlUtil.createSqlInfo(db,null,"service.accountTerrace");
		String sql = sqlinfo.getSql();
		StringBuffer sb = new StringBuffer();
		// Bills listed in FAP_GENVOU_HIDE get _style 'color:gray'. Bills linked in
		// fap_bill_vou_rel are excluded. Hidden bills for the VO system are dropped only when
		// hiddenFlag is 0. A missing or non-numeric flag becomes null, the inner select returns no
		// row, and the NOT IN removes nothing.
		sb.append("select t.*,bb.cFormId,t.amount as famount,bb.cBillName as cBillName," ).append(
				"case when (EXISTS (select * from FAP_GENVOU_HIDE fh1 where fh1.cBillGUID = t.cguid)) then 'color:gray' else '' end as _style ").append(
				" from (").append(sql).append(") t left join bill_bills bb on bb.cBusinessCode=t.cBusCode ").append(
				"where $equal(t.dDate,dDate) and $between(t.cBillDate,cBillDateFrom,cBillDateTo) " ).append(
				" and t.cGUID not in (select fgh.cBillGUID from  FAP_GENVOU_HIDE fgh where fgh.cSysCode = (select top 1 v.cguid as cguid from aos_system v where v.ccode='VO' and ").append(
						toSqlNumber(bus.getString("hiddenFlag"))).append(" = 0 ) ) ").append(
				" and not exists (select 1 from fap_bill_vou_rel rel where t.cguid = rel.cBillGuid)"  ).append(
				" and $like(t.cBillCode,cBillCode) and $equal(t.cCurGuid,cCurGuid)").append(
				" and $between(t.cCode,cCode,cCodeTo) and $equal(t.iTaxInvoCat,iTaxInvoCat) "  ).append(
				" and $between(t.dInvoiceDate,dInvoiceDate,dInvoiceDateTo) and $between(t.cInvoiceCode,cInvoiceCode,cInvoiceCodeTo) and $equal(t.cCustGUID,cCustGUID) and $like(t.cCustTaxNo,cCustTaxNo)").append(
				" and #in(t.cBusCode,selectBill) and $between(t.amount,amount,amountTo) "  ).append(
				" and not EXISTS(select 1 from FAP_BILL_VOU_REL bv where t.cguid = bv.cBillGuid) " );
		// The bus now holds the cBillDate list and any bounds set above, so $between picks them up
		// here.
		Eso eso = new SqlInfo(sb.toString()).getEso(bus);
		List<Map> list = db.executeQueryByPage(eso, bus);
		es.afterQuery(db);
		return list;
	}

	/**
	 * Parses the trimmed value as BigDecimal and returns its plain form, so " 1 " gives "1" and
	 * "1E+2" gives "100". Null or non-numeric input gives the SQL literal null, so only numeric
	 * text reaches the concatenated SQL.
	 */
	private static String toSqlNumber(String value) {
		if (value == null) {
			return "null";
		}
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return "null";
		}
	}

}
