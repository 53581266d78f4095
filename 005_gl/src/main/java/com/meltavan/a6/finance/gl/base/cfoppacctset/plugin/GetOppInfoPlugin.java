/*
 * Builds the displayed list of opposite-account settings for one cash flow item ("cfguid").
 * CashflowOppAcctUtils.getOppInfo yields one record per setting and assist pair, so records are
 * merged by setting GUID. The account code and name are added from AcctUtils, and each assist
 * found adds text to the merged entry.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.plugin;

import com.meltavan.a6.finance.gl.base.cfoppacctset.util.CashflowOppAcctUtils;
import com.meltavan.a6.finance.gl.refer.acctassistdynrow.util.AcctUtils;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 获取一个现金流量项目的对方科目
 */
public class GetOppInfoPlugin extends SqlPlugin implements SubmitListener {

    public GetOppInfoPlugin() {
    }

    public void setValue(String name, String value) {
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus data) {
        String cashflowitemguid = data.getString("cfguid");
        List oppAccts = CashflowOppAcctUtils.getOppInfo(cashflowitemguid);

        // Entries are keyed "a" plus the setting GUID; the returned list follows HashMap key
        // order, not row number.
        Map oppMap = new HashMap();
        List retOppList = new ArrayList();
        if (oppAccts == null || oppAccts.size() <= 0) {
        } else {
            List assistList = new ArrayList();
            Iterator iOppAcct = oppAccts.iterator();
            while (iOppAcct.hasNext()) {
                Map oppAcct = (Map) iOppAcct.next();
                String cGUID = MapUtils.getString(oppAcct, "cguid", "");
                Map oppAcctMap = null;
                // The first record of a setting builds the entry; later records with the same GUID
                // only add assists to it. Some fields are renamed on the way out: idirection
                // becomes cdirection and coppacct becomes cacctguid.
                if (oppMap.get("a" + cGUID) == null) {

                    String cOppAcctGUID = MapUtils.getString(oppAcct, "coppacct", "");

                    // This lookup uses the refer package's AcctUtils; if no account comes back,
                    // code and name stay blank because MapUtils returns the default for a null
                    // map.
                    Map acctMap = AcctUtils.getAcctByGUID(cOppAcctGUID);
                    String cOppAcctCode = MapUtils.getString(acctMap, "ccode", "");
                    String cOppAcctName = MapUtils.getString(acctMap, "cname", "");

                    String iNumber = MapUtils.getString(oppAcct, "inumber", "");
                    String iLeaf = MapUtils.getString(oppAcct, "ileaf", "");
                    oppAcctMap = new HashMap();
                    oppAcctMap.put("cguid", cGUID);
                    oppAcctMap.put("inumber", iNumber);
                    oppAcctMap.put("ccashflowitem", cashflowitemguid);
                    oppAcctMap.put("cacctguid", cOppAcctGUID);
                    oppAcctMap.put("cacctcode", cOppAcctCode);
                    oppAcctMap.put("cacctname", cOppAcctName);
                    oppAcctMap.put("cdirection", MapUtils.getString(oppAcct, "idirection", ""));
                    oppAcctMap.put("idefault", MapUtils.getString(oppAcct, "idefault", ""));
                    oppAcctMap.put("cdirection", MapUtils.getString(oppAcct, "idirection", ""));
                    oppAcctMap.put("ileaf", iLeaf);
                    oppMap.put("a" + cGUID, oppAcctMap);

                } else {
                    oppAcctMap = (Map) oppMap.get("a" + cGUID);
                }
                // A record with no assist type adds nothing beyond the base entry. An assist is
                // appended only when its type is found, the type has a table name and its content
                // row exists in that table.
                if (!"".equals(MapUtils.getString(oppAcct, "cassisttypeguid", ""))) {
                    String cAssistTypeGUID = MapUtils.getString(oppAcct, "cassisttypeguid");
                    String cAssistConGUID = MapUtils.getString(oppAcct, "cassistconguid");
                    String cSQLTableName = "";
                    String cIDFieldName = "";
                    String cName = "";

                    Map assistMap = AcctUtils.getAssistInfo(cAssistTypeGUID);

                    if (assistMap != null) {
                        cSQLTableName = MapUtils.getString(assistMap, "cSQLTableName", "");
                        cIDFieldName = MapUtils.getString(assistMap, "cIDFieldName", "");
                        cName = MapUtils.getString(assistMap, "cName", "");

                        if (!"".equals(cSQLTableName)) {
                            Map assistConMap = AcctUtils.getAssistConInfo(cSQLTableName, cAssistConGUID);
                            if (assistConMap != null) {
                                String cCode = MapUtils.getString(assistConMap, "cCode", "");
                                String cConName = MapUtils.getString(assistConMap, "cName", "");
                                // A non-empty specification is added in brackets, e.g. name "Pen"
                                // with spec "Blue" becomes "Pen(Blue)".
                                if (!"".equals(MapUtils.getString(assistConMap, "cSpec", ""))) {
                                    cConName += "(" + MapUtils.getString(assistConMap, "cSpec") + ")";
                                }

                                // Each assist appends one
                                // "type~idField~typeName~content~code~contentName" segment ending
                                // in a backtick to assistdetail, and one bracketed
                                // "typeName：contentName" to assistcon; two assists give
                                // "T1~…`T2~…`".
                                String oldAssistDetail = "".equals(MapUtils.getString(oppAcctMap, "assistdetail", "")) ? "" : MapUtils.getString(oppAcctMap, "assistdetail");
                                oppAcctMap.put("assistdetail", oldAssistDetail + cAssistTypeGUID + "~" + cIDFieldName + "~" + cName + "~" + cAssistConGUID + "~" + cCode + "~" + cConName + "`");
                                String oldAssstCon = "".equals(MapUtils.getString(oppAcctMap, "assistcon", "")) ? "" : MapUtils.getString(oppAcctMap, "assistcon");
                                oppAcctMap.put("assistcon", oldAssstCon + "【" + cName + "：" + cConName + "】");

                            }
                        }
                    }
                }

            }
        }

        // With no records the map is empty and an empty list is returned.
        Iterator i = oppMap.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next().toString();
            Map oppAcct = (Map) oppMap.get(key);
            retOppList.add(oppAcct);
        }

        form.setReturn(retOppList);
    }
}
