/*
 * Loads reference rows for materials, customers, suppliers, storehouses, departments, employees,
 * projects and ten numbered item tables through AssistDataUtil, and indexes them for lookup by id.
 * getOneAssistDatas is the building block: it fetches one table's rows, optionally with a where
 * fragment, and keys each row by "a" plus its cguid. getAllAssistDatas and both
 * getAllAssistDatasInVou overloads call it once per table, seventeen times, and nest the results
 * under the voucher-line field names that hold those ids. A caller can therefore go from a line's
 * field name and value straight to the row. The voucher variants first gather the ids used on the
 * voucher's lines into one or-chain per table, so only referenced rows are requested, while
 * getAllAssistDatasOfAccts groups per-account assist settings into lists keyed by "a" plus the
 * account id.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.model.Voucher;
import com.meltavan.a6.finance.business.voucher.model.VoucherLine;
import com.meltavan.a6.finance.business.voucher.util.AssistDataUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Holds no fields, so every instance gives the same results, and the fresh instances created
 * inside the methods behave exactly like this one.
 */
public class VouAssistDataService {

    /**
     * 根据核算类别获取辅助资料
     */
    public Map getOneAssistDatas(String tableName) {
        Map rtnM = new HashMap();
        // A null list from the util leaves the map empty, so the method returns an empty map and
        // never null.
        List<Map> datas = AssistDataUtil.getAssistData(tableName);
        if (datas != null) {
            for (Map m : datas) {
                // A row whose cguid is absent gets the key "anull", because MapUtils.getString
                // returns null and string concatenation prints it. Rows sharing a cguid overwrite
                // each other, and the last one put wins.
                rtnM.put("a" + MapUtils.getString(m, "cguid"), m);
            }
        }
        return rtnM;
    }

    // 根据核算类别及where条件获取辅助资料
    public Map getOneAssistDatas(String tableName, StringBuffer sb) {
        Map rtnM = new HashMap();
        // As the callers here build it, the buffer is a run of clauses like "or cguid='M1' or
        // cguid='M2' ", each starting with "or ". When no voucher line referenced this table, the
        // buffer arrives empty.
        List<Map> datas = AssistDataUtil.getAssistData(tableName, sb);
        if (datas != null) {
            for (Map m : datas) {
                // Keyed the same way as the unfiltered overload, so both results are read
                // identically.
                rtnM.put("a" + MapUtils.getString(m, "cguid"), m);
            }
        }
        return rtnM;
    }

    /**
     * 获取所有辅助资料
     */
    public Map getAllAssistDatas() {
        Map rtnM = new HashMap();
        // A new instance is used instead of this, and since the class has no state the outcome is
        // the same.
        VouAssistDataService vads = new VouAssistDataService();
        // Each call passes no filter, so this method makes seventeen unfiltered fetches covering
        // every listed table in full.
        Map mates = vads.getOneAssistDatas("cm_material");
        Map custs = vads.getOneAssistDatas("cm_customer");
        Map csups = vads.getOneAssistDatas("cm_supplier");
        Map cstors = vads.getOneAssistDatas("cm_storehouse");
        Map cdepts = vads.getOneAssistDatas("cm_department");
        Map cemps = vads.getOneAssistDatas("cm_employee");
        Map citems1 = vads.getOneAssistDatas("gl_acctiitemtype00001");
        Map citems2 = vads.getOneAssistDatas("gl_acctiitemtype00002");
        Map citems3 = vads.getOneAssistDatas("gl_acctiitemtype00003");
        Map citems4 = vads.getOneAssistDatas("gl_acctiitemtype00004");
        Map citems5 = vads.getOneAssistDatas("gl_acctiitemtype00005");
        Map citems6 = vads.getOneAssistDatas("gl_acctiitemtype00006");
        Map citems7 = vads.getOneAssistDatas("gl_acctiitemtype00007");
        Map citems8 = vads.getOneAssistDatas("gl_acctiitemtype00008");
        Map citems9 = vads.getOneAssistDatas("gl_acctiitemtype00009");
        Map citems10 = vads.getOneAssistDatas("gl_acctiitemtype00010");
        Map cpros = vads.getOneAssistDatas("cm_project");

        // Outer keys are the voucher-line field names that carry each kind of id, not the table
        // names. Item tables 00001 to 00010 map to caccitemguid1 to caccitemguid10 in order.
        // Example: rtnM.get("cmateguid").get("a" + a line's cmateguid) gives that material row.
        rtnM.put("cmateguid", mates);
        rtnM.put("ccustguid", custs);
        rtnM.put("csupguid", csups);
        rtnM.put("cstorguid", cstors);
        rtnM.put("cdeptguid", cdepts);
        rtnM.put("cempguid", cemps);
        rtnM.put("caccitemguid1", citems1);
        rtnM.put("caccitemguid2", citems2);
        rtnM.put("caccitemguid3", citems3);
        rtnM.put("caccitemguid4", citems4);
        rtnM.put("caccitemguid5", citems5);
        rtnM.put("caccitemguid6", citems6);
        rtnM.put("caccitemguid7", citems7);
        rtnM.put("caccitemguid8", citems8);
        rtnM.put("caccitemguid9", citems9);
        rtnM.put("caccitemguid10", citems10);
        rtnM.put("cprojectguid", cpros);
        return rtnM;
    }

