/*
 * Computes a voucher-based amount for a report cell by running SQL sums and adding them up.
 * evaluate either expands an account range in the formula's seventh argument into one recursive
 * evaluation per account code, or parses the formula into a VoucherAcct, builds a parameter map
 * and an account filter clause, and runs the SQL picked by sqlid once per period range. The SQL
 * texts come from the map given to setSqlMap, which must be set before evaluate runs. getCodeSql,
 * getCodeAssistSql and getAssistSql build the textual filter fragments and quote their values
 * through escapeLiteral.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.voucheracct;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.formula.modal.sql.acct.AccountParam;
import com.meltavan.a6.finance.business.formula.modal.sql.acct.AssistantParam;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.a6.finance.business.util.CheckAcountUtil;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.a6.finance.business.util.ParamComparer;
import com.meltavan.a6.finance.business.util.PeriodRange;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 凭证取数公式
 */
public class VoucherAcctFormula extends SqlFormula {

    private static final Logger log = Logger.getLogger(VoucherAcctFormula.class);
    /**
     * Maps sql ids to SQL text that contains a {cCode} placeholder; it is read once for each
     * period range in evaluate.
     */
    private Map sqlMap;

    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {
        try{
            String acctId = params.getAccountid();
            // The check runs on the raw account id, before the null fallback below replaces it
            // with the default data source id.
            CheckAcountUtil.checkAcountUtil(acctId);
            DbSvr dbSvr = this.getDbSvr(params);
            // A null id means the default database service; that service's data source id then
            // keys the per-account info map read in the range branch.
            if (acctId == null)
                acctId = DbSvr.getDbService(null).getDsId();
            // 去掉公式名后按逗号拆分参数
            String[] formulaParam = formula.substring(11).split(",");
             // Takes the seventh comma-separated argument; a comma inside any earlier argument
             // would shift this index.
             String firstParam = formulaParam[6];
            // 根据正则判断是否是一个范围
            String patternStr = "^([\\d\\w]+:[\\d\\w]+)(\\|.+@[\\d\\-\\w\\[\\]\\.]+:{0,1}[\\d\\w\\.\\[\\]]*)+$";
            Pattern pattern = Pattern.compile(patternStr);
            BigDecimal result = BigDecimal.ZERO;
            // The argument's first and last characters are cut off before matching. Inner text
            // 1001:1005|x@y matches, with group 1 being 1001:1005, while 1001|x@y (no colon) and a
            // bare 1001:1005 (no |...@ part) do not match and go to the parser branch.
            Matcher matcher = pattern.matcher(firstParam.substring(1, firstParam.length() - 1));
            if (matcher.find()) {
                // 如果是一个范围，则逐个科目替换后累加
                String acctCode = matcher.group(1);
                if (acctCode == null)
                    throw new Exception("请按照科目起:科目止的格式录入科目");
                String[] acctCodeArr = acctCode.split(":");
                if(acctCodeArr.length<2){
                    // 没有:分割
                    throw new Exception("请按照科目起:科目止的格式录入科目");
                }
                if(StringUtils.isBlank(acctCodeArr[0]) || StringUtils.isBlank(acctCodeArr[1])){
                    throw new Exception("起止科目必须录入");
                }
                // Looks up both endpoint codes in the account info map, keyed first by account set
                // id and then by account code; a missing code raises an exception before any query
                // runs.
                Map startAcct=(Map)((Map)((Map)AcctInfoThread.getAcctThread().get()).get(acctId)).get(acctCodeArr[0]);
                Map endAcct=(Map)((Map)((Map)AcctInfoThread.getAcctThread().get()).get(acctId)).get(acctCodeArr[1]);
                if (startAcct == null || startAcct.size() == 0 || endAcct == null || endAcct.size() == 0 ) {
                    throw new Exception("科目编码不存在");
                } else {
                    String startLevel=MapUtils.getString(startAcct, "ilevel");
                    String endLevel=MapUtils.getString(endAcct, "ilevel");
                    // Endpoints on different levels are rejected, because the query below lists
                    // only codes on the start code's level.
                    if (!startLevel.equals(endLevel)){
                        throw new BusinessException("科目必须是同一个级次的");
                    }
                }
                // Collects the codes that sort between the endpoints by string comparison and
                // share the start code's level; for example, 1001 to 1003 yields 1001, 1002 and
                // 1003 if all three exist.
                List<Map> list=dbSvr.getListResult("select cCode from GL_Account where cCode>='"+acctCodeArr[0]+"' and cCode<='"+acctCodeArr[1]+"' and iLevel=( select iLevel from GL_Account where cCode='"+acctCodeArr[0]+"')", null);
                if (list.size()==0)
                    throw new Exception("两科目之间没科目");
                for(int i=0;i<list.size();i++) {
                    // String.replace swaps every occurrence of the range text in the whole formula
                    // for one concrete code, so a code without a colon sends the recursive call to
                    // the parser branch; the per-code results are summed.
                    result=result.add(NumberUtil.toBigDecimal(evaluate(formula.replace(acctCode,list.get(i).get("cCode").toString()), params)));
                }
                return result;
            } else {
                VoucherAcctParser parser = new VoucherAcctParser(formula);
                // 公式对象
                VoucherAcct voucherAcct = parser.getResult();
                // 根据会计期间及报表查询日期结束日期参数设置获取计算类型
                List<PeriodRange> list = ParamComparer.getCacuParam(voucherAcct, params);
                // 获取计算的sqlid
                String sqlid = ParamComparer.getCacuSqlId(voucherAcct, params);

                // sql的参数
                Map<String, Object> map = new HashMap<String, Object>();
                // 凭证字
                map.put("voucherType", voucherAcct.getVoucherType());
                // 审核状态
                map.put("auditStatus", voucherAcct.getAuditStatus());
                // 记账状态
                map.put("postStatus", voucherAcct.getPostStatus());
                // 起始凭证号
                map.put("startVoucherNum", Integer.parseInt(voucherAcct.getVoucherStartNum()));
                // 结束凭证号
                map.put("endVoucherNum", Integer.parseInt(voucherAcct.getVoucherEndNum()));

                // 所有科目
                List<AccountParam> accountList = voucherAcct.getAccountParam();
                // Only the first account's assistant list decides the filter style. Without one,
                // every account is ORed on its code; with one, only the first account and its
                // assistant ranges are used. The fragment is stored under cCode but is spliced
                // into the SQL text.
                if (accountList.get(0).getAssiParamList() == null)
                    map.put("cCode", getCodeSql(accountList));
                else
                    map.put("cCode", getCodeAssistSql(accountList, params.getAccountid()));
                // Runs one query per period range. The map is shared, so each range overwrites the
                // year and period keys, or the date keys when isCacuByPeriod is false, before its
                // query runs.
                for (PeriodRange range : list) {
                    if (ParamComparer.isCacuByPeriod(params)) {
                        // 年
                        map.put("year", range.getYear());

                        // 会计期间
                        // 开始期间
                        map.put("startPeriod", range.getStartPeriod());
                        // 结束期间
                        map.put("endPeriod", range.getEndPeriod());
                    } else {
                        // 开始期间
                        map.put("startDate", range.getStartPeriod());
                        // 结束期间
                        map.put("endDate", range.getEndPeriod());
                    }
                    // 通过sqlid，获取sql
                    String temp = (String) sqlMap.get(sqlid);
                    // Every {cCode} placeholder becomes the filter clause; quoteReplacement keeps
                    // any $ or backslash in the clause literal instead of reading it as a group
                    // reference.
                    Pattern p = Pattern.compile("\\{cCode\\}");
                    Matcher m = p.matcher(temp);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        // 替换占位符
                        m.appendReplacement(sb, Matcher.quoteReplacement((String) map.get("cCode")));
                    }
                    m.appendTail(sb);
                    // The reversal condition goes at the very end of the SQL, so the template must
                    // end where an and-condition is valid; a status other than "0" or "1" aborts
                    // the whole evaluation.
                    if ("0".equals(voucherAcct.getRedStatus())) {
                        sb.append(" and (iReverse =0)");
                    } else if ("1".equals(voucherAcct.getRedStatus())) {
                        sb.append(" and (iReverse =1)");
                    } else {
                        throw new CodeException("re.reverseStatus", new String[0]);
                    }
                    String sql = sb.toString();
                    log.debug(sql);

                    // sql对象
                    Eso eso = new SqlInfo(sql).getEso(map);

                    BigDecimal b=(BigDecimal)dbSvr.exeEsoForNumber(eso);

                    // A null result is taken as zero, so adding it leaves the running total
                    // unchanged.
                    if (b==null) b=BigDecimal.ZERO;
                    result = result.add(b);
                }
                return result;
            }
        }catch(CodeException e){
            // A CodeException is printed to stderr and rethrown unchanged; other exceptions pass
            // through without this print.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String formula, ReportParams params) throws ParseException {
        return null;
    }

