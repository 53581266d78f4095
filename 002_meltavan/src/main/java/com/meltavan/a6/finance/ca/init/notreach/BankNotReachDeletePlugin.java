/*
 * Lets an opening bank unreached item be deleted only while the start period is not closed and the
 * row is unchanged since it was loaded. It compares the bus cTimeStamp with the stored one, then
 * runs the configured bankContrastSqlid check. Only if that finds nothing does it execute
 * updateStateSqlid.
 */
package com.meltavan.a6.finance.ca.init.notreach;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

/** 期初未达账删除插件类
 *
 */
public class BankNotReachDeletePlugin extends SqlPlugin implements SubmitListener {
    /**
     * Both are built by setValue from configured SQL ids, so setValue must run before submit.
     */
    private SqlInfo bankContrastSqlid;
    private SqlInfo updateStateSqlid;

    @SuppressWarnings("rawtypes")
    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        if(this.isSysClosing(bus)){
            throw new BusinessException("启用期间已结账，不能删除未达账");
        }
        //时间戳校验
        if(bus.getValue("cTimeStamp")!=null&& StringUtils.isNotBlank(bus.getString("cTimeStamp"))){
            // Skipped when the bus has no timestamp; otherwise a missing stored row or a differing
            // value, case ignored, aborts.
            String timeStampRemote = getDbService().queryForString("finance_ca_init_bankNotReach.cTimeStamp",new Object[]{bus.getValue("cGUID")});
            if (timeStampRemote == null || !timeStampRemote.equalsIgnoreCase(bus.getString("cTimeStamp"))) {
                throw new CodeException("finance_ca_init.timeStamp");
            }
        }
        //判断是否可以删除该条未达账
        Object obj = this.getDbService().exeEsoForNumber(bankContrastSqlid.getEso(bus));
        // Any non-null number blocks the delete; a query that returns no value lets it proceed.
        if (obj != null) {
            throw new CodeException("finance_ca_init.delnotreach");
        }
        this.getDbService().execute(updateStateSqlid.getEso(bus));
    }

    public void setValue(String key, String sqlId) {
        if ("bankContrastSqlid".equalsIgnoreCase(key)) {
            bankContrastSqlid = this.createSqlWithId(sqlId);
        } else if ("updateStateSqlid".equalsIgnoreCase(key)) {
            updateStateSqlid = this.createSqlWithId(sqlId);
        }
    }

    public boolean isSysClosing(DataMsgBus bus){
        if(CashUtil.isSysClosing(CashUtil.getBankStartDate(bus.getString("cBankAcctGUID"),bus.getString("cAccountGUID")))){
            return true;
        }
        return false;
    }
}
