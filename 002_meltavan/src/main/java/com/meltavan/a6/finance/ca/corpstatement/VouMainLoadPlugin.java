/*
 * Loads the grid for a voucher list. It takes the configured query, appends a voucher-date filter
 * chosen by the bus field mode and an order by descending ap.dVouDate, then runs the statement
 * with the bus values and writes the result to the grid widget.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

public class VouMainLoadPlugin extends SqlPlugin implements SubmitListener {

    /**
     * Set from the configured key gridsqlid.
     */
    public SqlInfo gridSql;

    @Override
    public void setValue(String key, String value) {
        if (StringUtils.equals("gridsqlid", key)) {
            gridSql = createSqlWithId(value);
        }
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
        String sql = insertSqlParam(this.gridSql, msgBus, false);
        SqlInfo sqlInfo = new SqlInfo(sql);
        // The bus fills placeholders in the statement, such as startDate and endDate in byDate
        // mode.
        Eso eso = sqlInfo.getEso(msgBus);

        //填充grid
        form.updateWidgetValue("grid", this.getDbService().executeQuery(eso));
    }

    public String insertSqlParam(SqlInfo sql, DataMsgBus msgBus, boolean inParamIsNull) {
        String originalSql = sql.getRawSql();
        // When the raw SQL already contains this filter after its first character, it is returned
        // unchanged with no order by added.
        if(originalSql.indexOf("and convert(varchar(10),ap.dVouDate,120)") > 0) {
            return originalSql;
        }

        StringBuilder lastSql = new StringBuilder();
        String mode = msgBus.getString("mode");
        if ("byPeriod".equals(mode)) {
            String startYear = msgBus.getString("startYear");
            String startPeriod = msgBus.getString("startPeriod");
            String endYear = msgBus.getString("endYear");
            String endPeriod = msgBus.getString("endPeriod");
            if (StringUtils.isNotBlank(startYear) && StringUtils.isNotBlank(startPeriod) && StringUtils.isNotBlank(endYear) && StringUtils.isNotBlank(endPeriod)) {
                // The start period's begin date and the end period's end date are put into the SQL
                // as quoted literals; the filter is added only when all four fields are filled.
                String startDate = (String) CashUtil.getDateMap(startYear, startPeriod).get("dBeginDate");
                String endDate = (String) CashUtil.getDateMap(endYear, endPeriod).get("dEndDate");
                lastSql.append(" and convert(varchar(10),ap.dVouDate,120) between '" + startDate + "' and '" + endDate + "'");
            }
        } else if ("byDate".equals(mode)) {
            String startDate = msgBus.getString("startDate");
            String endDate = msgBus.getString("endDate");
            if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
                // byDate leaves named placeholders, which the Eso binds from the bus.
                lastSql.append(" and convert(varchar(10),ap.dVouDate,120) between {startDate:ap.dVouDate} and {endDate:ap.dVouDate}  ");
            }
        }
        // The order by is added even when no filter applies, for example when mode is missing.
        lastSql.append(" order by ap.dVouDate desc");
        SqlInfo sqlInfo1 = new SqlInfo(originalSql + lastSql);

        // Returns text; the caller wraps it in a new SqlInfo.
        return originalSql + lastSql;
    }
}
