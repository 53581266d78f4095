/*
 * Supplies the rows of a dynamic bank statement grid, with a running balance on every row.
 * getDataList resolves the account and currency from the bank account, reads the opening
 * parameters and opening amount, builds the filtered query through buildDataSql, and fills iRemain
 * on each row through insertAmount. The printall action and every other action use different base
 * SQL but the same filters. When the print control flag is present, it caps the result at 2000
 * rows and, if setValue has already parsed an accuracy map, formats each row with the accuracy and
 * format maps. getGrid returns a copy of the configured grid with a rebuilt header.
 */
package com.meltavan.a6.finance.ca.bankstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.print.util.PrintFormat;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.Column;
import com.meltavan.platform.view.basicWidget.grid.Grid;
import com.meltavan.platform.view.basicWidget.grid.Header;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 描述：银行对账单格式化<br>
 */
public class BankFormat extends CommonDynamicGridPlugin {
    // 精度信息
    private Map<String, String> accuracy = null;
    // 格式信息
    private Map<String, String> format = null;

    /**
     * Order matters: cAccountGUID, iBalanceDir and from are sent on the bus before the later
     * queries are built from it. An empty initparam result ends the call with an empty list before
     * any balance is computed.
     */
    public List getDataList(AbstractForm absForm, DataMsgBus bus) {
        // 银行账号GUID
        String cBankAcctGUID = bus.getString("cBankAcctGUID");

        // 查询账户GUID
        String cCurrencyGUID = CashUtil.getAccount(cBankAcctGUID);
        // getAccount's result, kept in cCurrencyGUID, is the account GUID; the currency widget
        // below is derived from it through getCurrency.
        bus.send("cAccountGUID", cCurrencyGUID);

        absForm.updateWidgetValue("cAccountGUID", cCurrencyGUID);
        absForm.updateWidgetValue("cCurrencyGUID", CashUtil.getCurrency(cCurrencyGUID));

        // 初始化参数
        Eso initParamEso = SqlInfo.createWithId(
                "finance_ca_bankstatement_main.initparam").getEso(bus);
        List initRs = getDbService().executeQuery(initParamEso);
        if (initRs == null || initRs.size() == 0) {
            return new ArrayList();
        }
        // Only the first row of the initparam result is used, and its iBalanceDir must be non-null
        // because it is converted with toString.
        Map initParamRs = (Map) initRs.get(0);
        // 余额方向
        String iBalanceDir = initParamRs.get("iBalanceDir").toString();
        absForm.updateWidgetValue("iBalanceDir", iBalanceDir);
        bus.send("iBalanceDir", iBalanceDir);
        // 期初日期
        absForm.updateWidgetValue("dStartDate", initParamRs.get("dStartDate"));
        // 期初参数时间戳
        absForm.updateWidgetValue("cInitParaTimeStamp", initParamRs
                .get("cInitParaTimeStamp"));
        // 交易日期起始值
        String startDate = getFromDate(bus);
        bus.send("from", startDate);

        // 期初余额
        Eso paramRow = SqlInfo.createWithId(
                "finance_ca_bankstatement_main.initAmount").getEso(bus);

        Number initAmount = getDbService().exeEsoForNumber(paramRow);
        BigDecimal initAmountBigDecimal = new BigDecimal(0);
        // A null opening amount counts as zero; a non-null one must be a BigDecimal or the cast
        // fails.
        if (initAmount != null) {
            initAmountBigDecimal = (BigDecimal) initAmount;
        }
        // 主表信息
        List displayRs = new ArrayList();
        String printAllSql = this.buildDataSql(bus, SqlInfo.createWithId(
                "finance_ca_bankstatement_main.printall").getRawSql());
        // The printall action reads through SqlUtil.exeForList; any other action uses the load SQL
        // and returns an empty list when that query yields null.
        if ("printall".equals(bus.getCurrentAction())) {
            displayRs = SqlUtil.exeForList(new SqlInfo(printAllSql).getEso(bus));
            // 插入余额信息
            insertAmount(displayRs, initAmountBigDecimal, iBalanceDir);
        } else {
            String loadAllSql = this.buildDataSql(bus, SqlInfo.createWithId(
                    "finance_ca_bankstatement_main.load").getRawSql());
            Eso displayRsEso = new SqlInfo(loadAllSql).getEso(bus);
            displayRs = getDbService().executeQuery(displayRsEso);
            if (displayRs == null) {
                return new ArrayList();
            }
            // 插入余额信息
            insertAmount(displayRs, initAmountBigDecimal, iBalanceDir);
        }
        // Both the row cap and the formatting below run only when the pt_control_printcolname
        // control entry is present.
        Object flag = bus.getControlInfo("pt_control_printcolname");
        // 检查是否超过打印行数
        if (flag != null && displayRs != null && !displayRs.isEmpty()) {
            // More than 2000 rows aborts with CodeException, passing 2000 as the message argument;
            // exactly 2000 rows still pass.
            if (displayRs.size() > 2000) {
                throw new CodeException("commonQuery.print.tomuch.recorder",
                        new String[] { "2000" });
            }
        }
        // 增加打印格式化
        if (flag != null && displayRs != null && !displayRs.isEmpty()
                && accuracy != null) {
            // The static format is computed once from the format and accuracy maps, stored as
            // printstaticformat control info, then applied to each row in place.
            Map staticformat = PrintFormat.getStaticFormat(format, accuracy);
            // 设置静态格式化信息
            bus.setControlInfo("printstaticformat", staticformat);

            Iterator it = displayRs.iterator();
            while (it.hasNext()) {
                Map row = (Map) it.next();
                PrintFormat.handlerRow(row, format, accuracy, staticformat);
            }
        }
        // 当前余额
        Number iRemain = getDbService().queryForNumber(
                "finance_ca_bankstatement_main.loadRemain", bus);
        // The current balance widget shows 0 when loadRemain returns null.
        if (iRemain != null) {
            absForm.updateWidgetValue("iRemain", iRemain);
        } else {
            absForm.updateWidgetValue("iRemain", 0);
        }
        return displayRs;
    }

