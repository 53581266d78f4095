/*
 * Holds the GL checks and steps run around ending or reopening the initialization period.
 * getTimeMap supplies the initialization and current year and month, which each other method
 * parses. beforeWrite runs the balance checks and reports whether initialization may end.
 * beforeWriteTerminate passes the count from search.23 and the current period to
 * TerminateInitService.terminate. When isInit is true, beforeCancelWrite reverses that step: if
 * the current period still equals the initialization period and both month-end counts are zero, it
 * clears carry-forward data when the count is positive, resets the init state and makes the
 * parameters editable again.
 */
package com.meltavan.a6.finance.business.voucher.write.service;

import com.meltavan.a6.finance.business.init.service.BalanceService;
import com.meltavan.a6.finance.business.init.service.CheckService;
import com.meltavan.a6.finance.business.init.service.TerminateInitService;
import com.meltavan.a6.finance.business.init.util.Constants;
import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class BeforeWriteAccountService {
	//读取子系统的初始化年月及当前年月
	public static Map getTimeMap(DbSvr db,String cSubSysCode) {
		// Callers read iInitYear, iInitMonth, iYear and iMonth from this row and call toString on
		// them, so a missing row or column fails there with an exception.
		return db.queryIdFirstRow("finance_gl_fainit_search.13",new Object[]{cSubSysCode});
	}
	
	public static void beforeCancelWrite(DbSvr db) {
		if(GlVoucherWriteUtils.isInit()) {
			Map m = getTimeMap(db,"GL");
			int iInitYear = Integer.parseInt(m.get("iInitYear").toString());
			int iInitMonth = Integer.parseInt(m.get("iInitMonth").toString());
			int iYear = Integer.parseInt(m.get("iYear").toString());
			int iMonth = Integer.parseInt(m.get("iMonth").toString());
			
			Number count = db.queryIdForNumber("finance_gl_fainit_search.21",new Object[]{iYear});
			Number count1 = db.queryIdForNumber("finance_gl_fainit_search.21_x",new Object[0]);
			//期初无误，并且初始化年度无月结
			if(iInitYear==iYear && iInitMonth==iMonth && count.intValue()<=0 && count1.intValue()<=0) {
				int qizhong = db.queryIdForNumber("finance_gl_fainit_search.23",new Object[]{"GL"}).intValue();
				TerminateInitService tis = new TerminateInitService();
				// The same search.23 count for GL is what beforeWriteTerminate passes to
				// terminate. The carry-forward tables are cleared only when it is positive.
				if(qizhong>0) {
					//删除结转数据表
					db.executeId("finance_gl_fainit_delete.2",new Object[]{iYear});
					//删除结转快照表
					db.executeId("finance_gl_fainit_delete.3",new Object[]{iYear});
				}
				// The init state goes to 0 and each listed parameter is marked valid with "1". The
				// detail-column parameter is reopened only when query .38 returns zero.
				tis.setInitState(0,db);
				tis.setIsValid("1","GL_Param_UseCussent",db);
				//重置了参数中的明细账栏目和初始化栏目必须一致，所以这里将两个参数设置为可修改
				Number n = db.queryIdForNumber("finance_gl_fainit_search.38",new Object[0]);
				if (n.intValue() == 0)
				{
					//设置明细账和初始化栏目必须一致为可修改
					tis.setIsValid("1","GL_Param_IsIniCheckDetail",db);
				}
				tis.setIsValid("1","GL_Param_CurrDecLen",db);
				tis.setIsValid("1","GL_Param_PriceDecLen",db);
				tis.setIsValid("1","GL_Param_QtyDecLen",db);
			}
		}
	}
	
	/**
	 * When isInit is true, the result holds only init=true. Otherwise it also holds flag and msg,
	 * with flag "true" and an empty msg only when every check adds no text.
	 */
	public static Map<String, String> beforeWrite(DbSvr db,Map params) {
		Map<String, String> mResult = new HashMap<String, String>();
		if(GlVoucherWriteUtils.isInit()) {
			//已用凭证录入功能起用
			mResult.put("init", "true");
		}else {
			mResult.put("init","false");
			String cSubSysCode = MapUtils.getString(params, "cSubSysCode", "");
			// A missing or empty subsystem code falls back to GL.
			if ("".equals(cSubSysCode)) {
				cSubSysCode = "GL";
			}
			
			Map m = getTimeMap(db,cSubSysCode);
			int iInitYear = Integer.parseInt(m.get("iInitYear").toString());
			int iInitMonth = Integer.parseInt(m.get("iInitMonth").toString());
			
			String errorMessage = "";
			//判断总账、子系统和往来的相等、余额平衡
			if (errorMessage.length() <= 0)
			{
				// The three cross-checks and fcBalance are appended whatever they return, so any
				// text from them blocks ending initialization. The other three messages count only
				// when they contain their inequality marker.
				errorMessage += CheckService.checkZZAndFZ(iInitYear, iInitMonth, db);
				errorMessage += CheckService.checkZZAndWL(iInitYear, iInitMonth, db);
				errorMessage += CheckService.checkFZAndWL(iInitYear, iInitMonth, db);
				
				errorMessage += BalanceService.fcBalance(iInitYear, iInitMonth, db);
				String formulaBalanceMsg = BalanceService.formulaBalance(iInitYear, iInitMonth, db);
				String yearDcBalanceMsg = BalanceService.dcYearBalance(iInitYear, iInitMonth, db);				
				String initDcBalanceMsg = BalanceService.dcMonthInitBalance(iInitYear, iInitMonth, db);
				
				if(formulaBalanceMsg.indexOf("≠") >= 0)
					errorMessage += formulaBalanceMsg;
				
				if (yearDcBalanceMsg.indexOf(Constants.STR_BALANCE_YEARDC_UNEQUAL) >= 0)
					errorMessage += yearDcBalanceMsg;
				
				if (initDcBalanceMsg.indexOf(Constants.STR_BALANCE_INITDC_UNEQUAL) >= 0)
					errorMessage += initDcBalanceMsg;
				
				if (errorMessage.length() == 0) 
				{
					mResult.put("flag", "true");
					mResult.put("msg", "");
				} else {
					mResult.put("flag", "false");
					mResult.put("msg", "初始数据不平衡，系统不允许结束初始化！");
				}
			}
		}
		return mResult;
	}
	
	public static void beforeWriteTerminate(DbSvr db) {
		// The count, year and month are read here and handed straight to terminate.
		int qizhong = db.queryIdForNumber("finance_gl_fainit_search.23",new Object[]{"GL"}).intValue();
		Map m = getTimeMap(db,"GL");
		int iYear = Integer.parseInt(m.get("iYear").toString());
		int iMonth = Integer.parseInt(m.get("iMonth").toString());
		TerminateInitService tis = new TerminateInitService();
		tis.terminate(qizhong, iYear, iMonth, db);
	}
}
