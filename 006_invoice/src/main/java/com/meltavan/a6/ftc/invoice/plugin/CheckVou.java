/*
 * Validates an invoice on submit, and does nothing unless the bus carries a non-empty cGUID. Under
 * the checkCodeAndVou action it first looks in the configured table for another row with the same
 * cCode and cInvoiceCode. It then checks whether the invoice's iYear and iMonth already hold rows
 * with a cSumOutVATID. After that, for any action, it checks whether the invoice has a vou_guid or
 * an iStatus of 2. Each check reports through form.setReturn, and the checks run in this fixed
 * order.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CheckVou extends SqlPlugin implements SubmitListener {
    /**
     * Set from the "table" plugin setting. It is concatenated into the SQL text and compared with
     * TX_OutputVATInvoice to pick branches, so it must be set before doSubmitAction runs.
     */
    private String table;

    @Override
    public void setValue(String name, String value) {
        // Only the "table" setting is kept; any other name is ignored.
        if ("table".equals(name)) {
            this.table = value;
        }
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        String cGUID = bus.getString("cGUID");//发票cguid
        String cCode = bus.getString("cCode");
        String cInvoiceCode = bus.getString("cInvoiceCode");

        // Grows into "select top 1 cguid from <table> where cCode ... and cInvoiceCode ...". It is
        // run only under the checkCodeAndVou action.
        StringBuffer sql = new StringBuffer("select top 1 cguid from ");
        sql.append(table).append(" where ");

        EncryptService es = new EncryptService();
        DbSvr db = this.getDbService();
        // A null or empty cGUID skips every check, so this plugin sets no return value for such a
        // record.
        if (null != cGUID && !cGUID.equals("")) {
            if (bus.isAction("checkCodeAndVou")) {
                // A null value is matched with "is null", so it only collides with rows whose
                // field is also null. Quotes are doubled to keep the value inside the SQL literal,
                // so O'Neil is written as 'O''Neil'.
                if (cCode != null) {
                    sql.append("cCode = '").append(StringUtils.replace(cCode, "'", "''")).append("' and ");
                } else {
                    sql.append("cCode is null and ");
                }
                if (cInvoiceCode != null) {
                    sql.append("cInvoiceCode = '").append(StringUtils.replace(cInvoiceCode, "'", "''")).append("'");
                } else {
                    sql.append("cInvoiceCode is null ");
                }
                List<Map> result = es.query(this.getDbService(), sql.toString(), null);
                if (result != null && result.size() > 0){
                    String cguid=CollectionUtil.getStringFromMap(result.get(0),"cguid");
                    // The match counts only when it is a different record. Finding the invoice's
                    // own cguid means the combination is unchanged, and the return is set to an
                    // empty string.
                    if(StringUtils.isNotBlank(cguid)&& !cguid.equals(cGUID)){
                        form.setReturn("\u53d1\u7968\u53f7\u7801\u548c\u4ee3\u7801\u7ec4\u5408\u91cd\u590d\uff0c\u8bf7\u4fee\u6539\u53d1\u7968\u53f7\u7801\u6216\u4ee3\u7801\u518d\u4fdd\u5b58\u3002");
                    }else{
                        form.setReturn("");
                    }
                } else {
                    form.setReturn("");
                }
                //判断当前期间内是否存在汇总记录
                if (bus.getString("pt_control_c_fid")==null || !bus.getString("pt_control_c_fid").equals("ftc_bi_other_new")){
                    // For output invoices, any row in the same year and month whose cSumOutVATID
                    // is not an empty string counts. The year and month are quote-doubled into the
                    // text, and the query runs through getListWithPage with the bus.
                    if(("TX_OutputVATInvoice").equals(table)){
                        String checksql="select cGUID from " + table + " where iYear = '" + StringUtils.replace(bus.getString("iYear"), "'", "''") + "' and iMonth = '"+StringUtils.replace(bus.getString("iMonth"), "'", "''")+"' and cSumOutVATID !=''";
                        SqlInfo sqlinfo = SqlUtil.createSqlInfo(this.getDbService(),checksql, null);
                        List l = es.getListWithPage(this.getDbService(), bus, sqlinfo);
                        if(null != l && l.size()>0){
                            form.setReturn("\u53d1\u7968\u6240\u5728\u671f\u95f4\u5df2\u7ecf\u5b58\u5728\u6c47\u603b\u8bb0\u5f55\u3002");
                        }
                    }else{
                        // Other tables use bound parameters and also exclude a null cSumOutVATID.
                        // The message is set only when the current row's iTaxInvoCat is not 2. A
                        // null iTaxInvoCat throws on toString.
                        int i = Integer.parseInt(this.getDbService().getNumberResult("select count(1) from "+table+" where iYear = ? and " +
                                "iMonth = ? and cSumOutVATID !='' and cSumOutVATID is not null",new String[]{(bus.getString("iYear")),
                                (bus.getString("iMonth"))}) +"");
                        Map m = db.getOneRecorder("select top 1 iTaxInvoCat from " +table + " where cGUID = ? ",
                                new Object[] {cGUID});
                        if(i>0 && m != null && Integer.parseInt(m.get("iTaxInvoCat").toString())!=2){
                            form.setReturn("\u53d1\u7968\u6240\u5728\u671f\u95f4\u5df2\u7ecf\u5b58\u5728\u6c47\u603b\u8bb0\u5f55\u3002");
                        }
                    }
                }

            }
            // Output invoices opened from ftc_bi_output_new or ftc_bi_other_new each use their own
            // named query. Both are bracketed by beforeQuery and afterQuery, and the input branch
            // below calls neither.
            if (("TX_OutputVATInvoice").equals(table) && bus.getString("pt_control_c_fid")!=null && bus.getString("pt_control_c_fid").equals("ftc_bi_output_new")) {
                es.beforeQuery(db);
                Map l = db.queryIdFirstRow("invSearch.getOutputInvForChickById", bus);
                Map m = db.getOneRecorder("select iStatus from TX_OutputVATInvoice where cGUID = ?", new Object[]{cGUID});
                es.afterQuery(db);
                // A non-null vou_guid sets one message; an iStatus of 2 then calls setReturn again
                // after it.
                if (null != l && null != l.get("vou_guid")) {
                    form.setReturn("\u53d1\u7968\u5df2\u7ecf\u751f\u6210\u51ed\u8bc1\u3002");
                }
                if (m != null && m.get("iStatus") != null && m.get("iStatus").toString().equals("2")) {
                    form.setReturn("\u8be5\u53d1\u7968\u4e3a\u4f5c\u5e9f\u53d1\u7968\u3002");
                }
            } else if (("TX_OutputVATInvoice").equals(table) && bus.getString("pt_control_c_fid")!=null && bus.getString("pt_control_c_fid").equals("ftc_bi_other_new")) {
                es.beforeQuery(db);
                Map l = db.queryIdFirstRow("invSearch.getOtherOutputInvForChickById", bus);
                Map m = db.getOneRecorder("select iStatus from TX_OutputVATInvoice where cGUID = ?", new Object[]{cGUID});
                es.afterQuery(db);
                if (null != l && null != l.get("vou_guid")) {
                    form.setReturn("\u53d1\u7968\u5df2\u7ecf\u751f\u6210\u51ed\u8bc1\u3002");
                }
                if (m != null && m.get("iStatus") != null && m.get("iStatus").toString().equals("2")) {
                    form.setReturn("\u8be5\u53d1\u7968\u4e3a\u4f5c\u5e9f\u53d1\u7968\u3002");
                }
            } else {
                // Any other case lands here, including TX_OutputVATInvoice with a null or
                // different pt_control_c_fid. iStatus is then read from TX_InputVATInvoice
                // whatever the table is.
                Map l = db.queryIdFirstRow("invSearch.getInputInvForChickById", bus);
                Map m = db.getOneRecorder("select iStatus from TX_InputVATInvoice where cGUID = ?", new Object[]{cGUID});
                if (null != l && null != l.get("vou_guid")) {
                    form.setReturn("\u53d1\u7968\u5df2\u7ecf\u751f\u6210\u51ed\u8bc1\u3002");
                }
                if (m != null && m.get("iStatus") != null && m.get("iStatus").toString().equals("2")) {
                    form.setReturn("\u8be5\u53d1\u7968\u4e3a\u4f5c\u5e9f\u53d1\u7968\u3002");
                }
            }
        }
    }
}
