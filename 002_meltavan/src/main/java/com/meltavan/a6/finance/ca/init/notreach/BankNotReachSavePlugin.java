/*
 * Prepares each grid row of opening bank unreached items before it is saved. It refuses work in a
 * closed start period and checks the initial-parameter and row timestamps. It then fills the row:
 * a new key for new rows, account set and bank account from the bus, local and foreign totals,
 * year and period from the row date, creator, direction, currency and voucher date. Returning true
 * lets the row be saved; every failure throws.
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

/** 期初未达账保存插件类
 *
 */
public class BankNotReachSavePlugin implements IBeforeEach {
    @SuppressWarnings("rawtypes")
    @Override
    public boolean doBeforeEach(DataMsgBus bus, Map newRecord) {
        if(this.isSysClosing(bus)){
            throw new BusinessException("启用期间已结账，不能录入未达账");
        }

        DbSvr dbSvr=DbSvr.getDbService(null);
        //币种、汇率时间戳校验
        if(StringUtils.isNotBlank(bus.getString("cInitParaTimeStamp"))){
            // The bus itself supplies the query parameters; a blank cInitParaTimeStamp skips this
            // check.
            String timeStampRemote=dbSvr.queryForString("finance_ca_init_initBankBookPara.cTimeStamp",bus);
            if(timeStampRemote==null||!timeStampRemote.equalsIgnoreCase((String) bus.getValue("cInitParaTimeStamp"))){
                throw new CodeException("finance_ca_init.timeStamp");
            }
        }

        //时间戳校验
        if(newRecord.containsKey("cTimeStamp")&&StringUtils.isNotBlank((String)newRecord.get("cTimeStamp"))){
            // A stored value that is missing or not exactly equal aborts; afterwards cTimeStamp is
            // replaced by System.nanoTime, so the next save must present the new value.
            String timeStampRemote=dbSvr.queryForString("finance_ca_init_bankNotReach.cTimeStamp",new Object[]{newRecord.get("cGUID")});
            if(timeStampRemote==null||!timeStampRemote.equals(newRecord.get("cTimeStamp").toString())){
                throw new CodeException("finance_ca_init.timeStamp");
            }
        }
        //更新时间戳
        newRecord.put("cTimeStamp",System.nanoTime()+"");

         // Only rows without a cGUID are new; they alone need an enabled bank account and get a
         // generated key.
         if (!newRecord.containsKey("cGUID") || StringUtils.isBlank((String) newRecord.get("cGUID"))) { // 新增的需要重新计算ID
             if(!CashUtil.isBankAccountValid(bus.getString("cBankAcctGUID"))){
                 throw new BusinessException("该银行账号已禁用，不能新增未达账");
             }
             newRecord.put("cGUID", SimpleKey.getInstance().genKey());
         }

        newRecord.put("cAccountGUID", bus.getValue("cAccountGUID")); // 账套ID
        newRecord.put("cBankAcctGUID", bus.getValue("cBankAcctGUID")); // 银行账号ID
        // A null amount becomes 0 and a blank one "0.0"; otherwise the untrimmed text is parsed,
        // so non-numeric text throws NumberFormatException.
        BigDecimal amountJF = newRecord.get("iAmountJF") == null ? new BigDecimal(0) : new BigDecimal(newRecord.get("iAmountJF").toString().trim().equalsIgnoreCase("")?"0.0":newRecord.get("iAmountJF").toString());
        BigDecimal amountDF = newRecord.get("iAmountDF") == null ? new BigDecimal(0) : new BigDecimal(newRecord.get("iAmountDF").toString().trim().equalsIgnoreCase("")?"0.0":newRecord.get("iAmountDF").toString());
        BigDecimal amountJFF = newRecord.get("iAmountJF_F") == null ? new BigDecimal(0) : new BigDecimal(newRecord.get("iAmountJF_F").toString().trim().equalsIgnoreCase("")?"0.0":newRecord.get("iAmountJF_F").toString());
        BigDecimal amountDFF = newRecord.get("iAmountDF_F") == null ? new BigDecimal(0) : new BigDecimal(newRecord.get("iAmountDF_F").toString().trim().equalsIgnoreCase("")?"0.0":newRecord.get("iAmountDF_F").toString());

        // Debit and credit are summed, e.g. iAmountJF 100 with a blank iAmountDF gives 100 + 0.0,
        // stored as "100.0".
        newRecord.put("iAmount", amountJF.add(amountDF).toString()); // 记账本位币金额
        newRecord.put("iAmount_F", amountJFF.add(amountDFF).toString()); // 记账外币币金额

        // 根据业务日期获取对应的期间
        Map map = CashUtil.getPeriodByDate(newRecord.get("dDate").toString());
        // A date outside every accounting period aborts the whole save with the row number;
        // otherwise the map's iyear and imonth become iYear and iPeriod.
        if (map == null || map.isEmpty()) {
            throw new BusinessException("第" + newRecord.get("GRID_COLUMNNUM") + "行凭证日期没有对应会计期间，请输入会计期间范围内日期");
        } else {
            newRecord.put("iYear", map.get("iyear"));
            newRecord.put("iPeriod", map.get("imonth"));
        }

        String creator = newRecord.get("cCreatorGUID") == null ? "" : newRecord.get("cCreatorGUID").toString();
        if (creator.equals("")) {
            newRecord.put("cCreatorGUID", SecurityService.getId());
        }
        // Direction is 1 whenever the local debit amount is non-zero, else -1, so a row with only
        // iAmountDF set gets -1.
        if(amountJF.compareTo(BigDecimal.ZERO)!=0){
            newRecord.put("iDCDir",1);
        }else{
            newRecord.put("iDCDir",-1);
        }
        newRecord.put("cCurGUID",bus.getString("currency"));
        newRecord.put("dVouDate",newRecord.get("dDate"));
        return true;
    }

    public boolean isSysClosing(DataMsgBus bus){
        if(CashUtil.isSysClosing(CashUtil.getBankStartDate(bus.getString("cBankAcctGUID"),bus.getString("cAccountGUID")))){
            return true;
        }
        return false;
    }
}
