/*
 * Turns selected payable and receivable documents into journal rows on the form. The cGUIDS list
 * on the bus becomes a quoted IN list, and one query reads those AP_Payment rows; in A3 it takes
 * currency and rate from the settlement account. Each row becomes a map with the amounts on the
 * debit side for AR or the credit side for AP, plus a counter account, its name, the period and
 * the currency precision. While building rows it also writes the cBankAcctGUID and sometimes the
 * cAccountGUID widgets, so the last row's values remain. All rows go to the grid in one update at
 * the end, and a thrown BusinessException stops before that update.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.a6.finance.ca.common.Abbreviate;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.business.ap.voucher.util.AcctUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 单据生成插件
 */
public class VoubuildPlugin extends SqlPlugin implements SubmitListener {

    public VoubuildPlugin() {
    }

    @Override
    public void setValue(String key, String value) {

    }

    /**
     * Nothing happens unless cGUIDS holds a non-blank value; the bus is passed to SqlInfo.getEso
     * for every query built here.
     */
    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        String cGuids = bus.getString("cGUIDS");
        if (StringUtils.isNotBlank(cGuids)) {
            // Each id is wrapped in single quotes with embedded quotes doubled, and the trailing
            // comma is cut afterwards; for example "a,b'c" yields 'a','b''c'.
            String[] guidArray = cGuids.split(",");
            String inPart = "";
            for (int i = 0; i < guidArray.length; i++) {
                inPart += "'" + guidArray[i].replace("'", "''") + "'" + ",";
            }
            inPart = inPart.substring(0, inPart.length() - 1);
            String sql = null;
            // For A3, currency and rate come from the settlement account, not the document. A null
            // or literal 'null' settlement account falls back to the AcctSet00 line. Only bank
            // accounts (iBank=1) listed in CA_initBankBookPara join. The rate is 1 when the
            // account has no currency. Otherwise it is the latest rate by dCurDate whose year and
            // month together are no later than the CA init period.
            if (Abbreviate.getVersion().equals("A3")) {
                // The select list uses the same aliases as the other branch (cCurGUID, iExchRate)
                // plus accountGUID, so the row loop reads both result shapes with one set of keys.
                sql = "select ap.cGUID,ap.cVouCode,convert(varchar(10),ap.dVouDate,120) dVouDate,cAPBank,ap.cAcctGUID,ap.cBankAcctNub,glc.cGUID cCurGUID,ap.cVouTypeGUID,gl.cGUID accountGUID ,"
                    + "case when glc.cGUID is null then 1 "
                    + "   else (select top 1 exRate.iCurRate from GL_ExchangRate exRate "
                    + "	where exRate.cCurGUID=glc.cGUID "
                    + "  and exRate.iYear*100+exRate.iMonth<=(select iYear*100+iMonth from CO_SysInit where cSubSysCode='CA') "
                    + "  order by exRate.dCurDate desc) "
                    + "  end iExchRate, ap.iPayAMT_F,ap.iPayAMT,ap.iStatus,ap.cFlag ,ap.cSupGUID ,ap.cOrgCode,"
                    + "b.cGUID cSettleTypeGUID, ap.cRemark from AP_Payment ap "
                    + "join ("
                    + " select cCurrentGUID, cSettleAcctGUID from ("
                    + " select t.cCurrentGUID , case when t.cSettleAcctGUID='null' then (select cSettleAcctGUID from AP_AcctSetLine where cCurrentType='AcctSet00')"
                    + " when t.cSettleAcctGUID is null then (select cSettleAcctGUID from AP_AcctSetLine where cCurrentType='AcctSet00')"
                    + " else t.cSettleAcctGUID end cSettleAcctGUID from "
                    + "(select mod.cGUID cCurrentGUID, setLine.cSettleAcctGUID from CA_SettleMode mod left join AP_AcctSetLine setLine"
                    + " on mod.cGUID=setLine.cCurrentGUID) t ) t1"
                    + " join GL_Account acct on acct.cGUID=t1.cSettleAcctGUID where acct.iBank=1 and t1.cSettleAcctGUID in "
                    + "(select cAccountGUID from CA_initBankBookPara)) bankInfo "
                    + "on bankInfo.cCurrentGUID=ap.cSettleTypeGUID or bankInfo.cCurrentGUID is null"
                    + " left join GL_Account gl on gl.cGUID=bankInfo.cSettleAcctGUID"
                    + " left join GL_Currency glc on glc.cGUID=gl.cCurGUID "
                    + "left join CA_SettleMode b on b.cGUID=ap.cSettleTypeGUID"
                    + " where ap.cGUID in (" + inPart + ")";
            } else {
                // Here currency and rate come straight from the payment, and accountGUID is not
                // selected, so the account fallback in the loop yields an empty string.
                sql = "select ap.cGUID,ap.cVouCode,convert(varchar(10),ap.dVouDate,120) dVouDate,cAPBank,ap.cAcctGUID,ap.cBankAcctNub,ap.cCurGUID,"
                    + "ap.cVouTypeGUID,ap.iExchRate,ap.iPayAMT_F,ap.iPayAMT,ap.iStatus,ap.cFlag ,ap.cSupGUID ,ap.cOrgCode,b.cGUID "
                    + " cSettleTypeGUID, ap.cRemark from AP_Payment ap left join CA_SettleMode b on b.cGUID=ap.cSettleTypeGUID where ap.cGUID in (" + inPart + ")";
            }
            Eso eso = new SqlInfo(sql).getEso(bus);

            //查询
            List list = this.getDbService(null).executeQuery(eso);
            //存放查询结果
            List result = new ArrayList();
            // A null result leaves the grid untouched, while an empty list writes an empty grid.
            if (list != null) {
                // These locals are reused across iterations; each one read later is reassigned in
                // every pass, except payAmtFStr, which only the non-A3 branch sets.
                String guid = null, vouCode = null, acctGuid = null, curGuid = null, exchRateStr = null, payAmtStr = null, payAmtFStr = null, flag = null,
                    remark = null, vouDate = null, suppGuid = null, orgCode = null, settleTypeGuid = null, initFlag = null, dcDir = null, dataSource = null,
                    toAcct = null, toAcctRefer = null, bankAcctNub = null, status = null;
                BigDecimal exchRate = null, payAmt = null, payAmtF = null;
                for (Object o : list) {
                    Map map = (Map)o;
                    //存储表体一行信息
                    Map data = new HashMap();
                    //应付单GUID
                    guid = (String)map.get("cGUID");
                    //单据编号
                    vouCode = (String)map.get("cVouCode");
                    //单据日期
                    vouDate = (map.get("dVouDate") == null ? "" : map.get("dVouDate").toString());
                    //科目
                    acctGuid = ObjectUtils.toString(map.get("cAcctGUID"));
                    if (StringUtils.isBlank(acctGuid)) {
                        // Only the A3 query selects accountGUID; ObjectUtils.toString turns a
                        // missing value into an empty string.
                        acctGuid = ObjectUtils.toString(map.get("accountGUID"));
                    }
                    //币别
                    curGuid = (map.get("cCurGUID") == null ? "" : map.get("cCurGUID").toString());
                    //本币币别
                    if ("".equals(curGuid)) {
                        // An empty currency, from a payment or A3 account without one, falls back
                        // to the native currency, which then also drives the AP/AR account lookup
                        // and iPrecision.
                        curGuid = CashUtil.getNativeCurrencyGUID();
                    }
                    //汇率
                    exchRateStr = (map.get("iExchRate") == null ? "" : map.get("iExchRate").toString());
                    // A null rate (no rate row) stays empty in the grid.
                    exchRate = StringUtils.isEmpty(exchRateStr) ? null : new BigDecimal(exchRateStr);
                    //金额小写
                    payAmtStr = (map.get("iPayAMT") == null ? "" : map.get("iPayAMT").toString());
                    // iPayAMT must be present: a null becomes "" here, and the BigDecimal
                    // constructor throws NumberFormatException on it.
                    payAmt = new BigDecimal(payAmtStr);
                    //外币小写
                    if (Abbreviate.getVersion().equals("A3")) {
                        // In A3 the foreign amount is set equal to the local amount; the selected
                        // iPayAMT_F is not read.
                        payAmtF = payAmt;
                    } else {
                        payAmtFStr = (map.get("iPayAMT_F") == null ? "" : map.get("iPayAMT_F").toString());
                        payAmtF = new BigDecimal(payAmtFStr);
                    }
                    //AR AP
                    flag = (String)map.get("cFlag");
                    //供应商GUID/客户GUID
                    suppGuid = (String)map.get("cSupGUID");
                    //结算号
                    orgCode = (String)map.get("cOrgCode");
                    //结算方式
                    settleTypeGuid = (String)map.get("cSettleTypeGUID");
                    bankAcctNub = (String)map.get("cBankAcctNub");
                    //摘要
                    remark = (map.get("cRemark") == null ? "单据生成日记账" : map.get("cRemark").toString());
                    //单据来源
                    dataSource = "2";
                    //初始化标志
                    initFlag = "2";
                    //借贷方向
                    dcDir = "";
                    //审核状态
                    status = "0";
                    //对方科目
                    toAcct = "";
                    // cFlag must be non-null for equals. A row whose flag is neither AP nor AR
                    // gets no amount keys, an empty counter account and direction, and keeps its
                    // raw flag as cVouTypeID.
                    if (flag.equals("AP")) {
                        toAcct = AcctUtil.getApAcct(suppGuid, curGuid);
                        flag = "082";
                        // AP payments go on the credit side: the debit columns get the string "0",
                        // the credit and total columns get the BigDecimal amounts, and the
                        // direction is -1.
                        dcDir = "-1";
                        data.put("iAmountJF", "0");
                        data.put("iAmountJF_F", "0");
                        data.put("iAmountDF", payAmt);

                        data.put("iAmountDF_F", payAmtF);
                        data.put("iAmount_F", payAmtF);
                        data.put("iAmount", payAmt);
                    }
                    if (flag.equals("AR")) {
                        toAcct = AcctUtil.getArAcct(suppGuid, curGuid);
                        flag = "087";
                        // AR mirrors AP: the debit columns carry the amounts, the credit columns
                        // get "0", and the direction is 1.
                        dcDir = "1";
                        data.put("iAmountJF", payAmt);
                        data.put("iAmountJF_F", payAmtF);
                        data.put("iAmountDF", "0");
                        data.put("iAmountDF_F", "0");
                        data.put("iAmount_F", payAmtF);
                        data.put("iAmount", payAmt);
                    }
                    String id = SecurityService.getId();
                    // 根据传入的年月日得到当前月份
                    Map periodByDate = CashUtil.getPeriodByDate(vouDate);
                    Integer year = Integer.parseInt(periodByDate.get("iyear").toString());
                    Integer period = Integer.parseInt(periodByDate.get("imonth").toString());
                    // Looks up the counter account's name with quotes doubled, issuing one query
                    // per row.
                    String acctNameSql = "select cName from GL_Account where cGUID='" + StringUtils.replace(toAcct, "'", "''") + "'";
                    Eso eso1 = new SqlInfo(acctNameSql).getEso(bus);
                    toAcctRefer = getDbService().exeEsoForString(eso1);
                    // 放入表体 Bean中
                    data.put("iYear", year);
                    data.put("iPeriod", period);
                    data.put("cBankAcctGUID", bankAcctNub);
                    data.put("cVouGUID", guid);
                    data.put("dDate", vouDate);
                    data.put("dVouDate", vouDate);
                    data.put("cVouCode", vouCode);
                    data.put("cToAcctGUID", toAcct);
                    data.put("cCreatorGUID", id);
                    data.put("iDataSource", dataSource);
                    data.put("iInitFlag", initFlag);
                    data.put("iDCDir", dcDir);
                    data.put("cCurGUID", curGuid);
                    data.put("cToAcctRefer", toAcctRefer);
                    data.put("iExchRate", exchRate);
                    data.put("cSummary", remark);
                    data.put("cSettleModeGUID", settleTypeGuid);
                    data.put("cSettleNo", orgCode);
                    data.put("cVouTypeID", flag);
                    // Precision is taken from the final currency, after the native-currency
                    // fallback.
                    data.put("iPrecision", CashUtil.getPrecision(curGuid));
                    data.put("iStatus", status);
                    // When the payment carries its own bank account number, it goes straight to
                    // the widget and the cAccountGUID widget is left as it is.
                    if (StringUtils.isNotBlank(bankAcctNub)) {
                        form.updateWidgetValue("cBankAcctGUID", bankAcctNub);
                    } else {
                        // Otherwise one CA_InitBankBookPara line registered for the document's
                        // account is picked, whose CM_BankLine iCloseFlag is not 2; the WHERE on b
                        // drops lines with no matching bank line despite the left join.
                        StringBuffer sqlValue = new StringBuffer("select top 1 p.cBankAcctGUID from CA_InitBankBookPara p ")
                            .append("left join CM_BankLine b on p.cBankAcctGUID=b.cGUID where b.iCloseFlag <> 2 ")
                            .append("and p.cAccountGUID='").append(StringUtils.replace(acctGuid, "'", "''")).append("' ");
                        String apBankGUID = CollectionUtil.getStringFromMap(map, "cAPBank");
                        // When the payment names a bank in cAPBank, only bank lines under that
                        // head qualify.
                        if (StringUtils.isNotBlank(apBankGUID)) {
                            sqlValue.append("and b.cHeadGUID = '").append(StringUtils.replace(apBankGUID, "'", "''")).append("' ");
                        }
                        String bankacctguid = this.getDbService(null).getStringResult(sqlValue.toString());
                        // With no matching bank line, the exception aborts the whole submit before
                        // the grid write, and the rows built so far are discarded.
                        if (StringUtils.isBlank(bankacctguid)) {
                            throw new BusinessException("该单据数据不完善，请完整该单据信息");
                        }
                        // The row map's cBankAcctGUID still holds bankAcctNub; only the widget
                        // receives the looked-up id.
                        form.updateWidgetValue("cBankAcctGUID", bankacctguid);
                        form.updateWidgetValue("cAccountGUID", acctGuid);
                    }
                    result.add(data);
                }
                // 一次性写入表格
                form.updateWidgetValue("grid", result);
            }
        }
    }
}
