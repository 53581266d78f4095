/*
 * Evaluates an ACCT formula string against one ledger. evaluate first checks the currency
 * argument, resolves the ledger and its database service, stops if the general ledger has not been
 * started and validates any start:end account range. A bare range with a JQC or DQC type is then
 * split into one recursive evaluation per account at that level, clipped by balance direction and
 * summed. Every other formula is parsed into an Acct and handed to the calculator that matches its
 * type, with the fetch-type map supplied through setType.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * ACCT公式解释
 */
@SuppressWarnings("unchecked")
public class AcctFormula extends SqlFormula {

    private static final Logger log = Logger.getLogger(AcctFormula.class);

    /**
     * Set by FsCaculator.exeByMap to a one-element list holding the parameter map of the query
     * about to run.
     */
    private List<Map> sqlCaculateParam;

    //单个科目带辅助核算条件：科目|核算名@年度:月份
    private Pattern singleCodePattern = Pattern
            .compile("^(\\d+)(\\|.+@[\\d-]+:{0,1}\\d*)+$");
    //起止科目带辅助核算条件：科目:科目|核算名@年度:月份
    private Pattern couplePattern = Pattern
            .compile("^(\\d+:\\d+)(\\|.+@[\\d-]+:{0,1}\\d*)+$");
    //起止科目，辅助核算条件可选
    private Pattern levelPattern = Pattern
            .compile("^(\\d+:\\d+)(\\|.+@[\\d-]+:{0,1}\\d*)*$");
    //仅起止科目
    private Pattern fzhsPattern = Pattern.compile("^(\\d+:\\d+)$");


    /**
     * Fetch-type map keyed by formula type such as QC or JFS; evaluate rejects a type whose entry
     * is missing or empty, so it must be set before a formula reaches the parse step.
     */
    private Map type;
    private String year;
    private String startDate;
    private String endDate;
    private String bIncludeVoucher = "0";


