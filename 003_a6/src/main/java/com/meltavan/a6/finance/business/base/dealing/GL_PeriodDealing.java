/*
 * Maintains general-ledger accounting periods in GL_Period, where the set-up methods write, for
 * each year, one summary row (iLeaf=0, parent "000000") and leaf period rows (iLeaf=1) whose
 * cParentID points at that summary row. Periods are chained so each begins the day after the
 * previous one ends, with getEndDate, getBeginDate, getBeginDate2 and getDayBefore doing the
 * arithmetic on "yyyy-MM-dd" text. Edits are checked by checkModefy and the checkEndDateMod
 * family, then applied by ExecMod or ExecModNoLog, which re-date the edited period and every later
 * one and keep neighbouring and summary bounds aligned. Public entry points pack arguments into a
 * DataMsgBus under an action name, and doSubmitInTransaction routes that name back to the matching
 * Exec method.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GL_PeriodDealing {
	/**
	 * 总账期间模块验证修改
	 */
	public Map checkModefy(String[] dictItemArr) throws Exception { 
		// Validates an edited period: dictItemArr holds year, month, begin date and end date at
		// positions 0 to 3, and the row's cGUID in its last slot. The map always carries rtnflag
		// "true" or "false"; a failure adds rtnmsg, and a success also carries nowDate (the
		// zero-padded begin) and afterDate (the end derived from the begin). Checks run in order:
		// row exists, month unique in its year, GL initialisation year, begin-date range. A
		// non-numeric year or month throws out to the caller.
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		String year = dictItemArr[0].trim();// 年
		String month = dictItemArr[1].trim();// 月
		String beginDate = dictItemArr[2].trim();// 开始日期
		String endDate = dictItemArr[3].trim();//结束日期
		String sqlChackHave = "select * from GL_Period where cGUID=?";
		// The row must still exist by its cGUID; otherwise the final else branch reports it
		// deleted or changed.
		List listChackHave = getList(sqlChackHave,
				new Object[] { dictItemArr[dictItemArr.length - 1] });
		if (listChackHave != null && !listChackHave.isEmpty()) {
			// 验证会计期间唯一不能重复
			String sql = "select iMonth,iLeaf from  GL_Period where cGUID<>?"
					+ " and iYear=? and iLeaf=1";
			// Excludes the row itself, so saving an unchanged month is not counted as a clash with
			// its own record.
			List rows = getList(sql,
					new Object[] { dictItemArr[dictItemArr.length - 1], year });
			if (rows != null && !rows.isEmpty()) {
				for (int i = 0; i < rows.size(); i++) {
					Map rowMap = (Map) rows.get(i);
					// iMonth is compared as text, so month must match its stored form, e.g. "3"
					// rather than "03".
					if ((rowMap.get("iMonth") + "").equals(month)
							&& !rowMap.get("iLeaf").toString().equals("0")) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "会计期间已存在，请重新输入！");
						return rtnMap;
						
					}
				}
			}
			// 验证日期起止
			String sql_1 = "select iInitState,iYear from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
			// 当前系统时间
			Calendar calendar =  Calendar.getInstance();
			Date trialTime = new Date();
			calendar.setTime(trialTime);
			// Only the first GL row of CO_SysInit is read; when its iInitState is "1", periods of
			// that year or any earlier year are rejected, e.g. init year 2012 rejects edits to
			// 2012 and 2011 but allows 2013.
			List list_1 = getList(sql_1);
			if (list_1 != null && !list_1.isEmpty()) {
				Map map_1 = (Map) list_1.get(0);
				if ((map_1.get("iInitState") + "").equals("1")) {
					if (year.equals(map_1.get("iYear") + "")) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "已经结束初始化,本年度会计期间不能修改");
						return rtnMap;
					} else if (Integer.parseInt(year) < Integer.parseInt(map_1
							.get("iYear")
							+ "")) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "已经结束初始化,以前年度会计期间不能修改");
						return rtnMap;
					}
				}
			}
			// 验证期间无重叠
			String sql_2 = "";
			// The previous period is December of the prior year for month 1, otherwise month-1 of
			// the same year; e.g. 2013/1 looks up 2012/12.
			if (Integer.parseInt(month) == 1) {
				sql_2 = "select dBeginDate from GL_Period where iMonth=12 and iLeaf=1 and iYear="
						+ (Integer.parseInt(year) - 1);
			} else {
				sql_2 = "select dBeginDate from GL_Period where iMonth="+(Integer.parseInt(month) - 1)+" and iLeaf=1 and iYear="+Integer.parseInt(year);
			}
			List list_2 = getList(sql_2);
			String[] Arr = beginDate.split("-");
			String[] enArr = endDate.split("-");
			// 比较日期起始
			rtnMap.put("afterDate", getEndDate(Arr));           //本期间的结束时间
			if (list_2 != null && !list_2.isEmpty()) {
				Map map_2 = (Map) list_2.get(0);
				String prevBeginDate = map_2.get("dBeginDate") + "";  //前一个期间的开始时间
				// The stored begin may carry a time part after a space; only the y-m-d part is
				// compared.
				String[] prevBeginDateTime = prevBeginDate.split(" ");
				String[] prevBeginYmd = prevBeginDateTime[0].split("-");                         
				// Re-parsing before prefixing keeps "03" as "03" rather than producing "003".
				if (Integer.parseInt(Arr[1]) < 10) {
					Arr[1] = "0" + Integer.parseInt(Arr[1]);
				}
				if (Integer.parseInt(Arr[2]) < 10) {
					Arr[2] = "0" + Integer.parseInt(Arr[2]);
				}
				String beforeDate = prevBeginYmd[0] + "-" + prevBeginYmd[1] + "-"
						+ prevBeginYmd[2];
				String nowDate = Arr[0] + "-" + Arr[1] + "-" + Arr[2];
				rtnMap.put("nowDate", nowDate);//本期间的开始时间
				String afterDate = enArr[0] + "-" + enArr[1] + "-" + enArr[2];//本期间的结束时间
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				Date dateA = sdf1.parse(beforeDate);
				Date dateB = sdf1.parse(nowDate);
				Date dateC = sdf1.parse(afterDate);
				//本期间开始时间须晚于前一期间开始时间且早于本期间结束时间, 否则报错
				if(dateB.after(dateA) && dateB.before(dateC)){
				
				}else{
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "开始日期录入错误,请重新录入!");
					return rtnMap;
				}
			}else{
				// With no previous leaf period the lower bound falls back to 1 December of the
				// prior year, e.g. year 2013 gives 2012-12-1, so the begin must lie strictly after
				// that and strictly before the end date.
				int beforeYear = Integer.parseInt(year)-1;
				if (Integer.parseInt(Arr[1]) < 10) {
					Arr[1] = "0" + Integer.parseInt(Arr[1]);
				}
				if (Integer.parseInt(Arr[2]) < 10) {
					Arr[2] = "0" + Integer.parseInt(Arr[2]);
				}
				String beforeDate = beforeYear + "-" + 12 + "-"
						+ 1;
				String nowDate = Arr[0] + "-" + Arr[1] + "-" + Arr[2];
				String afterDate = enArr[0] + "-" + enArr[1] + "-" + enArr[2];//本期间的结束时间
				rtnMap.put("nowDate", nowDate);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				Date dateA = sdf1.parse(beforeDate);
				Date dateB = sdf1.parse(nowDate);
				Date dateC = sdf1.parse(afterDate);
				if(dateB.after(dateA) && dateB.before(dateC)){
				
				}else{
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "开始日期录入错误,请重新录入!");
					return rtnMap;
				}
			}
			// Reached only when all four checks passed.
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		} else {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该记录不存在或已被修改，请刷新后再试!");
			return rtnMap;
		}

	}

	/**
	 * 字符串获取下月
	 */
	public String getEndDate(String[] Arr) {
		// Returns the end of a period starting on the given y-m-d: normally the day before the
		// same day of the next month, e.g. 2012-03-26 gives 2012-04-25. A begin on the 1st ends on
		// that month's last day, e.g. 2012-02-01 gives 2012-02-29, keeping the month text as
		// given; 30 and 31 January map to fixed dates chosen by leafyear.
		String rtString = "";
		if (Integer.parseInt(Arr[2]) == 1) {
			// 当天 为1 (期间和月度可以相等)
			rtString = Arr[0]+"-"+Arr[1]+"-"+this.getDayOfMonth(Integer.parseInt(Arr[1]), Integer.parseInt(Arr[0]));
			
		} else if (Integer.parseInt(Arr[1]) == 1 && Integer.parseInt(Arr[2]) == 30){
			// 当月为 1 ;当天 为30(30 或者29天时(闰年))
			if(this.leafyear(Integer.parseInt(Arr[0]))){
				// e.g. 2012-01-30 gives 2012-02-29, while 2013-01-30 gives 2013-03-01.
				rtString = Arr[0]+"-"+"02-29";
			}else{
				rtString = Arr[0]+"-"+"03-01";
			}
		}else if (Integer.parseInt(Arr[1]) == 1 && Integer.parseInt(Arr[2]) == 31){
			// 当月为 1 ;当天 31天时(闰年)或者30天时
			if(this.leafyear(Integer.parseInt(Arr[0]))){
				// e.g. 2012-01-31 gives 2012-03-01, while 2013-01-31 gives 2013-03-02.
				rtString = Arr[0]+"-"+"03-01";
			}else{
				rtString = Arr[0]+"-"+"03-02";
			}
		}else if (Integer.parseInt(Arr[1]) == 12) {
			// 当月为12 (此时月度为12,期间月度为0)
			String day = (Integer.parseInt(Arr[2])-1) < 10 ? "0"+(Integer.parseInt(Arr[2])-1) : (Integer.parseInt(Arr[2])-1)+"";
			// December rolls into January of the next year with the day reduced by one and
			// zero-padded, e.g. 2012-12-05 gives 2013-01-04.
			rtString = ((Integer.parseInt(Arr[0])+1)+"")+"-"+"01-"+day;
		} else {
			String day = (Integer.parseInt(Arr[2])-1) < 10 ? "0"+(Integer.parseInt(Arr[2])-1) : (Integer.parseInt(Arr[2])-1)+"";
			// The day here is at least 2, so day-1 is at least 1; both parts are zero-padded to
			// fit yyyy-MM-dd, e.g. 2012-08-10 gives 2012-09-09.
			String month = (Integer.parseInt(Arr[1])+1) < 10 ? "0"+(Integer.parseInt(Arr[1])+1) : (Integer.parseInt(Arr[1])+1)+"";
			rtString = Arr[0]+"-"+month+"-"+day;
		}
		return rtString;
	}
	
	/**
	 * 字符串获取上月
	 */
	public String getBeginDate2(String[] Arr) {
		// Inverse of getEndDate: returns the start of a period ending on the given y-m-d. A
		// month-end day gives the first of that month, with the month text as given; otherwise the
		// day after the same day last month (or after that month's last day when it is shorter),
		// e.g. 2012-03-25 gives 2012-02-26 and 2013-01-25 gives 2012-12-26.
		String rtString = "";
		// Month-end is judged with getDayOfMonth, so the leap rule matters: 2013-02-28 gives
		// 2013-02-01, but 2012-02-28 is not a month end and falls to the last branch, giving
		// 2012-01-29.
		if (Integer.parseInt(Arr[2]) == this.getDayOfMonth(Integer.parseInt(Arr[1]), Integer.parseInt(Arr[0]))) {
			// 当天 与最大一天相相等
			rtString = Arr[0]+"-"+Arr[1]+"-"+("01");
		} else if (Integer.parseInt(Arr[1]) == 1){
			// 当月为 1 ;
			String day = (Integer.parseInt(Arr[2])+1) < 10 ? "0"+(Integer.parseInt(Arr[2])+1) : (Integer.parseInt(Arr[2])+1)+"";
			// Only days up to 30 reach here, since 31 January takes the first branch, so day+1
			// always fits December.
			rtString = (Integer.parseInt(Arr[0])-1)+"-"+"12-" +day;
		} else{
			// 其它
			String day = Math.min(Integer.parseInt(Arr[2]), this.getDayOfMonth(Integer.parseInt(Arr[1])-1, Integer.parseInt(Arr[0])))+"";
			String month = (Integer.parseInt(Arr[1])-1)+"";
			rtString = this.getBeginDate(Arr[0]+"-"+month+"-"+day);
		}
		return rtString;
	}
	
	/**
	 * 总账期间模块修改
	 * 
	 * @param table
	 * @param dictItemArr
	 * @return 1修改成功 -1 修改失败
	 */
	public  int ExecEditGL_PeriodItemNoLog(Table table, String[] dictItemArr,DbSvr dbsvr) {
		// 开始日期截至日期  年  ，月
		String beginDate = "";
		String endDate = "";
		String year = "";
		String month = "";
		try {
			// Field names are matched ignoring case, and each value is read from dictItemArr at
			// the same index as its field in table.getField(), so the array must follow the
			// table's field order.
			for (int i = 0; i < table.getField().size(); i++) {
				Field field = (Field) table.getField().get(i);
				if (field.getName().equalsIgnoreCase("dBeginDate")) {
					beginDate = dictItemArr[i];
				}
				if (field.getName().equalsIgnoreCase("dEndDate")) {
					endDate = dictItemArr[i];
				}
				if (field.getName().equalsIgnoreCase("iYear")) {
					year = dictItemArr[i];
				}
				if (field.getName().equalsIgnoreCase("iMonth")) {
					month = dictItemArr[i];
				}
			}
				String[] date = beginDate.split("-");
				// A month or day below 10 gets a leading zero, e.g. 2012-3-5 becomes 2012-03-05,
				// giving the cascade a yyyy-MM-dd begin.
				if (Integer.parseInt(date[1]) < 10) {
					date[1] = "0" + date[1];
				}
				if (Integer.parseInt(date[2]) < 10) {
					date[2] = "0" + date[2];
				}
				beginDate = date[0] + "-" + date[1] + "-" + date[2];

				int yearnow = Integer.parseInt(year);
				// endDate is passed on unchanged and becomes the edited period's own end.
				ExecModNoLog(yearnow, Integer.parseInt(month), beginDate, endDate,dbsvr);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	private void ExecModNoLog(int yearnow, int month, String beginDate,
			String endDate,DbSvr dbsvr) {
		// Re-dates the edited leaf period and every later one, running every query and update
		// through the given DbSvr. Years come from the distinct leaf years at or after yearnow,
		// and the i-th is addressed as yearnow+i. In the first year only months from month on are
		// touched; later years start at month 1, and each year's loop runs once per row found,
		// stepping monthTem by one.
		boolean firstYear = true;
		boolean firstMonth = true;
		String sql_1 = "select iYear from GL_Period where iYear>=" + yearnow
				+ "  and iLeaf=1 group by iYear";
		List list_1 = getList(sql_1.toString(),dbsvr);
		if (list_1 != null && !list_1.isEmpty()) {
			for (int i = 0; i < list_1.size(); i++) {
				String sql = "";
				if (firstYear) {
					sql = "select cGUID from gl_period where iYear ="
							+ yearnow + "  and iLeaf=1 and iMonth >=" + month;
				} else {
					sql = "select cGUID from gl_period where iYear ="
							+ (yearnow + i) + "  and iLeaf=1 ";
				}
				int yn = yearnow + i;
				List list = getList(sql,dbsvr);
				if (list != null && !list.isEmpty()) {
					int monthTem = month;
					if (!firstYear) {
						monthTem = 1;
					}
					for (int j = 1; j <= list.size(); j++) {

						// After the first period each begin is the day after the previous end and
						// each end comes from getEndDate, e.g. end 2012-04-25 gives 2012-04-26 to
						// 2012-05-25.
						if (!firstMonth) {
							beginDate = getBeginDate(endDate);
							endDate = getEndDate(beginDate);
						}

						// Only once, for the edited period: the period before it (December of the
						// prior year when month is 1) is made to end the day before the new begin,
						// so no gap or overlap opens between them.
						if (firstMonth) {
							// 更新两头
							int monthbefore = month == 1 ? 12 : month - 1;
							int yntem = month == 1 ? yn - 1 : yn;
							String sql_b = "update GL_Period set dEndDate='"
									+ getDayBefore(beginDate)
									+ "'where iYear=" + yntem + " and iMonth ="
									+ monthbefore + "  and iLeaf=1";
							updateSql(sql_b,dbsvr);
						}

						String sql_n = "update GL_Period set dBeginDate =?,dEndDate=?"
								+ " where iYear=" + yn + " and iMonth ="
								+ monthTem + " and iLeaf=1 ";
						updateSql(sql_n, new Object[] { beginDate, endDate }, dbsvr);

						// When a year's month 1 is rewritten, the prior year's summary row ends
						// the day before it and this year's summary row begins on the same date.
						if (monthTem == 1) {
							// 更新中间
							String sqlbh = "update GL_Period set dEndDate='"
									+ getDayBefore(beginDate)
									+ "'where iYear=" + (yn - 1)
									+ " and iLeaf=0";
							String sqlnh = "update GL_Period set dBeginDate=?"
									+ " where iYear=" + yn
									+ " and iLeaf=0 ";
							updateSql(sqlbh,dbsvr);
							updateSql(sqlnh, new Object[] { beginDate }, dbsvr);
						}
						// On the final leaf of the final year, that year's summary row takes the
						// last computed end date.
						if (i == (list_1.size() - 1) && j == list.size()) {
							String sqlnh = "update GL_Period set dEndDate=?"
									+ " where iYear=" + yn
								     +" and iLeaf=0 ";
							updateSql(sqlnh, new Object[] { endDate }, dbsvr);
						}
						monthTem++;
						firstMonth = false;
					}
				}
				firstYear = false;
			}

		}
	}
	

	/**
	 * 总账期间模块修改
	 * 
	 * @param table
	 * @param dictItemArr
	 * @return 1修改成功 -1 修改失败
	 */
	public  int ExecEditGL_PeriodItem(Table table, String[] dictItemArr) {
		// 开始日期截至日期  年  ，月
		String beginDate = "";
		String endDate = "";
		String cCodeLog = "";
		String year = "";
		String month = "";
		try {
			// Same extraction and padding as ExecEditGL_PeriodItemNoLog; here the cascade runs
			// through ExecMod and a log entry follows.
			for (int i = 0; i < table.getField().size(); i++) {
				Field field = (Field) table.getField().get(i);
				if (field.getName().equalsIgnoreCase("dBeginDate")) {
					beginDate = dictItemArr[i];
				}
				if (field.getName().equalsIgnoreCase("dEndDate")) {
					endDate = dictItemArr[i];
				}
				if (field.getName().equalsIgnoreCase("iYear")) {
					year = dictItemArr[i];
				}
				if (field.getName().equalsIgnoreCase("iMonth")) {
					month = dictItemArr[i];
				}
			}
				String[] date = beginDate.split("-");
				if (Integer.parseInt(date[1]) < 10) {
					date[1] = "0" + date[1];
				}
				if (Integer.parseInt(date[2]) < 10) {
					date[2] = "0" + date[2];
				}
				beginDate = date[0] + "-" + date[1] + "-" + date[2];

				int yearnow = Integer.parseInt(year);
				ExecMod(yearnow, Integer.parseInt(month), beginDate, endDate);
			// Logging comes after ExecMod, so a failed cascade writes no log entry; the logged
			// code is dictItemArr[0], labelled with the first field's display name.
			cCodeLog = dictItemArr[0];
			LogService.log(table.getCnname(), "修改", "操作:修改 "
					+ ((Field) table.getField().get(0)).getCnname() + ":" + cCodeLog);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The action name must match the one doSubmitInTransaction checks. Returns 1; a failed
	 * ExecEditGL_PeriodItem throws instead.
	 */
	public  int editGL_PeriodItem(Table table, String[] dictItemArr)
			throws Exception {
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecEditGL_PeriodItem");
		// doSubmitInTransaction reads both values back under these exact keys.
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		this.doSubmitAction(null, dataMsgBus);
		return 1;
	}

	public void ExecMod(int yearnow, int month, String beginDate, String endDate) {
		// Same cascade as ExecModNoLog, but each query and update goes through the getList and
		// updateSql overloads without a DbSvr, which fetch one from DbSvr.getDbService(null) per
		// call.
		boolean firstYear = true;
		boolean firstMonth = true;
		String sql_1 = "select iYear from GL_Period where iYear>=" + yearnow
				+ "  and iLeaf=1 group by iYear";
		List list_1 = getList(sql_1.toString());
		if (list_1 != null && !list_1.isEmpty()) {
			for (int i = 0; i < list_1.size(); i++) {
				String sql = "";
				if (firstYear) {
					sql = "select cGUID from gl_period where iYear ="
							+ yearnow + "  and iLeaf=1 and iMonth >=" + month;
				} else {
					sql = "select cGUID from gl_period where iYear ="
							+ (yearnow + i) + "  and iLeaf=1 ";
				}
				int yn = yearnow + i;
				List list = getList(sql);
				if (list != null && !list.isEmpty()) {
					int monthTem = month;
					if (!firstYear) {
						monthTem = 1;
					}
					for (int j = 1; j <= list.size(); j++) {

						if (!firstMonth) {
							beginDate = getBeginDate(endDate);
							endDate = getEndDate(beginDate);
						}

						if (firstMonth) {
							// 更新两头
							int monthbefore = month == 1 ? 12 : month - 1;
							int yntem = month == 1 ? yn - 1 : yn;
							String sql_b = "update GL_Period set dEndDate='"
									+ getDayBefore(beginDate)
									+ "'where iYear=" + yntem + " and iMonth ="
									+ monthbefore + "  and iLeaf=1";
							updateSql(sql_b);
						}

						String sql_n = "update GL_Period set dBeginDate =?,dEndDate=?"
								+ " where iYear=" + yn + " and iMonth ="
								+ monthTem + " and iLeaf=1 ";
						updateSql(sql_n, new Object[] { beginDate, endDate });

						if (monthTem == 1) {
							// 更新中间
							String sqlbh = "update GL_Period set dEndDate='"
									+ getDayBefore(beginDate)
									+ "'where iYear=" + (yn - 1)
									+ " and iLeaf=0";
							String sqlnh = "update GL_Period set dBeginDate=?"
									+ " where iYear=" + yn
									+ " and iLeaf=0 ";
							updateSql(sqlbh);
							updateSql(sqlnh, new Object[] { beginDate });
						}
						if (i == (list_1.size() - 1) && j == list.size()) {
							String sqlnh = "update GL_Period set dEndDate=?"
									+ " where iYear=" + yn
								     +" and iLeaf=0 ";
							updateSql(sqlnh, new Object[] { endDate });
						}
						monthTem++;
						firstMonth = false;
					}
				}
				firstYear = false;
			}

		}
	}
	

	/**
	 * 
	 * @return 1
	 * @throws Exception 
	 */
	public  int SetInit_GL_PeriodOne(int iYear, int iMonth,int iDate,int iYear2,int flag) throws Exception {
		DataMsgBus dataMsgBus = new DataMsgBus();
		// flag 1 selects the forward extension ExecSetInit_GL_PeriodOne1; any other value selects
		// the backward ExecSetInit_GL_PeriodOne2. The four values travel through the bus and are
		// parsed back to int by doSubmitInTransaction.
		if (flag == 1) {
			dataMsgBus.setNewAction("ExecSetInit_GL_PeriodOne1");
		} else {
			dataMsgBus.setNewAction("ExecSetInit_GL_PeriodOne2");
		}
		dataMsgBus.send("iYear", iYear);
		dataMsgBus.send("iMonth", iMonth);
		dataMsgBus.send("iDate", iDate);
		dataMsgBus.send("iYear2", iYear2);
		this.doSubmitAction(null, dataMsgBus);
		return 1;
	}
	
	/**
	 * 从当前年未结期间前推
	 * @param iYear
	 * @param iMonth
	 * @param iDate
	 * @param iYear2
	 */
	public  void ExecSetInit_GL_PeriodOne1 (int iYear,int iMonth, int iDate,int iYear2) {
		// 记录最后的结束日期 (第一年需要加以判断)
		String beginDate = iYear+"-"+iMonth+"-"+iDate;
		String endDate = this.getEndDate(beginDate);
		// insert stays true only until a new summary row is written, so a call adds at most one
		// summary row.
		boolean insert = true;
		// Runs before any row is read: whichever rows hold the table's greatest dEndDate, leaf or
		// summary, are cut back to end the day before beginDate, even if the query below then
		// finds nothing.
		ModInit_GL_PeriodOneBegin(beginDate);
		
		String sql_cY = "select * from gl_period where iYear="+(iYear2-1)+" and iLeaf=1 order by iMonth asc";
		String sql = "insert into gl_period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iStatus,cParentID,iLeaf)values(?,?,?,?,?,?,?,?)";
		// Leaf periods of iYear2-1 are read in month order and only the last one decides how the
		// new periods attach; if there are none, nothing is inserted.
		List list_cY= this.getList(sql_cY);
		
		if(list_cY != null && !list_cY.isEmpty()){
			int iMonthb =  Integer.parseInt(((Map)list_cY.get(list_cY.size()-1)).get("iMonth")+"");
			int iYearhb =  Integer.parseInt(((Map)list_cY.get(list_cY.size()-1)).get("iYear")+"");
			String parentId = "";
			int iMonth2 = 1;
			//当前期间是否为最后一期    是则年度期间要延长
			if(iMonthb == 12){
				String[] dictItemArr = new String[8];
				dictItemArr[0] = SimpleKey.getInstance().genKey();
				dictItemArr[1] = iYear2+"";
				dictItemArr[2] = "12";
				dictItemArr[3] = beginDate;
				dictItemArr[4] = endDate;
				dictItemArr[5] = "1";
				dictItemArr[6] = "000000";
				dictItemArr[7] = "0";
				updateSql(sql, dictItemArr);
				parentId = dictItemArr[0];
				iMonth2=1;
				insert = false;
			}else{
				// The prior year is partial: the new leaves continue it from the next month under
				// its existing parent, and iYear2 moves back to that year, e.g. last month 9 gives
				// months 10 to 12 of that year, then 1 to 9 of the next.
				parentId = ((Map)list_cY.get(list_cY.size()-1)).get("cParentID")+"";
				iMonth2 = iMonthb+1;
				iYear2 = iYearhb;

			}
		
		
		// Always inserts twelve leaf periods, each beginning the day after the previous one ended.
		for (int j = 1; j <= 12; j++) {
			if (j != 1) {
				beginDate = this.getBeginDate(endDate);
				endDate = this.getEndDate(beginDate);
			}
			String[] dictItemArr_0 = new String[8];
			dictItemArr_0[0] = SimpleKey.getInstance().genKey();
			dictItemArr_0[1] = iYear2 + "";
			dictItemArr_0[2] = iMonth2 + "";
			dictItemArr_0[3] = beginDate;
			dictItemArr_0[4] = endDate;
			dictItemArr_0[5] = "1";
			dictItemArr_0[6] = parentId;
			dictItemArr_0[7] = "1";
			updateSql(sql, dictItemArr_0);
			// The current year's summary row is closed with this period's end when the year
			// reaches month 12 or the loop ends; both branches write iMonth equal to iMonth2.
			if(j == 12 || iMonth2 == 12){
				String sqlnh = "";
				if(iMonth2==12){
					sqlnh = "update GL_Period set dEndDate='" + endDate + "'"
					+ ",iMonth=12"+ " where iYear=" + iYear2
					+ " and iLeaf=0 ";
				}else{
					sqlnh = "update GL_Period set dEndDate='" + endDate + "'"
					+ ",iMonth="+iMonth2+ " where iYear=" + iYear2
					+ " and iLeaf=0 ";
				}
			
				updateSql(sqlnh);
			}
			// A continued partial year that just reached December opens one summary row for the
			// following year, whose id becomes the parent of the remaining leaves.
			if (iMonth2==12&&insert) {
				String[] dictItemArr = new String[8];
				dictItemArr[0] = SimpleKey.getInstance().genKey();
				dictItemArr[1] = iYear2+1 + "";
				dictItemArr[2] = "12";
				dictItemArr[3] = this.getBeginDate(endDate);
				dictItemArr[4] = endDate;
				dictItemArr[5] = "1";
				dictItemArr[6] = "000000";
				dictItemArr[7] = "0";
				updateSql(sql, dictItemArr);
				parentId = dictItemArr[0];
				insert = false;
			}
				
					
			// Month 12 wraps to month 1 of the next year, so later leaves and summary updates
			// address that year.
			if (iMonth2 == 12) {
				iMonth2 = 1;
				iYear2++;
				
			} else {
				iMonth2++;
			}

		}
		}
	}
	
	private void ModInit_GL_PeriodOneBegin(String date) {
		// Sets dEndDate to the day before date on every row whose end equals the table's maximum,
		// so several rows change when they share that end.
		StringBuffer sql = new StringBuffer();
		String newDateB = this.getDayBefore(date);
		// 更新上一截至期间
		sql.append("update GL_Period set dEndDate ='")
				.append(newDateB)
				.append("' where dEndDate=(select max(dEndDate) as maxD from GL_Period)");
		updateSql(sql.toString());
	}
	
	/**
	 * 从最老未结期间往后
	 * @param iYear
	 * @param iMonth
	 * @param iDate
	 * @param iYear2
	 */
	public  void ExecSetInit_GL_PeriodOne2 (int iYear,int iMonth, int iDate,int iYear2) {
		// 记录最后的结束日期 (第一年需要加以判断)
		String endDate = iYear+"-"+iMonth+"-"+iDate;
		// Works backward from a given end date: the summary row is written first with the last
		// period's bounds, then months 12 down to 1 are chained, each ending the day before the
		// later one begins. E.g. end 2012-12-25 gives month 12 as 2012-11-26 to 2012-12-25 and
		// month 1 as 2011-12-26 to 2012-01-25.
		String beginDate = this.getBeginDate2(endDate.split("-"));
		
		
		String sql = "insert into gl_period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iStatus,cParentID,iLeaf)values(?,?,?,?,?,?,?,?)";
		String[] dictItemArr = new String[8];
		dictItemArr[0] = SimpleKey.getInstance().genKey();
		dictItemArr[1] = iYear2 + "";
		dictItemArr[2] = "12";
		dictItemArr[3] = beginDate;
		dictItemArr[4] = endDate;
		dictItemArr[5] = "1";
		dictItemArr[6] = "000000";
		dictItemArr[7] = "0";
		updateSql(sql, dictItemArr);
		
		for (int j = 12; j >= 1; j--) {
			if (j != 12) {
				// getDayBefore returns padded yyyy-MM-dd, so the split yields three numeric parts
				// for getBeginDate2.
				endDate = this.getDayBefore(beginDate);
				beginDate = this.getBeginDate2(endDate.split("-"));
			}
			
			String[] dictItemArr_0 = new String[8];
			dictItemArr_0[0] = SimpleKey.getInstance().genKey();
			dictItemArr_0[1] = iYear2 + "";
			dictItemArr_0[2] = j + "";
			dictItemArr_0[3] = beginDate;
			dictItemArr_0[4] = endDate;
			dictItemArr_0[5] = "1";
			dictItemArr_0[6] = dictItemArr[0];
			dictItemArr_0[7] = "1";
			updateSql(sql, dictItemArr_0);
			// Month 1's begin becomes the summary row's begin, so the summary spans all twelve
			// leaves.
			if(j == 1){
				String sqlnh = "update GL_Period set dBeginDate='" + beginDate + "'"+ " where iYear=" + iYear2
					+ " and iLeaf=0 ";
				updateSql(sqlnh);
			}
		
		}
	}
	
	
	/**
	 * 总账期间模块设置初始化
	 * 
	 * @throws Exception 
	 */
	public  void setInit_GL_Period(int iYear, int iMonth,int iDate,int iYear2) throws Exception {
		// Posts ExecSetInit_GL_Period through the bus; unlike SetInit_GL_PeriodOne it returns
		// nothing.
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecSetInit_GL_Period");
		dataMsgBus.send("iYear", iYear);
		dataMsgBus.send("iMonth", iMonth);
		dataMsgBus.send("iDate", iDate);
		dataMsgBus.send("iYear2", iYear2);
		this.doSubmitAction(null, dataMsgBus);
	}
	
	public  void ExecSetInit_GL_Period (int iYear,int iMonth, int iDate,int iYear2) {
		// 记录最后的结束日期 (第一年需要加以判断)
		String beginDate = iYear+"-"+iMonth+"-"+iDate;
		// Generates sixteen consecutive years from iYear2, each a summary row plus twelve leaves,
		// e.g. start 2012-1-1 with iYear2 2012 gives calendar-month periods for 2012 through 2027,
		// 208 rows in all.
		String endDate = this.getEndDate(beginDate);
		for (int i = 0; i < 16; i++) {
			// From the second year on the dates advance once here, so each summary row starts
			// where its month 1 starts; leaf j=1 below reuses those same dates.
			if (i!=0) {
				beginDate = this.getBeginDate(endDate);
				endDate =  this.getEndDate(beginDate);
			}
			String sql = "insert into gl_period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iStatus,cParentID,iLeaf)values(?,?,?,?,?,?,?,?)";
			String[] dictItemArr = new String[8];
			dictItemArr[0] = SimpleKey.getInstance().genKey();
			dictItemArr[1] = iYear2 + "";
			dictItemArr[2] = "12";
			dictItemArr[3] = beginDate;
			dictItemArr[4] = endDate;
			dictItemArr[5] = "1";
			dictItemArr[6] = "000000";
			dictItemArr[7] = "0";
			updateSql(sql, dictItemArr);
			for (int j = 1; j <= 12; j++) {
				if (j != 1) {
					beginDate = this.getBeginDate(endDate);
					endDate = this.getEndDate(beginDate);
				}
				String[] dictItemArr_0 = new String[8];
				dictItemArr_0[0] = SimpleKey.getInstance().genKey();
				dictItemArr_0[1] = iYear2 + "";
				dictItemArr_0[2] = j + "";
				dictItemArr_0[3] = beginDate;
				dictItemArr_0[4] = endDate;
				dictItemArr_0[5] = "1";
				dictItemArr_0[6] = dictItemArr[0];
				dictItemArr_0[7] = "1";
				updateSql(sql, dictItemArr_0);
				
				// Month 12's end closes this year's summary row before iYear2 moves on.
				if (j == 12) {
					String sqlnh = "update GL_Period set dEndDate='" + endDate + "'"+ " where iYear=" + iYear2
						+ " and iLeaf=0 ";
					updateSql(sqlnh);
				}
			}
			iYear2++;
		}
	}
	

	public String getBeginDate(String endDate) {
		// Returns the day after the given date in yyyy-MM-dd; callers use it to start a period
		// after a given end. The parser accepts unpadded text such as 2012-2-25. A parse failure
		// is printed and leaves eDate null for the final format call.
		Date eDate = null;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dateB = sdf1.parse(endDate);
			Calendar d= Calendar.getInstance();
			d.setTime(dateB); 
			d.add(Calendar.DATE, 1);
			eDate = d.getTime()  ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf1.format(eDate);

	}

	
	public String getDayBefore(String beginDate) {
		// One day back instead of forward, e.g. 2013-01-01 gives 2012-12-31; here a parse failure
		// is swallowed without printing.
		Date eDate = null;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dateB = sdf1.parse(beginDate);
			Calendar d= Calendar.getInstance();
			d.setTime(dateB); 
			d.add(Calendar.DATE, -1);
			eDate = d.getTime();
		} catch (Exception e) {

		}
		return sdf1.format(eDate) ;
	}

	public String getEndDate(String beginDate) {
		// Input must split on '-' into year, month and day parts.
		return getEndDate(beginDate.split("-"));
	}

	private  int getDayOfMonth(int month, int iYear) {
		// Returns 31, 30, or 28/29 by the Gregorian leap rule; a month outside 1 to 12 returns 0.
		int day = 0;
		if(month==1||month==3||month==5||month==7||month==8||month==10||month==12){
			day = 31;
		}
		if(month==4||month==6||month==9||month==11){
			day = 30;
		}
		if(month==2) {
			if ((iYear % 4 == 0 && iYear % 100 != 0) || (iYear % 400 == 0)) {
				day = 29;
			}
			else {
				day = 28;
			}
		}
		return day;
	}
	
	public  boolean leafyear(int iYear) {
		// Gregorian leap test: 2012 and 2000 are leap years, 1900 and 2013 are not.
		boolean leaf = true;
		if ((iYear % 4 == 0 && iYear % 100 != 0) || (iYear % 400 == 0)) {
			leaf = true;
		}
		else {
			leaf = false;
		}
		return leaf;
	}
	
	
	public  boolean checkPeriodAfterBefore(String date) {
		// True only when the latest leaf begin date is strictly before date; no rows, an equal or
		// later begin, or any failure gives false.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String dateBStr = "";
		String sql = "select max(dBeginDate)as dBeginDateH from gl_period where iLeaf=1";
		try {
			Date dateA= sdf1.parse(date);
			List list = getList(sql);
			if(list == null ||list.isEmpty()){
				return false;
			}
			dateBStr = ((Map)list.get(0)).get("dBeginDateH")+"";
			// Drops a time part after the first space before parsing.
			dateBStr = dateBStr.split(" ")[0];
			Date dateB = sdf1.parse(dateBStr);
			if(dateB.before(dateA)){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	/**
	 * 修改期间是否一致
	 * @param dateCheck
	 * @return
	 */
	public  String checkEndDateMod(String dateCheck) {
		// Checks dateCheck against the latest leaf period by year and month, using T-SQL TOP to
		// take one row.
		StringBuffer sql = new StringBuffer();
		sql.append("select top 1* from gl_period where iLeaf=1 ").append(
				" order by iYear desc,iMonth desc");
		DbSvr dbsvr =  DbSvr.getDbService(null);
		return checkEndDateModExec(dateCheck,sql.toString(),dbsvr);
	}
	
	/**
	 * 修改期间是否一致
	 * @param dateCheck
	 * @return 错误信息
	 */
	public  String checkEndDateMod(String dateCheck,String year,String month) {
		StringBuffer sql = new StringBuffer();
		DbSvr dbsvr =  DbSvr.getDbService(null);
		try {
			// Checks against the leaf period before year/month, e.g. 2013/1 looks up 2012/12;
			// non-numeric input returns the empty string, the same value a passing check returns.
			int yearT = Integer.parseInt(year);
			int monthT = Integer.parseInt(month);
			if(monthT == 1){
				yearT = yearT-1;
				monthT = 12;
			}else{
				monthT = monthT-1;
			}
			sql.append("select * from gl_period where iLeaf=1 ").append(
					" and ").append("iYear ='").append(yearT).append("' and ").append("iMonth ='").append(monthT).append("'");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return checkEndDateModExec(dateCheck,sql.toString(),dbsvr);
	}
	
	public  String checkEndDateModNolog(String dateCheck,int yearT, int monthT,DbSvr dbsvr) {
		StringBuffer sql = new StringBuffer();
		try {
			// Same previous-period lookup with numbers already parsed, passing the given DbSvr on.
			if(monthT == 1){
				yearT = yearT-1;
				monthT = 12;
			}else{
				monthT = monthT-1;
			}
			sql.append("select * from gl_period where iLeaf=1 ").append(
					" and ").append("iYear ='").append(yearT).append("' and ").append("iMonth ='").append(monthT).append("'");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return checkEndDateModExec(dateCheck,sql.toString(),dbsvr);
	}
	
	public  String checkEndDateModNolog(String dateCheck,String yearT, String monthT,DbSvr dbsvr) {
		StringBuffer sql = new StringBuffer();
		try {
			// This overload looks up the period of year/month itself, not the one before it; both
			// values are trimmed before parsing.
			int yearN = Integer.parseInt(yearT.trim());
			int monthN = Integer.parseInt(monthT.trim());
			sql.append("select * from gl_period where iLeaf=1 ").append(
					" and ").append("iYear ='").append(yearN).append("' and ").append("iMonth ='").append(monthN).append("'");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return checkEndDateModExec(dateCheck,sql.toString(),dbsvr);
	}
	
	public  String checkEndDateModExec(String dateCheck,String dateCheckSql,DbSvr dbsvr) {
		
				// Returns an error message, or the empty string when no period row is found, when
				// dateCheck is strictly after that period's end, or on any failure. The period
				// lookup uses getList without dbsvr, while the CO_SysInit and CO_SystemType
				// lookups use dbsvr.
				List list = getList(dateCheckSql);
				if (list != null && !list.isEmpty()) {
					Map map = (Map) list.get(0);
					//期间截至日期
					String dateCheck2 = (map.get("dEndDate") + "").split(" ")[0];
					String yearCheck2 = map.get("iYear")+"";
					
					// 比较日期起始
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date dateB = sdf1.parse(dateCheck);
						Date dateC = sdf1.parse(dateCheck2);
						if(dateC.before(dateB)){
							return "";
						}else{
							//是否启用初始化
							String sql_1 = "select iInitState,iYear,iMonth from CO_SysInit where (cSubSysCode='GL' or cSubSysCode='gl') and iInitState=1";
							// A finished GL initialisation in the same year as the period blocks
							// the change.
							List list_1 = getList(sql_1.toString(),dbsvr);
							if (list_1 != null && !list_1.isEmpty()) {
								Map map_1 = (Map) list_1.get(0);
								String year_1 = map_1.get("iYear") + "";
								if (year_1.equals(yearCheck2)) {
									return "总账管理子系统已经结束初始化,开始日期必须在总账管理子系统当前年最后一个期间的结束日期之后";
								}
							}
							//子系统否启用
							String sql_2 = "select top 1 * from CO_SysInit where cSubSysCode!='GL' and cSubSysCode!='gl' order by iYear desc,iMonth desc";
							// Only the latest non-GL CO_SysInit row by year and month is
							// considered; it blocks when its year equals or follows the period's
							// year, e.g. period year 2012 with AP in 2013 names 应付管理.
							List list_2 = getList(sql_2,dbsvr);
							if(list_2 != null && !list_2.isEmpty()){
								Map map_2 = (Map) list_2.get(0);
								String cSubSysCode = map_2.get("cSubSysCode")+"";
								String[][] temSys = { { "FA", "固定资产" },{ "WA", "工资管理" }, { "AP", "应付管理" },
									{ "AR", "应收管理" }, { "IA", "存货核算" },{ "PU", "采购管理" }, { "ST", "库存管理" },
									{ "SA", "销售管理" },{ "BI", "领导查询" }, { "CA", "出纳管理" },{ "RE", "报表管理" }, { "FI", "财务分析" }, { "TI", "防伪开票" }};
								if(yearCheck2.equals(map_2.get("iYear")+"")){
									for(int i = 0;i<temSys.length;i++){
										// Codes are compared ignoring case against the built-in
										// names; an unlisted code falls back to the CO_SystemType
										// name, then to a generic message.
										if(temSys[i][0].equalsIgnoreCase(cSubSysCode)){
										return temSys[i][1]+"子系统已经启用,开始日期必须在"+temSys[i][1]+"子系统当前年最后一个期间的结束日期之后";
										}
									}
									StringBuffer sql_13 = new StringBuffer();
									sql_13.append("select * from CO_SystemType where cAbbreviate='").append(cSubSysCode).append("'");
									List list_13 = getList(sql_13.toString(),dbsvr);
									if(list_13==null||list_13.isEmpty()){
										return "业务系统已经启用,开始日期必须在最后一个期间的结束日期之后";
									}else{
									Map map_13  = (Map) list_13.get(0);
									String sysName_13 = map_13.get("cSysName")+"";
									return sysName_13+"子系统已经启用,开始日期必须在"+sysName_13+"子系统当前年最后一个期间的结束日期之后";
									}
								}else if(Integer.parseInt(yearCheck2) < Integer.parseInt(map_2.get("iYear")+"")){
									for(int i = 0;i<temSys.length;i++){
										if(temSys[i][0].equalsIgnoreCase(cSubSysCode)){
										return temSys[i][1]+"子系统已经启用,开始日期必须在"+temSys[i][1]+"子系统当前年最后一个期间的结束日期之后";
										}
									}
									StringBuffer sql_13 = new StringBuffer();
									sql_13.append("select * from CO_SystemType where cAbbreviate='").append(cSubSysCode).append("'");
									List list_13 = getList(sql_13.toString(),dbsvr);
									if(list_13==null||list_13.isEmpty()){
										return "业务系统已经启用,开始日期必须在最后一个期间的结束日期之后";
									}else{
									Map map_13  = (Map) list_13.get(0);
									String sysName_13 = map_13.get("cSysName")+"";
									return sysName_13+"子系统已经启用,开始日期必须在"+sysName_13+"子系统当前年最后一个期间的结束日期之后";
									}
								}
							}
							// Reached when no other subsystem row exists or its year is earlier
							// than the period's, neither of which blocks.
							return "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
		return "";
	}

	


	
	public List getList(String sql){
		// Overloads without a DbSvr fetch one from DbSvr.getDbService(null) on each call and pass
		// an empty parameter array when none is given; overloads with one use it as given.
		DbSvr dbsvr =  DbSvr.getDbService(null);		
		return dbsvr.getListResult(sql, new Object[]{});
	}
		
	public List getList(String sql ,Object[] obj){
			DbSvr dbsvr =  DbSvr.getDbService(null);
		    return  dbsvr.getListResult(sql, obj);
		
	}
	
	public int updateSql(String sql){
		DbSvr dbsvr =  DbSvr.getDbService(null);			
		return  dbsvr.update(sql, new Object[]{});
		
	}
	
	public int updateSql(String sql,Object[] obj){
		DbSvr dbsvr =  DbSvr.getDbService(null);		
		return  dbsvr.update(sql, obj);
	}
	
	public List getList(String sql,DbSvr dbsvr){		
		return dbsvr.getListResult(sql, new Object[]{});
	}
		
	public List getList(String sql ,Object[] obj,DbSvr dbsvr){			
		    return  dbsvr.getListResult(sql, obj);
		
	}
	
	public int updateSql(String sql,DbSvr dbsvr){		
		return  dbsvr.update(sql, new Object[]{});
		
	}
	
	public int updateSql(String sql,Object[] obj,DbSvr dbsvr){		
		return  dbsvr.update(sql, obj);
	}
	
	public int updateSql(String sql,Object[] obj ,int[] type,DbSvr dbsvr){	
		return  dbsvr.update(sql, obj,type);
		
	}
	public void updateBatchSql(List thelist,DbSvr dbsvr){
		dbsvr.executeAllEso(thelist);
	}
	
	public  void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The form argument is ignored; every bus goes straight to doSubmitInTransaction.
		this.doSubmitInTransaction(form, bus);
	}
	
	public void doSubmitInTransaction(AbstractForm arg0, DataMsgBus dataMsgBus) {
		// Dispatches on the action name set by the public entry points, and an unknown name does
		// nothing. Only the edit action turns its -1 result into a RuntimeException; the set-up
		// actions let their own exceptions propagate.
		if (dataMsgBus.isAction("ExecEditGL_PeriodItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
			if (this.ExecEditGL_PeriodItem(table, dictItemArr) == -1) {
				throw new RuntimeException("总账期间修改失败");
			}
		}
		else if (dataMsgBus.isAction("ExecSetInit_GL_Period")) {
			// Values travel as objects and are parsed back through their string form, so any value
			// printing as an integer is accepted.
			int iYear = Integer.parseInt(dataMsgBus.getValue("iYear")+"");
			int iMonth = Integer.parseInt(dataMsgBus.getValue("iMonth")+"");
			int iDate = Integer.parseInt(dataMsgBus.getValue("iDate")+"");
			int iYear2 = Integer.parseInt(dataMsgBus.getValue("iYear2")+"");
			this.ExecSetInit_GL_Period(iYear,iMonth,iDate,iYear2);
		}else if (dataMsgBus.isAction("ExecSetInit_GL_PeriodOne1")){
			int iYear = Integer.parseInt(dataMsgBus.getValue("iYear")+"");
			int iMonth = Integer.parseInt(dataMsgBus.getValue("iMonth")+"");
			int iDate = Integer.parseInt(dataMsgBus.getValue("iDate")+"");
			int iYear2 = Integer.parseInt(dataMsgBus.getValue("iYear2")+"");
			this.ExecSetInit_GL_PeriodOne1(iYear,iMonth,iDate,iYear2);
		}else if (dataMsgBus.isAction("ExecSetInit_GL_PeriodOne2")){
			int iYear = Integer.parseInt(dataMsgBus.getValue("iYear")+"");
			int iMonth = Integer.parseInt(dataMsgBus.getValue("iMonth")+"");
			int iDate = Integer.parseInt(dataMsgBus.getValue("iDate")+"");
			int iYear2 = Integer.parseInt(dataMsgBus.getValue("iYear2")+"");
			this.ExecSetInit_GL_PeriodOne2(iYear,iMonth,iDate,iYear2);
		}
	}
	
	public static void main(String[] args){
		// Prints 2012-02-29, since a begin on the 1st ends on that month's last day.
		GL_PeriodDealing d = new GL_PeriodDealing();
		String s =d.getEndDate("2012-02-01");
		System.out.println(s);
	}
	
	
}
