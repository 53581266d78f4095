/*
 * Imports receiving voucher rows that arrive on the bus under "list", checks each one, deletes the
 * vouchers they are to overwrite, batch-inserts the accepted rows and shows a summary in the
 * browser. A row is rejected when its year and month already have a summarised voucher. It is also
 * rejected when a voucher with the same year, month, type, code, row and customer exists and the
 * "cover" flag is "false"; with "true", the existing voucher is queued for deletion instead.
 * setValue must have loaded the delete SqlInfo and the insert SQL before a submit.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量保存批量导入的收款凭证数据;保存上传模板导入的数据
 */
public class BatchSaveReceivingVoucherPlugin extends SqlPlugin implements SubmitListener {
    /**
     * 删除旧数据sqlinfo
     */
    private SqlInfo sqlInfoDel;

    /**
     * 保存新数据sql
     */
    private String inserSQL;

    @Override
    public void setValue(String name, String value) {
        if (name.equals("sql_delOldData")) {
            sqlInfoDel = createSqlWithId(value);
        }
        if (name.equals("sql_inertNewData")) {
            inserSQL = createSqlWithId(value).getSql();
        }
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        List<Map> list = (List<Map>) bus.get("list");
        String coverFlag = bus.getString("cover");
        List<Map> list_insert = new ArrayList<Map>();

        List<String> errors = new ArrayList<String>();
        // The OK count starts at the total and drops by one for each rejected row; with 8 rows and
        // 2 rejected it ends at 6, and importERRORNum ends at 2.
        int importOKNum = list.size();
        int importERRORNum = 0;

        List dealcguidsList = new ArrayList();
        for (Map m : list) {
            Map<String, Object> map = checkData(m, coverFlag);
            List<String> error = (List<String>) map.get("error");
            // checkData sets the "error" key only for rejected rows; a map without it means the
            // row is accepted.
            if (error != null) {
                importERRORNum++;
                importOKNum--;
                // A numbered header line with the row's year, month, code, row and customer name
                // is added first, then the row's own messages.
                errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.voucherImportErrorMsgReturn",
                        new Object[]{importERRORNum, m.get("iYear"), m.get("iMonth"), m.get("cCode"), m.get("iRows"), m.get("cCustName")}));
                errors.addAll(error);
            } else {
                if (map.get("needDel") != null && map.get("needDel").equals("true")) {
                    dealcguidsList.add(map.get("delVoucherID"));
                }
                list_insert.add(m);
            }
        }

        // Deletion runs before the insert, so an overwritten voucher is removed before its
        // replacement row is written.
        delOldData(dealcguidsList, bus);
        batchInsert(list_insert);
        showMessege(errors, form, importOKNum, importERRORNum);
    }

    /**
     * 展现提示信息
     * <p/>
     * @param errors       提示
     * @param form         form
     * @param importOKNum
     * @param importERRORNum
     */
    private void showMessege(List<String> errors, AbstractForm form, int importOKNum, int importERRORNum) {
        JsCommand js = new JsCommand();
        // With no errors, a plain alert closes the dialog; otherwise the joined errors are stored
        // as errorMessage and a confirm offers to open the ftc_bi_errors form.
        if (errors == null || errors.size() == 0) {
            js.addCommandSentence("PT.alert('"
                    + CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportOKMsgReturn",
                             new Object[]{importOKNum + importERRORNum, importOKNum, importERRORNum}) + "',null,null,function(){PT.closeModal('1');});");
        } else {
            StringBuffer errorMessage = new StringBuffer(500);
            for (String errortemp : errors) {
                // Each message is escaped and followed by a backslash and the letter n, which the
                // JavaScript string turns into a line break.
                errorMessage.append(escapeJs(errortemp)).append("\\n");
            }
            js.addCommandSentence("PT.putBusValue('errorMessage','" + errorMessage.toString() + "');");
            js.addCommandSentence("PT.confirm('"
                    + CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportMsgReturn",
                             new Object[]{importOKNum + importERRORNum, importOKNum, importERRORNum}) + "',function(){PT.showModalForm ('ftc_bi_errors');PT.closeModal('1');},function(){PT.closeModal('1');})");
        }
        form.sendCommand(js);
    }

    /**
     * 转义文本，使其可安全放入单引号括起的JS字符串中
     */
    private String escapeJs(String s) {
        if (s == null) {
            return s;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example, a line break becomes backslash followed by n.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * 批量插入
     * <p/>
     * @param l 参数
     */
    private void batchInsert(List<Map> l) {

        List<Object[]> listParam = new ArrayList<Object[]>();
        Object[] one = null;
        for (Map m : l) {
            // The 14 values follow the placeholder order of the configured insert SQL, with
            // customer GUID and tax number in slots 7 and 8; changing one side without the other
            // shifts data into the wrong columns.
            one = new Object[14];
            one[0] = m.get("cguid");
            one[1] = m.get("dVouDate");
            one[2] = m.get("cCode");
            one[3] = m.get("cVouTypeGUID");
            one[4] = m.get("iYear");
            one[5] = m.get("iMonth");
            one[6] = m.get("iRows");
            one[7] = m.get("cCustGUID");
            one[8] = m.get("cCustTaxNo");
            one[9] = m.get("iTaxAmount");
            one[10] = m.get("cAcctGUID");
            one[11] = m.get("iRedVoucher");
            one[12] = m.get("iStatus");
            one[13] = m.get("cVouGUID");
            listParam.add(one);
        }
        DbSvr.getDbService(null).batchUpdate(inserSQL, listParam);
    }

    /**
     * 删除老数据
     */
    private void delOldData(List l, DataMsgBus bus) {
        // With nothing to overwrite, no delete runs; otherwise the GUID list is put on the bus as
        // dealcguids before that bus is handed to getEso.
        if (l != null && l.size() > 0) {
            bus.put("dealcguids", l);
            Eso esoDel = sqlInfoDel.getEso(bus);
            DbSvr.getDbService(null).execute(esoDel);
        }
    }

    /**
     * 校验导入数据
     * <p/>
     * @param m        对应导入的模版一行数据
     * @param isCover  将同键凭证覆盖标志位
     */
    private Map<String, Object> checkData(Map m, String isCover) {
        List<String> error = new ArrayList<String>();
        // The key map is fetched again for every row checked.
        Map vouKeyMap = Util.getVouKeyMap("TX_ReceivingVoucher");
        Map<String, Object> rtnMap = new HashMap<String, Object>();

        // 如果凭证所在期间已有汇总记录则不允许导入
        if (checkSum(m.get("iYear"), m.get("iMonth"))) {
            error.add("凭证所在期间已经存在汇总记录。");
            rtnMap.put("error", error);
            return rtnMap;
        }

        StringBuffer sBuffer = new StringBuffer(100);
        // The key is iYear, iMonth, cVouTypeGUID, cCode, iRows and cCustGUID joined by commas,
        // such as Y,M,T,C,R,K; it must match the keys from Util.getVouKeyMap for a duplicate to be
        // found.
        sBuffer.append(m.get("iYear")).append(",").append(m.get("iMonth")).append(",")
                .append(m.get("cVouTypeGUID")).append(",").append(m.get("cCode")).append(",")
                .append(m.get("iRows")).append(",").append(m.get("cCustGUID"));

        //获取同键凭证ID
        Object delVoucherID = vouKeyMap.get(sBuffer.toString());
        //如果同键凭证存在并且用户选择的是不覆盖，那么将该同键凭证作为打印出的错误提示信息返回
        if (delVoucherID != null && (isCover.equals("false"))) {
            error.add("凭证【年】+【期间】+【凭证类型】+【凭证号】+【凭证行】+【客户】重复");
            rtnMap.put("error", error);
        } else if (delVoucherID != null && (isCover.equals("true"))) {
            //如果同键凭证存在并且用户选择覆盖标志，则将该同键凭证添加到待删除队列
            rtnMap.put("delVoucherID", delVoucherID);
            rtnMap.put("needDel", "true");
        }

        return rtnMap;
    }

    /**
     * 检查指定期间是否已经进行过汇总
     */
    private boolean checkSum(Object iYear, Object iMonth) {
        // A period counts as summarised when any voucher in that year and month has a non-empty
        // cSumOutVATID.
        Number n = DbSvr.getDbService(null).getNumberResult("select count(1) from TX_ReceivingVoucher where "
                + "iYear = ? and iMonth = ? and cSumOutVATID is not null and cSumOutVATID !=''", new Object[]{iYear, iMonth});
        return n.intValue() > 0;
    }
}
