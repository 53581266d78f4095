/*
 * Builds, but does not run, the statements that undo the last month-end close. The previous period
 * is worked out from curPeriod's "iyear" and "imonth". The GL_AccountBook and GL_AssistBook rows
 * of the current period are deleted. For both GL and TX, the CO_SysClosing row of the previous
 * period is deleted and CO_SysInit is moved back to that period. The caller executes the returned
 * Eso list in order.
 */
package com.meltavan.a6.finance.business.acctclose.dao.backclose;

import com.meltavan.a6.finance.business.accountbook.util.DateUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 主要功能: 
 * 
 * 更新现行帐套设置相关表
 * 
 */
public class UpdateSys {

	private List<Eso> updateList = new ArrayList<Eso>();
	
	private Map curPeriod;
	private DbSvr dbSvr;
	
	public UpdateSys(Map curPeriod,DbSvr dbSvr) {
		this.curPeriod = curPeriod;
		this.dbSvr = dbSvr;
	}

	public List<Eso> getUpdateEsoList() {
		
		// curPeriod must hold "iyear" and "imonth"; if either key is missing, get returns null and
		// toString throws NullPointerException.
		String curYear = curPeriod.get("iyear").toString();
		String curMonth = curPeriod.get("imonth").toString();
		
		Map prePeriod = DateUtil.previousPeriod(curYear, curMonth);
		
		String preYear = prePeriod.get("iyear").toString();
		String perMonth = prePeriod.get("imonth").toString();
		
		
		// 删除总账账簿
		String deleteAcctBookSql = "DELETE from GL_AccountBook where iYear=? and iMonth=?";
		// 删除辅助
		String deleteAssistBookSql = "DELETE from GL_AssistBook where iYear=? and iMonth=?";
		// 删除结账信息
		String deleteSysClosingSql = "DELETE from CO_SysClosing where iYear=? and iMonth=? and cSubSysCode=?";
				
		// 修改子系统当前期间
		String updateSysInitSql = "UPDATE CO_SysInit SET iYear=?,iMonth=? WHERE cSubSysCode=?";
		
		// 删除并且修改总账期间
		updateList.add(new Eso(deleteAcctBookSql,new Object[]{curYear,curMonth}));
		updateList.add(new Eso(deleteAssistBookSql,new Object[]{curYear,curMonth}));
		
		// The period whose close is undone is the previous one, so its closing record goes and
		// GL's current period is set back to it.
		updateList.add(new Eso(deleteSysClosingSql,new Object[]{preYear,perMonth,"GL"}));
		updateList.add(new Eso(updateSysInitSql,new Object[]{preYear,perMonth,"GL"}));
		
		// 删除并且修改TX子系统期间
		updateList.add(new Eso(deleteSysClosingSql,new Object[]{preYear,perMonth,"TX"}));
		updateList.add(new Eso(updateSysInitSql,new Object[]{preYear,perMonth,"TX"}));
		
		// Book rows of the current period are removed before the period pointers move back, and TX
		// follows GL.
		return updateList;
	}
	
	
	
	
}
