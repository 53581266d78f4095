/*
 * Checks the opposite-account rows submitted for a cash flow item against settings already stored
 * for other items and returns the combined conflict messages, with an empty string meaning none.
 * Each row goes through checkOneCFAcct: rows with assists go to checkWithAssist, leaf rows to
 * checkWithNoAssist, and non-leaf rows to checkNoLeaf, which expands them into last-level accounts
 * and checks each one with checkWithNoAssist. A deleted account or cash flow item throws
 * BusinessException instead of returning a message.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.service;

import com.meltavan.a6.finance.gl.base.cfoppacctset.util.AcctUtils;
import com.meltavan.a6.finance.gl.base.cfoppacctset.util.CashflowOppAcctUtils;
import com.meltavan.a6.finance.gl.base.cfoppacctset.util.CashflowUtils;
import com.meltavan.platform.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 业务数据时服务类，
 */
public class CashflowOppAcctService {

    /**
     * Messages from all rows are concatenated in list order without separators; a null or empty
     * list returns "".
     */
    public String checkCFAccts(String cCFItem, List<Map> oppAccts) {
        String ret = "";
        if (oppAccts == null || oppAccts.size() <= 0) {
        } else {
            Iterator iAccts = oppAccts.iterator();
            while (iAccts.hasNext()) {
                Map oppMap = (Map) iAccts.next();
                ret += checkOneCFAcct(cCFItem, oppMap);
            }
        }

        return ret;
    }

    private String checkOneCFAcct(String cFinItemGuid, Map oppAcctRow) {
        String ret = "";

        String cAcctGUID = MapUtils.getString(oppAcctRow, "coppacct", "");

        // A null or empty "assists" list sends the row down the no-assist path, which then splits
        // on the leaf flag.
        List assistList = oppAcctRow.get("assists") == null ? null : (List) oppAcctRow.get("assists");
        if (assistList == null || assistList.size() == 0) {
            ret = checkWithNoAssistAll(cFinItemGuid, oppAcctRow);
        } else {
            ret = checkWithAssist(cFinItemGuid, oppAcctRow);
        }

        return ret;
    }

    private String checkWithNoAssistAll(String cFinItemGuid, Map oppAcctRow) {
        String ret = "";
        // Only an "ileaf" of "1" is treated as a leaf.
        String iLeaf = MapUtils.getString(oppAcctRow, "ileaf", "");
        if ("1".equals(iLeaf)) {
            // Leaf rows are checked with isSubCheck false, so their messages name the row number.
            ret = checkWithNoAssist(cFinItemGuid, oppAcctRow, false);
        } else {
            ret = checkNoLeaf(cFinItemGuid, oppAcctRow);
        }
        return ret;
    }

    private String checkNoLeaf(String cFinItemGuid, Map oppAcctRow) {
        String ret = "";
        // Each generated sub-account row copies this row's direction, number and default flag, so
        // checks and messages for sub-accounts refer back to the parent's row.
        String cAcctGUID = MapUtils.getString(oppAcctRow, "coppacct", "");
        String iDirection = MapUtils.getString(oppAcctRow, "idirection", "");
        String iNumber = MapUtils.getString(oppAcctRow, "inumber", "");
        String idefault = MapUtils.getString(oppAcctRow, "idefault", "");

        Map acctMap = AcctUtils.getAcctByGUID(cAcctGUID);

        if (acctMap == null) {
            // inumber is zero-based, so the message shows inumber plus one; a missing number shows
            // row 1.
            throw new BusinessException("第" + (MapUtils.getIntValue(oppAcctRow, "inumber", 0) + 1) + "行科目已被删除.");
        }

        List retLastAccts = AcctUtils.getLastLevelAccts(cAcctGUID);
        List lastAccts = new ArrayList();
        if (retLastAccts == null || retLastAccts.size() <= 0) {
        } else {

            Iterator iAcctList = retLastAccts.iterator();
            while (iAcctList.hasNext()) {
                Map lastAcct = (Map) iAcctList.next();
                String cLastAcctGUID = MapUtils.getString(lastAcct, "cguid", "");
                // Sub-accounts without a GUID are skipped; with no sub-accounts at all the result
                // is "" and the row passes.
                if ("".equals(cLastAcctGUID)) {
                } else {
                    // These rows carry no "cguid", so checkWithNoAssist uses its default "0" for
                    // them.
                    Map lastAcctRow = new HashMap();
                    lastAcctRow.put("coppacct", MapUtils.getString(lastAcct, "cguid"));
                    lastAcctRow.put("idirection", iDirection);
                    lastAcctRow.put("inumber", iNumber);
                    lastAcctRow.put("idefault", idefault);
                    lastAcctRow.put("cacctcode", MapUtils.getString(lastAcct, "ccode", ""));
                    lastAcctRow.put("cacctname", MapUtils.getString(lastAcct, "cname", ""));
                    // Messages from all sub-accounts are concatenated before the single prefix
                    // added below.
                    ret += checkWithNoAssist(cFinItemGuid, lastAcctRow, true);
                }
            }
        }
        // A non-empty result gets one prefix naming the parent row and account; e.g. inumber "2"
        // on account 1002-Bank gives "第3行科目1002-Bank的下级科目 " followed by the messages.
        if (ret == null || "".equals(ret)) {
        } else {
            ret = "第" + (Integer.parseInt(iNumber) + 1) + "行科目" + MapUtils.getString(acctMap, "ccode", "") + "-" + MapUtils.getString(acctMap, "cname", "") + "的下级科目 " + ret;
        }
        return ret;
    }

