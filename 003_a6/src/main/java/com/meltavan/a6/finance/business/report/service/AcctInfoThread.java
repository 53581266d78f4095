/*
 * Keeps per-thread caches of general-ledger setup values and account rows, each keyed first by the
 * data source id of a DbSvr, so one thread can hold several account sets. setReportUtil and
 * settAcctThread query the database only when the entry for that id is missing or empty; later
 * calls on the same thread reuse it. checkPeriodMap tells callers whether the period entry still
 * needs loading. clear drops both caches, whose contents otherwise stay on the thread until
 * removed.
 */
package com.meltavan.a6.finance.business.report.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 将科目数据存在线程之中
 */
public class AcctInfoThread 
{
	/** 存放科目信息  key为acctid ,key2为科目cocde ,最终获得的是科目对应的map信息*/
	private static ThreadLocal<Map<String,Map<String,Map<String,String>>>> acctThread = new ThreadLocal<Map<String,Map<String,Map<String,String>>>>();
	
	/** 存放期间信息*/
	private static ThreadLocal<Map<String,Map<String,String>>> periodMap = new ThreadLocal<Map<String,Map<String,String>>>();
	
	/**
	 * Returns true when this thread has no period entry yet for the data source id.
	 */
	public static boolean checkPeriodMap(String accountId){
		if(getPeriodMap().get() != null && getPeriodMap().get().get(accountId) != null){
			return false;
		}
		return true;
	}
	
	/**
	 * Loads the gl row of co_sysinit (initial and current year and month) into this thread's
	 * period cache for the db's data source.
	 */
	@SuppressWarnings("rawtypes")
	public static void setReportUtil(DbSvr db){
		// A null db falls back to the default service, and that service's data source id then keys
		// the cache.
		if(db == null){
			db = DbSvr.getDbService(null);
		}
		String acctId = db.getDsId();
		
		Map<String,Map<String,String>> periods = AcctInfoThread.getPeriodMap().get();
		
		if(periods == null || periods.size() == 0){
			periods = new HashMap<String,Map<String,String>>();
		}
		
		Map<String,String> acctInfo = periods.get(acctId);
		
		if(acctInfo == null || acctInfo.size() == 0){
			acctInfo = new HashMap<String,String>();
			
			String sql = "select iinityear,iinitmonth,iyear,imonth from co_sysinit where csubsyscode='gl'";
			
			Map map = db.getOneRecorder(sql, new Object[]{});
			
			// The row is cached only when it holds exactly the four selected columns, stored as
			// strings. Otherwise nothing is stored, and the next call queries again.
			if(map != null && map.size() == 4){
				Set<String> set = map.keySet();
				for (Iterator<String> it = set.iterator(); it.hasNext();) {
					String obj = it.next();
					acctInfo.put(obj, MapUtils.getString(map, obj));
				}
				periods.put(acctId, acctInfo);
				// The outer map is set back on the ThreadLocal because a newly created map is not
				// yet attached to it.
				AcctInfoThread.getPeriodMap().set(periods);
			}
		}
	}
	
	/**
	 * Loads every gl_account row for the db's data source into this thread's account cache, keyed
	 * by account code.
	 */
	@SuppressWarnings("all")
	public static void settAcctThread(DbSvr db)
	{
		if(db == null){
			db = DbSvr.getDbService(null);
		}
		String acctId = db.getDsId();
		
		Map<String,Map<String,Map<String,String>>> accts = AcctInfoThread.acctThread.get();
		
		if(accts == null || accts.size() == 0){
			accts = new HashMap<String,Map<String,Map<String,String>>>();
		}
		
		Map<String,Map<String,String>> acctInfo = accts.get(acctId);
		
		if(acctInfo == null || acctInfo.size() == 0){
			acctInfo = new HashMap<String,Map<String,String>>();
			
			String sql = "select cguid,ccode,cname,cfullname,cfullcode,ibalancedir,ilevel,ileaf from gl_account ";
			
			// Each row is stored under its ccode, and a later row with the same code replaces the
			// earlier one. A blank code aborts the load with CodeException before anything is
			// cached.
			List<Map> list = db.getListResult(sql, new Object[]{});
			
			if(list != null)
			{
				for (Map map : list){
					String acctCode = MapUtils.getString(map, "ccode");
					if (StringUtils.isBlank(acctCode)){
						throw new CodeException("finance_re_report.checkAccount",new String[]{});
					}
					acctInfo.put(acctCode, map);
				}
			}
			// The map is stored even when the query returned no rows, but an empty entry counts as
			// missing, so the next call reloads it.
			accts.put(acctId, acctInfo);
			AcctInfoThread.acctThread.set(accts);
		}
	}
	
	/** 清除线程 */
	public static void clear(){
		// Both caches are removed together; a pooled thread keeps its cached rows for later work
		// until this runs.
		acctThread.remove();
		periodMap.remove();
	}
	
	public static ThreadLocal<Map<String, Map<String, Map<String, String>>>> getAcctThread() {
		return acctThread;
	}
	public static void setAcctThread(
			ThreadLocal<Map<String, Map<String, Map<String, String>>>> acctThread) {
		AcctInfoThread.acctThread = acctThread;
	}
	public static ThreadLocal<Map<String, Map<String, String>>> getPeriodMap() {
		return periodMap;
	}

	public static void setPeriodMap(ThreadLocal<Map<String, Map<String, String>>> periodMap) {
		AcctInfoThread.periodMap = periodMap;
	}
}