    /**
     * 函数说明: 获取数据库操作类
     * <p>
     * 
     * @param params
     * @return
     */
    public DbSvr getDbSvr(ReportParams params) {
        String accountId;
        // A blank account id becomes null, which selects the default database service and matches
        // the fallback in evaluate.
        accountId = StringUtils.isBlank(params.getAccountid()) ? null : params.getAccountid();
        return DbSvr.getDbService(accountId);
    }

    public void setSqlMap(Map sqlMap) {
        this.sqlMap = sqlMap;
    }

    /**
     * 科目编码
     * 
     * @param accountList
     * @return
     */
    public String getCodeSql(List<AccountParam> accountList) {
        // Builds an OR list over every account code: codes 1001 and 1002 give " and
        // (cAcctCode='1001'  or cAcctCode='1002' )". The leading "and" means the placeholder must
        // follow an existing condition. A null or empty list gives an empty string and no account
        // filter.
        if (accountList != null && !accountList.isEmpty()) {
            StringBuffer codeBuf = new StringBuffer("");

            AccountParam ap = accountList.get(0);
            String cCode = ap.getCode();

            codeBuf.append(" and (cAcctCode='").append(escapeLiteral(cCode)).//
            append("' ");

            for (int index = 1; index < accountList.size(); index++) {
                ap = accountList.get(index);
                cCode = ap.getCode();

                codeBuf.append(" or cAcctCode='").append(escapeLiteral(cCode)).//
                append("' ");
            }
            codeBuf.append(")");

            return codeBuf.toString();
        }
        return "";
    }

