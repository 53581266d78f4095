/*
 * Checks, for one accounting year and month, whether the opening balances of accounts agree with
 * each other, using queries looked up by id through DbSvr. Each public static method stands alone:
 * it takes a connection or, when given null, obtains one from DbSvr.getDbService(null), then runs
 * its queries with the year and month as parameters. Amounts are compared through
 * MathUtil.compareBigDecimal with the currency type, and a result of 0 counts as equal. fcBalance,
 * formulaBalance, dcYearBalance and dcMonthInitBalance turn the outcome into display text, while
 * getResultMap returns the raw totals under string keys. No state is kept between calls, so the
 * methods can run in any order.
 */
package com.meltavan.a6.finance.business.init.service;

import com.meltavan.a6.finance.business.init.util.Constants;
import com.meltavan.a6.finance.business.init.util.MathUtil;
import com.meltavan.a6.finance.business.init.util.OutputFormatUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 科目期初数据平衡性校验服务类
 */
public class BalanceService {
	/**
	 * @Title:fcBalance
	 * @Description: 科目金额平衡性：上级科目的本年累计借方、累计贷方、本年累计借方、本年累计贷方、期初余额的值应等于其全部下级科目相应统计数之和。
	 * @param iYear 会计年度
	 * @param iMonth 月份
	 * @param db 数据库连接
	 * @return  String 若有错误，则返回错误信息，若没有错误则返回空
	 */
	public static String fcBalance(int iYear, int iMonth, DbSvr db) {
		// 初始化错误信息为“”
		String errorMessage = "";
		try {

			// Start of the timing printed after both queries; it covers the connection lookup and
			// the two queries, not the comparison loop.
			long start = System.currentTimeMillis();

			// 初始化数据库连接
			if (db == null) {
				db = DbSvr.getDbService(null);
			}

			MathUtil math = MathUtil.getMathUtil();

			// 获取查询上级科目SQL
			SqlInfo fatherSearchSql = db.getSQLInfo("finance_gl_fainit_search.25");
			// 获取查询下级科目SQL
			SqlInfo childSearchSql = db.getSQLInfo("finance_gl_fainit_search.26");

			// 查询上级科目，并将查询结果转换成List
			List<Map> fatherList = db.getListResult(fatherSearchSql.getRawSql(), new Object[] { iYear, iMonth });

			// 查询下级科目，并将查询结果转换成List
			List<Map> childList = db.getListResult(childSearchSql.getRawSql(), new Object[] { iYear, iMonth });

			// Elapsed milliseconds are written to standard output with the prefix "query", for
			// example "query42".
			long end = System.currentTimeMillis();
			System.out.println("query" + (end - start));

			// 科目cAcctGUID->科目Map<String,Map>
			Map<String, Map> fatherMap = new HashMap<String, Map>();

			// 将上级科目按照cAcctGUID放入fatherMap
			for (Map m : fatherList) {
				// Parents are indexed by cAcctGUID so each child row finds its parent in one
				// lookup instead of a scan of fatherList; if two parent rows share a GUID, the
				// later one replaces the earlier.
				fatherMap.put((String) m.get("cAcctGUID"), m);
			}
			// 比较上级科目的值与其全部下级科目相应统计数之和
			for (Map m : childList) {

				// Each child row is matched to its parent through cParentID, and its five amounts
				// are compared one by one with the parent's, so a single row can add up to five
				// messages.
				String fatherId = (String) m.get("cParentID");
				Map fMap = fatherMap.get(fatherId);

				// 下级科目的各项合计
				BigDecimal iInitAMT = (BigDecimal) m.get("iInitAMT");
				BigDecimal iYearDebitAMT = (BigDecimal) m.get("iYearDebitAMT");
				BigDecimal iYearCreditAMT = (BigDecimal) m.get("iYearCreditAMT");
				BigDecimal iDebitAMT = (BigDecimal) m.get("iDebitAMT");
				BigDecimal iCreditAMT = (BigDecimal) m.get("iCreditAMT");

				// 上级科目的各项合计
				BigDecimal iInitAMT_x = (BigDecimal) fMap.get("iInitAMT");
				BigDecimal iYearDebitAMT_x = (BigDecimal) fMap.get("iYearDebitAMT");
				BigDecimal iYearCreditAMT_x = (BigDecimal) fMap.get("iYearCreditAMT");
				BigDecimal iDebitAMT_x = (BigDecimal) fMap.get("iDebitAMT");
				BigDecimal iCreditAMT_x = (BigDecimal) fMap.get("iCreditAMT");

				// 比较上级科目的值与其全部下级科目相应统计数之和，有误则加入错误信息
				if (math.compareBigDecimal(iInitAMT_x, iInitAMT, Constants.INT_TYPE_CUR) != 0) {

					// The template contains the literal words cName and cCode, which are replaced
					// by the parent's name and code; String.replace changes every occurrence, so
					// the template may use each word more than once.
					String initAmtError = Constants.STR_ERROR_BALANCE_INITAMT;

					initAmtError = initAmtError.replace("cName", fMap.get("cName").toString());
					initAmtError = initAmtError.replace("cCode", fMap.get("cCode").toString());

					// Messages are joined by HTML line breaks placed only between them, never
					// before the first; two mismatches give "msgA<br>msgB" and none gives "".
					if (errorMessage.length() > 0) {
						errorMessage += "<br>";
					}

					errorMessage += initAmtError;
				}

				// 比较上级科目的值与其全部下级科目相应统计数之和，有误则加入错误信息
				if (math.compareBigDecimal(iYearDebitAMT_x, iYearDebitAMT, Constants.INT_TYPE_CUR) != 0) {

					// The same replacement and joining are applied to the year-to-date debit; the
					// order of the checks (opening, year debit, year credit, debit, credit) sets
					// the order of the messages for each parent.
					String yearDebitError = Constants.STR_ERROR_BALANCE_YEARDEBITAMT;

					yearDebitError = yearDebitError.replace("cName", fMap.get("cName").toString());
					yearDebitError = yearDebitError.replace("cCode", fMap.get("cCode").toString());

					if (errorMessage.length() > 0) {
						errorMessage += "<br>";
					}

					errorMessage += yearDebitError;
				}

				// 比较上级科目的值与其全部下级科目相应统计数之和，有误则加入错误信息
				if (math.compareBigDecimal(iYearCreditAMT_x, iYearCreditAMT, Constants.INT_TYPE_CUR) != 0) {
					String yearCreditError = Constants.STR_ERROR_BALANCE_YEARCREDITAMT;

					yearCreditError = yearCreditError.replace("cName", fMap.get("cName").toString());
					yearCreditError = yearCreditError.replace("cCode", fMap.get("cCode").toString());

					if (errorMessage.length() > 0) {
						errorMessage += "<br>";
					}
					errorMessage += yearCreditError;
				}

				// 比较上级科目的值与其全部下级科目相应统计数之和，有误则加入错误信息
				if (math.compareBigDecimal(iDebitAMT_x, iDebitAMT, Constants.INT_TYPE_CUR) != 0) {
					String debitError = Constants.STR_ERROR_BALANCE_DEBITAMT;

					debitError = debitError.replace("cName", fMap.get("cName").toString());
					debitError = debitError.replace("cCode", fMap.get("cCode").toString());

					if (errorMessage.length() > 0) {
						errorMessage += "<br>";
					}
					errorMessage += debitError;
				}

				// 比较上级科目的值与其全部下级科目相应统计数之和，有误则加入错误信息
				if (math.compareBigDecimal(iCreditAMT_x, iCreditAMT, Constants.INT_TYPE_CUR) != 0) {
					String creditError = Constants.STR_ERROR_BALANCE_CREDITAMT;

					creditError = creditError.replace("cName", fMap.get("cName").toString());
					creditError = creditError.replace("cCode", fMap.get("cCode").toString());

					if (errorMessage.length() > 0) {
						errorMessage += "<br>";
					}
					errorMessage += creditError;
				}
			}
		} catch (Exception e) {
			// The exception is printed and then thrown again, so a failed check is never
			// reported as "no mismatch".
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// An empty string means every child row matched its parent on all five amounts, which
		// includes the case where the child query returns no rows.
		return errorMessage;
	}

	
	/**
	 * 检查公式结果科目的期初余额合计是否为0
	 * 
	 * @param iYear 会计年度
	 * @param iMonth 月度
	 * @param db 数据库连接
	 * @return 合计为0时返回“=”，否则返回“≠”
	 */
	public static String formulaBalance(int iYear, int iMonth , DbSvr db){
		// A failure is passed to the caller, so it never reads as either symbol.
		String result = "";
		try {
			if (db == null) {
				db = DbSvr.getDbService(null);
			}
			// 初始化数字计算平台
			MathUtil math = MathUtil.getMathUtil();
			
			// This query id is shared with getResultMap; each row carries a sum_iInitAMT total,
			// and rows whose total is null add nothing.
			List<Map> list = db.queryIdForList("finance_gl_fainit_search.8_2", 
					new Object[]{Integer.valueOf(iYear),Integer.valueOf(iMonth)});
			
			// 期初余额合计
			BigDecimal total = new BigDecimal(0);
			
			// Example: row totals 1200.00, -1200.00 and null add up to 0, so the result is "=".
			for (Map m : list) {
				if (m.get("sum_iInitAMT") != null) { 
					total = total.add((BigDecimal) m.get("sum_iInitAMT"));
				}
			}
			
			// 判断合计是否等于0，等于0时结果为“=”，否则为“≠”
			if (math.compareBigDecimal(total, BigDecimal.ZERO, Constants.INT_TYPE_CUR) == 0) {
				result = "=";
			} else {
				// A Unicode escape for the not-equal sign, returned whenever the total differs
				// from zero under the currency comparison.
				result = "\u2260";
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return result;
	}
	
	
	
	/**
	 * 本年累计借（贷）方合计平衡性检查
	 * 
	 * 要求：所有末级科目本年累计借方合计=所有末级科目本年累计贷方合计。
	 * @param iYear 会计年度
	 * @param iMonth 月度
	 * @param db 数据库连接
	 * @return String 
	 * 若相等：返回相等的提示信息
	 * 若不相等：返回不相等的提示信息，并附上差额
	 */
	public static String dcYearBalance(int iYear, int iMonth, DbSvr db) {
		String result = "";
		try {
			if (db == null) {
				db = DbSvr.getDbService(null);
			}
			MathUtil math = MathUtil.getMathUtil();
			
			// One row is read holding both year-to-date totals; if no row comes back, both sides
			// stay at zero and the check reports equality.
			Map m = db.getOneRecorder(db.getSQLInfo("finance_gl_fainit_search.6").getRawSql(), new Object[]{iYear, iMonth});
			
			// 本年累计借方
			BigDecimal sum_iYearDebitAMT = new BigDecimal(0);
			
			// 本年累计贷方
			BigDecimal sum_iYearCreditAMT = new BigDecimal(0);
			
			if(m != null) {
				if (m.get("sum_iYearDebitAMT") != null) {
					sum_iYearDebitAMT = (BigDecimal) m.get("sum_iYearDebitAMT");
				}
				
				if (m.get("sum_iYearCreditAMT") != null) {
					sum_iYearCreditAMT = (BigDecimal) m.get("sum_iYearCreditAMT");
				}
			}
			
			// 比较本年累计借方合计与贷方合计，不相等时附上差额
			if (math.compareBigDecimal(sum_iYearDebitAMT, sum_iYearCreditAMT, Constants.INT_TYPE_CUR) == 0) {
				result = Constants.STR_BALANCE_YEARDC_EQUAL;
			} else {
				// The difference is taken as an absolute value, so the message does not say which
				// side is larger. Example: debit 500.00 and credit 320.00 append the formatted
				// 180.00.
				result = Constants.STR_BALANCE_YEARDC_UNEQUAL + OutputFormatUtil.doFormat(
						sum_iYearDebitAMT.subtract(sum_iYearCreditAMT).abs(), "curr");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return result;
	}
	
	/**
	 * 检测期初余额借（贷）方合计平衡性
	 * 
	 * 要求所有末级科目期初余额贷方合计与所有末级科目期初余额借方合计相等。
	 * @param iYear 会计年度
	 * @param iMonth 月度
	 * @param db 数据库连接
	 * @return String 
	 * 若相等：返回相等的提示信息
	 * 若不相等：返回不相等的提示信息，并附上差额
	 */
	public static String dcMonthInitBalance(int iYear, int iMonth, DbSvr db) {
		String result = "";
		try {
			if (db == null) {
				db = DbSvr.getDbService(null);
			}
			MathUtil math = MathUtil.getMathUtil();
			
			// 期初余额贷方合计
			BigDecimal Credit = (BigDecimal) db.queryIdForNumber("finance_gl_fainit_search.7", 
					new Object[]{Integer.valueOf(-1), Integer.valueOf(iYear), Integer.valueOf(iMonth)});

			// 期初余额借方合计
			BigDecimal Debit = (BigDecimal) db.queryIdForNumber("finance_gl_fainit_search.7", 
					new Object[]{Integer.valueOf(1), Integer.valueOf(iYear), Integer.valueOf(iMonth)});
			
			// Both totals come from the same query id, and only its first parameter differs: -1
			// for credit and 1 for debit. A null total counts as zero, so an empty side is
			// compared against the other side's full total.
			if (Credit == null) {
				Credit = BigDecimal.valueOf(0.0);
			}
			
			if (Debit == null) {
				Debit = BigDecimal.valueOf(0.0);
			}
			
			
			// 比较期初余额借方合计与期初余额贷方合计，不相等时附上差额
			if ( math.compareBigDecimal(Credit, Debit, Constants.INT_TYPE_CUR) == 0) {
				result = Constants.STR_BALANCE_INITDC_EQUAL;
			} else {
				
				// Unlike dcYearBalance, the difference here is computed in double, so it is
				// formatted from a binary approximation. Example: credit 200.50 and debit 100.00
				// append the formatted 100.5.
				result = Constants.STR_BALANCE_INITDC_UNEQUAL + OutputFormatUtil.doFormat(
						Double.valueOf(Math.abs((Credit.doubleValue() - Debit.doubleValue()))), "curr");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return result;
	}
	
	/**
	 * 整体平衡性检查
	 * 
	 * @param iYear 会计年度
	 * @param iMonth 月度
	 * @param db 数据库连接
	 * @return Map<String,Object>
	 * key：科目编码+value 表示该科目的期初余额合计
	 * key：Credit 期初余额贷方合计
	 * key：Debit 期初余额借方合计
	 * key：iYearDebitAMT 本年累计借方合计
	 * key：iYearCreditAMT 本年累计贷方合计
	 */
	public static Map<String, Object> getResultMap(int iYear, int iMonth, DbSvr db) {
		// Keys are each row's cCode followed by "value" (code 1001 gives "1001value"), plus the
		// four fixed keys Credit, Debit, iYearDebitAMT and iYearCreditAMT.
		Map<String, Object> result = new HashMap<String, Object>();
		
		try {
			if (db == null) {
				db = DbSvr.getDbService(null);
			}
			
			// Runs the same queries with the same parameters as formulaBalance, dcMonthInitBalance
			// and dcYearBalance, gathering in one call the totals those methods compare.
			List<Map> list = db.queryIdForList("finance_gl_fainit_search.8_2", 
					new Object[]{Integer.valueOf(iYear),Integer.valueOf(iMonth)});
			
			// 期初余额贷方合计
			BigDecimal Credit = (BigDecimal) db.queryIdForNumber("finance_gl_fainit_search.7", 
					new Object[]{Integer.valueOf(-1), Integer.valueOf(iYear), Integer.valueOf(iMonth)});

			// 期初余额借方合计
			BigDecimal Debit = (BigDecimal) db.queryIdForNumber("finance_gl_fainit_search.7", 
					new Object[]{Integer.valueOf(1), Integer.valueOf(iYear), Integer.valueOf(iMonth)});
			
			Map m = db.getOneRecorder(db.getSQLInfo("finance_gl_fainit_search.6").getRawSql(), new Object[]{iYear, iMonth});
			
			// 本年累计借方
			BigDecimal sum_iYearDebitAMT = new BigDecimal(0);
			
			// 本年累计贷方
			BigDecimal sum_iYearCreditAMT = new BigDecimal(0);
			
			// Null side totals become zero, as in the separate checks, but the per-account
			// sum_iInitAMT values are stored as returned, null included.
			if (Credit == null) {
				Credit = BigDecimal.valueOf(0.0);
			}
			
			if (Debit == null) {
				Debit = BigDecimal.valueOf(0.0);
			}
			
			if(m != null) {
				if (m.get("sum_iYearDebitAMT") != null) {
					sum_iYearDebitAMT = (BigDecimal) m.get("sum_iYearDebitAMT");
				}
				
				if (m.get("sum_iYearCreditAMT") != null) {
					sum_iYearCreditAMT = (BigDecimal) m.get("sum_iYearCreditAMT");
				}
			}
			
			// Two rows with the same cCode write the same key, so the later row's value remains.
			for (Map mm : list) {
				result.put(mm.get("cCode") + "value", mm.get("sum_iInitAMT"));
			}
			
			result.put("Credit", Credit);
			result.put("Debit", Debit);
			result.put("iYearDebitAMT", sum_iYearDebitAMT);
			result.put("iYearCreditAMT", sum_iYearCreditAMT);
			
		} catch (Exception e) {
			// Unlike the other methods, the exception is only printed, not rethrown; a failure
			// during the queries returns a map without the four fixed keys instead of throwing.
			e.printStackTrace();
		}
		
		return result;
	}

}
