/*
 * Records the close of curPeriod and advances the period pointers. For GL and then TX, it inserts
 * a CO_SysClosing row with a fresh key and the closed year and month, then moves CO_SysInit to the
 * next period from DateUtil.nextPeriod. The backclose UpdateSys builds the matching deletes and
 * moves the pointers back.
 */
package com.meltavan.a6.finance.business.acctclose.dao.close;

import com.meltavan.a6.finance.business.accountbook.util.DateUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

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
	private SimpleKey keyGen;
	
	public UpdateSys(Map curPeriod,SimpleKey keyGen,DbSvr dbSvr) {
		this.curPeriod = curPeriod;
		this.keyGen = keyGen;
		this.dbSvr = dbSvr;
	}

	public List<Eso> getUpdateEsoList() {
		
		// 添加结账相关
		String insert = " insert into CO_SysClosing(cGUID,cSubSysCode,iYear,iMonth ) values (?,?,?,?)";
				
		Map nextPeriod = DateUtil.nextPeriod(curPeriod);
		
		String update = "UPDATE CO_SysInit SET iYear=?, iMonth=? where cSubSysCode=?";
				
		// 写入结账相关记录
		updateList.add(new Eso(insert, new Object[]{keyGen.genKey(),"GL",curPeriod.get("iyear"),curPeriod.get("imonth")}));
		// 修改总账期间
		updateList.add(new Eso(update, new Object[]{nextPeriod.get("iyear"),nextPeriod.get("imonth"),"GL"}));
				
		// 写入结账相关记录
		updateList.add(new Eso(insert, new Object[]{keyGen.genKey(),"TX",curPeriod.get("iyear"),curPeriod.get("imonth")}));
		// 修改TX子系统期间
		updateList.add(new Eso(update, new Object[]{nextPeriod.get("iyear"),nextPeriod.get("imonth"),"TX"}));
		
		return updateList;
	}
	
	
	
	
}