    /**
     * Without a mode the lower bound is 1900-01-01. byPeriod uses the begin date of
     * startYear/startPeriod. Any other non-blank mode takes startDate as is, or keeps 1900-01-01
     * when startDate is blank.
     */
    public String getFromDate(DataMsgBus bus) {
        String from = "1900-01-01";
        String mode = bus.getString("mode");
        // 如果有指定查询模式 //如果是按照期间查询，将期间对应的起始日期转化成日期区间进行查询。
        if (StringUtils.isNotBlank(mode)) {
            if ("byPeriod".equals(mode)) {
                Map map = CashUtil.getDateMap(bus
                        .getString("startYear"), bus.getString("startPeriod"));
                // The period's begin date comes from the dBeginDate entry of CashUtil.getDateMap
                // and is used as text.
                from = map.get("dBeginDate").toString();
            } else {
                from = StringUtils.defaultIfBlank(bus.getString("startDate"), from);
            }
        }
        return from;
    }

    /**
     * 插入余额信息，按余额方向逐行累计余额
     */
    public void insertAmount(List<Map> displayRs,
            BigDecimal initAmountBigDecimal, String iBalanceDir) {
        // Each row adds iAmount times iDCDir times iBalanceDir to the previous balance and stores
        // the total as iRemain. Example: opening 100, iBalanceDir 1, rows (50, -1) then (20, 1)
        // give 50 then 70; with iBalanceDir -1 the same rows give 150 then 130. A null iAmount
        // counts as 0, while iDCDir and iBalanceDir must be numeric strings.
        BigDecimal balanceBigdecimal = new BigDecimal(iBalanceDir);
        for (Map row : displayRs) {
            BigDecimal iAmountBigdecimal = new BigDecimal(
                    ((row.get("iAmount") == null) ? "0" : row.get("iAmount")
                            .toString())).multiply(new BigDecimal(row.get(
                    "iDCDir").toString()));
            initAmountBigDecimal = initAmountBigDecimal.add(iAmountBigdecimal
                    .multiply(balanceBigdecimal));
            row.put("iRemain", initAmountBigDecimal);
        }
    }

