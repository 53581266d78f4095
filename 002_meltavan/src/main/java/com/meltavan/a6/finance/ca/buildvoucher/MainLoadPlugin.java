/*
 * Loads corporate (bank) and cash journal rows into the form's "grid" widget so vouchers can be
 * generated from them. setValue must first set bankSqlInfo and cashSqlInfo from SQL ids.
 * doSubmitAction then extends each base SQL with filters, either the marked-row flag in selective
 * mode or bus conditions through buildSqlForExe. It runs both queries, tags every row with "type"
 * "202" (corporate) or "201" (cash), merges the lists by the bus "type" and can re-sort them by
 * date. insertVoucherInfo and its two update helpers write looked-up voucher details back to the
 * matching statement table and into each row.
 */
package com.meltavan.a6.finance.ca.buildvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class MainLoadPlugin extends SqlPlugin implements SubmitListener {
    /**
     * 企业账
     */
    public SqlInfo bankSqlInfo;
    /**
     * 现金账
     */
    public SqlInfo cashSqlInfo;
    /**
     * 是否是选择性制单
     */
    public String selectedVoucherLoad;
    /**
     * Names other than the three listed are ignored. Both SQL fields must be set before
     * doSubmitAction runs, because it calls getPureSql on them without a check.
     */
    public void setValue(String name, String value) {
        if ("banksqlid".equals(name)) {
            bankSqlInfo = createSqlWithId(value);
        } else if ("cashsqlid".equals(name)) {
            cashSqlInfo = createSqlWithId(value);
        } else if ("selectedVoucherLoad".equals(name)) {
            selectedVoucherLoad = value;
        }
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        String sql_corp = bankSqlInfo.getPureSql();
        String sql_cash = cashSqlInfo.getPureSql();
        // Only the exact value "selectedVoucherLoad" enables selective mode. In that mode no bus
        // filter, period limit or ORDER BY is added, only the marked flag: iDefine2 for corporate
        // rows and cDefine2 for cash rows.
        if ("selectedVoucherLoad".equals(selectedVoucherLoad)) {
            //选择性制单时只取已标记的日记账
            sql_corp = sql_corp + " and ca.iDefine2=1 ";
            sql_cash = sql_cash + " and ca.cDefine2=1 ";
        } else{
            sql_corp = buildSqlForExe(sql_corp, bus, true);
            sql_cash = buildSqlForExe(sql_cash, bus, false);
        }
        
        SqlInfo sql1 = new SqlInfo(sql_corp);
        Eso corpEso = sql1.getEso(bus);
        List<Map> corpList = getDbService().executeQuery(corpEso);
        // The "type" tag travels with each grid row; PrepareFromStatement reads it to choose the
        // bank or cash voucher path.
        for (Map map : corpList) {
            // type = 202为企业账
            map.put("type", "202");
        }
        SqlInfo sql2 = new SqlInfo(sql_cash);
        Eso cashEso = sql2.getEso(bus);
        List<Map> cashList = getDbService().executeQuery(cashEso);
        for (Map map : cashList) {
            // type = 201为现金账
            map.put("type", "201");
        }

        List<Map> alllist = new ArrayList<Map>();
        // A blank "type" shows both lists, cash rows first. "202" or "201" shows only that list,
        // and any other value leaves the grid empty.
        String type = bus.getString("type");
        if (StringUtils.isBlank(type)) {
            alllist.addAll(cashList);
            alllist.addAll(corpList);
        } else if ("202".equals(type)) {
            alllist.addAll(corpList);
        } else if ("201".equals(type)) {
            alllist.addAll(cashList);
        }        
        Comparator<Map> comp = null;
        // Without orderby "ddate" each list keeps its SQL order. With it, Collections.sort is
        // stable, so rows with equal dates keep their relative order; for example, with a blank
        // type, cash rows stay ahead of corporate rows from the same day.
        if ("ddate".equals(ObjectUtils.toString(bus.getString("orderby")))) {
            // 根据日期进行排序，默认排序方式是根据编码升级排序
            comp = new Comparator<Map>() {
                public int compare(Map o1, Map o2) {
                    // Every row needs a non-null dDate, or toString throws a NullPointerException.
                    // The text is parsed with DateUtil.str2Date so that rows are compared as
                    // dates.
                    String _date1 = o1.get("dDate").toString();
                    String _date2 = o2.get("dDate").toString();
                    Date date1 = DateUtil.str2Date(_date1);
                    Date date2 = DateUtil.str2Date(_date2);
                    // Returns 1 when the first date is later and -1 when it is earlier, giving
                    // ascending date order.
                    if (date2.before(date1)) {
                        return 1;
                    } else if (date1.before(date2)) {
                        return -1;
                    } else {
                        return 0;
                    }

                }
            };
            Collections.sort(alllist, comp);
        }
        form.updateWidgetValue("grid", alllist);

    }

    /**
     * 构建导入的SQL语句
     */
    public String buildSqlForExe(String sql, DataMsgBus bus,boolean isbank) {
        // Returns sql with extra " and ..." conditions and a final ORDER BY appended, so the base
        // SQL must accept trailing conditions and must not already end with an ORDER BY.
        StringBuilder sb = new StringBuilder();
        String mode = bus.getString("mode");
        // With no mode, only the current year and period apply, and the method returns early, so
        // every other bus filter is ignored.
        if (StringUtils.isBlank(mode)) {
            sb.append(" and ca.iYear = {curYear:ca.iYear} ");
            sb.append(" and ca.iPeriod = {curPeriod:ca.iPeriod} ");
            sb.append(" and (ca.iDataSource = 2 or ca.iDataSource = 3 or ca.iDataSource = 5)");
            sb.append(" and ca.cToAccountRelation is NULL");
            sb.append(" order by ca.dDate,gv.cCode,cast((case ISNULL(ca.cVouTypeCode, '') when '' then 0 else ca.cVouTypeCode end) as numeric)");
            return sql + sb;
        }
        if ("byPeriod".equals(mode)) {
            // Builds a text key from the four-digit year plus the period left-padded to two digits
            // (period 3 becomes "03") and compares it with BETWEEN against start and end keys
            // built the same way. The CASE on {mode:''} falls back to the row's own key, which
            // makes that bound always match.
            sb.append(" and str(ca.iYear,4)+right('0'+convert(varchar,ca.iPeriod),2) between  case {mode:''} when 'byPeriod' then str({startYear:ca.iYear},4)+right('0'+convert(varchar,{startPeriod:ca.iPeriod}),2) else str(ca.iYear,4)+right('0'+convert(varchar,ca.iPeriod),2) end and case {mode:''} when 'byPeriod' then str({endYear:ca.iYear},4)+right('0'+convert(varchar,{endPeriod:ca.iPeriod}),2) else str(ca.iYear,4)+right('0'+convert(varchar,ca.iPeriod),2) end ");
        } else if ("byDate".equals(mode)) {
            if (StringUtils.isNotBlank(bus.getString("startDate"))) {
                // Dates are compared as yyyy-mm-dd text (CONVERT style 23), so the bounds must be
                // in that format. Either bound may be omitted.
                sb.append(" and CONVERT(varchar(100), ca.dDate, 23) >= {startDate} ");
            }
            if (StringUtils.isNotBlank(bus.getString("endDate"))) {
                sb.append(" and CONVERT(varchar(100), ca.dDate, 23) <= {endDate} ");
            }
        }
        //币别
        if (StringUtils.isNotBlank(bus.getString("currency"))) {
            sb.append(" and ca.cCurGUID = {currency} ");
        }
        //账户
        if (StringUtils.isNotBlank(bus.getString("cBankAcctGUID")) && isbank) {
            sb.append(" and ca.cBankAcctGUID = {cBankAcctGUID} ");
        }else if (StringUtils.isNotBlank(bus.getString("cBankAcctGUID")) && !isbank) {
            sb.append(" and ca.istatus = 2");
        }

        // 科目
        if (StringUtils.isNotBlank(bus.getString("cAccountGUID"))) {
            sb.append(" and ca.cAccountGUID = {cAccountGUID} ");
        }

        //结算方式
        if (StringUtils.isNotBlank(bus.getString("cSettleModeGUID")) && isbank) {
            sb.append(" and ca.cSettleModeGUID = {cSettleModeGUID} ");
        }else if (StringUtils.isNotBlank(bus.getString("cSettleModeGUID")) && !isbank) {
            sb.append(" and ca.istatus = 2");
        }
        // 状态
        if (StringUtils.isNotBlank(bus.getString("iStatus"))) {
            sb.append(" and ca.iStatus = {iStatus} ");
        }
        // 数据来源
        if (StringUtils.isBlank(bus.getString("iDataSource"))) {
            sb.append(" and (ca.iDataSource = 2 or ca.iDataSource = 3 or ca.iDataSource = 5) ");
        } else {
            sb.append(" and ca.iDataSource = {iDataSource}");
        }
        //是否生成凭证
        String buildvoucher = bus.getString("buildvoucher");
        // "0" keeps rows where both cVoucherGUID and co.cdmainid are null, and "1" keeps the rest.
        // Any other value adds no condition.
        if (StringUtils.isNotBlank(buildvoucher)) {
            //未生成
            if ("0".equals(buildvoucher)) {
                sb.append(" and isnull(ca.cVoucherGUID,co.cdmainid) is null ");
            } else if ("1".equals(buildvoucher)) {//已生成
                sb.append(" and isnull(ca.cVoucherGUID,co.cdmainid) is not null ");
            }
        }
        //对方账户
        if (StringUtils.isNotBlank(bus.getString("cToAcctGUID"))) {
            sb.append(" and ca.cToAcctGUID = {cToAcctGUID} ");
        }
        // Rows with cToAccountRelation set are excluded in both branches. The sort casts
        // cVouTypeCode to numeric, with blank or null treated as 0, so "9" sorts before "10".
        sb.append(" and ca.cToAccountRelation is NULL ");
        sb.append(" order by ca.dDate,gv.cCode,cast((case ISNULL(ca.cVouTypeCode, '') when '' then 0 else ca.cVouTypeCode end) as numeric)");

        return sql + sb;
    }

    /**
     * For each row, voucher info is looked up by cguid, which every row must have. Non-empty info
     * is written to the corporate table when iType is 1 and to the cash table otherwise, then
     * merged into the row. Rows with empty info are left unchanged.
     */
    public void insertVoucherInfo(List<Map> list,int iType){
        Map info;
        for(Map m:list){
            String cguid = m.get("cguid").toString();
            info = CashUtil.getVoucherInfo(cguid);
            if(!info.isEmpty()){
                if(iType ==1)
                    updCorpStatement(cguid,info);
                else
                    updCashStatement(cguid,info);
                m.putAll(info);
            }
        }
    }
    /**
     * putAll runs after "corpguid" is set, so an info key with the same name would replace it; the
     * same holds for "cashguid" below.
     */
    public void updCorpStatement(String cguid,Map info){
        Map map = new HashMap();
        map.put("corpguid",cguid);
        map.putAll(info);
        SqlInfo usql = this.createSqlWithId("finance_ca_buildvoucher.updatebank");
        Eso eso = usql.getEso(map);
        getDbService().execute(eso);
    }
    public void updCashStatement(String cguid,Map info){
        Map map = new HashMap();
        map.put("cashguid",cguid);
        map.putAll(info);
        SqlInfo usql = this.createSqlWithId("finance_ca_buildvoucher.updatecash");
        Eso eso = usql.getEso(map);
        getDbService().execute(eso);
    }
}