    /**
     * 科目编码
     * 
     * @param accountList
     * @param accountId
     * @return
     * @throws Exception
     */
    public String getCodeAssistSql(List<AccountParam> accountList, String accountId) throws Exception {
        // Uses only the first account even when the list holds more. For code 1001 the result is "
        // and (cAcctCode='1001' )" followed by that account's assistant conditions. A null or
        // empty list gives an empty string.
        if (accountList != null && !accountList.isEmpty()) {
            StringBuffer codeBuf = new StringBuffer("");
            StringBuffer assistBuf = new StringBuffer("");

            AccountParam ap = accountList.get(0);
            String cCode = ap.getCode();
            assistBuf.append(getAssistSql(cCode, ap.getAssiParamList(), accountId));

            codeBuf.append(" and (cAcctCode='").append(escapeLiteral(cCode)).//
            append("' ");
            codeBuf.append(")");

            codeBuf.append(assistBuf.toString());
            return codeBuf.toString();
        }
        return "";
    }

    /**
     * 科目明细sql
     * 
     * @param cCode
     * @param assistList
     * @param accountId
     * @return
     * @throws Exception
     */
    public String getAssistSql(String cCode, List<AssistantParam> assistList, String accountId) throws Exception {
        // Each assistant parameter is resolved by its type name to a column. An unknown name
        // throws ParseException, and a parameter with an empty start and end is skipped only after
        // that lookup.
        if (assistList != null && !assistList.isEmpty()) {
            DbSvr dbSvr = DbSvr.getDbService(accountId);
            StringBuffer assistBuf = new StringBuffer("");
            for (AssistantParam param : assistList) {
                String name = param.getName();
                String start = param.getStart();
                String end = param.getEnd();

                String fieldSql = "select cIDFieldName from GL_AcctItemType where cName=?";
                String field = dbSvr.getStringResult(fieldSql, new Object[]{name});

                if (field == null || "".equals(field)) {
                    throw new ParseException(cCode + "不存在" + name + "辅助核算");
                }

                // Every GUID in the column name becomes Code, so xGUID turns into xCode and the
                // filter compares against the code column.
                field = field.replaceAll("GUID", "Code");

                // Equal bounds give =, an empty end gives >= start, and anything else gives
                // between: start 01 and end 05 yield " and col between '01' and '05' ". An empty
                // start with a non-empty end falls through to between, with '' as the lower bound.
                if (start.equals("") && end.equals("")) {
                    continue;
                } else if (start.equals(end)) {
                    assistBuf.append(" and ").append(field).append(" ='").append(escapeLiteral(start))//
                            .append("' ");
                } else if (end.equals("")) {
                    assistBuf.append(" and ").append(field).append(" >='").append(escapeLiteral(start))//
                            .append("' ");
                } else {
                    assistBuf.append(" and ").append(field).append(" between '").append(escapeLiteral(start))//
                            .append("' and '").append(escapeLiteral(end)).append("' ");
                }
            }
            return assistBuf.toString();
        }
        return "";
    }

    /**
     * 将字符串中的单引号转义为SQL字符串常量形式
     *
     * @param value
     * @return
     */
    private static String escapeLiteral(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal: O'Hara
        // becomes O''Hara. A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
