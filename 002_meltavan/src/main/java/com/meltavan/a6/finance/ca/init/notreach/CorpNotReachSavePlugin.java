/*
 * Prepares each grid row of opening corporate unreached items before save. After the closed-period
 * and timestamp checks it fills keys and account references. It then derives amounts from the
 * foreign debit and credit only: the foreign total is stored, an exchange rate for the bus
 * currency on the row date is required, and the local amount is computed by CashUtil.getAMT. Year,
 * period, creator and direction follow, and returning true lets the row be saved.
 */
package com.meltavan.a6.finance.ca.init.notreach;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.bill.IBeforeEach;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** 企业期初未达账保存插件类
 *
 */
public class CorpNotReachSavePlugin implements IBeforeEach {
    @SuppressWarnings("rawtypes")
    @Override
    public boolean doBeforeEach(DataMsgBus bus, Map newRecord) {
        if(this.isSysClosing(bus)){
            throw new BusinessException("启用期间已结账，不能录入未达账");
        }
        DbSvr dbSvr=DbSvr.getDbService(null);

        //币种、汇率时间戳校验
        if(StringUtils.isNotBlank(bus.getString("cInitParaTimeStamp"))){
            // A blank cInitParaTimeStamp skips this; otherwise the stored value must match it,
            // case ignored.
            String timeStampRemote=dbSvr.queryForString("finance_ca_init_initBankBookPara.cTimeStamp",bus);
            if(timeStampRemote==null||!timeStampRemote.equalsIgnoreCase(bus.getString("cInitParaTimeStamp"))){
                throw new CodeException("finance_ca_init.timestamp");
            }
        }

        //时间戳校验
        if(newRecord.containsKey("cTimeStamp")&&StringUtils.isNotBlank((String)newRecord.get("cTimeStamp"))){
            // The row check uses exact equality; the fresh nanoTime stamp written next means a
            // resubmit with the old value will fail.
            String timeStampRemote=dbSvr.queryForString("finance_ca_init_corpNotReach.cTimeStamp",new Object[]{newRecord.get("cGUID")});
            if(timeStampRemote==null||!timeStampRemote.equals(newRecord.get("cTimeStamp").toString())){
                throw new CodeException("finance_ca_init.timestamp");
            }
        }
        //更新时间戳
        newRecord.put("cTimeStamp",System.nanoTime()+"");

        // 生成主表ID
        if (!newRecord.containsKey("cGUID") || StringUtils.isBlank((String) newRecord.get("cGUID"))) { // 新增的需要重新计算ID
            // Only new rows, those without cGUID, require an enabled bank account and receive a
            // generated key.
            if (!CashUtil.isBankAccountValid(bus.getString("cBankAcctGUID"))) {
                throw new BusinessException("该银行账号已禁用，不能新增未达账");
            }
            newRecord.put("cGUID", SimpleKey.getInstance().genKey());
        }

        newRecord.put("cAccountGUID", bus.getValue("cAccountGUID")); // 账套ID
        newRecord.put("cBankAcctGUID", bus.getValue("cBankAcctGUID")); // 银行账号ID
        // 外币金额
        BigDecimal amountJFF = newRecord.get("iAmountJF_F") == null ? new BigDecimal(0) : new BigDecimal(newRecord.get("iAmountJF_F").toString().trim().equalsIgnoreCase("")?"0.0":newRecord.get("iAmountJF_F").toString());
        BigDecimal amountDFF = newRecord.get("iAmountDF_F") == null ? new BigDecimal(0) : new BigDecimal(newRecord.get("iAmountDF_F").toString().trim().equalsIgnoreCase("")?"0.0":newRecord.get("iAmountDF_F").toString());
        // Null amounts count as 0 and blanks as "0.0", e.g. iAmountJF_F 50 with a blank
        // iAmountDF_F gives iAmount_F "50.0".
        BigDecimal amout_F = amountJFF.add(amountDFF);
        newRecord.put("iAmount_F",amout_F.toString()); // 外币金额相加
        // 获取币种、汇率
        String cCurGUID = bus.getString("currency");
        // dDate must be present or toString throws NullPointerException; it drives the rate, the
        // local amount and the period.
        String dDate = newRecord.get("dDate").toString();
        BigDecimal iExchRate = CashUtil.getExchRate(cCurGUID, dDate);
        // A zero rate aborts before any local amount is written.
        if(iExchRate.compareTo(BigDecimal.ZERO)==0){
            throw new BusinessException("科目有外币核算,目前没有汇率,请先设置汇率。");
        }
        newRecord.put("iExchRate", iExchRate);
        newRecord.put("iAmount", CashUtil.getAMT(amout_F, cCurGUID, dDate));

        // 根据业务日期获取对应的期间
        Map map = CashUtil.getPeriodByDate(dDate);
        // A date outside every accounting period aborts with the row number.
        if (map == null || map.isEmpty()) {
            throw new BusinessException("第" + newRecord.get("GRID_COLUMNNUM") + "行日期没有对应会计期间，请输入会计期间范围内日期");
        }
        newRecord.put("iYear", map.get("iyear"));
        newRecord.put("iPeriod", map.get("imonth"));

        String creator = newRecord.get("cCreatorGUID") == null ? "" : newRecord.get("cCreatorGUID").toString();
        if (creator.equals("")) {
            newRecord.put("cCreatorGUID", SecurityService.getId());
        }
        // Direction comes from the foreign debit: non-zero gives 1, otherwise -1.
        if(amountJFF.compareTo(BigDecimal.ZERO)!=0){
            newRecord.put("iDCDir",1);
        }else{
            newRecord.put("iDCDir",-1);
        }
        return true;
    }

    public boolean isSysClosing(DataMsgBus bus){
        if(CashUtil.isSysClosing(CashUtil.getBankStartDate(bus.getString("cBankAcctGUID"),bus.getString("cAccountGUID")))){
            return true;
        }
        return false;
    }
}
