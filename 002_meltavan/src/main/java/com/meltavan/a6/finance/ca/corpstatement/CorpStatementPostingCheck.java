/*
 * Guards the delete, posting and unposting actions on a statement grid row before they run. It
 * records the row's column number on the bus and turns away opening-balance, subtotal, total and
 * cguid-less rows. It then reloads the stored journal by cguid and compares cTimeStamp, so a row
 * another user changed since it was loaded is rejected. Each action then applies its own chain of
 * period, status, reconciliation, data-source and counterpart-journal rules; the first rule that
 * fails puts a message under "msg" and returns false.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class CorpStatementPostingCheck extends SqlPlugin implements IBeforeAction
{
	/**
	 * Built by setValue from configured SQL ids; doBeforeAction calls getPureSql on all four
	 * before any branch, so each must be configured even when the current action never runs that
	 * query.
	 */
	public SqlInfo	postingcheckSqlInfo, checkStatusSqlInfo, bankToCashAccountSqlInfo, bankToBankAccountSqlInfo;

	/*	
	 * parameter为参数名，value为对应sql的id号
	 * */
	public void setValue(String parameter, String value)
	{
		// Names are matched exactly and case-sensitively; an unknown name is ignored and a
		// repeated one replaces the earlier SqlInfo.
		if ("postingchecksqlid".equals(parameter)) postingcheckSqlInfo = createSqlWithId(value);
		if ("checkStatussqlid".equals(parameter)) checkStatusSqlInfo = createSqlWithId(value);
		if ("bankToCashAccountsqlid".equals(parameter)) bankToCashAccountSqlInfo = createSqlWithId(value);
		if ("bankToBankAccountsqlid".equals(parameter)) bankToBankAccountSqlInfo = createSqlWithId(value);
	}

	public boolean doBeforeAction(DataMsgBus msgbus)
	{
		Map<?, ?> currRecMap = msgbus.getMapObject("currRec");
		// "hang" builds up column numbers across calls as a comma-terminated list: with hang "3,"
		// and GRID_COLUMNNUM "5", "3,5," is sent back to the bus, and the local copy then drops
		// the trailing comma to give "3,5".
		String hang = (msgbus.getString("hang") == null) ? "" : msgbus.getString("hang");
		String GridColumnNum = currRecMap.get("GRID_COLUMNNUM").toString();
		String strHang = hang + GridColumnNum + ",";
		msgbus.send("hang", strHang);
		strHang = strHang.substring(0, strHang.length() - 1);		

				
		String postingCheck = postingcheckSqlInfo.getPureSql();
		String checkStatus = checkStatusSqlInfo.getPureSql();
		String bankToCashAccount = bankToCashAccountSqlInfo.getPureSql();
		String bankToBankAccount = bankToBankAccountSqlInfo.getPureSql();
		
		// A missing cguid becomes the empty string, which the branch chain below treats as an
		// opening row.
		String cguid = (currRecMap.get("cguid") == null) ? "" : currRecMap.get("cguid").toString();
		String currActionName = msgbus.getCurrentAction(); // 当前处于哪个功能点
		String column = (currRecMap.get("GRID_COLUMNNUM") == null) ? "": currRecMap.get("GRID_COLUMNNUM").toString();
		
		// GRID_COLUMNNUM tells row kinds apart: "1" is the opening-balance row, and the labels 小计
		// and 总计 mark subtotal and total rows. Each of these, and any row without a cguid, returns
		// false whatever the action; on the "1" row no message is sent for an action other than
		// delete, posting or unposting.
		if (column.equals("1"))
		{
			if(currActionName.equals("delete"))
			{
				msgbus.send("msg", "当前行是期初余额行不允许删除。");
			}else if(currActionName.equals("posting")){
				msgbus.send("msg", "当前行是期初余额行不允许过账。");
			}
			else if(currActionName.equals("unposting")){
				msgbus.send("msg", "当前行是期初余额行不允许反过账。");
			}
			return false;
		} 
		else if (column.equals("小计"))
		{
			if(currActionName.equals("delete"))
			{
				msgbus.send("msg", "当前行是小计行不允许删除。");
			}
			else
			{
				msgbus.send("msg", "小计");
			}
			return false;
		}
		else if (column.equals("总计"))
		{
			if(currActionName.equals("delete"))
			{
				msgbus.send("msg", "当前行是总计行不允许删除。");
			}
			else
			{
				msgbus.send("msg", "总计");
			}
			return false;
		}
		else if(cguid.equals(""))
		{
			if(currActionName.equals("delete"))
			{
				msgbus.send("msg", "当前行是期初行不允许删除。");
			}
			else
			{
				msgbus.send("msg", "期初");
			}
			return false;
		}else{
			// Only real journal rows reach this point, and their cguid is put on the bus.
			msgbus.send("cguid", cguid);
		}

		//根据GUID在本方日记账中查询最新数据
		List<?> postingCheckList = DbSvr.getDbService(null).getListResult(postingCheck, new Object[] { cguid, cguid });
		if (postingCheckList == null || postingCheckList.isEmpty())
		{
			msgbus.send("msg", "选择的日记账已经被其他用户删除。");
			return false;
		}

		//取得本方日记账最新数据
		Map<?, ?> postingCheckMap = (Map<?, ?>) postingCheckList.get(0);

		// The reloaded cTimeStamp must equal the one the grid row was loaded with; a missing value
		// on either side counts as the empty string.
		if ("posting".equals(currActionName)) // 过账
		{
			String lastCTimeStamp = postingCheckMap.get("cTimeStamp") == null ? "" : postingCheckMap.get("cTimeStamp").toString();
			String currentCTimeStamp = currRecMap.get("cTimeStamp") == null ? "" : currRecMap.get("cTimeStamp").toString();
			
			//判断当前行的时间戳是否与最新行的时间戳一致
			if (!lastCTimeStamp.equals(currentCTimeStamp))
			{
				msgbus.send("msg", "选择的日记账已经被其他用户并发修改。");
				return false;
			}
			else
			{
				String iStatus = (postingCheckMap.get("iStatus")).toString();
				String currYear = CashUtil.getCurYear(); //获取系统当前年份
				String currPeriod = CashUtil.getCurPeriod(); //获取系统当前期间
				String dDate = (postingCheckMap.get("dDate")).toString(); //获取日记账日期
				// The period test runs before the status test, so a posted journal dated outside
				// the current period gets the period message; posting needs iStatus "0".
				if(!CashUtil.dateInPeriod(dDate, currYear, currPeriod))	//判断该日记账日期是否在该期间内
				{
					msgbus.send("msg", "选择的日记账日期需在当前期间内");
					return false;				
				}
				else if (!iStatus.equals("0"))
				{
					msgbus.send("msg", "选择的日记账存在已过账，不能重复过账。");
					return false;
				}
			}
		}

		if ("unposting".equals(currActionName)) // 反过账
		{
			String lastCTimeStamp = postingCheckMap.get("cTimeStamp") == null ? "" : postingCheckMap.get("cTimeStamp").toString();
			String currentCTimeStamp = currRecMap.get("cTimeStamp") == null ? "" : currRecMap.get("cTimeStamp").toString();
			
			//判断当前行的时间戳是否与最新行的时间戳一致
			if (!lastCTimeStamp.equals(currentCTimeStamp))
			{
				msgbus.send("msg", "选择的日记账已经被其他用户并发修改。");
				return false;
			}
			
			String iStatus = (postingCheckMap.get("iStatus")).toString();
			String dDate = (postingCheckMap.get("dDate")).toString(); //获取日记账日期
			// Reconciliation must be exactly "0"; a null iBankContrast becomes the empty string
			// and is rejected too.
			String iBankContrast = (postingCheckMap.get("iBankContrast") == null) ? "" : postingCheckMap.get("iBankContrast").toString();
			if (!iBankContrast.equals("0"))
			{
				msgbus.send("msg", "选择的日记账存在已对账，不能反过账。");
				return false;
			}
			
			String cVoucherGUID = (postingCheckMap.get("cVoucherGUID") == null) ? "" : postingCheckMap.get("cVoucherGUID").toString();
			String iDataSource = (postingCheckMap.get("iDataSource")).toString();
			// Sources "4" and "0" can never be unposted. Any other source with a linked voucher is
			// rejected unless the source is "1": source "2" with a cVoucherGUID fails here, while
			// source "1" goes on to the period check.
			if (iDataSource.equals("4"))
			{
				msgbus.send("msg", "选择的日记账存在复核过账，不能反过账！");
				return false;
			}
			else if (iDataSource.equals("0"))
			{
				msgbus.send("msg", "选择的日记账存在凭证过账，不能反过账！");
				return false;
			}
			else if(!cVoucherGUID.equals("") && !iDataSource.equals("1"))
			{
				msgbus.send("msg", "选择的日记账存在已生成凭证，不能反过账！");
				return false;
			}
			

			String currYear = CashUtil.getCurYear(); //获取系统当前年份
			String currPeriod = CashUtil.getCurPeriod(); //获取系统当前期间
			if(!CashUtil.dateInPeriod(dDate, currYear, currPeriod))	//判断该日记账日期是否在该期间内
			{
				msgbus.send("msg", "选择的日记账日期需在当前期间内");
				return false;				
			}
			else if (!iStatus.equals("1"))
			{
				msgbus.send("msg", "选择的日记账存在未过账，不能反过账。");
				return false;
			}
		}	

		if ("delete".equals(currActionName)) // 删除
		{
			String lastCTimeStamp = postingCheckMap.get("cTimeStamp") == null ? "" : postingCheckMap.get("cTimeStamp").toString();
			String currentCTimeStamp = currRecMap.get("cTimeStamp") == null ? "" : currRecMap.get("cTimeStamp").toString();
			
			//判断当前行的时间戳是否与最新行的时间戳一致
			if (!lastCTimeStamp.equals(currentCTimeStamp))
			{
				msgbus.send("msg", "选择的日记账已经被其他用户并发修改。");
				return false;
			}

			String currYear = CashUtil.getCurYear(); //获取系统当前年份
			String currPeriod = CashUtil.getCurPeriod(); //获取系统当前期间
			String dataSource = (postingCheckMap.get("iDataSource")).toString();
			String iStatus = (postingCheckMap.get("iStatus")).toString();
			String dDate = (postingCheckMap.get("dDate")).toString(); //获取日记账日期
			String cVoucherGUID = (postingCheckMap.get("cVoucherGUID") == null) ? "" : postingCheckMap.get("cVoucherGUID").toString();
			
			// A non-empty cToAccountRelation marks a journal generated from the counterpart
			// account; it is refused before the period and status tests.
			String cToAccountRelation = (postingCheckMap.get("cToAccountRelation") == null) ? "" : postingCheckMap.get("cToAccountRelation").toString(); 
			if (!cToAccountRelation.equals(""))
			{
				msgbus.send("msg", "选择的记录是对方科目自动生成的日记账，不能修改。");
				return false;
			}
			else if(!CashUtil.dateInPeriod(dDate, currYear, currPeriod))	//判断该日记账日期是否在该期间内
			{
				msgbus.send("msg", "选择的日记账日期需在当前期间内");
				return false;				
			}
			else if(iStatus.equals("1"))
			{
				msgbus.send("msg", "选择的日记账存在已经过账，不能删除。");
				return false;
			}
			else if(dataSource.equals("1") || dataSource.equals("2") || dataSource.equals("3") || dataSource.equals("5"))
			{
				// Only data sources "1", "2", "3" and "5" reach this block; any other source falls
				// to the final else.
				String cBillGUID = cguid;
				// For a voucher-linked journal, checkStatus counts by voucher GUID, and any count
				// other than "0" blocks the delete.
				if(!cVoucherGUID.equals(""))
				{

					List<?> checkStatusList = DbSvr.getDbService(null).getListResult(checkStatus, new Object[] {cVoucherGUID });
					Map<?, ?> checkStatusMap = (Map<?, ?>) checkStatusList.get(0); //取得 凭证查询SQL语句查询得到的满足条件的记录				
					String count = (checkStatusMap.get("count")).toString();
					if(!count.equals("0"))
					{
						msgbus.send("msg", "选择的日记账存在同一凭证引入的日记账存在已过账记录，不能删除！");
						return false;
					}
				}

				// The counterpart bank journal is looked up by this row's cguid, and only the
				// first returned row is read; an empty cGUID there means there is no counterpart,
				// so its checks are skipped.
				List<?> BankList = DbSvr.getDbService(null).getListResult(bankToBankAccount, new Object[] { cBillGUID });
				
				Map<?, ?> BankMap = (Map<?, ?>) BankList.get(0); //取得 对方银行日记账GUID查询SQL语句查询得到的满足条件的记录
				String bankGUID = BankMap.get("cGUID") == null ? "" : BankMap.get("cGUID").toString();
				if (!bankGUID.equals(""))
				{
					String banckStatus = BankMap.get("iStatus").toString(); //获取对方日记账状态
					if(banckStatus.equals("1"))
					{
						msgbus.send("msg", "对方银行日记账已经过账，不能删除");
						return false;
					}
					// Here any non-null iBankContrast blocks deletion, unlike unposting, where
					// only "0" passes.
					String bankContrast = BankMap.get("iBankContrast") == null ? "" : BankMap.get("iBankContrast").toString(); //获取对方日记账对账状态
					if(!bankContrast.equals(""))
					{
						msgbus.send("msg", "对方银行日记账已经对账，不能删除");
						return false;
					}
				}

				// The counterpart cash journal is checked for posting status only, with no
				// reconciliation test.
				List<?> CashList = DbSvr.getDbService(null).getListResult(bankToCashAccount, new Object[] { cBillGUID });
				Map<?, ?> CashMap = (Map<?, ?>) CashList.get(0); //取得 对方现金日记GUID查询SQL语句查询得到的满足条件的记录
				String cashGUID = CashMap.get("cGUID") == null ? "" : CashMap.get("cGUID").toString();
				if (!cashGUID.equals(""))
				{
					String cashStatus = CashMap.get("iStatus").toString(); //获取对方日记账状态
					if(cashStatus.equals("1"))
					{
						msgbus.send("msg", "对方现金日记账已经过账，不能删除");
						return false;
					}
				}											
			}
			else
			{
				msgbus.send("msg", "选择的日记账存在不是手工录入、单据生成、凭证引入的日记账，不能删除！");
				return false;
			}
		}
		// Reached when no rule rejected the action; any action other than delete, posting and
		// unposting passes once the reload finds a row.
		return true;
	}
}
