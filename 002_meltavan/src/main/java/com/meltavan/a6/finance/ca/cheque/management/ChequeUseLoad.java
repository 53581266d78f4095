/*
 * Loads a cheque record into the cheque-use form and hides the configured date widgets in edition
 * B. For a "new" action it refuses to continue when the bus has no cheque number. It then fills
 * blank use fields on the first row with the login date and the logged-in employee and department.
 * Finally the row values are copied to widgets named after their columns.
 */
package com.meltavan.a6.finance.ca.cheque.management;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.system.security.service.EditionService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * 支票领用
 */
public class ChequeUseLoad extends SqlPlugin implements SubmitListener {

    public String sqlid;
    /**
     * Holds one widget name, or comma-separated widget names, to hide in edition B.
     */
    public String dateField;

    public void setValue(String argName, String value) {
        if ("sqlid".equals(argName)) {
            sqlid = value;
        }

        if ("dateField".equals(argName)) {
            dateField = value;
        }
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        if (EditionService.getCode().equalsIgnoreCase("B")) {
            // B 版隐藏 dateField 中配置的日期控件（逗号分隔）
            if (dateField.indexOf(",") > 0) {
                String[] dateFields = dateField.split(",");
                for (String single : dateFields) {
                    form.hideWidget(single);
                }
            } else {
                form.hideWidget(dateField);
            }
        }
        if (bus.getCurrentAction().equals("new")) {
            // On a new record, a null cheque number is taken to mean no cheque is left to hand
            // out. It stops the action before any query runs.
            if (bus.getString("cChequeNo") == null) {
                throw new BusinessException("系统中已没有可被领用的支票！");
            }
        }
        SqlInfo sqlInfo = createSqlWithId(sqlid);
        Eso eso = sqlInfo.getEso(bus);
        List<Map> result = getDbService().executeQuery(eso);
        for (Map map : result) {
            for (Object key : map.keySet()) {
                // insertDefaultValue runs inside the loop, so result is known to have at least one
                // row. It is called once per key, but it only fills nulls, so later calls change
                // nothing.
                if (bus.getCurrentAction().equals("new")) {
                    insertDefaultValue(bus, result);
                }
                form.updateWidgetValue(key.toString(), map.get(key));
            }
        }
    }

    /**
     * Fills only the null fields of the first row and keeps values the query returned. The
     * department is looked up from the employee, and the employee from the loginId on the bus.
     */
    public void insertDefaultValue(DataMsgBus bus, List<Map> result) {
        String cId = bus.getString("loginId");
        String dLoginDate = CashUtil.getLoginDate();
        String cEmpGUID = CashUtil.getEmpGUID(cId);
        String cDeptGUID = CashUtil.getDeptGUID(cEmpGUID);
        Map map = result.get(0);
        if (map.get("dChequeDate") == null) {// 票面日期
            map.put("dChequeDate", dLoginDate);
        }
        if (map.get("cUseDeptGUID") == null) {// 领用部门
            map.put("cUseDeptGUID", cDeptGUID);
        }
        if (map.get("cUser") == null) {// 领用人
            map.put("cUser", cEmpGUID);
        }
        if (map.get("dUseDate") == null) {// 领用日期
            map.put("dUseDate", dLoginDate);
        }
    }
}
