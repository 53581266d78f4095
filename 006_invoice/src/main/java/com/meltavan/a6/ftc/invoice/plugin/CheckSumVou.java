/*
 * Checks on submit whether a voucher may be changed. It maps dVouDate to a year and month through
 * Util.getTimeMap and reports when that period already has summarized rows. It then reports when
 * the record's iStatus is "2".
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class CheckSumVou extends SqlPlugin implements SubmitListener {

    private String tableName ;
    private DbSvr db;

    @Override
    public void setValue(String name, String value) {
        if("table".equals(name)){
            tableName = value;
        }
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        // The table comes from the form attribute "H1" on every submit, replacing any value set
        // through setValue.
        tableName = form.getAttribute("H1");

        db = getDbService();
        Map timeMap = Util.getTimeMap(db,bus.getString("dVouDate"));
        // The period check runs only when a non-empty year and month map comes back; otherwise no
        // message is set here.
        if(timeMap != null && timeMap.size() > 0){
            String sumMsg = checkSum(timeMap.get("iYear"),timeMap.get("iMonth"));
            form.setReturn(sumMsg);
        }

        Map m = db.getOneRecorder("select iStatus from " + tableName + " where cGUID = ?",
                new Object[]{bus.getString("cGUID")});
        // This message replaces any period message set above.
        if(m != null && m.get("iStatus")!= null && m.get("iStatus").toString().equals("2")){
            form.setReturn("该凭证为作废凭证。");
        }

    }

    /**
     * Returns the blocking message when the period has any row with a non-empty cSumOutVATID,
     * otherwise null; getNumberResult is expected to return a non-null count.
     */
    private String checkSum(Object iYear,Object iMonth){
        Number n = db.getNumberResult("select count(1) from " + tableName + " where iYear = ? and iMonth = ? and cSumOutVATID is not null and cSumOutVATID <> ''",
                new Object[]{iYear, iMonth});
        if(n.intValue() > 0){
            return "凭证所在期间已经存在汇总记录,不允许进行修改。";
        }else{
            return null;
        }
    }
}