    /**
     * 校验使用 该科目对应的现金流量项目是否可以使用
     *
     * @param cFinItemGuid 当前现金流量选择的项目GUID
     * @param oppAcctRow 当前对方科目行
     * @param isSubCheck 是否为下级科目校验
     * @return 校验提示信息，无冲突时为空串
     */
    private String checkWithNoAssist(String cFinItemGuid, Map oppAcctRow, boolean isSubCheck) {
        String ret = "";
        String cAcctGUID = MapUtils.getString(oppAcctRow, "coppacct", "");

        // A row with no account has nothing to conflict with and passes.
        if ("".equals(cAcctGUID)) {
            return ret;
        }

        // The item is looked up for every row checked, including each sub-account of a non-leaf
        // row.
        Map resultMap = CashflowUtils.getCashflowItemByGUID(cFinItemGuid);
        if (resultMap == null) {
            throw new BusinessException("现金流量项目已被删除");
        }

        // A missing flow direction or append flag defaults to "0", which means no in/out
        // distinction and the main table.
        String iFlowDirect = MapUtils.getString(resultMap, "iflowdirect", "0");
        String iAppend = MapUtils.getString(resultMap, "iappend", "0");

        String cGUID = MapUtils.getString(oppAcctRow, "cguid", "0");

        String itemSource = "主表";
        if ("1".equals(iAppend)) {
            itemSource = "附表";
        }

        // iFlowDirect "0" means no distinction, "1" means inflow and any other value means
        // outflow; the text only labels the message.
        String itemDirection = "不区分流入流出";
        if ("0".equals(iFlowDirect)) {
            itemDirection = "不区分流入流出";
        } else if ("1".equals(iFlowDirect)) {
            itemDirection = "流入";
        } else {
            itemDirection = "流出";
        }

        // Stored settings of this account in the same table (iAppend) are fetched, with this row's
        // setting GUID passed along; below, only those with the current item's flow direction
        // count.
        List oppAcctList = CashflowOppAcctUtils.getOppMainInfoByAcct(cAcctGUID, iAppend, cGUID);
        if (oppAcctList == null || oppAcctList.size() == 0) {
            return ret;
        }
        Iterator iOppAcctList = oppAcctList.iterator();
        while (iOppAcctList.hasNext()) {
            Map oppAcctMap = (Map) iOppAcctList.next();

            if (MapUtils.getString(oppAcctMap, "iflowdirect", "0").equals(iFlowDirect)) {
                // 同方向
                String cCurrFinItemGUID = MapUtils.getString(oppAcctMap, "ccashflowitem", "");
                // A stored setting of the item being saved is not a conflict. Each one on a
                // different item adds a message, labelled by code and name for sub-accounts and by
                // row number otherwise.
                if (!cFinItemGuid.equals(cCurrFinItemGUID)) {
                    ret += (isSubCheck ? MapUtils.getString(oppAcctRow, "cacctcode") + "-" + MapUtils.getString(oppAcctRow, "cacctname") : "第" + (MapUtils.getIntValue(oppAcctRow, "inumber", 0) + 1) + "行科目")
                            + "已对应了现金流量方向为" + "【" + itemDirection + "】" + "的现金流量" + itemSource + "项目" + "【" + MapUtils.getString(oppAcctMap, "ccode", "") + "-" + MapUtils.getString(oppAcctMap, "cname", "") + "】,不能重复指定。";
                }
            }
        }

        return ret;
    }

