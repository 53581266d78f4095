/*
 * Handles a form submit for an account choice: looks up the account by the cAcctGUID on the data
 * bus, sends its code back as cAcctCode, and refills the "hsxm" row editor with accounting item
 * types. The item types come from the bus if already there, else from a session map keyed by
 * account code, else from the configured query; an account with no code clears the editor instead.
 */
package com.meltavan.a6.finance.gl.refer.acctassistdynrow;

import com.meltavan.a6.finance.gl.refer.acctassistdynrow.util.AcctUtils;
import com.meltavan.a6.finance.gl.refer.acctassistdynrow.util.Util;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;

public class UpdateAcctPlugin extends SqlPlugin implements SubmitListener{
	private String getBzSqlid;
	private String getHsxmlxSqlid;
	
	/**
	 * Stores a configured query id by key; unknown keys are ignored.
	 */
	public void setValue(String key, String value) {
		if ("getBzSqlid".equals(key)) {
			this.getBzSqlid = value;
		} else if ("getHsxmlxSqlid".equals(key)) {
			this.getHsxmlxSqlid = value;
		}

	}
	public void doSubmitAction(AbstractForm form, DataMsgBus dataBus) {
		String accountGuid=dataBus.getString("cAcctGUID");
		String code=null;
		//会计科目编码
		Map account=AcctUtils.getAcctByGUID(accountGuid);
		// A missing account or an empty ccode leaves code null, which takes the clearing branch
		// below.
		if(account != null && !"".equals(MapUtils.getString(account, "ccode", ""))){
			code = MapUtils.getString(account, "ccode");
		}
		if(StringUtil.isNotBlank(code)){
			dataBus.send("cAcctCode", code);
			List result = dataBus.getList("hsxm");
			if(result == null){
				//判断session中是否存在未明细账核算类别，如果不存在，则动态查询，如果存在，则加载之前保存的未明细账核算类别的值
				Map noMxzAcctItemTypes = (Map)SessUtil.getAttribute("noMxzAcctItemType");
				if(noMxzAcctItemTypes != null && noMxzAcctItemTypes.size() > 0 && noMxzAcctItemTypes.containsKey(code)){
					Set acctItem = (Set)noMxzAcctItemTypes.get(code);
					// The item type GUIDs saved in the session for this account code become an
					// or-chain in the where clause.
					String sql = "select cGUID as cHsxmlxGUID,cCode as cHsxmlxCode, cIDFieldName as cHsxmFName, cSQLTableName as cHsxmTName,"+
							     "cSearchUIName as cHsxmUIName, cName as cHsxmlx from GL_AcctItemType where ";
					for(Iterator it=acctItem.iterator();it.hasNext();){
						sql += " or cGUID="+"'"+(String)it.next()+"'";
					}
					// Each GUID was added as " or cGUID=...", so the first "or" is dropped; the
					// select list before it has no "or", so for one GUID "where  or cGUID='x'"
					// becomes "where   cGUID='x'".
					sql = sql.replaceFirst("or", "");
					result = getDbService().getListResult(sql);
				}else{
					// Not in the session, so the configured query runs with the data bus passed
					// in.
					result = getDbService().queryForList(getHsxmlxSqlid, dataBus);
				}
			}
			// Whichever source filled the list, it goes through Util.addDataSetToHxsm before it
			// reaches the widget.
			Util.addDataSetToHxsm(result);
			form.updateWidgetValue("hsxm", result, dataBus);
		}else{
			//清除行编辑器里的值
			form.updateWidgetValue("hsxm", new ArrayList(), dataBus);
		}
	}

}
