package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.db.DbSvr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Period lookups on CO_SysInit and GL_Period. The no-arg constructor takes the default DbSvr; the
 * other lets callers share one.
 */
public class PeriodInfoService {
	
	private DbSvr conn;
	
	public PeriodInfoService(){
		conn=DbSvr.getDbService(null);
	}
	
	public PeriodInfoService(DbSvr db){
		conn=db;
	}

	/**
	 * 获取当前会计期间
	 * @param cSubSysCode 子系统编码
	 * @return Map 当前会计期间
	 */
	public Map getCurrentPer(String cSubSysCode){
		// The code is matched all-lower and all-upper only, so a mixed-case stored code is not
		// found. A null code throws.
		String sql="select iYear,iMonth from CO_SysInit where cSubSysCode=? or cSubSysCode=?";
		return conn.getOneRecorder(sql, new Object[]{(cSubSysCode.toLowerCase()),(cSubSysCode.toUpperCase())});
	}
	
	/**
	 * 获取起始日期
	 * @param Map period 会计期间
	 * @return Map 起始日期
	 */
	public Map getBegAndEndDate(Map period){
		// A null year or month becomes the text "null" and finds no row.
		String year=period.get("iYear")+"";
		String month=period.get("iMonth")+"";
		String sql="select dBeginDate,dEndDate from GL_Period " +
					" where iYear=? and iMonth=?";
		return conn.getOneRecorder(sql, new Object[]{year,month});
	}
	
	/** 根据 年、月 获取开始结束日期
	 * @param iYear 期间年份
	 * @param iMonth 期间月份
	 * @return Map 开始结束日期信息
	 */
	public Map getPeriodDateMap(String iYear,String iMonth){
		// Style 120 yields yyyy-mm-dd text. Only leaf periods count.
		return conn.getOneRecorder("select convert(char(10),dBeginDate,120) dBeginDate,convert(char(10),dEndDate,120) dEndDate from GL_Period " +
				   "where iLeaf=1 and iYear=? and iMonth=?", new Object[]{iYear,iMonth});
	}
	
	/** 根据日期获取所在的年、月
	 * @param date 日期
	 * @return Map 期间年月信息
	 */
	public Map getDatePeriodMap(String date){
		return conn.getOneRecorder("select cast(iYear as varchar) iYear, cast(iMonth as varchar) iMonth from GL_Period where iLeaf='1' and ?" +
						" between dBeginDate and dEndDate", new Object[]{date});
	}
	
	/**
	 * 获取系统初始化期间
	 * @param cSubSysCode 子系统编码
	 * @return Map 系统初始化期间
	 */
	public Map getInitPeriod(String cSubSysCode){
		String sql="select iInitYear,iInitMonth from CO_SysInit where cSubSysCode=? or cSubSysCode=?";
		return conn.getOneRecorder(sql, new Object[]{(cSubSysCode.toLowerCase()),(cSubSysCode.toUpperCase())});
	}
	
	/**
	 * 判断输入期间是否是当前期间
	 * @param iYear 会计年
	 * @param iPeriod 会计期间
	 * @param cSubSysCode 子系统代码
	 * @return boolean true=是 false=不是
	 */
	public boolean checkCurrentPeriod(int iYear,int iPeriod,String cSubSysCode){
		// Unlike getCurrentPer, the subsystem code is matched exactly as given.
		return conn.isHasResult("select 1 from CO_SysInit where cSubSysCode=? and iYear=? and iMonth=?", new Object[]{cSubSysCode,iYear,iPeriod});
	}
	
	/**
	 * 判断日期是否在指定期间内
	 * @param date 日期
	 * @param iYear 会计年
	 * @param iPeriod 会计期间
	 * @return boolean true=是 false=不是
	 */
	public boolean checkDateInPeriod(String date,int iYear,int iPeriod){
		// Parsing then formatting pads single-digit months and days with a zero. Unparseable text
		// prints the error and returns false.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try {
			return conn.isHasResult("select cast(iYear as varchar) iYear, cast(iMonth as varchar) iMonth from GL_Period " +
					"where iLeaf='1' and '"+(sdf.format(sdf.parse(date)))+"'" +
					" between dBeginDate and dEndDate and iYear=?" +
					" and iMonth=?", new Object[]{iYear,iPeriod});
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取上一期间
	 * @param iYear 会计年度
	 * @param iPeriod 会计期间
	 * @return Map 上一期间
	 */
	public Map getLastPeriod(int iYear,int iPeriod){
		Map result=new HashMap();
		// Assumes 12 periods a year: period 1 of year Y gives period 12 of Y-1. There is no range
		// check.
		if(iPeriod==1){
			result.put("iYear", (iYear-1));
			result.put("iMonth", 12);
		}else{
			result.put("iYear", iYear);
			result.put("iMonth", (iPeriod-1));
		}
		return result;
	}
	
	/**
	 * 获取下一期间
	 * @param iYear 会计年度
	 * @param iPeriod 会计期间
	 * @return Map 下一期间
	 */
	public Map getNextPeriod(int iYear,int iPeriod){
		Map result=new HashMap();
		// Period 12 rolls to period 1 of the next year; any other value just increments.
		if(iPeriod==12){
			result.put("iYear", (iYear+1));
			result.put("iMonth", 1);
		}else{
			result.put("iYear", iYear);
			result.put("iMonth", (iPeriod+1));
		}
		return result;
	}
	
	/**
	 * 判断是否是启用期间
	 * @param cSubSysCode 子系统代码
	 */
	public boolean isStartPeriod(String cSubSysCode){
		// True only when the current year and month equal the initial ones.
		return conn.isHasResult("select 1 from CO_SysInit where cSubSysCode=? and iInitYear=iYear and iInitMonth=iMonth", new Object[]{cSubSysCode});
	}
	
	
}
