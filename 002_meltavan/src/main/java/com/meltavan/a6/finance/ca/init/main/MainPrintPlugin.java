/*
 * Turns the reconciliation form's current bus values into print data. It builds one header row
 * whose keys are the print template's field names and files it under a table name that defaults to
 * HEAD and can be changed through setValue. orgData wraps that single row in a list, and getData
 * does the field-by-field copy.
 */
package com.meltavan.a6.finance.ca.init.main;

import com.meltavan.platform.print.AbstractPrintPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainPrintPlugin extends AbstractPrintPlugin
{

    /**
     * 对应页面表头的表名
     */
    private String strTable = "HEAD";

    /**
     * The result holds exactly one key, the configured table name, mapped to a one-element list.
     */
    public HashMap<String, List<Map>> orgData(AbstractForm form, DataMsgBus msgBus)
    {
        List<Map> headList = new ArrayList<Map>();
        // If getData fails, the exception propagates and no print data is built.
        headList.add(getData(form, msgBus));
        HashMap<String, List<Map>> dataMap = new HashMap<String, List<Map>>();
        dataMap.put(strTable, headList);
        return dataMap;
    }

    /**
     * Values are copied as the bus returns them, except the start date. Several print keys differ
     * from the bus keys; for example, bankget becomes yhys. Any exception inside is wrapped in an
     * IllegalStateException.
     */
    private Map getData(AbstractForm form, DataMsgBus msgBus)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        try
        {
            map.put("cAccountGUID", msgBus.getValue("accountText"));//科目
            map.put("cBankAcctGUID", msgBus.getValue("bankAcctText"));//开户银行
            map.put("cCurrency", msgBus.getValue("currencyText"));//币种
            map.put("iBalanceDir", msgBus.getValue("dirText"));//银行日记账余方向
            map.put("curPeriod", msgBus.getValue("curPeriod"));
            // A null start date becomes an empty string. A non-String value fails the cast, is
            // caught, and rethrown to the caller.
            map.put("dStartDate", msgBus.getValue("dStartDate") == null ? "" : (String) msgBus.getValue("dStartDate"));//期初期间
            map.put("yhys", msgBus.getValue("bankget"));//银行已收
            map.put("yhyf", msgBus.getValue("bankpay"));//银行已付
            map.put("qyys", msgBus.getValue("corpget"));//企业已收
            map.put("qyyf", msgBus.getValue("corppay"));//企业已付
            map.put("iBankAmout", msgBus.getValue("iBankAmount"));//银行日记账余额
            map.put("iBankAmoutAfter", msgBus.getValue("iBankAfterAdjust"));//调节后银行日记账余额
            map.put("iCorpAmout", msgBus.getValue("iCorpAmount"));//企业日记账余额
            map.put("iCorpAmoutAfter", msgBus.getValue("iCorpAfterAdjust"));//调节后企业日记账余额
            return map;
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("Failed to build print header data", ex);
        }
    }

    /**
     * Blank values are ignored so the default name survives. Only the key "table", matched
     * case-insensitively, is read, and its value is trimmed and upper-cased, so " body " becomes
     * BODY.
     */
    public void setValue(String key, String value)
    {
        if (StringUtils.isBlank(value))
        {
            return;
        }
        if ("table".equalsIgnoreCase(key))
        {
            strTable = value.trim().toUpperCase();
        }
    }
}