    /**
     * Removes all whitespace, drops the five leading characters and the closing one, and takes the
     * third comma-separated argument without its surrounding quotes as the currency. A blank
     * currency or RMB passes; any other currency must equal the report's, and a blank report
     * currency is first set to RMB on params itself. Example: with currency USD and no report
     * currency, params becomes RMB and re.currency is thrown.
     */
    private void check(String formula, ReportParams params) {
        formula = formula.replaceAll("\\s", "");
        formula = formula.substring(5, formula.length() - 1);
        String[] array = formula.split(",");
        String currency = array[2].substring(1, array[2].length() - 1);

        if (!StringUtils.isBlank(currency) && !"RMB".equals(currency)) {
            //未设置币种时按人民币比较
            if (StringUtils.isBlank(params.getCcurrencyid())) {
                params.setCcurrencyid("RMB");
            }
            if (!currency.equals(params.getCcurrencyid())) {
                throw new CodeException("re.currency", new String[0]);
            }
        }
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public String compiler(String formula, ReportParams params) {
        return "";
    }

    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {
        check(formula, params);
        String acctId = params.getAccountid();
        // With no ledger on the report parameters, the default database service's data-source id
        // is used both for the ledger-start check and for the service lookup.
        if (acctId == null) {
            acctId = DbSvr.getDbService(null).getDsId();
        }
        //通过iinityear判断总账是否启用
        if (AcctInfoThread.checkPeriodMap(acctId) || "0".equals(((Map) ((Map) AcctInfoThread.getPeriodMap().get()).get(acctId)).get("iinityear")))
            throw new Exception("当前账套总账未启用!");

        // Any failure opening the named ledger's service becomes a ParseException that names the
        // ledger.
        DbSvr dbSvr = null;
        if (acctId == null) {
            dbSvr = DbSvr.getDbService(null);
        } else {
            try {
                dbSvr = DbSvr.getDbService(acctId);
            } catch (Exception e) {
                throw new ParseException(acctId + "账套不存在");
            }
        }

        // Runs before parsing so a range with unknown codes, mixed levels or a start greater than
        // its end fails with a specific message.
        this.checkLevel(dbSvr, formula);

        // Only a bare start:end range with JQC or DQC anywhere in the text is split per account
        // here; JQM, DQM and ranges carrying conditions fall through to the parser and calculators
        // below.
        if (this.checkFZHS(formula)) {
            if (formula.indexOf("JQC") > 0 || formula.indexOf("DQC") > 0) {
                return this.evaluateJD(formula, params, dbSvr);
            }
        }
        Acct acct = null;
        //解析表达式，将其封装至Acct 对象
        try {
            // AcctParser turns the text into an Acct; a CodeException is rethrown as is, while any
            // other exception or error becomes a generic expression-error message after its stack
            // trace is printed.
            AcctParser acctParser = new AcctParser(formula, acctId);
            acct = acctParser.getResult();
        } catch (CodeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("表达式错误,请检查!");
        } catch (Throwable e) {
            e.printStackTrace();
            throw new Exception("表达式解析错误,请检查!");
        }
        //acctList 存储账簿条件相关实体
        ArrayList<AccountParam> accountList = acct.getAccountParam();
        // An Acct with a null or empty account list skips all calculators and ends in the
        // ParseException at the bottom.
        if (accountList != null && !accountList.isEmpty()) {

            String type = acct.getType();

            // The type must have a non-empty entry in the injected fetch-type map even though the
            // dispatch below uses only the type string.
            Map acctType = (Map) this.type.get(type);
            if (acctType == null || acctType.isEmpty())
                throw new ParseException("不存在" + acct.getType() + "取数类型");
            // Each pair of types shares one calculator, for example QC and SQC go to QcCaculator
            // and JLFS to LfsCaculator; a type present in the map but not listed here returns
            // null.
            if ("QC".equals(type) || "SQC".equals(type)) {
                return new QcCaculator(params).evaluate(acct);
            } else if ("JQC".equals(type) || "DQC".equals(type)) {
                return new JdqcCaculator(params).evaluate(acct);
            } else if ("QM".equals(type) || "SQM".equals(type)) {
                return new QmCaculator(params).evaluate(acct);
            } else if ("JQM".equals(type) || "DQM".equals(type)) {
                return new JdqmCaculator(params).evaluate(acct);
            } else if ("JFS".equals(acct.getType()) || "DFS".equals(acct.getType())
                    || "QSJFS".equals(acct.getType())
                    || "SJFS".equals(acct.getType())
                    || "SDFS".equals(acct.getType())
            ) {
                return new FsCaculator(params).evaluate(acct);
            } else if ("JLFS".equals(acct.getType()) || "DLFS".equals(acct.getType())
                    || "NSJFS".equals(acct.getType())
                    || "SJLFS".equals(acct.getType())
                    || "SDLFS".equals(acct.getType())
            ) {
                return new LfsCaculator(params).evaluate(acct);
            }
            return null;
        }

        throw new ParseException("科目代码不存在");
    }

    /**
     * Strips the five leading characters, takes the first comma-separated argument without its
     * quotes and reports true only when it is exactly digits:digits. Example: 1001:1012 gives
     * true, while 1001, or a range followed by a |name@year:period condition, gives false.
     */
    private boolean checkFZHS(String formula) {
        boolean flag = false;
        String[] formulaParam = formula.substring(5).split(",");
        String firstParam = formulaParam[0];
        Matcher matcher = fzhsPattern.matcher(firstParam.substring(1, firstParam.length() - 1));
        if (matcher.find()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 校验科目是否为同一个级次的
     */
    private void checkLevel(DbSvr dbSvr, String formula) throws Exception {
        // Only a first argument matching levelPattern, a start:end range with optional conditions,
        // is checked; a single account code passes untouched.
        String[] formulaParam = formula.substring(5).split(",");
        String firstParam = formulaParam[0];
        //用正则表达式判断是否是起止科目
        Matcher matcher = levelPattern.matcher(firstParam.substring(1, firstParam.length() - 1));
        if (matcher.find()) {
            String acctCode = matcher.group(1);
            if (acctCode == null) {
                throw new Exception("请按照科目起:科目止的格式录入科目");
            }
            String[] acctCodeArr = acctCode.split(":");
            if (acctCodeArr.length < 2) {
                throw new Exception("请按照科目起:科目止的格式录入科目");
            }
            if (StringUtils.isBlank(acctCodeArr[0])
                    || StringUtils.isBlank(acctCodeArr[1])) {
                throw new Exception("起止科目必须录入");
            }
            String startCode = acctCodeArr[0];
            String endCode = acctCodeArr[1];

            // Both codes are looked up in the per-thread account cache, keyed first by data-source
            // id and then by code; either one missing or empty fails.
            Map startAcct = (Map) ((Map) ((Map) AcctInfoThread.getAcctThread().get()).get(dbSvr.getDsId()))
                    .get(startCode);
            Map endAcct = (Map) ((Map) ((Map) AcctInfoThread.getAcctThread().get()).get(dbSvr.getDsId()))
                    .get(endCode);
            if (startAcct == null || startAcct.size() == 0 || endAcct == null
                    || endAcct.size() == 0) {
                throw new Exception("科目代码不存在");
            }
            String startLevel = MapUtils.getString(startAcct, "ilevel");
            String endLevel = MapUtils.getString(endAcct, "ilevel");
            if (!startLevel.equals(endLevel)) {
                throw new Exception("科目必须是同一个级次的");
            }
            // Levels above are compared as strings, and order here is plain string comparison, so
            // 1122:1001 fails while 1001:1122 passes.
            if (startCode.compareTo(endCode) > 0) {
                throw new Exception("科目必须是起小于止");
            }
        }
    }

    //起止科目：对同级次的每个科目分别取数，再按借/贷方向汇总
    private Object evaluateJD(String formula, ReportParams params, DbSvr dbSvr) throws Exception {
        // The first argument has its quotes stripped so that the exact range text can be swapped
        // for each account code below.
        String[] formulaParam = formula.substring(5).split(",");
        String firstParam = formulaParam[0];
        firstParam = firstParam.substring(1, firstParam.length() - 1);
        // J types keep direction +1 and D types get -1, and the type is rewritten to plain QC or
        // QM, so JQC becomes QC before the per-account calls.
        int valueDirection = 1;
        String culFormula = "";
        if (formula.indexOf("JQC") > 0) {
            culFormula = formula.replace("JQC", "QC");
        } else if (formula.indexOf("JQM") > 0) {
            culFormula = formula.replace("JQM", "QM");
        } else if (formula.indexOf("DQC") > 0) {
            valueDirection = -1;
            culFormula = formula.replace("DQC", "QC");
        } else if (formula.indexOf("DQM") > 0) {
            valueDirection = -1;
            culFormula = formula.replace("DQM", "QM");
        }

        BigDecimal result = BigDecimal.ZERO;
        String[] acctCodeArr = firstParam.split(":");
        Map startAcct = (Map) ((Map) ((Map) AcctInfoThread.getAcctThread().get()).get(dbSvr.getDsId())).get(
                acctCodeArr[0]);
        Map endAcct = (Map) ((Map) ((Map) AcctInfoThread.getAcctThread().get()).get(dbSvr.getDsId())).get(
                acctCodeArr[1]);
        if (startAcct == null || endAcct == null || startAcct.size() == 0 || endAcct.size() == 0) {
            throw new Exception("两科目之间没科目");
        }

        // Selects every code between start and end inclusive, by string order, at the start code's
        // level; the codes are concatenated into the SQL text.
        List<Map> list = dbSvr.getListResult("select cCode from GL_Account where cCode>='"
                + acctCodeArr[0] + "' and cCode<='" + acctCodeArr[1] + "'"
                + " and iLevel=( select iLevel from GL_Account where cCode='" + acctCodeArr[0] + "')", null);

        // Each code replaces the range text, and the resulting single-account formula goes back
        // through evaluate, so it is checked and parsed again. Example with DQC: account 2201 with
        // a direction other than 1 yields 300 and account 2202 yields -50, giving 300 + 0 = 300.
        for (int i = 0; i < list.size(); i++) {
            String currentCode = list.get(i).get("cCode").toString();

            Map currentMap = (Map) ((Map) ((Map) AcctInfoThread.getAcctThread().get()).get(dbSvr.getDsId()))
                    .get(currentCode);
            String iDirection = MapUtils.getString(currentMap, "ibalancedir");
            BigDecimal num = NumberUtil.toBigDecimal(this.evaluate(culFormula.replace(firstParam, currentCode),
                    params));
            result = result.add(getNumByDerection(valueDirection, iDirection, num));
        }

        return result;
    }

    //起止科目或单个科目，带辅助核算条件，按借/贷方向取数
    private Object evaluateJDWithAssist(String formula, ReportParams params, DbSvr dbSvr) throws Exception {
        // Handles a range with conditions or a single code with conditions. For a range, only the
        // digits:digits part is replaced by each code so the conditions stay in every per-account
        // formula, and an empty range fails; a single code is evaluated once and clipped by its
        // own direction. If neither pattern matches, the result is zero.
        String[] formulaParam = formula.substring(5).split(",");
        String firstParam = formulaParam[0];
        Matcher matcher = couplePattern.matcher(firstParam.substring(1, firstParam.length() - 1));

        int valueDirection = 1;
        String culFormula = "";
        if (formula.indexOf("JQC") > 0) {
            culFormula = formula.replace("JQC", "QC");
        } else if (formula.indexOf("JQM") > 0) {
            culFormula = formula.replace("JQM", "QM");
        } else if (formula.indexOf("DQC") > 0) {
            valueDirection = -1;
            culFormula = formula.replace("DQC", "QC");
        } else if (formula.indexOf("DQM") > 0) {
            valueDirection = -1;
            culFormula = formula.replace("DQM", "QM");
        }

        BigDecimal result = BigDecimal.ZERO;
        if (matcher.find()) {
            String acctCode = matcher.group(1);
            String[] acctCodeArr = acctCode.split(":");
            Map map1 = (Map) ((Map) ((Map) AcctInfoThread.getAcctThread().get()).get(dbSvr.getDsId()))
                    .get(acctCodeArr[0]);
            Map map2 = (Map) ((Map) ((Map) AcctInfoThread.getAcctThread().get()).get(dbSvr.getDsId()))
                    .get(acctCodeArr[1]);
            List<Map> list = dbSvr.getListResult("select cCode from GL_Account where cCode>='"
                    + acctCodeArr[0] + "' and cCode<='" + acctCodeArr[1] + "'"
                    + " and iLevel=( select iLevel from GL_Account where cCode='" + acctCodeArr[0] + "')", null);

            if (list.size() == 0) {
                throw new Exception("两科目之间没科目");
            }

            for (int i = 0; i < list.size(); i++) {
                String currentCode = list.get(i).get("cCode").toString();
                Map currentMap = (Map) ((Map) ((Map) AcctInfoThread.getAcctThread().get()).get(dbSvr.getDsId()))
                        .get(currentCode);
                String iDirection = MapUtils.getString(currentMap, "ibalancedir");
                BigDecimal num = NumberUtil
                        .toBigDecimal(this.evaluate(culFormula.replace(acctCode, currentCode), params));
                result = result.add(getNumByDerection(valueDirection, iDirection, num));
            }
        } else {
            matcher = singleCodePattern.matcher(firstParam.substring(1, firstParam.length() - 1));
            if (matcher.find()) {
                String acctCode = matcher.group(1);
                Map currentMap = (Map) ((Map) ((Map) AcctInfoThread.getAcctThread().get()).get(dbSvr.getDsId()))
                        .get(acctCode);
                String iDirection = MapUtils.getString(currentMap, "ibalancedir");
                result = getNumByDerection(valueDirection, iDirection,
                        NumberUtil.toBigDecimal(this.evaluate(culFormula, params)));
            }
        }

        return result;
    }

    //计算JQC转换后的值，考量到某个科目借贷相抵的情况
    private BigDecimal getNumByDerection(int valueDirection, String iDirection, BigDecimal num) {
        // Keeps a value only when it lies on the requested side. With direction 1, a J request
        // keeps a positive num and a D request returns a negative one negated; with any other
        // direction, a D request keeps a positive num and a J request returns a negative one
        // negated; everything else is zero. Example: direction 1, D request, -40 gives 40 and 25
        // gives 0.
        BigDecimal result = BigDecimal.ZERO;
        if ("1".equals(iDirection)) {
            if (1 == valueDirection) {
                if (num.compareTo(BigDecimal.ZERO) > 0)//借方向JQC，只取借方的方向取值，如现金 借 - 贷
                    result = num;
            } else {
                if (num.compareTo(BigDecimal.ZERO) < 0)//贷方做JQC，只取贷方的方向取值，如现金 贷 + 借
                    result = num.multiply(BigDecimal.valueOf(-1));
            }
        } else {
            if (-1 == valueDirection) {
                if (num.compareTo(BigDecimal.ZERO) > 0)
                    result = num;
            } else {
                if (num.compareTo(BigDecimal.ZERO) < 0)
                    result = num.multiply(BigDecimal.valueOf(-1));
            }
        }
        return result;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Map getType() {
        return type;
    }

    public void setType(Map type) {
        this.type = type;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getBIncludeVoucher() {
        return bIncludeVoucher;
    }

    public void setBIncludeVoucher(String includeVoucher) {
        bIncludeVoucher = includeVoucher;
    }

    public List<Map> getSqlCaculateParam() {
        return sqlCaculateParam;
    }

    public void setSqlCaculateParam(List<Map> sqlCaculateParam) {
        this.sqlCaculateParam = sqlCaculateParam;
    }

}
