/*
 * Reads vouchers and voucher lines without writing anything back. The three list queries hand the
 * caller's parameter map straight to QueryUtil with a fixed second argument of 1. queryVouLine
 * loads the lines of one tree id and builds lookup maps keyed by "a" plus a GUID for accounts,
 * account assist settings and settle types. It also fetches assist item data through
 * VouAssistDataService, then rewrites each line's csummdispname and cacctdispname from system
 * constants. The returned map holds the same, now altered, line list under "voulinelist".
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.QueryUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.platform.db.DbSvr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 凭证的查询操作集合的聚合服务,这里的方法都是只读，定义在此
 *
 */
public class VouCrudOnlyRService {

    /**
     * 根据查询条件获取所有信息的凭证列表，以及凭证体信息 </br>
     *
     * @return
     */
    public Map queryVouList(Map paramM) {
        return QueryUtil.getVoucherList(paramM, 1);
    }


    /**
     * 根据cguid查询凭证列表
     *
     * @param paramM
     * @return
     */
    public Map queryVouListByCGUID(Map paramM) {
        return QueryUtil.getVoucherListByCGUID(paramM, 1);
    }

    public Map queryVouListByCoQqury(Map paramM) {
        return QueryUtil.getVoucherListByCoQqury(paramM, 1);
    }