    /**
     * 获取一张凭证中需要查询的辅助资料
     */
    public Map getAllAssistDatasInVou(Map vouM) {
        Map rtnM = new HashMap();
        // 获取凭证中所有需要的辅助资料
        List<Map> vls = vouM == null ? null : vouM.get("voucherLine") == null ? null : (List<Map>) vouM.get("voucherLine");
        // One buffer per table, and each collects the or-clauses for the ids found in that table's
        // field across all lines.
        StringBuffer sb_mate = new StringBuffer();
        StringBuffer sb_cust = new StringBuffer();
        StringBuffer sb_sup = new StringBuffer();
        StringBuffer sb_stor = new StringBuffer();
        StringBuffer sb_dept = new StringBuffer();
        StringBuffer sb_emp = new StringBuffer();
        StringBuffer sb_item1 = new StringBuffer();
        StringBuffer sb_item2 = new StringBuffer();
        StringBuffer sb_item3 = new StringBuffer();
        StringBuffer sb_item4 = new StringBuffer();
        StringBuffer sb_item5 = new StringBuffer();
        StringBuffer sb_item6 = new StringBuffer();
        StringBuffer sb_item7 = new StringBuffer();
        StringBuffer sb_item8 = new StringBuffer();
        StringBuffer sb_item9 = new StringBuffer();
        StringBuffer sb_item10 = new StringBuffer();
        StringBuffer sb_proj = new StringBuffer();
        if (vls != null) {
            for (Map vl : vls) {
                // getString with a default of "" turns both a missing key and a null value into
                // "". The single equals check therefore skips any line that has no material.
                String cmateguid = MapUtils.getString(vl, "cmateguid", "");
                if (!"".equals(cmateguid)) {
                    // escapeSql doubles single quotes before the id is placed between quotes. For
                    // ids M1 then O'B the buffer becomes "or cguid='M1' or cguid='O''B' ". An id
                    // repeated on two lines is appended twice.
                    sb_mate.append("or cguid='").append(escapeSql(cmateguid)).append("' ");
                }
                String ccustguid = MapUtils.getString(vl, "ccustguid", "");
                if (!"".equals(ccustguid)) {
                    sb_cust.append("or cguid='").append(escapeSql(ccustguid)).append("' ");
                }
                String csupguid = MapUtils.getString(vl, "csupguid", "");
                if (!"".equals(csupguid)) {
                    sb_sup.append("or cguid='").append(escapeSql(csupguid)).append("' ");
                }
                String cstorguid = MapUtils.getString(vl, "cstorguid", "");
                if (!"".equals(cstorguid)) {
                    sb_stor.append("or cguid='").append(escapeSql(cstorguid)).append("' ");
                }
                String cdeptguid = MapUtils.getString(vl, "cdeptguid", "");
                if (!"".equals(cdeptguid)) {
                    sb_dept.append("or cguid='").append(escapeSql(cdeptguid)).append("' ");
                }
                String cempguid = MapUtils.getString(vl, "cempguid", "");
                if (!"".equals(cempguid)) {
                    sb_emp.append("or cguid='").append(escapeSql(cempguid)).append("' ");
                }
                // The project id is handled before the item ids but fills its own buffer, so the
                // order of these blocks changes no result.
                String cprojectguid = MapUtils.getString(vl, "cprojectguid", "");
                if (!"".equals(cprojectguid)) {
                    sb_proj.append("or cguid='").append(escapeSql(cprojectguid)).append("' ");
                }
                String caccitemguid1 = MapUtils.getString(vl, "caccitemguid1", "");
                if (!"".equals(caccitemguid1)) {
                    sb_item1.append("or cguid='").append(escapeSql(caccitemguid1)).append("' ");
                }
                String caccitemguid2 = MapUtils.getString(vl, "caccitemguid2", "");
                if (!"".equals(caccitemguid2)) {
                    sb_item2.append("or cguid='").append(escapeSql(caccitemguid2)).append("' ");
                }
                String caccitemguid3 = MapUtils.getString(vl, "caccitemguid3", "");
                if (!"".equals(caccitemguid3)) {
                    sb_item3.append("or cguid='").append(escapeSql(caccitemguid3)).append("' ");
                }
                String caccitemguid4 = MapUtils.getString(vl, "caccitemguid4", "");
                if (!"".equals(caccitemguid4)) {
                    sb_item4.append("or cguid='").append(escapeSql(caccitemguid4)).append("' ");
                }
                String caccitemguid5 = MapUtils.getString(vl, "caccitemguid5", "");
                if (!"".equals(caccitemguid5)) {
                    sb_item5.append("or cguid='").append(escapeSql(caccitemguid5)).append("' ");
                }
                String caccitemguid6 = MapUtils.getString(vl, "caccitemguid6", "");
                if (!"".equals(caccitemguid6)) {
                    sb_item6.append("or cguid='").append(escapeSql(caccitemguid6)).append("' ");
                }
                String caccitemguid7 = MapUtils.getString(vl, "caccitemguid7", "");
                if (!"".equals(caccitemguid7)) {
                    sb_item7.append("or cguid='").append(escapeSql(caccitemguid7)).append("' ");
                }
                String caccitemguid8 = MapUtils.getString(vl, "caccitemguid8", "");
                if (!"".equals(caccitemguid8)) {
                    sb_item8.append("or cguid='").append(escapeSql(caccitemguid8)).append("' ");
                }
                String caccitemguid9 = MapUtils.getString(vl, "caccitemguid9", "");
                if (!"".equals(caccitemguid9)) {
                    sb_item9.append("or cguid='").append(escapeSql(caccitemguid9)).append("' ");
                }
                String caccitemguid10 = MapUtils.getString(vl, "caccitemguid10", "");
                if (!"".equals(caccitemguid10)) {
                    sb_item10.append("or cguid='").append(escapeSql(caccitemguid10)).append("' ");
                }
            }
        }
        // Every buffer is complete only after the loop ends, which is why all lookups come after
        // it. A table that no line referenced is still requested, with an empty buffer.
        VouAssistDataService vads = new VouAssistDataService();
        Map mates = vads.getOneAssistDatas("cm_material", sb_mate);
        Map custs = vads.getOneAssistDatas("cm_customer", sb_cust);
        Map csups = vads.getOneAssistDatas("cm_supplier", sb_sup);
        Map cstors = vads.getOneAssistDatas("cm_storehouse", sb_stor);
        Map cdepts = vads.getOneAssistDatas("cm_department", sb_dept);
        Map cemps = vads.getOneAssistDatas("cm_employee", sb_emp);
        Map citems1 = vads.getOneAssistDatas("gl_acctiitemtype00001", sb_item1);
        Map citems2 = vads.getOneAssistDatas("gl_acctiitemtype00002", sb_item2);
        Map citems3 = vads.getOneAssistDatas("gl_acctiitemtype00003", sb_item3);
        Map citems4 = vads.getOneAssistDatas("gl_acctiitemtype00004", sb_item4);
        Map citems5 = vads.getOneAssistDatas("gl_acctiitemtype00005", sb_item5);
        Map citems6 = vads.getOneAssistDatas("gl_acctiitemtype00006", sb_item6);
        Map citems7 = vads.getOneAssistDatas("gl_acctiitemtype00007", sb_item7);
        Map citems8 = vads.getOneAssistDatas("gl_acctiitemtype00008", sb_item8);
        Map citems9 = vads.getOneAssistDatas("gl_acctiitemtype00009", sb_item9);
        Map citems10 = vads.getOneAssistDatas("gl_acctiitemtype00010", sb_item10);
        Map cpros = vads.getOneAssistDatas("cm_project", sb_proj);

        // Same key layout as getAllAssistDatas, so callers can read either result the same way.
        rtnM.put("cmateguid", mates);
        rtnM.put("ccustguid", custs);
        rtnM.put("csupguid", csups);
        rtnM.put("cstorguid", cstors);
        rtnM.put("cdeptguid", cdepts);
        rtnM.put("cempguid", cemps);
        rtnM.put("caccitemguid1", citems1);
        rtnM.put("caccitemguid2", citems2);
        rtnM.put("caccitemguid3", citems3);
        rtnM.put("caccitemguid4", citems4);
        rtnM.put("caccitemguid5", citems5);
        rtnM.put("caccitemguid6", citems6);
        rtnM.put("caccitemguid7", citems7);
        rtnM.put("caccitemguid8", citems8);
        rtnM.put("caccitemguid9", citems9);
        rtnM.put("caccitemguid10", citems10);
        rtnM.put("cprojectguid", cpros);
        return rtnM;
    }

