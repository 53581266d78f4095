/*
 * Evaluates a fixed-asset card formula into a number. evaluate splits the formula's arguments and
 * builds an SQL text from fragments held in sqlMap. It adds a filter fragment for each non-empty
 * argument, cuts unused tables out of the FROM list, and resolves year and month through getTime.
 * It runs the sqlMap "FA" query first as a precondition, then runs the built query and returns its
 * number or 0.0. setSqlMap must be called before evaluate, because every SQL piece comes from that
 * map.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 固定资产卡片取数公式
 */
public class FaqmyzFormula extends SqlFormula {
    private static final Logger log = Logger.getLogger(TaxAmountFormula.class);
    
    private Map<String, String> sqlMap;

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String formula, ReportParams params) throws Exception {
        return null;
    }

    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {
        formula = formula.replaceAll("\\s", "");
        // Whitespace, the first seven characters and the closing character are dropped, then the
        // double quotes. That leaves comma-separated arguments in fixed positions: card type,
        // manage department, use department, use status, alter mode, licardnum, cardnum, year,
        // month and an optional currency.
        formula = formula.substring(7, formula.length() - 1);
        formula = formula.replaceAll("\"", "");
        String[] formulas = formula.split(",");
        
        Map<String, String> paramMap = new HashMap<String, String>();
        String cardtype = formulas[0];//卡片类别
        String managedepart = formulas[1];//管理部门
        String usedepartment = formulas[2];//使用部门
        String usestatus = formulas[3];//使用状况
        String caltermode = formulas[4];//变动方式
        String licardnum = formulas[5];
        String cardnum = formulas[6];
        String year = formulas[7];//年
        String month = formulas[8];//月
        String money = "";
        // With only nine arguments the currency stays empty, so the check below rejects it; only
        // "RMB" passes.
        if(formulas.length == 10) {
            money = formulas[9];//币种
        }
        if(!money.equals("RMB")) {
            throw new CodeException("finance_re_formula.checkFaqmyzFormulaItem", new String[0]);
        }
        
        String sql = sqlMap.get("yxSql");
        // Set when any card filter is added; the use-status filter alone does not set it, so with
        // only that filter the card table is still cut below.
        Boolean flag = false;
        // Each non-empty argument is bound as a named parameter and its fragment is appended. An
        // empty one drops its lookup table from the FROM list by exact text match, so "yxSql" must
        // contain these alias strings verbatim.
        if(!cardtype.equals("")) {
            paramMap.put("cardtype", cardtype);
            sql = sql + " " + sqlMap.get("cardtype");
            flag = true;
        } else {
            sql = sql.replace("FA_CardType ct,", "");
        }
        if(!managedepart.equals("")) {
            paramMap.put("managedepart", managedepart);
            sql = sql + " " + sqlMap.get("managedepart");
            flag = true;
        }
        if(!usedepartment.equals("")) {
            paramMap.put("usedepartment", usedepartment);
            sql = sql + " " + sqlMap.get("usedepartment");
            flag = true;
        } else {
            sql = sql.replace("FA_CardDept fcd,", "");
        }
        if(!usestatus.equals("")) {
            paramMap.put("usestatus", usestatus);
            sql = sql + " " + sqlMap.get("usestatus");
        } else {
            sql = sql.replace("FA_UseStatus fus,", "");
        }
        if(!caltermode.equals("")) {
            paramMap.put("caltermode", caltermode);
            sql = sql + " " + sqlMap.get("caltermode");
            flag = true;
        } else {
            sql = sql.replace(",FA_CALterMode fcm", "");
        }
        if(!cardnum.equals("")) {
            paramMap.put("cardnum", cardnum);
            sql = sql + " " + sqlMap.get("cardnum");
            flag = true;
        }
        if(!licardnum.equals("")) {
            paramMap.put("licardnum", licardnum);
            sql = sql + " " + sqlMap.get("licardnum");
            flag = true;
        }
        // 有卡片过滤条件时追加公共条件，否则去掉卡片表
        if(flag.equals(true)) {
            sql = sql + " " + sqlMap.get("final");
        } else {
            sql = sql.replace(",FA_Cards c", "");
        }
        Map<String, String> map = new HashMap<String, String>();
        // Year and month may each be absolute or relative to the report; getTime returns the
        // resolved iyear and iperiod.
        map = getTime(year, month, params);
        paramMap.put("year", map.get("iyear"));
        paramMap.put("month", map.get("iperiod"));
        
        DbSvr db = DbSvr.getDbService(null);
        // The "FA" query runs without parameters; a null result aborts with checkFAFormula before
        // the amount query runs.
        SqlInfo sqlInfo = new SqlInfo(sqlMap.get("FA"));
        Eso eso = sqlInfo.getEso(null);
        List<Map> list = db.executeQuery(eso);
        
        if(list == null) {
            throw new CodeException("finance_re_formula.checkFAFormula", new String[0]);
        }
        sqlInfo = new SqlInfo(sql);
        
        eso = sqlInfo.getEso(paramMap);
        // A null amount becomes 0.0.
        Number amount = db.exeEsoForNumber(eso);
        if(amount == null) {
            return 0.0;
        }
        return amount;
    }
    
    /**
     * Resolves the formula year and month against the report. A year of four or more characters is
     * absolute; anything shorter (blank meaning 0) is added to the report year. A month of 1 or
     * more is absolute. A month of 0 or less is an offset from the report end period, wrapped up
     * by 12 with the year lowered on each wrap. For example, month -3 with end period 2 gives -1,
     * then 11 of the year before.
     */
    private Map<String, String> getTime(String year, String period, ReportParams params) {
        String iyear = params.getIrptyear();
        String iperiod = params.getIendperiod();
        if (year.length() >= 4) {
            iyear = year;
        } else {
            if (StringUtils.isBlank(year)) {
                year = "0";
            }
            int sum = Integer.parseInt(iyear) + Integer.parseInt(year);
            iyear = String.valueOf(sum);
        }

        if (StringUtils.isBlank(period)) {
            period = "0";
        }
        int flag = Integer.valueOf(period);
        if (flag <= 0) {
            flag += Integer.valueOf(iperiod);
            while (flag <= 0) {
                flag += 12;
                int count = Integer.parseInt(iyear);
                count -= 1;
                iyear = String.valueOf(count);
            }
            iperiod = String.valueOf(flag);
        } else {
            iperiod = String.valueOf(flag);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("iyear", iyear);
        map.put("iperiod", iperiod);
        return map;

    }
    
    /**
     * evaluate reads every SQL piece from this map: "yxSql", one fragment per filter name, "final"
     * and "FA".
     */
    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }

}
