/*
 * Rebuilds verification-related ledger data in three steps. updGlBook runs a named insert, then
 * updAcctCheckInit points gl_acctcheckinit rows at their new auxiliary book keys, then queried
 * summary rows drive updAcctBook, which writes opening quantity and amounts into gl_accountbook.
 * Each helper builds one update per row, sends them together through executeAllEso, and returns
 * early on a null or empty list.
 */
package com.meltavan.a6.finance.business.init.service;

import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class U3AcctCheckService {

    public static void updGlBook(DbSvr db) {
        //生成核销辅助项
        db.executeId("finance_gl_fainit_insert.insertAcctCheckSumAcctItem");
        //更新核销期初表的辅助账主键
        updAcctCheckInit(db);

        //查询核销汇总科目数据
        List<Map> acctList = db.queryIdForList("finance_gl_fainit_search.queryAcctCheckSumAcct");
        //更新账簿信息
        updAcctBook(acctList, db);
    }

    public static void updAcctCheckInit(DbSvr db) {
        List<Map> acctCheck = db.queryIdForList("finance_gl_fainit_search.queryAssistBookGUID");
        if (acctCheck == null || acctCheck.isEmpty()) {
            return;
        }
        List<Eso> changeEso = new ArrayList<Eso>();
        for (int i = 0; i < acctCheck.size(); i++) {
            // ObjectUtils.toString turns a null column into an empty string rather than failing.
            String newassitGUID = ObjectUtils.toString(acctCheck.get(i).get("cAssistBookGUID"));//新的辅助账主键
            String oldassitGUID = ObjectUtils.toString(acctCheck.get(i).get("cGUID"));				//以前的辅助账主键
            // Example: a row with cAssistBookGUID N and cGUID O sets cAssistBookGUID to N where
            // cGUID equals O.
            Crud crud = new Crud("gl_acctcheckinit");
            crud.define("cAssistBookGUID",newassitGUID);
            crud.defineCondition("cGUID", oldassitGUID);
            changeEso.add(crud.getUpdateEso());
        }
        db.executeAllEso(changeEso);
    }

    public static void updAcctBook(List<Map> acctList, DbSvr db) {
        if (acctList == null || acctList.isEmpty()) {
            return;
        }
        List<Eso> eso = new ArrayList<Eso>();
        for (Map m : acctList) {
            String iInitQTY = ObjectUtils.toString(m.get("iInitQTY"));
            String iInitAMT = ObjectUtils.toString(m.get("iInitAMT"));
            String iInitAMT_F = ObjectUtils.toString(m.get("iInitAMT_F"));
            String cAcctGUID = ObjectUtils.toString(m.get("cAcctGUID"));
            String iYear = ObjectUtils.toString(m.get("iYear"));
            String iMonth = ObjectUtils.toString(m.get("iMonth"));
            Crud crud = new Crud("gl_accountbook");
            // The semicolon-separated names pair in order with the values that follow. Numbers are
            // passed as their string form, so BigDecimal 12.50 is sent as "12.50".
            crud.define("iInitQTY;iInitAMT;iInitAMT_F", iInitQTY, iInitAMT, iInitAMT_F);
            crud.defineCondition("cAcctGUID;iYear;iMonth", cAcctGUID, iYear, iMonth);
            eso.add(crud.getUpdateEso());
        }
        db.executeAllEso(eso);
    }
}
