/*
 * Runs before each row of a batch insert of bank journal entries and fills the row map with
 * period, accounts, currency, status, creator, a new key and a timestamp. Before filling it, it
 * checks the bank start date and that the bank account is enabled. When the row carries a voucher
 * GUID, it flags that voucher's lines for this account. When preference U3_CA_MakeAccount is "y"
 * and the target is an initialised cash account already started on the row date, it also inserts a
 * paired cash journal row linked back by the new cGUID. A failed check throws BusinessException;
 * otherwise it returns true.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.bill.IBeforeEach;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 批量新增
 */
public class MultiLineSave extends SqlPlugin implements IBeforeEach {
    /**
     * All configuration keys are ignored; the SQL used below is looked up by fixed ids inside
     * doBeforeEach.
     */
    @Override
    public void setValue(String key, String value) {

    }

    @Override
    public boolean doBeforeEach(DataMsgBus bus, Map map) {
        // dDate is compared as text against start dates further down, so this matches date order
        // only when both values share the same fixed-width format.
        String dDate = (String) map.get("dDate");
        Map<String, Integer> dateMap = CashUtil.getPeriodByDate(dDate);
        // The period map holds keys iyear and imonth; converting through toString and parseInt
        // accepts either numbers or numeric strings.
        int iYear = Integer.parseInt(dateMap.get("iyear").toString());
        int iPeriod = Integer.parseInt(dateMap.get("imonth").toString());
        map.put("iYear", iYear);
        map.put("iPeriod", iPeriod);

        //默认单据基本信息
        String cBankAcctGUID = bus.getString("cBankAcctGUID");
        String cAccountGUID = bus.getString("cAccountGUID");
        // The start date is looked up by the pair of bank account and accounting account; a blank
        // result means no opening record exists for that pair.
        String bankStartDate = CashUtil.getBankStartDate(cBankAcctGUID, cAccountGUID);
        if (StringUtils.isBlank(bankStartDate)) {
            throw new BusinessException("启用信息被删除，请重新进行银行期初录入");
        }
        //如果凭证日期小于银行期初启用日期，后台报错
        if (dDate.compareTo(bankStartDate) < 0) {
            throw new BusinessException("日期不能小于启用日期！");
        }
        String currency = bus.getString("currency");
        map.put("cBankAcctGUID", cBankAcctGUID);
        map.put("cAccountGUID", cAccountGUID);
        map.put("cCurGUID", currency);

        // 银行账号关账不能录入日记账
        String acctGUID = cBankAcctGUID;
        // Throws, stopping this row, when the bank account is not valid.
        checkBankAcctClosing(acctGUID);

        //增加新增需要的默认字段
        int iStatus = bus.getInteger("iStatus");
        String cCreatorGUID = SecurityService.getId();
        map.put("iStatus", iStatus);
        map.put("cCreatorGUID", cCreatorGUID);

        // One key per row, generated before any paired insert because the cash row stores it as
        // its relation id.
        String cGUID = SimpleKey.getInstance().genKey();
        map.put("cGUID", cGUID);
        map.put("cTimeStamp", System.nanoTime());
        if (map.get("cVoucherGUID") != null) {
            // Sets iCAImport to 1 on the lines of that voucher that belong to this account, before
            // any paired row is written.
            DbSvr.getDbService(null).update("update GL_VoucherLine set iCAImport=1 where cVouGUID = ? and cAcctGUID = ?", new Object[]{map.get("cVoucherGUID"),cAccountGUID});
        }
        if ("y".equals(Prefer.get("U3_CA_MakeAccount"))) {
            //转出账号
            String cToAcctGUID = "";
            if (map.get("cToAcctGUID") != null) {
                cToAcctGUID = map.get("cToAcctGUID").toString();
            }
            // An empty target, a non-cash account or an account not yet initialised skips the
            // paired cash row entirely.
            if (!cToAcctGUID.equals("") && CashUtil.isCashAccount(cToAcctGUID) && CashUtil.isAccountInited(cToAcctGUID)) {
                String TocurrCode = CashUtil.getCurrency(cToAcctGUID);
                BigDecimal exrate = CashUtil.getExchRate(TocurrCode, dDate);

                // The cash row is written only when dDate is on or after the cash account's own
                // start date, compared as text.
                if (dDate.compareTo(CashUtil.getCashStartDate(cToAcctGUID)) >= 0) {
                    BigDecimal money = new BigDecimal(map.get("iAmount").toString());
                    BigDecimal amtf = CashUtil.getAMT_F(money, TocurrCode, dDate);

                    String cAcctVouDate = map.get("dVouDate") == null ? "" : map.get("dVouDate").toString();//借方发生日期
                    String sql = createSqlWithId("finance_ca_cashstatement_singleline.MultiLineBankToSave").getRawSql();
                    String cToAcctGUID_cash = SimpleKey.getInstance().genKey();//现金guid
                    // The parameter order must match the SQL named MultiLineBankToSave; the
                    // direction is flipped, so iDCDir "1" becomes "-1" and any other value becomes
                    // "1", and the final cGUID ties the cash row to this bank row.
                    DbSvr.getDbService(null).update
                            (
                                    sql,
                                    new Object[]{cToAcctGUID_cash, map.get("iYear"),
                                            map.get("iPeriod"), //会计期间
                                            dDate,//发生日期
                                            cToAcctGUID,//现金账户
                                            TocurrCode,//币种
                                            map.get("iDCDir").equals("1") ? "-1" : "1", //收付方向
                                            exrate, //汇率
                                            amtf, //外币金额
                                            map.get("iAmount"),//本币金额
                                            map.get("cVouTypeGUID"), //内部凭证类型
                                            map.get("cVouTypeCode"), //显示凭证类型
                                            cAcctVouDate,//借方发生日期
                                            map.get("cSummary"),//摘要
                                            cAccountGUID, //银行账户
                                            map.get("cVouTypeID"),//凭证类型ID
                                            map.get("cVouCode"),//凭证号
                                            map.get("iDataSource"), //数据来源
                                            iStatus, //状态
                                            cCreatorGUID, //制单人
                                            System.nanoTime(),//时间戳
                                            cGUID //互为凭证的日记账关联号
                                    });

                    // Runs after the insert because it targets the new cash row by
                    // cToAcctGUID_cash.
                    if (cAcctVouDate.equals("")) {// 现金的借方发生日期 和制单日期 相同
                        String updatesql = createSqlWithId("finance_ca_cashstatement_singleline.MultiLineBankToUpdateVouDate").getRawSql();
                        DbSvr.getDbService(null).update(updatesql, new Object[]{cToAcctGUID_cash});
                    }
                }
            }
        }
        // Returning true lets the row continue into the batch save.
        return true;

    }

    //银行账号关账不能录入日记账
    public void checkBankAcctClosing(String cBankAcctGUID) {
        // An account that is not valid blocks new journal entries for it.
        if (!CashUtil.isBankAccountValid(cBankAcctGUID)) {
            throw new BusinessException("该银行账号已禁用，不能新增该账号日记账");
        }
    }
}
