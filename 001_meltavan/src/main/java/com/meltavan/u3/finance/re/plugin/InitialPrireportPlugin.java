/*
 * Replaces one trade's effective reports with copies of the public reports on submit. The trade
 * code is read from the bus under the key configured as "trade" and put back on the bus as
 * "cTradeCode". The public-report query then runs. Only when it returns rows does the delete query
 * run and one insert get built per row, all executed as one batch. Each row is stamped with the
 * current user, the current date and the trade code before its insert is built.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 功能及描述:将公共报表复制到生效报表<br>
 */
public class InitialPrireportPlugin extends SqlPlugin implements SubmitListener {
    public InitialPrireportPlugin() {

    }

    // 创建生效报表sql
    private SqlInfo insertsql;

    // 首先删除生效报表中数据
    private SqlInfo deletesql;

    // 公共报表生效
    private SqlInfo pubreportsql;

    /**
     * Name of the bus key that holds the trade code, not the code itself.
     */
    private String trade;

    /**
     * 功能:解析配置中的SQL相关信息<br>
     */
    public void setValue(String key, String value) {
        // Keys are matched ignoring case, and any other key is ignored.
        if ("insertsql".equalsIgnoreCase(key))
            insertsql = createSql(value);
        else if ("pubreportsql".equalsIgnoreCase(key))
            pubreportsql = createSql(value);
        else if ("deletesql".equalsIgnoreCase(key))
            deletesql = createSql(value);
        else if ("trade".equalsIgnoreCase(key))
            this.trade = value;
    }

    /**
     * 公共报表生效过程: 1、获取公共报表中行业报表 2、删除生效报表中记录 3、逐条将行业报表复制到生效报表中,
     * 更新cCreator=当前操作员 dMendDate=当前系统时间 cTradeCode=行业 4、批量执行插入
     */
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        String tradecode = "";
        // 判断信息是否存在
        if (StringUtils.isNotBlank(trade) && bus.getValue(trade) != null) {
            tradecode = bus.getString(trade);
        } else
            return;
        // Placed on the bus before the query and delete statements are built from it.
        bus.send("cTradeCode", tradecode);

        // 获取公共报表数据
        Eso eso = pubreportsql.getEso(bus);
        List pubreportlist = getDbService().executeQuery(eso);

        // With no public reports the delete is skipped, so the existing effective reports stay.
        if (pubreportlist == null || pubreportlist.isEmpty())
            return;
        // 清空生效报表
        getDbService().execute(deletesql.getEso(bus));

        // 保存所有的插入sql
        List insertList = new ArrayList();
        // 获取系统时间
        java.sql.Date curDate = new java.sql.Date(Calendar.getInstance().getTimeInMillis());

        Map row; // 临时map缓存公共报表
        for (Object aPubreportlist : pubreportlist) {
            // Each row is changed in place and its insert is built from that row map, so the
            // insert can use the added columns.
            row = (Map) aPubreportlist;
            // 将操作者信息加入
            row.put("cCreator", SecurityService.getId());
            // Every row gets the same date value, which is taken once before the loop.
            row.put("dMendDate", curDate);
            // 将tradecode赋值给row
            row.put("cTradeCode", tradecode);
            // 将插入语句放入列表，稍后批量执行
            insertList.add(insertsql.getEso(row));
        }
        // 批量更新数据库
        getDbService().batchExecute(insertList);
    }

    public void importPubreport() {
        String fatherId = "";

        String sql = "select cGUID,cReportName,cRptBuf,iType from re_pubtemplate where cFatherId='"
                + fatherId + "'";
        List list = null;

        if (list == null || list.isEmpty()) {
            return;
        }

        String deleteSql = "delete from re_prireport where cTradeCode='" + fatherId + "'";

        // 设定最近修改时间
        String mendDate = SimpleDateFormat.getDateInstance().format(Calendar.getInstance().getTime());
        // 设置最近修改者
        String creator = SecurityService.getId();

        // 生成insertsql
        for (Object aList : list) {
            Map map = (Map) aList;
            String cGUID = map.get("cGUID").toString();
            String cReportName = map.get("cReportName").toString();
            String cRptBuf = map.get("cRptBuf").toString();
            String iType = map.get("iType").toString();
            StringBuffer sqlbuf = new StringBuffer("insert into re_prireport ");
            sqlbuf.append("(cGUID,cReportName,cRptBuf,cTradeCode,");
            sqlbuf.append("cCreator,iType,dMendDate) values (");
            sqlbuf.append("'").append(cGUID).append("',");
            sqlbuf.append("'").append(cReportName).append("',");
            sqlbuf.append("'").append(cRptBuf).append("',");
            sqlbuf.append("'").append(fatherId).append("',");
            sqlbuf.append("'").append(creator).append("',");
            // 类型
            sqlbuf.append(iType).append(",");
            sqlbuf.append("'").append(mendDate).append("')");
        }
        return;

    }
}
