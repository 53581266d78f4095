/*
 * Loads the item type rows for the account entered on the form into the hsxm widget when the form
 * submits. The rows come from the bus if it already has them. Otherwise they come from a session
 * map of account codes to sets of item type GUIDs, or from a configured query. The list is then
 * passed through Util.addDataSetToHxsm.
 */
package com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.base.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateAcctPlugin extends SqlPlugin implements SubmitListener {

    private String getBzSqlid;
    private String getHsxmlxSqlid;

    @Override
    public void setValue(String tag, String value) {
        if ("getBzSqlid".equals(tag)) {
            getBzSqlid = value;
        } else if ("getHsxmlxSqlid".equals(tag)) {
            getHsxmlxSqlid = value;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        String cAcctCode = bus.getString("cAcctCode");
        List hsxmList = null;
        if (StringUtil.isNotBlank(cAcctCode)) {
            // Rows already on the bus are used as they are; the lookups below run only when the
            // bus has none.
            hsxmList = bus.getList("hsxm");
            if (hsxmList == null){
                // Session map from account code to a Set of GUID strings; an account listed there
                // gets its item types by a direct table query.
                Map noMxzAcctItemType =  (Map)SessUtil.getAttribute("noMxzAcctItemType");
                if(noMxzAcctItemType!=null&&noMxzAcctItemType.size()>0){
                    if(noMxzAcctItemType.containsKey(cAcctCode)){
                        Set hsxmlxCodes = (Set) noMxzAcctItemType.get(cAcctCode);
                        String hsxmlxSQL ="select cGUID as cHsxmlxGUID,cCode as cHsxmlxCode, cIDFieldName as cHsxmFName, cSQLTableName as cHsxmTName,cSearchUIName as cHsxmUIName, cName as cHsxmlx from GL_AcctItemType where ";
                        for (Iterator it = hsxmlxCodes.iterator(); it.hasNext();) {
                            String hsxmlxCode =  (String) it.next();
                            // Each GUID adds an " or cGUID='...'" term, so the clause is built
                            // with one leading or too many.
                            hsxmlxSQL +=   " or cGUID='" + hsxmlxCode +"'";
                        }
                        // 去掉第一个多余的 or
                        String sql = hsxmlxSQL.replaceFirst("or", "");
                        // With GUIDs A and B, the query ends in "where   cGUID='A' or cGUID='B'"
                        // once the leading or is stripped.
                        hsxmList = this.getDbService().getListResult(sql, new Object[] { });
                    }else{
                        // An account that is not in the session map, like an empty or absent map
                        // below, falls back to the configured query with the bus as its
                        // parameters.
                        hsxmList = this.getDbService().queryForList(getHsxmlxSqlid, bus);
                    }
                    
                } else {
                    hsxmList = this.getDbService().queryForList(getHsxmlxSqlid, bus);
                }
            }
            // Applied to the list whether it came from the bus, the session path or the configured
            // query.
            Util.addDataSetToHxsm(hsxmList);
            form.updateWidgetValue("hsxm", hsxmList, bus);
        } else {
            // A blank account code clears the grid by sending an empty list.
            form.updateWidgetValue("hsxm", new ArrayList(), bus);
        }
    }
}
