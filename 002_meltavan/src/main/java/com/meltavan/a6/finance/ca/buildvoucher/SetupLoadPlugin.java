/*
 * Shows only the journal rows picked earlier: onFormCreate calls doSubmitAction as soon as the
 * form is created. It limits the bank and cash SQL to the cguid lists from the bus "bankguid" and
 * "cashguid", runs both queries and tags rows "202" or "201". It then puts corporate rows before
 * cash rows in the grid without re-sorting.
 */
package com.meltavan.a6.finance.ca.buildvoucher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 按选中的日记账加载数据的插件
 *
 */
public class SetupLoadPlugin extends SqlPlugin  implements FormCreateListener{
    /**
     * 企业账
     */
    public SqlInfo bankSqlInfo;
    /**
     * 现金账
     */
    public SqlInfo cashSqlInfo;



    /**
     * Both SQL ids must be set before the form is created, since doSubmitAction uses them
     * directly.
     */
    public void setValue(String name, String value) {
        if ("banksqlid".equals(name)) {
            bankSqlInfo = createSqlWithId(value);
        } else if ("cashsqlid".equals(name)) {
            cashSqlInfo = createSqlWithId(value);
        }
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        /**
         * 1、查询sql语句
         * 2、合并查询结果
         * 3、返回结果给表单
         */

        String sql_corp = bankSqlInfo.getPureSql();
        String sql_cash = cashSqlInfo.getPureSql();
        sql_corp = buildSqlForExe(sql_corp, bus, true);
        sql_cash = buildSqlForExe(sql_cash, bus, false);

        SqlInfo sql1 = new SqlInfo(sql_corp);
        Eso corpEso = sql1.getEso(bus);
        List<Map> corpList = getDbService().executeQuery(corpEso);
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
        alllist.addAll(corpList);
        alllist.addAll(cashList);

        form.updateWidgetValue("grid", alllist);

    }

    /**
     * 构建导入的SQL语句
     */
    public String buildSqlForExe(String sql, DataMsgBus bus,boolean isbank) {
        // The bus value must be a non-null comma-separated list. For example, "a,b" gives " and (
        // cguid = 'a'  or cguid = 'b' )", with single quotes doubled. An empty string yields one
        // condition, cguid = ''.
        StringBuilder sb = new StringBuilder();
        sb.append(" and (");
        String cguidS;
        if(isbank){
            cguidS = bus.getString("bankguid");
        }else{
            cguidS = bus.getString("cashguid");
        }
        String[] cguid = cguidS.split(",");
        for(int i=0;i<cguid.length;i++){
            if(i==0){
                sb.append(" cguid = '"+cguid[i].replace("'", "''")+"' ");
            }else{
                sb.append(" or cguid = '"+cguid[i].replace("'", "''")+"' ");
            }
        }
        sb.append(")");
        return sql + sb;
    }

    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        this.doSubmitAction(form, bus);
    }
}
