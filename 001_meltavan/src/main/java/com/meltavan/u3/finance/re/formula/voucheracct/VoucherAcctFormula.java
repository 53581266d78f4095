/*
 * Sums voucher amounts for a voucher formula. VoucherAcctParser turns the formula into a
 * VoucherAcct, and ParamComparer turns its year and period arguments into ranges and a SQL key.
 * For each range, the template from the injected sqlMap gets its {cCode} placeholder replaced by
 * an account condition and a reverse-status filter appended, then runs against the account set's
 * database. The results are added into one BigDecimal. setSqlMap must be called before evaluate.
 * When ReportParams carries an account id, getDbSvr and getAssistSql use that account set's
 * database; otherwise they use the default service.
 */
package com.meltavan.u3.finance.re.formula.voucheracct;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.u3.U3C;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.AccountParam;
import com.meltavan.u3.finance.re.formula.acct.AssistantParam;
import com.meltavan.u3.finance.re.formula.util.ParamComparer;
import com.meltavan.u3.finance.re.formula.util.PeriodRange;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class VoucherAcctFormula extends SqlFormula {

	private static final Logger log = Logger.getLogger(VoucherAcctFormula.class);
	/**
	 * Maps SQL ids such as fetch type plus ".QJ" or ".RQ" to query text containing {cCode}.
	 */
	private Map sqlMap;

	public Object evaluate(String formulaStr, ReportParams params)
			throws Exception {
		Object result = null;
		try {
			VoucherAcctParser parser = new VoucherAcctParser(formulaStr);
			VoucherAcct voucherAcct = parser.getResult();
			/** 判断本公式是按期间还是按日期涉及（业务配置） **/
			List<PeriodRange> cacuParamList = ParamComparer
					.getCacuParam(voucherAcct, params);
			String cacuSqlId = ParamComparer
					.getCacuSqlId(voucherAcct, params);
			/** 获取账套数据服务 **/
			String sql = null;

			DbSvr dbSvr = getDbSvr(params);
			/** 获取参数 **/
			HashMap<String, Object> sqlArgs = new HashMap<String, Object>();
			sqlArgs.put("voucherType", voucherAcct.getVoucherType());
			sqlArgs.put("auditStatus", voucherAcct.getAuditStatus());
			sqlArgs.put("postStatus", voucherAcct.getPostStatus());
			// Voucher numbers must be integer text; anything else throws and reaches the generic
			// catch below.
			sqlArgs
					.put("startVoucherNum", Integer.parseInt(voucherAcct
							.getVoucherStartNum()));
			sqlArgs.put("endVoucherNum", Integer.parseInt(voucherAcct
					.getVoucherEndNum()));
			List<AccountParam> list = voucherAcct.getAccountParam();
			// Only the first account's assist list decides. Without it, all account codes are ORed
			// together; with it, only the first account and its assist conditions are used.
			if (list.get(0).getAssiParamList() == null) {
				sqlArgs.put("cCode", getCodeSql(list));
			} else {
				String accountId = params.getAccountId();
				sqlArgs.put("cCode", getCodeAssistSql(list, accountId));
			}

			BigDecimal total = new BigDecimal(0);
			for (PeriodRange periodRange : cacuParamList) {
				// The mode stays the same for the whole loop, so each pass overwrites the same
				// keys: year and periods in period mode, dates in date mode.
				if (ParamComparer.isCacuByPeriod(params)) {
					sqlArgs.put("year", periodRange.getYear());
					sqlArgs.put("startPeriod", periodRange.getStartPeriod());
					sqlArgs.put("endPeriod", periodRange.getEndPeriod());
				} else {
					sqlArgs.put("startDate", periodRange.getStartPeriod());
					sqlArgs.put("endDate", periodRange.getEndPeriod());
				}

				sql = (String) sqlMap.get(cacuSqlId);
				Pattern codePattern = Pattern.compile("\\{cCode\\}");
				Matcher codeMatcher = codePattern.matcher(sql);
				StringBuffer sqlBuffer = new StringBuffer();
				// Every {cCode} occurrence is replaced; quoteReplacement keeps any $ or \ in the
				// condition from being read as group references.
				while (codeMatcher.find()) {
					codeMatcher.appendReplacement(sqlBuffer, Matcher.quoteReplacement((String) sqlArgs.get("cCode")));
				}
				codeMatcher.appendTail(sqlBuffer);
				// redStatus must be "0" or "1"; any other value throws CodeException, which the
				// outer catch turns into the generic message.
				if ("0".equals(voucherAcct.getRedStatus())) {
					sqlBuffer.append(" and (iReverse =0)");
				} else if ("1".equals(voucherAcct.getRedStatus())) {
					sqlBuffer.append(" and (iReverse =1)");
				} else {
					throw new CodeException("re.reverseStatus", new String[] {});
				}
				String finalSql = sqlBuffer.toString();
				log.debug(finalSql);

				SqlInfo sqlInfo = new SqlInfo(finalSql);
				com.meltavan.platform.db.Eso eso = sqlInfo.getEso(sqlArgs);
				BigDecimal amount = (BigDecimal) dbSvr.exeEsoForNumber(eso);
				// A null sum, as when no voucher matches a range, counts as zero.
				amount = amount == null ? BigDecimal.ZERO : amount;
				total = total.add(amount);
			}
			result = total;

		} catch (Exception e) {
			// Any failure, whether parsing, SQL or a missing template, is printed and then
			// rethrown as one generic Exception.
			e.printStackTrace();
			throw new Exception("表达式错误,请检查");
		}

		return result;
	}

	public boolean validate() {
		return false;
	}

	public String compiler(String formulaStr, ReportParams params)
			throws com.meltavan.u3.finance.re.formula.acct.ParseException {
		return null;
	}

	/**
	 * Gets the db svr.
	 * 
	 * @param params
	 *            the params
	 * 
	 * @return the db svr
	 */
	public DbSvr getDbSvr(ReportParams params) {
		// A blank account id counts as none and keeps the default service.
		String accountId = (StringUtils.isBlank(params.getAccountId())) ? null
				: params.getAccountId();
		DbSvr dbSvr = DbSvr.getDbService(null);
		try {
			if (accountId != null) {
				dbSvr = U3C.getAccountDbSvr(accountId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new BusinessException("公式计算时，帐套获取失败！");
		}

		return dbSvr;
	}

	public void setSqlMap(Map sqlMap) {
		this.sqlMap = sqlMap;
	}

	public String getCodeSql(List<AccountParam> list) {
		// An empty list gives "", so no account filter is added. Codes 1001 and 1002 give " and
		// (cAcctCode='1001'  or cAcctCode='1002' )".
		if (list == null || list.isEmpty())
			return "";
		StringBuffer stringBuffer = new StringBuffer("");
		String code = list.get(0).getCode();
		stringBuffer.append(" and (cAcctCode=").append("'").append(quoteLiteral(code))
				.append("' ");
		for (int i = 1; i < list.size(); i++) {
			code = list.get(i).getCode();
			stringBuffer.append(" or cAcctCode=").append("'").append(
					quoteLiteral(code)).append("' ");
		}
		stringBuffer.append(")");
		return stringBuffer.toString();
	}

	/**
	 * 说明：获取第一个科目的辅助核算条件，拼接SQL语句时也会拼上该科目号 <br>
	 * 
	 * @param list
	 *            科目参数
	 * @param accountId
	 *            账套
	 * @return sql语句
	 */
	public String getCodeAssistSql(List<AccountParam> list, String accountId)
			throws Exception {
		if (list == null || list.isEmpty())
			return "";
		StringBuffer stringBuffer = new StringBuffer("");
		StringBuffer assistSqlBuffer = new StringBuffer("");
		AccountParam accountParam = list.get(0);
		String code = accountParam.getCode();
		assistSqlBuffer.append(getAssistSql(code, accountParam
				.getAssiParamList(), accountId));
		// Only the first account's code is used; any later accounts in the list are ignored.
		stringBuffer.append(" and (cAcctCode=").append("'").append(quoteLiteral(code))
				.append("' ");
		stringBuffer.append(")");
		stringBuffer.append(assistSqlBuffer.toString());

		return stringBuffer.toString();
	}

	/**
	 * 获取辅助核算条件
	 * 
	 * @param list
	 *            辅助核算条件封装在集合内部
	 * @param accountId
	 * @return 辅助核算公式范围内的sql
	 * @throws Exception
	 *             异常
	 */
	public String getAssistSql(String code, List<AssistantParam> list,
			String accountId) throws Exception {
		if (list == null || list.isEmpty())
			return "";
		DbSvr dbSvr = null;
		if (accountId == null) {
			dbSvr = DbSvr.getDbService(null);
		} else {
			dbSvr = U3C.getAccountDbSvr(accountId);
		}
		StringBuffer stringBuffer = new StringBuffer("");
		for (AssistantParam assistantParam : list) {
			String iTypeName = assistantParam.getName();
			String begin = assistantParam.getStart();
			String end = assistantParam.getEnd();
			// The assist type name is looked up in GL_AcctItemType to find the column to filter
			// on; a missing or empty column throws ParseException naming the account code and
			// type.
			String fieldIdName = dbSvr
					.getStringResult(
							"select cIDFieldName from GL_AcctItemType where cName=?",
							new Object[] { iTypeName });
			if (fieldIdName == null || "".equals(fieldIdName)) {
				throw new com.meltavan.u3.finance.re.formula.acct.ParseException(code + "不存在" + iTypeName + "辅助核算");
			}
			// The column name has GUID replaced by Code, so the condition compares against code
			// values.
			fieldIdName = fieldIdName.replaceAll("GUID", "Code");
			// If both bounds are empty, no condition is added. Equal bounds give "=", an empty end
			// gives ">=", and any other pair gives between. So begin "01" and end "05" give " and
			// col between '01' and '05' ", while an empty begin with a set end gives a between
			// with '' as its lower bound.
			if (begin.equals("") && end.equals("")) {
				// 未指定范围时不加条件
			} else if (begin.equals(end)) {
				stringBuffer.append(" and ").append(fieldIdName).append(" =")
						.append("'").append(quoteLiteral(begin)).append("' ");
			} else if (end.equals("")) {
				stringBuffer.append(" and ").append(fieldIdName).append(" >=")
						.append("'").append(quoteLiteral(begin)).append("' ");
			} else {
				stringBuffer.append(" and ").append(fieldIdName).append(
						" between '").append(quoteLiteral(begin)).append("' and '").append(
						quoteLiteral(end)).append("' ");
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Doubles single quotes so a value stays inside its SQL string literal; null passes through as
	 * null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