    /**
     * 根据查询条件拼接sql
     */
    public String buildDataSql(DataMsgBus bus, String rawSql) {
        // The conditions start with "and", so rawSql must end inside a WHERE clause that accepts
        // further "and" terms. Because "order by ddate" is appended last, rawSql must carry no
        // ORDER BY of its own. Values are written as named placeholders such as {cBankAcctGUID},
        // not inlined.
        StringBuilder styleSql = new StringBuilder();
        styleSql
                .append("and cBankAcctGUID = {cBankAcctGUID} and cAccountGUID = {cAccountGUID} ");

        // 编号.片段
        String cStartNumber = bus.getString("cStartNumber");
        String cEndNumber = bus.getString("cEndNumber");
        // 日期
        String dStartDate = bus.getString("startDate");
        String dEndDate = bus.getString("endDate");
        // 期间
        bus.getString("startYear");
        bus.getString("endYear");
        bus.getString("startPeriod");
        bus.getString("endPeriod");

        String cSettleModeGUID = bus.getString("cSettleModeGUID");
        String iDCDir = bus.getString("iDCDir");
        String iStartAmount = bus.getString("iStartAmount");
        String iEndAmount = bus.getString("iEndAmount");
        String iBankContrast = bus.getString("iBankContrast");

        if (StringUtils.isNotBlank(cStartNumber)) {
            styleSql.append(" and cSettleNo >= {cStartNumber} ");
        }
        if (StringUtils.isNotBlank(cEndNumber)) {
            styleSql.append(" and cSettleNo <= {cEndNumber} ");
        }

        // 如果指定了获取数据模式
        if ("byDate".equals(bus.getString("mode"))) {
            // 如果是按照日期查询
            if (StringUtils.isNotBlank(dStartDate)) {
                // In byDate mode each date bound is optional and compares the date rendered as
                // yyyy-mm-dd text (CONVERT style 23) against the bound.
                styleSql
                        .append(" and CONVERT(varchar(100),t.dDate, 23) >= {startDate} ");
            }
            if (StringUtils.isNotBlank(dEndDate)) {
                styleSql
                        .append(" and CONVERT(varchar(100),t.dDate, 23) <= {endDate} ");
            }
        } else {
            // 如果是按照期间查询
            styleSql
                    .append(" and str(iYear,4)+right('0'+convert(varchar,iPeriod),2) between  case {mode:''} ")
                    .append("when 'byPeriod' then str({startYear:iYear},4)+right('0'+convert(varchar,{startPeriod:iPeriod}),2) else ")
                    .append("str(iYear,4)+right('0'+convert(varchar,iPeriod),2) end and case {mode:''} ")
                    .append("when 'byPeriod' then str({endYear:iYear},4)+right('0'+convert(varchar,{endPeriod:iPeriod}),2) else ")
                    .append("str(iYear,4)+right('0'+convert(varchar,iPeriod),2) end ");

        }
        // Above, outside byDate mode, year and period are joined as a four-wide year plus a
        // two-digit period: 2023 and 5 give 202305, and period 12 gives 202312. With mode
        // byPeriod, rows must fall between the start and end keys. Otherwise both CASE bounds
        // equal the row's own key, so the range test keeps rows whose year and period are set.
        if (StringUtils.isNotBlank(cSettleModeGUID)) {
            styleSql.append(" and cSettleModeGUID = {cSettleModeGUID} ");
        }
        if (StringUtils.isNotBlank(iDCDir)) {
            styleSql.append(" and iDCDir = {iDCDir} ");
        }
        if (StringUtils.isNotBlank(iStartAmount)) {
            styleSql.append(" and iAmount_f >= {iStartAmount} ");
        }
        if (StringUtils.isNotBlank(iEndAmount)) {
            styleSql.append(" and iAmount_f <= {iEndAmount} ");
        }
        // iBankContrast 0 keeps rows whose iBankContrast is null and 1 keeps rows where it is set;
        // any other non-blank value adds no condition.
        if (StringUtils.isNotBlank(iBankContrast)) {
            if ("0".equals(iBankContrast)) {
                styleSql.append(" and iBankContrast is null");
            } else if ("1".equals(iBankContrast)) {
                styleSql.append(" and iBankContrast is not null");
            }
        }
        // 排序
        styleSql.append(" order by ddate");
        return rawSql + styleSql;
    }

