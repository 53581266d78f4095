/*
 * Decides on submit whether an invoice may be voided. It loads the record by cGUID from a query
 * chosen by the bus tableName, then returns true, false or a message string. The check order is:
 * record missing, already voided, linked to a summary, linked to a voucher.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class CheckInvalid  extends SqlPlugin implements SubmitListener {
    @Override
    public void setValue(String name, String value) {
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        String cGUID = bus.getString("cGUID");
        String tableName = bus.getString("tableName");
        String sql = null;
        Map m = null;
        EncryptService es = new EncryptService();

        // tableName must not be null. Names containing the output or input invoice markers use
        // named queries, and only the output query is bracketed by EncryptService; any other name
        // is queried directly only if isTableName accepts it, otherwise m stays null.
        if(tableName.contains("OutputVATInvoice")){
            es.beforeQuery(getDbService());
            m = getDbService().queryIdFirstRow("invSearch.getOutputInvByID",cGUID);
            es.afterQuery(getDbService());
        }else if(tableName.contains("InputVATInvoice")){
            m = getDbService().queryIdFirstRow("invSearch.getInputInvByID",cGUID);
        }else if(isTableName(tableName)){
            sql = "select * from " + tableName + " where cGUID=?";
            m = getDbService().getOneRecorder(sql, new Object[]{cGUID});
        }

        // Returns false when nothing was found or the record has no cGUID.
        if(m == null || m.get("cGUID") == null || "".equals(m.get("cGUID").toString())){
            form.setReturn(false);
        }else{
            if(null == m || null == m.get("iStatus") || (!m.get("iStatus").toString().equals("2"))){
                // When the invoice is summarized and not of category 2, its cSumOutVATID itself is
                // returned to the form as the result.
                String cSumOutVATID = m.get("cSumOutVATID") == null ? "" : m.get("cSumOutVATID").toString();
                if("".equals(cSumOutVATID)){
                    String vou_guid = m.get("vou_guid") == null? "" :  m.get("vou_guid").toString();
                    if("".equals(vou_guid)){
                        form.setReturn(true);
                    }else{
                        form.setReturn("该发票已生成凭证");
                    }
                }else{
                    //已汇总的发票，税票类别为2时仍允许作废
                    if(m.get("itaxinvocat") != null && m.get("itaxinvocat").toString().equals("2")){
                        form.setReturn(true);
                    }else{
                        form.setReturn(cSumOutVATID);
                    }
                }
            }else{
                form.setReturn("该发票为作废发票");
            }
        }
    }

    /**
     * Accepts only non-empty names made of letters, digits, underscores and dots; for example
     * "dbo.TX_Inv" passes and "TX Inv" fails. Character.isLetterOrDigit also accepts non-ASCII
     * letters.
     */
    private static boolean isTableName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (char c : name.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                return false;
            }
        }
        return true;
    }
}
