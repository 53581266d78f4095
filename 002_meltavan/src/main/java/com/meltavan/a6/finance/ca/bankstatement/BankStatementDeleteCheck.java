/*
 * Checks one grid row before deletion, taking it from currRec on the bus and returning false with
 * a message in msg when the row must not be deleted. It looks the record up with the configured
 * check SQL by cGUID, and a missing record fails for any action. For delete, the stored and grid
 * timestamps must also match, iBankContrast must not be 0 or 1, and iInitFlag must not be 1.
 */
package com.meltavan.a6.finance.ca.bankstatement;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

/**
 <p>对账单删除check</p>
 */
public class BankStatementDeleteCheck extends SqlPlugin implements
		IBeforeAction {
	public SqlInfo paramcheckSqlInfo;

	public void setValue(String key, String value)	{
		if ("paramchecksqlid".equals(key)) {
			this.paramcheckSqlInfo = createSqlWithId(value);
		}
	}

	public boolean doBeforeAction(DataMsgBus bus) {
		String msg = "选择的记录行存在";
		Map tmpRow = bus.getMapObject("currRec");
		
		String hang = bus.getString("hang") ==null ? "":bus.getString("hang");
		String rowNo ;
		rowNo=tmpRow.get("GRID_COLUMNNUM").toString();
		// hang collects the grid row numbers seen so far; for example, rows 2 then 5 give "2,5,".
		hang=hang+rowNo+","; 
		bus.send("hang",hang);
		hang.substring(0,hang.length()-1);
		
		//查询Sql参数设置帐户
		String sql = this.paramcheckSqlInfo.getPureSql();
		// paramcheckSqlInfo must be set through paramchecksqlid first; its SQL takes the cGUID as
		// its only positional parameter.
		String cguid = tmpRow.get("cGUID").toString();
		bus.send("cguid", cguid);
		
		//查询数据库中对应的记录
		List rss = DbSvr.getDbService(null).getListResult(sql, new Object[]{cguid});
		
		//如果在查询帐户表是否存在cGUID记录表中
		if (rss == null || rss.isEmpty()) {
			msg += "已经被其他用户删除。";
			bus.send("msg", msg);
			return false;
		}
		
		//取回数据库查询后的rss
		Map rs = (Map) rss.get(0);
		String currAction = bus.getCurrentAction();
		
		//如果当前的Action操作为delete，校验时间戳、对账状态和期初标志
		if ("delete".equals(currAction)) {
			// Null timestamps on either side compare as empty strings, so two nulls match.
			String storedTimeStamp = rs.get("cTimeStamp") == null ? ""
					: rs.get("cTimeStamp").toString();
			String gridTimeStamp = tmpRow.get("cTimeStamp") == null ? "" : tmpRow
					.get("cTimeStamp").toString();
			if (!storedTimeStamp.equals(gridTimeStamp)) {
				msg += "已经被其他用户并发修改。";
				bus.send("msg", msg);
				return false;
			}
			
			//如果checksql中返回字段iBankContrast是0或则1，证明已经被对账，不允许删除
			// 已对账记录不允许做删除操作指已经勾兑的记录才不能删除
			String iBankContrast = rs.get("iBankContrast") == null ? ""
					: rs.get("iBankContrast").toString();
			if (iBankContrast.equals("0") || iBankContrast.equals("1")) {
				msg += "记录已经对账，不允许删除。";
				bus.send("msg", msg);
				return false;
			}
			
			//判断是否是期初数据
			if (rs.get("iInitFlag").toString().equals("1")) {
				msg += "为期初数据，不允许删除。";
				bus.send("msg", msg);
				return false;
			}
		}
		return true;
	}
}
