/*
 * Vets one selected cheque row before a batch action, as an IBeforeAction mounted in the batch
 * plugin. It reloads the row by cGuid with the configured statement and rejects it when it is
 * missing or when its cTimeStamp differs from the grid copy. It then checks iChequeStatus, iCancel
 * and iStatus against the rules for the current action. Each rejection puts one message under
 * "msg" on the bus and returns false, so the first failing rule wins.
 */
package com.meltavan.a6.finance.ca.cheque.management;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class ManagementAcctcheckCheck extends SqlPlugin implements IBeforeAction{

	/**
	 * Set from paramsqlid. Its SQL takes the row cGuid as its only parameter, and its first row
	 * supplies cTimeStamp, iChequeStatus, iCancel and iStatus.
	 */
	public SqlInfo paramSqlInfo;
	@Override
	public void setValue(String argName, String value) {
		if("paramsqlid".equals(argName))
			paramSqlInfo = createSqlWithId(value);
	}
	
	public boolean doBeforeAction(DataMsgBus bus) {
		Map  currRec=bus.getMapObject("currRec");
		// hang gathers the grid row numbers of every row checked, whether it passes or not. For
		// example, rows 2 then 5 give "2,5,".
		String hang=bus.getString("hang") == null?"":bus.getString("hang");
		String rowNo=currRec.get("GRID_COLUMNNUM").toString();
		hang+=rowNo+",";
		bus.send("hang", hang);
		hang.substring(0,hang.length()-1);
		String sqlStr=paramSqlInfo.getPureSql();
		String id=currRec.get("cGuid").toString();
		List list=DbSvr.getDbService(null).getListResult(sqlStr, new Object[]{id});
		if(null!=list&&!list.isEmpty()){
			Map map=(Map)list.get(0);
			String action=bus.getCurrentAction();
			//acctcheck 核销
			if("acctcheck".equals(action)){
				// A null timestamp on either side counts as empty, so two nulls match. Any
				// difference means the row changed since the grid was loaded.
				String storedTimeStamp=map.get("cTimeStamp")==null?"":map.get("cTimeStamp").toString();
				String gridTimeStamp=currRec.get("cTimeStamp")==null?"":currRec.get("cTimeStamp").toString();
				if(!storedTimeStamp.equals(gridTimeStamp)){
					bus.send("msg", "选择的记录已经被其他用户并发修改。");
					return false;
				}
				// These columns must be non-null, or toString throws. Per the messages, status 0
				// is not written off, 1 is written off, 2 is used and 3 is checked. Among 0 to 3,
				// only a written-off, uncancelled cheque can be checked.
				String status=map.get("iChequeStatus").toString();
				String cancel=map.get("iCancel").toString();
				if(status.equals("0")){
            		bus.send("msg", "选择的记录状态是未报销，不能进行支票的核销。");
            		return false;
            	}
				if(status.equals("2")){
            		bus.send("msg", "选择的记录状态是已领用，不能进行支票的核销。");
            		return false;
            	}
            	if(status.equals("3")){
            		bus.send("msg", "选择的记录状态是已核销，不能进行支票的核销。");
            		return false;
            	}
            	if(cancel.equals("1")){
            		bus.send("msg", "选择的记录状态是已经作废,不能进行支票的核销。");
            		return false;
            	}	
			}
			//uncheck 反核销
			if("uncheck".equals(action)){
				String storedTimeStamp=map.get("cTimeStamp")==null?"":map.get("cTimeStamp").toString();
				String gridTimeStamp=currRec.get("cTimeStamp")==null?"":currRec.get("cTimeStamp").toString();
				if(!storedTimeStamp.equals(gridTimeStamp)){
					bus.send("msg", "选择的记录已经被其他用户并发修改。");
					return false;
				}
				// Statuses 0, 1 and 2 are rejected, so among 0 to 3 only status 3 can be
				// unchecked, and only if not voided.
				String status=map.get("iChequeStatus").toString();
				String cancel=map.get("iCancel").toString();
				if(status.equals("0")){
            		bus.send("msg", "选择的记录存在未核销，不能进行支票的反核销。");
            		return false;
            	}
				if(status.equals("2")){
            		bus.send("msg", "选择的记录存在未核销，不能进行支票的反核销。");
            		return false;
            	}
            	if(status.equals("1")){
            		bus.send("msg", "选择的记录存在未核销，不能进行支票的反核销。");
            		return false;
            	}
            	if(cancel.equals("1")){
            		bus.send("msg", "选择的记录存在已经作废,不能进行支票的反核销。");
            		return false;
            	}	
			}
			//cancel 作废
			if("cancel".equals(action)){
				String storedTimeStamp=map.get("cTimeStamp")==null?"":map.get("cTimeStamp").toString();
				String gridTimeStamp=currRec.get("cTimeStamp")==null?"":currRec.get("cTimeStamp").toString();
				if(!storedTimeStamp.equals(gridTimeStamp)){
					bus.send("msg", "选择的记录已经被其他用户并发修改。");
					return false;
				}
				String status=map.get("iChequeStatus").toString();
				String cancel=map.get("iCancel").toString();
				// Per the message, iStatus 1 means the cheque is entered in the cash journal,
				// which blocks voiding.
				String flag=map.get("iStatus").toString();
				// Among 0 to 3, voiding is allowed only for status 0 or 2, when the cheque is not
				// already voided and not in the journal.
				if(status.equals("3")){
            		bus.send("msg", "选择的记录存在已核销，不能进行作废处理。");
            		return false;
            	}
				if(status.equals("1")){
            		bus.send("msg", "选择的记录存在已报销，不能进行作废处理。");
            		return false;
            	}
            	if(cancel.equals("1")){
            		bus.send("msg", "选择的记录存在已经作废不能进行作废处理。");
            		return false;
            	}	
            	if(flag.equals("1")){
            		bus.send("msg", "选择的记录存在已经登记日记账不能进行作废处理。");
            		return false;
            	}
			}
			//uncancel 反作废
			if("uncancel".equals(action)){
				String storedTimeStamp=map.get("cTimeStamp")==null?"":map.get("cTimeStamp").toString();
				String gridTimeStamp=currRec.get("cTimeStamp")==null?"":currRec.get("cTimeStamp").toString();
				if(!storedTimeStamp.equals(gridTimeStamp)){
					bus.send("msg", "选择的记录已经被其他用户并发修改。");
					return false;
				}
				String status=map.get("iChequeStatus").toString();
				String cancel=map.get("iCancel").toString();
				String flag=map.get("iStatus").toString();
				// Applies the same status and journal rules as voiding, but here the cheque must
				// already be voided.
				if(status.equals("3")){
            		bus.send("msg", "选择的记录存在已核销，不能进行反作废处理。");
            		return false;
            	}
				if(status.equals("1")){
            		bus.send("msg", "选择的记录存在已报销，不能进行反作废处理。");
            		return false;
            	}
            	if(cancel.equals("0")){
            		bus.send("msg", "选择的记录存在未作废，不用进行反作废处理。");
            		return false;
            	}	
            	if(flag.equals("1")){
            		bus.send("msg", "选择的记录存在已经登记日记账不能进行反作废处理。");
            		return false;
            	}            	
			}
		}else{
			// No row was found for the cGuid, so the record is reported as deleted by another
			// user.
			bus.send("msg", "选择的记录已经被其他用户删除。");
			return false;
		}
		// Actions other than the four fall through and pass as long as the row exists.
		return true;
	}
}