    /***
     * 获取凭证体数据
     *
     * @param paramM
     * @param notControlAcctDisp
     * @return
     */
    public Map queryVouLine(Map paramM, boolean notControlAcctDisp) {
        // Every lookup map below is built fresh on each call, so one call reads each catalogue
        // once no matter how many lines the tree holds.
        Map rtnM = new HashMap();
        DbSvr dbSvr = DbSvr.getDbService(null);
        // paramM must carry "treeID"; if the key is absent, toString() on null throws
        // NullPointerException before any query runs.
        String treeId = paramM.get("treeID").toString();
        List<Map> vouLineList = new ArrayList<Map>();
        // The statement takes the tree id for two placeholders, so it is passed twice; the empty
        // list created just above is discarded.
        vouLineList = dbSvr.queryIdForList("queryVouList.getVouLineList", new Object[]{treeId, treeId});

        // The five constants are read once before the loop, so every line in this call is
        // formatted under the same settings.
        String GL_ShowSettleType = Util.getCS("GL_ShowSettleType");
        String GL_VouSummDisp = Util.getCS("GL_VouSummDisp");
        String GL_ShowFAccount = Util.getCS("GL_ShowFAccount");
        String GL_ShowFAcItem = Util.getCS("GL_ShowFAcItem");
        String GL_ShowVouMatSpec = Util.getCS("GL_ShowVouMatSpec");

        //获取了所有的结算方式信息MAP，a<cguid> ---> info map
        Map<String, Map> allSettleTypeM = Util.getAllSettleModeInfo();

        //获取所有的科目信息，并存储为以"a"+科目GUID为key的map
        Map<String, Map> allAcctM = new HashMap<String, Map>();//所有科目Map
        // Indexing by "a"+cguid turns the per-line account lookup into a map hit; a row without
        // cguid lands under key "a", and a repeated cguid keeps the last row.
        List<Map> allAcctLM = Util.getAllAcctDetailInfo();//所有科目List
        if (allAcctLM != null) {
            for (Map m : allAcctLM) {
                String cguid = MapUtils.getString(m, "cguid", "");
                allAcctM.put("a" + cguid, m);
            }
        }

        //获取所有科目辅助核算信息，并存储在以"a"+科目GUID为KEY的MAP，map值为List<Map>
        Map<String, List<Map>> allAcctAssistM = new HashMap<String, List<Map>>();//KEY=“a”+科目GUID，VALUE=List（此科目下所有辅助核算的map信息）
        // Groups assist rows by account GUID in their list order: the first row for an account
        // registers a new list in the map, and later rows append to that same list object fetched
        // back from the map.
        List<Map> allAcctAssistLM = Util.getAllAcctAssistInfo();//所有科目辅助核算List
        if (allAcctAssistLM != null) {
            for (Map m : allAcctAssistLM) {
                List<Map> oneAcctAssists = new ArrayList<Map>();
                String cacctguid = MapUtils.getString(m, "cacctguid", "");
                Object assistListObj = allAcctAssistM.get("a" + cacctguid);
                if (assistListObj != null) {
                    oneAcctAssists = (List<Map>) assistListObj;
                } else {
                    allAcctAssistM.put("a" + cacctguid, oneAcctAssists);
                }
                oneAcctAssists.add(m);
            }
        }

        // getAllAssistDatasInVou takes a voucher-shaped map, so the lines are wrapped under
        // "voucherLine"; later lookups into its result use the lowercased id field name, matching
        // its keys.
        Map vouM = new HashMap();
        vouM.put("voucherLine", vouLineList);
        VouAssistDataService vads = new VouAssistDataService();
        Map allAssistM = vads.getAllAssistDatasInVou(vouM);//存了所有凭证体里的辅助核算数据信息的map，格式是字段名字（小写）+凭证体辅助字段，map值是map，内容是此辅助中对应所有辅助项目信息的MAP，每条辅助项目信息的map的key="a<guid>",value=map

        // Line maps are changed in place, so the list put into the result is the one the query
        // returned, not a copy.
        if (vouLineList != null && vouLineList.size() > 0) {
            for (Map m : vouLineList) {
                // A missing inative counts as "0", so the foreign amount is kept unless the flag
                // is exactly "1".
                String inative = MapUtils.getString(m, "inative", "0");
                if ("1".equals(inative)) {
                    m.remove("iamt_f");//inative为1时，去掉外币金额
                }
                // A null cacctguid yields the key "anull"; any unmatched account leaves acctM
                // empty, so code and full name become empty strings below.
                String cAcctGUID = MapUtils.getString(m, "cacctguid");
                Map acctM = new HashMap();
                Object acctObj = allAcctM.get("a" + cAcctGUID);
                if (acctObj != null) {
                    acctM = (Map) acctObj;
                }
                String cAcctCode = MapUtils.getString(acctM, "ccode", "");
                String cAcctFullName = MapUtils.getString(acctM, "cfullname", "");

                // Accounts without assist settings get an empty list, so both assist loops simply
                // add no names.
                List<Map> acctAssistLM = new ArrayList<Map>();
                Object acctAssistObj = allAcctAssistM.get("a" + cAcctGUID);
                if (acctAssistObj != null) {
                    acctAssistLM = (List<Map>) acctAssistObj;
                }

                //处理摘要的显示结算方式逻辑
                if ("n".equalsIgnoreCase(GL_ShowSettleType)) {
                    //如果系统常量配置了不显示结算方式，则直接把summary赋值给summdispname
                    m.remove("csummdispname");
                    // "n" is matched ignoring case; the raw summary is copied even when it is
                    // null.
                    m.put("csummdispname", m.get("csummary"));
                } else {
                    //csettletypeguid结算方式GUID
                    String cSettleTypeGUID = MapUtils.getString(m, "csettletypeguid", "");
                    String cSettleNo = MapUtils.getString(m, "csettleno", "");
                    String cTranNo = MapUtils.getString(m, "ctranno", "");
                    String dTranDate = MapUtils.getString(m, "dtrandate", "");
                    //根据结算方式GUID获取结算方式名称
                    String cSettleTypeName = MapUtils.getString(allSettleTypeM, "a" + cSettleTypeGUID, "");
                    //需要显示的摘要名称
                    String newSummDispName = MapUtils.getString(m, "csummary", "");

                    //初始化是否需要拼交易日期的标志位为true
                    boolean needTranDateFlag = true;
                    // GL_VouSummDisp "2" leaves out the settle type, settle number, transaction
                    // number and transaction date, and "1" leaves out the transaction date.
                    // needTranDateFlag is true on every path, so the date is added whenever it is
                    // non-empty and the constant is neither "1" nor "2". The settle number is only
                    // added after a settle type that was found. Example with no restriction: summary "Pay", settle type "Cheque",
                    // settle no "001", tran no "T9" and date "D" give "Pay-Cheque-001-T9-D".
                    if (!"".equals(cSettleTypeName) && !"2".equals(GL_VouSummDisp)) {
                        needTranDateFlag = true;
                        newSummDispName = newSummDispName + "-" + cSettleTypeName;
                        if (!"".equals(cSettleNo)) {
                            newSummDispName = newSummDispName + "-" + cSettleNo;
                        }

                    }
                    //当ctranno交易号不为空时
                    if (!"".equals(cTranNo) && !"2".equals(GL_VouSummDisp)) {
                        needTranDateFlag = true;
                        newSummDispName = newSummDispName + "-" + cTranNo;
                    }
                    //当dtrandate交易日期不为空且needTranDateFlag标志位为true时
                    if (needTranDateFlag && !"".equals(dTranDate) && !"1".equals(GL_VouSummDisp) && !"2".equals(GL_VouSummDisp)) {
                        newSummDispName = newSummDispName + "-" + dTranDate;
                    }
                    m.remove("csummdispname");
                    m.put("csummdispname", newSummDispName);
                }

                // Only the branch where notControlAcctDisp is true fills this value; the other
                // branch builds its display strings inline.
                String cAcctDispName = "";

                // With notControlAcctDisp false, GL_ShowFAccount picks the format: for code "1001"
                // and full name "Cash", "1" gives "1001-Cash", "2" gives "Cash" and "3" gives
                // "1001". Any value outside 1–6 leaves cacctdispname as the query returned it.
                if (!notControlAcctDisp) {
                    //处理科目是否全称显示辅助核算逻辑

                    //按系统常量GL_ShowFAccount的配置设置科目显示名称
                    if ("1".equals(GL_ShowFAccount)) {
                        m.remove("cacctdispname");
                        m.put("cacctdispname", cAcctCode + "-" + cAcctFullName);
                        continue;
                    } else if ("2".equals(GL_ShowFAccount)) {
                        m.remove("cacctdispname");
                        m.put("cacctdispname", cAcctFullName);
                        continue;
                    } else if ("3".equals(GL_ShowFAccount)) {
                        m.remove("cacctdispname");
                        m.put("cacctdispname", cAcctCode);
                        continue;
                    }
                    //当科目节点显示参数为5，6或4时（配置常量中指定了科目显示辅助项目）
                    else if ("5".equals(GL_ShowFAccount) || "6".equals(GL_ShowFAccount) || "4".equals(GL_ShowFAccount)) {
                        // For modes 4, 5 and 6 the old display name is removed first, so it is
                        // replaced even when no assist names are found.
                        m.remove("cacctdispname");
                        String cAssistNames = "";//辅助名称初始为空
                        // flag records whether a name has been written yet, so "-" goes only
                        // between assist names, never before the first.
                        boolean flag = false;
                        //科目下无辅助核算时，此if条件赋值为false
                        if (acctAssistLM != null && acctAssistLM.size() > 0) {
                            for (Map am : acctAssistLM) {
                                //科目辅助核算为某核算类型时，查询表名
                                String cSQLTableName = MapUtils.getString(am, "csqltablename");
                                //科目辅助核算为某核算类型时，查询字段名
                                String cIDFieldName = MapUtils.getString(am, "cidfieldname");
                                //当辅助数据表名与辅助字段名不为空，且key=辅助字段名的值不为空
                                if (cSQLTableName != null && !"".equals(cSQLTableName) && cIDFieldName != null && !"".equals(cIDFieldName) && m.get(cIDFieldName.toLowerCase()) != null && !"".equals(m.get(cIDFieldName.toLowerCase()))) {
                                    String cAssistItemGUID = MapUtils.getString(m, cIDFieldName.toLowerCase());//获取此辅助条目的辅助GUID具体条目信息
                                    Map assistItem = null;
                                    //所有辅助项目信息中查找此项辅助GUID是否有对应信息
                                    Object kindObj = allAssistM.get(cIDFieldName.toLowerCase());
                                    Map oneKindAssistM = new HashMap();
                                    if (kindObj != null) {
                                        oneKindAssistM = (Map) kindObj;
                                    }
                                    Object itemObj = oneKindAssistM.get("a" + cAssistItemGUID);
                                    if (itemObj != null) {
                                        assistItem = (Map) itemObj;
                                    }
                                    if (assistItem != null) {
                                        //物料规格
                                        String cSpec = "";
                                        // Only material items, matched on table name ignoring
                                        // case, supply a spec; every other kind keeps an empty
                                        // spec, so no bracket is added.
                                        if ("cm_material".equalsIgnoreCase(cSQLTableName)) {
                                            cSpec = MapUtils.getString(assistItem, "cspec", "");
                                        }

                                        // The GL_ShowFAcItem modes, matched ignoring case: "cname"
                                        // shows the name, "short" shows csname or falls back to
                                        // cname when csname is null, "full" shows code-name, and
                                        // "ccode" shows the code with no spec. Any other value
                                        // adds nothing. Example in cname mode with spec display
                                        // on: items "Alice" and "Bolt" (spec "M8") give
                                        // "Alice-Bolt(M8)".
                                        if ("cname".equalsIgnoreCase(GL_ShowFAcItem)) {
                                            if (!flag) {
                                                cAssistNames = cAssistNames + MapUtils.getString(assistItem, "cname", "");
                                                flag = true;
                                            } else {
                                                cAssistNames = cAssistNames + "-" + MapUtils.getString(assistItem, "cname", "");
                                            }
                                            if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                                cAssistNames = cAssistNames + "(" + cSpec + ")";
                                            }
                                        } else if ("short".equalsIgnoreCase(GL_ShowFAcItem)) {
                                            if (!flag) {
                                                cAssistNames = cAssistNames + MapUtils.getString(assistItem, "csname", MapUtils.getString(assistItem, "cname", ""));
                                                flag = true;
                                            } else {

                                                cAssistNames = cAssistNames + "-" + MapUtils.getString(assistItem, "csname", MapUtils.getString(assistItem, "cname", ""));
                                            }
                                            if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                                cAssistNames = cAssistNames + "(" + cSpec + ")";
                                            }
                                        } else if ("full".equalsIgnoreCase(GL_ShowFAcItem)) {
                                            if (!flag) {
                                                cAssistNames = cAssistNames + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "cname", "");
                                                flag = true;
                                            } else {
                                                cAssistNames = cAssistNames + "-" + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "cname", "");
                                            }
                                            if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                                cAssistNames = cAssistNames + "(" + cSpec + ")";
                                            }
                                        } else if ("ccode".equalsIgnoreCase(GL_ShowFAcItem)) {
                                            if (!flag) {
                                                cAssistNames = cAssistNames + MapUtils.getString(assistItem, "ccode", "");
                                                flag = true;
                                            } else {
                                                cAssistNames = cAssistNames + "-" + MapUtils.getString(assistItem, "ccode", "");
                                            }
                                        }
                                    }
                                }

                            }
                        }
                        //给此凭证体信息加上科目显示名称和辅助核算名称
                        if ("5".equals(GL_ShowFAccount)) {
                            m.put("cacctdispname", cAssistNames);
                        } else if ("6".equals(GL_ShowFAccount)) {
                            m.put("cacctdispname", cAcctFullName + ("".equals(cAssistNames) ? "" : ("-" + cAssistNames)));
                        } else if ("4".equals(GL_ShowFAccount)) {
                            m.put("cacctdispname", cAcctCode + "-" + cAcctFullName + ("".equals(cAssistNames) ? "" : ("-" + cAssistNames)));
                        }
                        continue;
                    }
                } else {
                    // With notControlAcctDisp true, GL_ShowFAccount is ignored and the display is
                    // always code-full name followed by any assist names, built by the same rules
                    // as above.
                    cAcctDispName = cAcctCode + "-" + cAcctFullName;
                    String cAssistNames = "";
                    boolean flag = false;
                    if (acctAssistLM != null && acctAssistLM.size() > 0) {
                        for (Map am : acctAssistLM) {
                            String cSQLTableName = MapUtils.getString(am, "csqltablename");
                            String cIDFieldName = MapUtils.getString(am, "cidfieldname");
                            if (cSQLTableName != null && !"".equals(cSQLTableName) && cIDFieldName != null && !"".equals(cIDFieldName) && m.get(cIDFieldName.toLowerCase()) != null && !"".equals(m.get(cIDFieldName.toLowerCase()))) {
                                String cAssistItemGUID = MapUtils.getString(m, cIDFieldName.toLowerCase());
                                Map assistItem = null;
                                Object kindObj = allAssistM.get(cIDFieldName.toLowerCase());
                                Map oneKindAssistM = new HashMap();
                                if (kindObj != null) {
                                    oneKindAssistM = (Map) kindObj;
                                }
                                Object itemObj = oneKindAssistM.get("a" + cAssistItemGUID);
                                if (itemObj != null) {
                                    assistItem = (Map) itemObj;
                                }
                                if (assistItem != null) {
                                    //物料规格
                                    String cSpec = "";
                                    if ("cm_material".equalsIgnoreCase(cSQLTableName)) {
                                        cSpec = MapUtils.getString(assistItem, "cspec", "");
                                    }
                                    if ("cname".equalsIgnoreCase(GL_ShowFAcItem)) {
                                        if (!flag) {
                                            cAssistNames = cAssistNames + MapUtils.getString(assistItem, "cname", "");
                                            flag = true;
                                        } else {
                                            cAssistNames = cAssistNames + "-" + MapUtils.getString(assistItem, "cname", "");
                                        }
                                        if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                            cAssistNames = cAssistNames + "(" + cSpec + ")";
                                        }
                                    } else if ("short".equalsIgnoreCase(GL_ShowFAcItem)) {
                                        if (!flag) {
                                            // Unlike the controlled branch, "short" mode here puts
                                            // the item code in front, so code "C01" with short
                                            // name "Al" reads "C01-Al".
                                            cAssistNames = cAssistNames + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "csname", MapUtils.getString(assistItem, "cname", ""));
                                            flag = true;
                                        } else {

                                            cAssistNames = cAssistNames + "-" + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "csname", MapUtils.getString(assistItem, "cname", ""));
                                        }
                                        if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                            cAssistNames = cAssistNames + "(" + cSpec + ")";
                                        }
                                    } else if ("full".equalsIgnoreCase(GL_ShowFAcItem)) {
                                        if (!flag) {
                                            cAssistNames = cAssistNames + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "cname", "");
                                            flag = true;
                                        } else {
                                            cAssistNames = cAssistNames + "-" + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "cname", "");
                                        }
                                        if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                            cAssistNames = cAssistNames + "(" + cSpec + ")";
                                        }
                                    } else if ("ccode".equalsIgnoreCase(GL_ShowFAcItem)) {
                                        if (!flag) {
                                            cAssistNames = cAssistNames + MapUtils.getString(assistItem, "ccode", "");
                                            flag = true;
                                        } else {
                                            cAssistNames = cAssistNames + "-" + MapUtils.getString(assistItem, "ccode", "");
                                        }
                                    }
                                }
                            }

                        }
                    }
                    m.remove("cacctdispname");
                    // Example: "1122-Receivable" with assist names "Alice-Bolt" becomes
                    // "1122-Receivable-Alice-Bolt"; with no assist names it stays
                    // "1122-Receivable".
                    m.put("cacctdispname", cAcctDispName + ("".equals(cAssistNames) ? "" : ("-" + cAssistNames)));
                }
            }
        }
        // Callers read the lines back under the lowercase key "voulinelist", not the "voucherLine"
        // key used for the assist lookup.
        rtnM.put("voulinelist", vouLineList);

        return rtnM;
    }
}
