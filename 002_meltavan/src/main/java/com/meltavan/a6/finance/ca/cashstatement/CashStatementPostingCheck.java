/*
 * Validates one cash journal row before a delete, posting or unposting action, sending a message
 * on the bus and returning false to stop the action. The four SQL statements are assigned through
 * setValue and must all be set before doBeforeAction runs, because it reads each of them up front.
 * It records the row's grid index in the "hang" string on the bus and rejects the opening-balance,
 * subtotal, total and cguid-less rows. It then reloads the stored row by cguid, compares its
 * cTimeStamp with the grid copy to catch concurrent edits, and applies each action's status,
 * period, data-source and counterpart-journal checks.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

/**
 * <b>Title: 日记账表（单条）过账校验</b><br>
 */
public class CashStatementPostingCheck extends SqlPlugin implements
		IBeforeAction {

	public SqlInfo postingcheckSqlInfo;
	public SqlInfo checkStatusSqlInfo;
	public SqlInfo cashToBankAccountSqlInfo;
	public SqlInfo cashToCashAccountSqlInfo;

	/**
	 * Keys are matched case-sensitively and each sets only its own statement, so any other key is
	 * ignored.
	 */
	public void setValue(String key, String value) {
		if ("postingchecksqlid".equals(key)) {
			postingcheckSqlInfo = createSqlWithId(value);
		}
		if ("checkStatussqlid".equals(key)) {
			checkStatusSqlInfo = createSqlWithId(value);
		}
		if ("cashToBankAccountsqlid".equals(key)) {
			cashToBankAccountSqlInfo = createSqlWithId(value);
		}
		if ("cashToCashAccountsqlid".equals(key)) {
			cashToCashAccountSqlInfo = createSqlWithId(value);
		}
	}

	@SuppressWarnings("rawtypes")
	public boolean doBeforeAction(DataMsgBus bus) {
		Map currRec = bus.getMapObject("currRec");
		// "hang" collects the grid indexes of rows checked so far as a comma-terminated list; e.g.
		// "3,7," with row 9 becomes "3,7,9,". It is sent back to the page before any rejection, so
		// rejected rows are recorded as well.
		String hang = bus.getString("hang") == null ? "" : bus
				.getString("hang");
		String rowNo = currRec.get("GRID_COLUMNNUM").toString(); // 当前行的索引号
		// 重构索引的串
		String hangnew = hang + rowNo + ",";

		// 重新传递到页面上
		bus.send("hang", hangnew);

		// Only the local copy loses its trailing comma, e.g. "3,7,9"; the bus keeps the
		// comma-terminated form.
		hangnew = hangnew.substring(0, hangnew.length() - 1);

		// The posting-check SQL text is held in the variable named id and runs with cGUID bound to
		// both of its parameters.
		String id = postingcheckSqlInfo.getPureSql();
		String checkStatusSql = checkStatusSqlInfo.getPureSql();
		String cashToBankAccountSql = cashToBankAccountSqlInfo.getPureSql();
		String cashToCashAccountSql = cashToCashAccountSqlInfo.getPureSql();

		String cGUID = currRec.get("cguid") == null ? "" : currRec.get("cguid")
				.toString();
		String action = bus.getCurrentAction();

		//根据grid的索引号处理期初余额行、小计、总计
		String irow = currRec.get("GRID_COLUMNNUM") == null ? "" : currRec.get(
				"GRID_COLUMNNUM").toString();
		// Grid row "1" is the opening-balance row, and the labels 小计 and 总计 mark the subtotal and
		// total rows. All three are refused for every action. For row 1 a specific message is sent
		// only for delete, posting and unposting. For the subtotal and total rows, any action
		// other than delete gets the bare label as its message.
		if (irow.equals("1")) {
			if (action.equals("delete")) {
				bus.send("msg", "当前行是期初余额行不允许删除。");
			} else if (action.equals("posting")) {
				bus.send("msg", "当前行是期初余额行不允许过账。");
			} else if (action.equals("unposting")) {
				bus.send("msg", "当前行是期初余额行不允许反过账。");
			}
			return false;
		} else if (irow.equals("小计")) {
			if (action.equals("delete")) {
				bus.send("msg", "当前行是小计行不允许删除。");
			}else{
				bus.send("msg", "小计");
			}
			return false;
		} else if (irow.equals("总计")) {
			if (action.equals("delete")) {
				bus.send("msg", "当前行是总计行不允许删除。");
			}else{
				bus.send("msg", "总计");
			}
			return false;
		}
		
		// A row without a cguid is not a stored record and is refused. A valid cguid is passed on
		// through the bus.
		if (cGUID.equals("")) {
			if (action.equals("delete")) {
				bus.send("msg", "当前行是期初行不允许删除。");
			} else {
				bus.send("msg", "期初");
			}
			return false;
		} else {
			bus.send("cguid", cGUID);
		}
		// The stored row is reloaded so that the checks below use database values rather than the
		// grid copy. An empty result means the record was deleted after the grid loaded.
		List listLeft = DbSvr.getDbService(null).getListResult(id, cGUID, cGUID);
		
		if (listLeft == null || listLeft.isEmpty()) {// 如果记录已经不存在，则提示
			bus.send("msg", "选择的日记账已经被其他用户删除。");
			return false;
		}
		Map currRecLeft = (Map) listLeft.get(0);
		// 如果是过账
		if ("posting".equals(action)) {
			// 比较时间戳。不一致表示并发异常，过账失败
			String storedTimeStamp = currRecLeft.get("cTimeStamp") == null ? "" : currRecLeft
					.get("cTimeStamp").toString();
			String gridTimeStamp = currRec.get("cTimeStamp") == null ? ""
					: currRec.get("cTimeStamp").toString();
			// Missing timestamps on both sides are read as "" and so compare equal.
			if (!storedTimeStamp.equals(gridTimeStamp)) {
				bus.send("msg", "选择的日记账已经被其他用户并发修改。");
				return false;
			}
			// Posting needs the stored row dated within the current year and period and iStatus
			// "0", meaning not yet posted.
			String iStatus = currRecLeft.get("iStatus").toString(); // 记账状态
			
			//只能处理当前期间内的数据
			boolean b = CashUtil.dateInPeriod(currRecLeft.get("dDate").toString(),
					CashUtil.getCurYear(), CashUtil.getCurPeriod());
			if (!b) {
				bus.send("msg", "选择的日记账日期需在当前期间内");
				return false;
			}

			if (!iStatus.equals("0")) {
				bus.send("msg", "选择的日记账存在已过账，不能重复过账。");
				return false;
			}

		}

		if ("unposting".equals(action)) {
			String storedTimeStamp = currRecLeft.get("cTimeStamp") == null ? "" : currRecLeft
					.get("cTimeStamp").toString();
			String gridTimeStamp = currRec.get("cTimeStamp") == null ? ""
					: currRec.get("cTimeStamp").toString();
			if (!storedTimeStamp.equals(gridTimeStamp)) {
				bus.send("msg", "选择的日记账已经被其他用户并发修改。");
				return false;
			}// 比较时间戳。表示并发异常，反过账失败
			String iStatus = currRecLeft.get("iStatus").toString(); // 记账状态
			String dDate = currRecLeft.get("dDate").toString();
			String cVoucherGUID = currRecLeft.get("cVoucherGUID") == null ? ""
					: currRecLeft.get("cVoucherGUID").toString();
			String iDataSource = (currRecLeft.get("iDataSource") == null ? ""
					: currRecLeft.get("iDataSource").toString());
			//数据来源是4，需检查是否已经被复核。
			if(iDataSource.equals("4")){
				bus.send("msg", "选择的日记账存在复核过账，不能反过账！");
				return false;
			}else if(iDataSource.equals("0")){
				bus.send("msg", "选择的日记账存在凭证过账，不能反过账！");
				return false;
			}else{
				if (!cVoucherGUID.equals("")&&!iDataSource.equals("1")) {
					bus.send("msg", "选择的日记账存在已生成凭证，不能反过账！");
					return false;
				}
			}
			//只能处理当前期间内的数据
			boolean b = CashUtil.dateInPeriod(dDate,
					CashUtil.getCurYear(), CashUtil.getCurPeriod());
			if (!b) {
				bus.send("msg", "选择的日记账日期需在当前期间内");
				return false;
			}
			// Only rows with iStatus "1", meaning posted, can be unposted.
			if (!iStatus.equals("1")) {
				bus.send("msg", "选择的日记账存在未过账，不能反过账。");
				return false;
			}
		}
		
		if ("delete".equals(action)) {
			String storedTimeStamp = currRecLeft.get("cTimeStamp") == null ? "" : currRecLeft
					.get("cTimeStamp").toString();
			String gridTimeStamp = currRec.get("cTimeStamp") == null ? ""
					: currRec.get("cTimeStamp").toString();
			if (!storedTimeStamp.equals(gridTimeStamp)) {
				bus.send("msg", "选择的日记账已经被其他用户并发修改。");
				return false;
			}// 比较时间戳。表示并发异常，删除失败
			String idatasource = currRecLeft.get("iDataSource").toString();
			String iStatus = currRecLeft.get("iStatus").toString(); // 记账状态
			String dDate = currRecLeft.get("dDate").toString();
			String cVoucherGUID = currRecLeft.get("cVoucherGUID") == null ? ""
					: currRecLeft.get("cVoucherGUID").toString();
			// 获取对方科目内账户自动生成的日记账信息
			String cToAccountRelation = currRecLeft.get("cToAccountRelation") == null ? ""
					: currRecLeft.get("cToAccountRelation").toString();
			// A non-empty cToAccountRelation marks a journal generated automatically from a
			// counterpart account, and such rows are refused.
			if(cToAccountRelation.equals("")){
				// 不是对方科目自动生成的日记账，继续校验
			}else{
				bus.send("msg", "选择的记录是对方科目自动生成的日记账，不能修改。");
				return false;
			}
			//只能处理当前期间内的数据
			boolean b = CashUtil.dateInPeriod(dDate,
					CashUtil.getCurYear(), CashUtil.getCurPeriod());
			if (!b) {
				bus.send("msg", "选择的日记账日期需在当前期间内");
				return false;
			}
			if (iStatus.equals("1")) {
				bus.send("msg", "选择的日记账存在已经过账，不能删除。");
				return false;
			}
			// Only sources "1", "2" and "3" may be deleted. When such a row has a voucher GUID,
			// checkStatusSql counts the posted journals imported from the same voucher, and any
			// count other than "0" blocks the delete.
			if(idatasource.equals("1")||idatasource.equals("2")||idatasource.equals("3")){
				if (!cVoucherGUID.equals("")) {
					List listCheckStatus = DbSvr.getDbService(null).getListResult(
							checkStatusSql, cVoucherGUID);
					Map mapCheckStatus = (Map) listCheckStatus.get(0);
					String hascount = mapCheckStatus.get("count").toString(); // 同一凭证引入的已过账记录数
					if (!hascount.equals("0")) {
						bus.send("msg", "选择的日记账存在同一凭证引入的日记账存在已过账记录，不能删除！");
						return false;
					}
				}
			}else{
				bus.send("msg", "选择的日记账存在不是手工录入、单据生成、凭证引入的日记账，不能删除！");
				return false;
			}
			
			// The counterpart bank journal is looked up by this row's cGUID. Its first result row
			// is read, and an empty cGUID in it means no counterpart bank journal exists.
			List listLeftBank = DbSvr.getDbService(null).getListResult(
					cashToBankAccountSql, cGUID);// 当前科目通过现金科目生成的银行对应科目信息
			Map counterBankRow =(Map) listLeftBank.get(0);
			String cGUIDBank = counterBankRow.get("cGUID")==null?"":counterBankRow.get("cGUID").toString();
			
			if(!cGUIDBank.equals("")){ //存在银行账户
				String bankStatus = counterBankRow.get("iStatus").toString();
				
				// The delete is blocked if the counterpart bank journal is posted (iStatus "1") or
				// has any iBankContrast value, meaning it has been reconciled.
				if(bankStatus.equals("1")){ //如果已经过账不能删除
					bus.send("msg", "对方银行日记账已经过账，不能删除");
					return false;
				}
				
				String bankContrast = counterBankRow.get("iBankContrast")==null?"":counterBankRow.get("iBankContrast").toString();
				if(!bankContrast.equals("")){ //如果已经对账不能删除
					bus.send("msg", "对方银行日记账已经对账，不能删除");
					return false;
				}
			}
			
			//查询对方现金日记账的过账状态
			List listLeftCash = DbSvr.getDbService(null).getListResult(
					cashToCashAccountSql, cGUID);// 对方现金日记账信息
			// The counterpart cash journal is read the same way. A non-empty cGUID together with
			// iStatus "1" blocks the delete.
			Map counterCashRow =(Map) listLeftCash.get(0);
			String cGUIDCash = counterCashRow.get("cGUID")==null?"":counterCashRow.get("cGUID").toString();
			if(!cGUIDCash.equals("")&& counterCashRow.get("iStatus").toString().equals("1")){ //存在对方现金日记账,且已过账
				bus.send("msg", "对方现金日记账已经过账，不能删除");
				return false;
			}
		}
		// Reached only after every check for the current action passes. Any action other than
		// delete, posting or unposting passes once the shared row, cguid and existence checks
		// succeed.
		return true;
	}

}