    /**
     * 校验使用 该科目对应的现金流量项目是否可以使用（存在辅助）
     *
     * @param cFinItemGuid 当前现金流量选择的项目GUID
     * @param oppAcctRow 当前对方科目行
     * @return 校验提示信息，无冲突时为空串
     */
    private String checkWithAssist(String cFinItemGuid, Map oppAcctRow) {
        String ret = "";
        String cAcctGUID = MapUtils.getString(oppAcctRow, "coppacct", "");

        if ("".equals(cAcctGUID)) {
            return ret;
        }

        Map resultMap = CashflowUtils.getCashflowItemByGUID(cFinItemGuid);
        if (resultMap == null) {
            throw new BusinessException("现金流量项目已被删除");
        }

        String iFlowDirect = MapUtils.getString(resultMap, "iflowdirect", "0");
        String iAppend = MapUtils.getString(resultMap, "iappend", "0");
        String cGUID = MapUtils.getString(oppAcctRow, "cguid", "0");

        String itemSource = "主表";
        if ("1".equals(iAppend)) {
            itemSource = "附表";
        }

        String itemDirection = "不区分流入流出";
        if ("0".equals(iFlowDirect)) {
            itemDirection = "不区分流入流出";
        } else if ("1".equals(iFlowDirect)) {
            itemDirection = "流入";
        } else {
            itemDirection = "流出";
        }

        // Unlike the no-assist path, the flow direction is passed to the lookup, and the stored
        // records come one per assist of a setting.
        List assistList = oppAcctRow.get("assists") == null ? null : (List) oppAcctRow.get("assists");
        List oppAcctList = CashflowOppAcctUtils.getOppAssistInfoByAcct(cAcctGUID, iAppend, cGUID, iFlowDirect);

        if (oppAcctList == null || oppAcctList.size() == 0) {
            return ret;
        }
        // Groups records by cmainid. Each group keeps code, name, and a map from "a"+assist type
        // GUID to content GUID. Records without cmainid, and settings of the item being saved, are
        // dropped, and for a repeated type the last content wins.
        Map cfMainMap = new HashMap();
        Iterator iOppAcctList = oppAcctList.iterator();
        while (iOppAcctList.hasNext()) {
            Map oppAcctMap = (Map) iOppAcctList.next();
            if (!"".equals(MapUtils.getString(oppAcctMap, "cmainid", "")) && !cFinItemGuid.equals(MapUtils.getString(oppAcctMap, "ccashflowitem", ""))) {
                Map mainMap = new HashMap();

                if (cfMainMap.get("a" + MapUtils.getString(oppAcctMap, "cmainid")) == null) {
                    cfMainMap.put("a" + MapUtils.getString(oppAcctMap, "cmainid"), mainMap);
                } else {
                    mainMap = (Map) cfMainMap.get("a" + MapUtils.getString(oppAcctMap, "cmainid"));
                }

                Map assistMap = new HashMap();
                if (mainMap.get("assists") == null) {
                    mainMap.put("assists", assistMap);
                } else {
                    assistMap = (Map) mainMap.get("assists");
                }
                mainMap.put("ccode",MapUtils.getString(oppAcctMap, "ccode", ""));
                mainMap.put("cname",MapUtils.getString(oppAcctMap, "cname", ""));
                if (!"".equals(MapUtils.getString(oppAcctMap, "cassisttypeguid", "")) && !"".equals(MapUtils.getString(oppAcctMap, "cassistconguid", ""))) {
                    assistMap.put("a" + MapUtils.getString(oppAcctMap, "cassisttypeguid"), MapUtils.getString(oppAcctMap, "cassistconguid"));
                }
            }
        }

        // A stored group conflicts when every assist in the row finds the same content, compared
        // ignoring case, under its type in the group; extra assists in the group do not prevent
        // it. Example: row T1=C1, T2=C2 against group T1=C1, T2=C2, T3=C3 gives matchCount 2 =
        // size 2, so a message is added.
        if (cfMainMap != null) {
            Iterator itCFMainMap = cfMainMap.keySet().iterator();
            while (itCFMainMap.hasNext()) {
                String key = String.valueOf(itCFMainMap.next());
                if (cfMainMap.get(key) != null) {
                    Map mainMap = (Map) cfMainMap.get(key);
                    if (mainMap.get("assists") != null) {
                        Map assistMap = (Map) mainMap.get("assists");
                        int matchCount = 0;
                        Iterator iAssistList = assistList.iterator();
                        while (iAssistList.hasNext()) {
                            Map rowAssist = (Map) iAssistList.next();
                            // A row assist with a blank type or content is never counted but still
                            // counts in assistList.size(), so with such an entry matchCount never
                            // reaches the size and no group conflicts.
                            if ("".equals(MapUtils.getString(rowAssist, "cassisttypeguid", "")) || "".equals(MapUtils.getString(rowAssist, "cassistconguid", ""))) {
                            } else {

                                String assistKey = MapUtils.getString(rowAssist, "cassisttypeguid");
                                // A type missing from the group gives null from MapUtils, and
                                // equalsIgnoreCase(null) is false, so it does not count.
                                if (MapUtils.getString(rowAssist, "cassistconguid").equalsIgnoreCase(MapUtils.getString(assistMap, "a" + assistKey))) {
                                    matchCount += 1;
                                }
                            }
                        }
                        // Each conflicting group adds one message naming its cash flow item code
                        // and name.
                        if (matchCount == assistList.size()) {
                            ret += "第" + (MapUtils.getIntValue(oppAcctRow, "inumber", 0) + 1) + "行科目(及其辅助核算内容)已对应了现金流量方向为" + "【" + itemDirection + "】" + "的现金流量" + itemSource + "项目" + "【" + MapUtils.getString(mainMap, "ccode", "") + "-" + MapUtils.getString(mainMap, "cname", "") + "】,不能重复指定。";
                        }
                    }
                }
            }
        }
        return ret;
    }
}
