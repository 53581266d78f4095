/*
 * Rewrites the stored display text of voucher lines in GL_VoucherLine after an account code or an
 * assist item changes, running SQL through the plugin's database service. modifyAcctDispName
 * either replaces the old account code inside cAcctDispName for each listed account, or, for each
 * changed assist column, finds lines using the old item, rebuilds their display name from the
 * account and all its assist items, and writes it with the new item id. The query helpers below
 * serve that second path, and checkColumnName rejects any column name that is not a plain
 * identifier before it reaches SQL.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.system.log.LogService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class PzModifyService extends SqlPlugin {

    /**
     * Part of the SqlPlugin contract; key and value are ignored.
     */
    @Override
    public void setValue(String key, String value) {
    }

    public void modifyAcctDispName(Map paraMap) {
        String cAcctDispName = "";
        DbSvr db = getDbService();
        List<Map> acctList = paraMap.get("acctList") == null ?
                null : (List<Map>) paraMap.get("acctList");
        // A non-empty acctList takes the account-code path and fzhs is then not read; otherwise
        // fzhs drives the assist-item path.
        if (acctList != null && acctList.size() > 0) {
            StringBuffer sql = new StringBuffer();
            for (Map acctMap : acctList) {
                String cAcctGUID = acctMap.get("cAcctGUID") == null ? null : acctMap.get("cAcctGUID").toString();
                String cAcctCode_ori = acctMap.get("cAcctCode_ori") == null ? null : acctMap.get("cAcctCode_ori").toString();
                String cAcctCode_new = acctMap.get("cAcctCode_new") == null ? null : acctMap.get("cAcctCode_new").toString();
                // Entries with a blank cAcctCode_ori add no SQL and are only logged; the others
                // append their update to one buffer sent in a single db.update call.
                if (StringUtils.isNotBlank(cAcctCode_ori)) {
                    sql.append("update GL_VoucherLine set cAcctDispName=REPLACE(cAcctDispName,'").append(StringEscapeUtils.escapeSql(cAcctCode_ori)).
                            append("','").append(StringEscapeUtils.escapeSql(cAcctCode_new)).append("') where cAcctGUID='").append(StringEscapeUtils.escapeSql(cAcctGUID)).append("'");
                    continue;
                }

                //原科目代码为空,不更新
                LogService.log("凭证管理", "modify", "不存在科目cGUID为" + cAcctGUID + "的凭证行,不需替换");
            }
            if (sql.length() > 0) {
                db.update(sql.toString());
                System.out.println("--------科目代码变化,修改凭证行cAcctDispName--------");
                System.out.println(sql.toString());
            }
        } else {
            if (paraMap.get("fzhs") != null && StringUtils.isNotBlank(paraMap.get("fzhs").toString())) {
                String fzhs = paraMap.get("fzhs").toString();
                // fzhs is a comma-separated list of assist columns; each needs paraMap entries
                // column_ori and column_new, read with toString.
                if (fzhs.split(",") != null && fzhs.split(",").length > 0) {
                    for (int i = 0, len = fzhs.split(",").length; i < len; i++) {
                        String cIDFieldName = checkColumnName(fzhs.split(",")[i]);
                        //获取参数中的专项id
                        String itemId_ori = paraMap.get(cIDFieldName + "_ori").toString();
                        String itemId_new = paraMap.get(cIDFieldName + "_new").toString();
                        //根据专项名称查询凭证行记录
                        List<Map> vl = getVLByFzhs(cIDFieldName, itemId_ori);
                        if (vl == null || vl.size() == 0) {
                            System.out.println("GL_VoucherLine中不存在" + cIDFieldName + "为" + itemId_ori + "的数据,不需替换");
                            continue;
                        }
                        //存在凭证行
                        for (Map line : vl) {
                            // The name is rebuilt as acctCode-acctName plus one "-"-prefixed item
                            // name per assist type, in cAcctItemTypeCode order; the changed column
                            // uses the new item, others the line's current item, and unfound items
                            // add nothing. Example: "1122-Receivables", customer changed to cSName
                            // "ABC", department cName "Sales" without cSName gives
                            // "1122-Receivables-ABC-Sales".
                            cAcctDispName = line.get("acctCode") + "-" + line.get("acctName");
                            String acct = line.get("cAcctGUID").toString();
                            List<Map> allFzhsType = getFzhsByKmGUID(acct);
                            if (allFzhsType != null && allFzhsType.size() > 0) {
                                for (Map fzhsTypeM : allFzhsType) {
                                    Map fzhsItemM = new HashMap();
                                    String cSQLTableName = fzhsTypeM.get("cSQLTableName").toString();
                                    //为变更的核算项目
                                    if (cIDFieldName.equals(fzhsTypeM.get("cIDFieldName"))) {
                                        fzhsItemM = getOneFzhsItemByGUID(cSQLTableName, itemId_new);
                                    } else {
                                        fzhsItemM = getOneFzhsItemByGUID(cSQLTableName,line.get(fzhsTypeM.get("cIDFieldName")).toString());
                                    }
                                    if (fzhsItemM != null) {
                                        // GL_ShowFAcItem "full" shows cName; any other value shows
                                        // a non-empty cSName, else cName. The setting is queried
                                        // once per assist type per line.
                                        cAcctDispName = cAcctDispName + "-" + ("full".equals(getCS("GL_ShowFAcItem")) ?
                                                fzhsItemM.get("cName").toString() :
                                                fzhsItemM.get("cSName") != null && fzhsItemM.get("cSName").toString().length() != 0 ?
                                                        fzhsItemM.get("cSName").toString() :
                                                        fzhsItemM.get("cName").toString());
                                    }
                                }
                            }
                            //修改GL_VoucherLine
                            StringBuffer updateSql = new StringBuffer();
                            // Each line is updated by its cGUID with both the new display name and
                            // the new item id in the changed column.
                            updateSql.append("update GL_VOUCHERLINE SET cAcctDispName='").append(StringEscapeUtils.escapeSql(cAcctDispName)).append("',").append(cIDFieldName).
                                    append("='").append(StringEscapeUtils.escapeSql(itemId_new)).append("'").append("where cGUID='").append(line.get("cGUID")).append("'");
                            modifyAcctDispNameInVLByAcctItem(updateSql.toString());
                        }
                        System.out.println("--------凭证行中核算项目变化,修改凭证行cAcctDispName和核算项目GUID--------");
                        System.out.println("GL_VoucherLine:成功修改" + vl.size() + "条数据");
                    }
                }
            }
        }

    }

    /**
     * REPLACE swaps every occurrence of the old code in the display text for all lines of the
     * account: "1001-Cash" with 1001 to 100101 becomes "100101-Cash".
     */
    public void modifyAcctDispNameInVL(String cAcctGUID, String code_ori, String code_new) {
        StringBuffer updateSql = new StringBuffer();
        updateSql.append("update GL_VoucherLine set cAcctDispName=REPLACE(cAcctDispName,'").
                append(StringEscapeUtils.escapeSql(code_ori)).append("','").append(StringEscapeUtils.escapeSql(code_new)).append("') where cAcctGUID='").append(StringEscapeUtils.escapeSql(cAcctGUID)).append("'");

        getDbService().update(updateSql.toString());

    }

    /**
     * 获取使用某个核算项目的凭证行
     */
    public List getVLByFzhs(String cIDFieldName, String itemId) {
        String sql = "select * from V_GL_VoucherLine_AcctItem_allvoucher where " + checkColumnName(cIDFieldName) + "='" + StringEscapeUtils.escapeSql(itemId) + "'";
        return getDbService().getListResult(sql);
    }

    private static String checkColumnName(String name) {
        // Accepts a letter or underscore then letters, digits or underscores, e.g. cCustGUID; null
        // or "c-x" throws IllegalArgumentException, aborting modifyAcctDispName.
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Invalid column name: " + name);
        }
        return name;
    }

    /**
     * 获取科目的辅助项类别
     */
    public List getFzhsByKmGUID(String kmGUID) {
        // Only active assist types on active account lines, ordered by type code, which fixes the
        // item order in rebuilt display names.
        String sql = "select * from V_GL_AccountLine where iStatus=1 and iAcctItemTypeStatus=1 and cAcctGUID='" + StringEscapeUtils.escapeSql(kmGUID) + "' order by cAcctItemTypeCode";
        return getDbService().getListResult(sql);
    }

    /**
     * 根据专项GUID查询专项
     */
    public Map getOneFzhsItemByGUID(String fzhsTableName, String fzhsGUID) {
        // The table name is used as given from an assist type's cSQLTableName.
        String sql = "select * from " + fzhsTableName + " where cGUID='" + StringEscapeUtils.escapeSql(fzhsGUID) + "'";
        return getDbService().getOneRecorder(sql);
    }

    /**
     * 获取某系统参数的值
     */
    public String getCS(String csCode) {
        String sql = "select t.cValue realvalue from AOS_Pref_Value t where t.cCode= '" + StringEscapeUtils.escapeSql(csCode) + "'";
        Map rtnM = getDbService().getOneRecorder(sql);
        // Returns null when no row exists for the code or its value is null.
        if (rtnM == null || rtnM.get("realvalue") == null)
            return null;
        return rtnM.get("realvalue").toString();
    }

    public void modifyAcctDispNameInVLByAcctItem(String sql) {
        getDbService().update(sql);
    }
}