    /**
     * 获取一张凭证中需要查询的辅助资料
     */
    public Map getAllAssistDatasInVou(Voucher vou) {
        Map rtnM = new HashMap();
        // 获取凭证中所有需要的辅助资料
        List<VoucherLine> vls = vou.getVoucherLine();
        StringBuffer sb_mate = new StringBuffer();
        StringBuffer sb_cust = new StringBuffer();
        StringBuffer sb_sup = new StringBuffer();
        StringBuffer sb_stor = new StringBuffer();
        StringBuffer sb_dept = new StringBuffer();
        StringBuffer sb_emp = new StringBuffer();
        StringBuffer sb_item1 = new StringBuffer();
        StringBuffer sb_item2 = new StringBuffer();
        StringBuffer sb_item3 = new StringBuffer();
        StringBuffer sb_item4 = new StringBuffer();
        StringBuffer sb_item5 = new StringBuffer();
        StringBuffer sb_item6 = new StringBuffer();
        StringBuffer sb_item7 = new StringBuffer();
        StringBuffer sb_item8 = new StringBuffer();
        StringBuffer sb_item9 = new StringBuffer();
        StringBuffer sb_item10 = new StringBuffer();
        StringBuffer sb_proj = new StringBuffer();
        if (vls != null) {
            for (VoucherLine vl : vls) {
                String cmateguid = vl.getCmateguid();
                // Unlike the map-based overload, only null is skipped here, so an empty-string id
                // from a getter adds the clause "or cguid='' ". For any non-empty id the appended
                // text matches the map overload, so both send the same filter for the same ids.
                if (cmateguid != null) {
                    sb_mate.append("or cguid='").append(escapeSql(cmateguid)).append("' ");
                }
                String ccustguid = vl.getCcustguid();
                if (ccustguid != null) {
                    sb_cust.append("or cguid='").append(escapeSql(ccustguid)).append("' ");
                }
                String csupguid = vl.getCsupguid();
                if (csupguid != null) {
                    sb_sup.append("or cguid='").append(escapeSql(csupguid)).append("' ");
                }
                String cstorguid = vl.getCstorguid();
                if (cstorguid != null) {
                    sb_stor.append("or cguid='").append(escapeSql(cstorguid)).append("' ");
                }
                String cdeptguid = vl.getCdeptguid();
                if (cdeptguid != null) {
                    sb_dept.append("or cguid='").append(escapeSql(cdeptguid)).append("' ");
                }
                String cempguid = vl.getCempguid();
                if (cempguid != null) {
                    sb_emp.append("or cguid='").append(escapeSql(cempguid)).append("' ");
                }
                String cprojectguid = vl.getCprojectguid();
                if (cprojectguid != null) {
                    sb_proj.append("or cguid='").append(escapeSql(cprojectguid)).append("' ");
                }
                String caccitemguid1 = vl.getCaccitemguid1();
                if (caccitemguid1 != null) {
                    sb_item1.append("or cguid='").append(escapeSql(caccitemguid1)).append("' ");
                }
                String caccitemguid2 = vl.getCaccitemguid2();
                if (caccitemguid2 != null) {
                    sb_item2.append("or cguid='").append(escapeSql(caccitemguid2)).append("' ");
                }
                String caccitemguid3 = vl.getCaccitemguid3();
                if (caccitemguid3 != null) {
                    sb_item3.append("or cguid='").append(escapeSql(caccitemguid3)).append("' ");
                }
                String caccitemguid4 = vl.getCaccitemguid4();
                if (caccitemguid4 != null) {
                    sb_item4.append("or cguid='").append(escapeSql(caccitemguid4)).append("' ");
                }
                String caccitemguid5 = vl.getCaccitemguid5();
                if (caccitemguid5 != null) {
                    sb_item5.append("or cguid='").append(escapeSql(caccitemguid5)).append("' ");
                }
                String caccitemguid6 = vl.getCaccitemguid6();
                if (caccitemguid6 != null) {
                    sb_item6.append("or cguid='").append(escapeSql(caccitemguid6)).append("' ");
                }
                String caccitemguid7 = vl.getCaccitemguid7();
                if (caccitemguid7 != null) {
                    sb_item7.append("or cguid='").append(escapeSql(caccitemguid7)).append("' ");
                }
                String caccitemguid8 = vl.getCaccitemguid8();
                if (caccitemguid8 != null) {
                    sb_item8.append("or cguid='").append(escapeSql(caccitemguid8)).append("' ");
                }
                String caccitemguid9 = vl.getCaccitemguid9();
                if (caccitemguid9 != null) {
                    sb_item9.append("or cguid='").append(escapeSql(caccitemguid9)).append("' ");
                }
                String caccitemguid10 = vl.getCaccitemguid10();
                if (caccitemguid10 != null) {
                    sb_item10.append("or cguid='").append(escapeSql(caccitemguid10)).append("' ");
                }
            }
        }
        // Same per-table fetches as the map overload, made once the loop has filled every buffer.
        VouAssistDataService vads = new VouAssistDataService();
        Map mates = vads.getOneAssistDatas("cm_material", sb_mate);
        Map custs = vads.getOneAssistDatas("cm_customer", sb_cust);
        Map csups = vads.getOneAssistDatas("cm_supplier", sb_sup);
        Map cstors = vads.getOneAssistDatas("cm_storehouse", sb_stor);
        Map cdepts = vads.getOneAssistDatas("cm_department", sb_dept);
        Map cemps = vads.getOneAssistDatas("cm_employee", sb_emp);
        Map citems1 = vads.getOneAssistDatas("gl_acctiitemtype00001", sb_item1);
        Map citems2 = vads.getOneAssistDatas("gl_acctiitemtype00002", sb_item2);
        Map citems3 = vads.getOneAssistDatas("gl_acctiitemtype00003", sb_item3);
        Map citems4 = vads.getOneAssistDatas("gl_acctiitemtype00004", sb_item4);
        Map citems5 = vads.getOneAssistDatas("gl_acctiitemtype00005", sb_item5);
        Map citems6 = vads.getOneAssistDatas("gl_acctiitemtype00006", sb_item6);
        Map citems7 = vads.getOneAssistDatas("gl_acctiitemtype00007", sb_item7);
        Map citems8 = vads.getOneAssistDatas("gl_acctiitemtype00008", sb_item8);
        Map citems9 = vads.getOneAssistDatas("gl_acctiitemtype00009", sb_item9);
        Map citems10 = vads.getOneAssistDatas("gl_acctiitemtype00010", sb_item10);
        Map cpros = vads.getOneAssistDatas("cm_project", sb_proj);

        rtnM.put("cmateguid", mates);
        rtnM.put("ccustguid", custs);
        rtnM.put("csupguid", csups);
        rtnM.put("cstorguid", cstors);
        rtnM.put("cdeptguid", cdepts);
        rtnM.put("cempguid", cemps);
        rtnM.put("caccitemguid1", citems1);
        rtnM.put("caccitemguid2", citems2);
        rtnM.put("caccitemguid3", citems3);
        rtnM.put("caccitemguid4", citems4);
        rtnM.put("caccitemguid5", citems5);
        rtnM.put("caccitemguid6", citems6);
        rtnM.put("caccitemguid7", citems7);
        rtnM.put("caccitemguid8", citems8);
        rtnM.put("caccitemguid9", citems9);
        rtnM.put("caccitemguid10", citems10);
        rtnM.put("cprojectguid", cpros);
        return rtnM;
    }

