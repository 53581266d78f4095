/*
 * Lists the expense documents that can be picked into an other-payment voucher, but only when the
 * newest OA interface setting has the two required values; otherwise it clears the grid_puorder
 * grid and stops. It sends the configured parameters onto the bus and picks a named query by
 * cType. It fills the query's '#' placeholder with a filter that leaves out GUIDs already chosen
 * (paramValue), then leaves out GUIDs already linked in CA_OtherPaymentLine. It runs the query a
 * page at a time, works out a local amount iAmt for each row, and puts the rows in the grid.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class InitVoucherOADetailChoosePlugin extends SqlPlugin implements IBeforeQuery, FormCreateListener, SubmitListener {

	@Override
	public SqlInfo doBeforeQuery(SqlInfo sql, DataMsgBus bus) {
		return sql;
	}
	
	//存储配置参数
	private Map<String, Object> map = new HashMap<String, Object>();

	// 在XML中配置参数
	public void setValue(String name, String value) {
		map.put(name, value);
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		// True only when the latest OA_InterfaceSet row has both expected enum values.
		boolean isEnableOA = checkOAInterface(form,bus);
		
		if(!isEnableOA){
			form.updateWidgetValue("grid_puorder", null, bus);
			return;
		}

		// 调用onFormCreate
		this.onFormCreate(form, bus);

		bus.sendout(map);

		DbSvr dbsvr = getDbService();

		String sql0 = "";
		String paramValue = "";
		String cGUID = "";
		String sRedGUID = "";
		String cType = bus.getString("cType") == null ? "" : bus.getString(
				"cType").toString();
		String sql_red = "select cRedGUID from CA_OtherPaymentLine where cType=?";
		// Gathers the cRedGUID of every payment line of this cType, so those documents can be left
		// out of the list below.
		List list_red = DbSvr.getDbService(null).getListResult(sql_red, new Object[]{cType});
		if (!list_red.isEmpty()) {
			Iterator it_red = list_red.iterator();
			while (it_red.hasNext()) {
				Map map = (Map) it_red.next();
				Object cRed = map.get("cRedGUID");
				if (cRed != null) {
					// Builds a comma list, e.g. rows A, null, B give "A,B," before the trailing
					// comma is dropped.
					sRedGUID = sRedGUID+ cRed.toString() + ",";
				}
			}
			// Drops the trailing comma. Skipped when every row had a null cRedGUID, so the
			// string stays empty.
			if (sRedGUID.length() > 0) {
				sRedGUID = sRedGUID.substring(0, sRedGUID.length() - 1);
			}
		}

		String sqlId = "";
		// The text "null" is treated as empty, so it matches none of the type branches below.
		if (cType.equals("null")) {
			cType = "";
		}
		if (bus.getValue(("paramValue")) != null) {
			paramValue = bus.getString("paramValue");
		}
		
		form.updateWidgetValue("paramValue",paramValue,bus);
		form.updateWidgetValue("cPaymentGUID",bus.getString("cPaymentGUID"));

		if (cType.equals("001")) {
			sqlId = "finance_ca_voucher.jieorder";// 借款单

		} else if (cType.equals("002")) {
			sqlId = "finance_ca_voucher.baoorder";// 报销单

		}else if("003".equals(cType)){
        	sqlId = "finance_ca_voucher.huanorder";
        }

		String sql = "";
		if (paramValue.equals("")) {
			// With nothing to leave out, '#' becomes a condition that is true for every row with a
			// non-null cGUID, which keeps the surrounding SQL valid.
			sql = SqlInfo.createWithId(sqlId).getSql().replaceAll("#", " AND n.cGUID=n.cGUID");
		}else{
			// quoteReplacement is needed because replaceAll gives '$' and '\' special meaning in
			// the replacement; "a,b" becomes " AND n.cGUID not in ('a','b')".
			sql = SqlInfo.createWithId(sqlId).getSql().replaceAll("#", Matcher.quoteReplacement(" AND n.cGUID not in (" + toQuotedList(paramValue) + ")"));
		}
		if (!sRedGUID.equals("")) {
			sql = sql + " AND n.cGUID not in (" + toQuotedList(sRedGUID) + ")";
		}
		
		// Only for type 002: iRedFlag "1" keeps negative refund amounts and "0" keeps positive
		// ones; any other value adds no filter.
		String iRedFlag = StringUtils.trim(bus.getString("iRedFlag"));
		if(cType.equals("002") && "1".equals(iRedFlag)){
			sql += " AND n.iRefundAMT < 0";
		}else if(cType.equals("002") && "0".equals(iRedFlag)){
			sql += " AND n.iRefundAMT > 0";
		}
			
		// cGUID is still empty here, so every '@' in the SQL is removed.
		sql0 = sql.replaceAll("@", cGUID);
		/*
		 * 分页查询
		 */
		Eso eso = new SqlInfo(sql0).getEso(bus);
		List list = dbsvr.executeQueryByPage(eso,bus);

		if (!list.isEmpty()) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Map map = (Map) it.next();
				String cCurGUID = map.get("cCurrencyGUID").toString();

				// Loads the row's currency from GL_Currency to learn whether the amount is divided
				// or multiplied by the rate.
				Map map_operator = ApUtil.loadMain("GL_Currency", "cGUID",
						cCurGUID);
				String operator = map_operator.get("cOperator").toString();// 操作方法(/就是相除，*就相当于乘)

				// The precision preference is set on ApUtil before the division or multiplication
				// for each row.
				int decLen = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));// 保留位数
				ApUtil.setPre(decLen);
				String iAMT_F = map.get("iAMT_F").toString();// 原币
				// A missing exchange rate counts as 1.
				String iExchRate = ObjectUtils.toString(map.get("iExchRate"), "1");// 汇率
				BigDecimal amtF = ApUtil.getBigDecimal(iAMT_F);
				BigDecimal exRate = ApUtil.getBigDecimal(iExchRate);
				// iAmt stays 0 when the operator is neither "/" nor "*"; e.g. 100 at rate 2 gives
				// 50 for "/" and 200 for "*".
				BigDecimal PayAmt = new BigDecimal(0);

				if ("/".equals(operator)) {
					PayAmt = ApUtil.getBigDecimal(ApUtil.division(ApUtil
							.getBigDecimal(amtF), exRate));
				}
					
				if ("*".equals(operator)) {
					PayAmt = ApUtil.getBigDecimal(ApUtil.multiple(ApUtil
							.getBigDecimal(amtF), exRate));
				}

				map.put("iAmt", PayAmt);

			}
		}
		form.updateWidgetValue("grid_puorder", list, bus);

	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		
	}
	
	/**
	 * Turns a comma list into quoted SQL literals: each item is trimmed, one pair of surrounding
	 * single quotes is stripped, and inner quotes are doubled, so "'a', b" gives "'a','b'".
	 */
	private static String toQuotedList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String item : values.split(",")) {
			String v = item.trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1);
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(v.replace("'", "''")).append("'");
		}
		return sb.toString();
	}
	
	private boolean checkOAInterface(AbstractForm form,DataMsgBus bus){
		DbSvr dbsvr = getDbService();
		// Reads only the most recently created setting row.
		String sql = "select top 1 cEnabledEnumGUID,cImportModeEnumGUID from OA_InterfaceSet order by cCreateDate desc";
		Map map = dbsvr.getOneRecorder(sql, new Object[0]);
		// No row, or a null or other value in either column, gives false.
		if(map != null){
			String cEnabledEnumGUID = ObjectUtils.toString(map.get("cEnabledEnumGUID"));
			String cImportModeEnumGUID = ObjectUtils.toString(map.get("cImportModeEnumGUID"));
			if("i009".equals(cEnabledEnumGUID) && "i029".equals(cImportModeEnumGUID)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

}
