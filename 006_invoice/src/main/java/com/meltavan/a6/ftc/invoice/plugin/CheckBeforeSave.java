/*
 * Validates an invoice before saving and hands the form a message, or an empty string when no rule
 * fails. It first rejects a cCode and cInvoiceCode pair already used by another row of the
 * configured table. Unless the form is "ftc_bi_other_new", it then rejects any period that already
 * has summarized rows.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CheckBeforeSave extends SqlPlugin implements SubmitListener {

/**
 * Target table, set through setValue under the name "table" and concatenated into both queries.
 */
private String table;

    @Override
    public void setValue(String name, String value) {

        if("table".equals(name)){
            table = value;
        }

    }


    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

        String cGUID = bus.getString("cGUID");
        String cCode = bus.getString("cCode");
        String cInvoiceCode = bus.getString("cInvoiceCode");
        DbSvr db = getDbService();
        StringBuffer sql = new StringBuffer("select top 1 cguid from ");
        List<Object> params = new ArrayList<>();
        sql.append(table).append(" where ");
        // Null values use "is null" because "= ?" with a null parameter matches no row. For
        // example, cCode "A1" with no invoice code queries "cCode = ? and cInvoiceCode is null"
        // with the single parameter "A1".
        if(cCode != null){
            sql.append("cCode = ? and ");
            params.add(cCode);
        }else{
            sql.append("cCode is null and ");
        }
        if(cInvoiceCode != null){
            sql.append("cInvoiceCode = ?");
            params.add(cInvoiceCode);
        }else{
            sql.append("cInvoiceCode is null ");
        }

        List<Map> result = db.getListResult(sql.toString(), params.toArray());

        if(result != null && result.size() > 0){
            String cguid = CollectionUtil.getStringFromMap(result.get(0),"cguid");
            // A match with the same cguid is the invoice being edited, so only a different cguid
            // counts as a duplicate.
            if(StringUtils.isNotBlank(cguid) && !cguid.equals(cGUID)){
                form.setReturn("发票号码和代码组合重复，请修改发票号码或代码再保存。");
            }else{
                form.setReturn("");
            }
        }else{
            form.setReturn("");
        }

        //新建其他发票时不检查当前期间的汇总记录
        if(  bus.getString("pt_control_c_fid") == null || !bus.getString("pt_control_c_fid").equals("ftc_bi_other_new") ){
            // The count comes back as a Number and is parsed via its string form; a positive count
            // replaces any earlier message on the form.
            int i =Integer.parseInt(db.getNumberResult("select count(1) from " + table
                    + " where iYear = ? and iMonth = ? and cSumOutVATID !='' and cSumOutVATID is not null"
                    ,new String[]{bus.getString("iYear"),bus.getString("iMonth")})+"");
            if(i>0){
                form.setReturn("发票所在期间已经存在汇总记录。");
            }
        }
    }
}