    /**
     * 获取所有科目的辅助核算信息，按科目分组
     */
    public Map getAllAssistDatasOfAccts() {
        Map rtnM = new HashMap();
        // Each element is one assist setting of one account, tagged with cacctguid, and one
        // account may appear in many elements.
        List<Map> allAcctAssists = Util.getAllAcctAssistInfo();
        if (allAcctAssists != null) {
            for (Map m : allAcctAssists) {
                // A fresh list is made for each element, but it is kept only when the account has
                // no list yet.
                List<Map> oneAcctAssists = new ArrayList<Map>();
                // A missing account id defaults to "", so such rows collect under the key "a".
                String cacctguid = MapUtils.getString(m, "cacctguid", "");
                // The new list is stored in the map before the row is added, so the list in the
                // map is the one that grows. For rows of accounts A, B, A the result is aA ->
                // [row1, row3] and aB -> [row2], in input order.
                Object o = rtnM.get("a" + cacctguid);
                if (o != null) {
                    oneAcctAssists = (List<Map>) o;
                } else {
                    rtnM.put("a" + cacctguid, oneAcctAssists);
                }
                oneAcctAssists.add(m);
            }
        }
        return rtnM;
    }

    // 转义单引号，防止拼接where条件时被注入
    private static String escapeSql(String value) {
        // Doubles every single quote, so O'B becomes O''B and stays inside the quoted literal it
        // is placed in. A null value would throw NullPointerException. The Voucher overload never
        // passes null because it checks first, and the map overload defaults missing values to "".
        return value.replace("'", "''");
    }
}