    public Grid getGrid(AbstractForm form, DataMsgBus bus) {
        // The grid comes from a clone of the configured widget, and its header is rebuilt with new
        // Column objects carrying the same name, label and the attributes copied below. Any column
        // attribute not copied here is not carried over; the header's event and grid name are
        // kept.
        Grid grid = (Grid) form.getClonedWidget(this.getGridName());
        // 表头信息
        Header header = grid.getHeader();

        List headRows = header.getHeadRows();
        Header newHeader = new Header();
        if (headRows != null && !headRows.isEmpty()) {
            int size = headRows.size();
            for (int i = 0; i < size; i++) {
                Column oldColumn = (Column) headRows.get(i);
                Column newColumn = new Column(oldColumn.getName(), oldColumn
                        .getLabel());
                newColumn.setAccrcol(oldColumn.getAccrcol());
                newColumn.setAccuracy(oldColumn.getAccuracy());
                newColumn.setAlign(oldColumn.getAlign());
                newColumn.setAttr(oldColumn.getAttr());
                newColumn.setBlank(oldColumn.getBlank());
                newColumn.setColor(oldColumn.getColor());
                newColumn.setFomula(oldColumn.getFomula());
                newColumn.setFormat(oldColumn.getFormat());
                newColumn.setHidden(oldColumn.getHidden());
                newColumn.setHj(oldColumn.getHj());
                newColumn.setIgnore(oldColumn.getIgnore());
                newColumn.setLock(oldColumn.getLock());
                newColumn.setMinwidth(oldColumn.getMinwidth());
                newColumn.setReferWidgets(oldColumn.getReferWidgets());
                newColumn.setSort(oldColumn.getSort());
                newColumn.setType(oldColumn.getType());
                newColumn.setUrl(oldColumn.getUrl());
                newColumn.setValidator(oldColumn.getValidator());
                newColumn.setViid(oldColumn.getViid());
                newColumn.setWidth(oldColumn.getWidth());
                newHeader.addColumn(newColumn);
            }
        }
        // 事件
        newHeader.setEvent(header.getEvent());
        // 表头名称
        newHeader.setGridName(header.getGridName());

        // 设置表头
        grid.setHeader(newHeader);
        return grid;
    }

    public void setValue(String xpath, String value) {
        super.setValue(xpath, value);

        // Every key goes to the superclass first. accuracy and format are also parsed into maps,
        // and a null or empty value leaves the earlier map untouched.
        if ("accuracy".equals(xpath) && value != null && !value.equals("")) {
            this.accuracy = CsUtil.buildAttributeMap(value);
        } else if ("format".equals(xpath) && value != null && !value.equals("")) {
            this.format = CsUtil.buildAttributeMap(value);
        }
    }

    /**
     * Returns the printall SQL as stored, without the filter and ordering clauses that
     * buildDataSql adds.
     */
    public SqlInfo getSqlAfterDobefore(DataMsgBus bus) {
        return new SqlInfo(SqlInfo.createWithId(
                "finance_ca_bankstatement_main.printall").getRawSql());
    }
}
