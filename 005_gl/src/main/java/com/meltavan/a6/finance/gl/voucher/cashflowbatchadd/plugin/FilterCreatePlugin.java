/*
 * Fills a filter form's widgets when the form is created: its title, year and month range choices
 * with defaults, current-period and initial dates, a nesting flag, and an item grid. setValue
 * stores SQL ids and switches from the plugin configuration, and onFormCreate runs each setter
 * only when its configuring value is present. Period data comes from Util.getSystemDate, whose map
 * supplies iYear, iMonth, iInitYear and iInitMonth as Short values. Each setter reads that map on
 * its own and writes to widgets by fixed ids.
 */
package com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.plugin;

import com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.base.DateUtil;
import com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.base.Util;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.system.security.service.EditionService;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FilterCreatePlugin extends SqlPlugin implements FormCreateListener {

    /**
     * Configured query id for one year's month range; a blank value skips the period widgets
     * entirely.
     */
    protected String getMonthFromYearSqlid;
    protected String getCurDateSqlid;
    protected String getNestedFlagSqlid;
    protected String getItemsSqlid;
    /**
     * When "true", the item rows are passed through Util.addDataSetToHxsm before they reach the
     * hsxm widget.
     */
    protected String control;
    /**
     * Only the string "true" enables setSysInitDate; any other value leaves it off.
     */
    protected String getSysInitDate;

    protected String formTitle;

    @Override
    public void setValue(String tag, String value) {
        // The title arrives under the tag "fromTile"; tags that match none of these are ignored.
        if ("getMonthFromYearSqlid".equals(tag)) {
            getMonthFromYearSqlid = value;
        } else if ("getCurDateSqlid".equals(tag)) {
            getCurDateSqlid = value;
        } else if ("fromTile".equals(tag)) {
            formTitle = value;
        } else if ("getItemsSqlid".equals(tag)) {
            getItemsSqlid = value;
        } else if ("getSysInitDate".equals(tag)) {
            getSysInitDate = value;
        } else if ("getNestedFlagSqlid".equals(tag)) {
            getNestedFlagSqlid = value;
        } else if ("control".equals(tag)) {
            control = value;
        }
    }

    /**
     * 设置核算项目数据集
     */
    @SuppressWarnings("rawtypes")
    protected void setItemGrid(AbstractForm form, DataMsgBus dataBus) {
        String versonCode = (String) EditionService.getCode();
        String sql = this.createSqlWithId(getItemsSqlid).getSql();
        // Keeps only rows whose cVersion contains the edition code.
        String condition = " and cVersion" + " like '%" + versonCode + "%'";
        // The filter goes where the SQL has a version_condition placeholder, else just before
        // "order by", else at the end; for example "... where 1=1 order by cCode" becomes "...
        // where 1=1 and cVersion like '%X%' order by cCode" when the code is X.
        sql = sql.contains("version_condition") ?
                sql.replace("version_condition", condition) :
                (sql.contains("order by") ? sql.replace("order by",
                        condition + " order by") : sql + condition);
        List listResult = getDbService().getListResult(sql, new Object[0]);
        if ("true".equals(control)) {
            Util.addDataSetToHxsm(listResult);
        }
        form.updateWidgetValue("hsxm", listResult, dataBus);
    }

    /**
     * 设置下拉选择界面区间期间控件
     * 
     * @param form
     */
    protected void setPeroidWidget(AbstractForm form, DataMsgBus dataBus) {
        Map sysData = Util.getSystemDate();
        Short curYear = (Short) sysData.get("iYear");
        Short curMonth = (Short) sysData.get("iMonth");
        int iInitYear = (Short) sysData.get("iInitYear");
        int iInitMonth = (Short) sysData.get("iInitMonth");
        // Latest year that has vouchers; it is null when the table has none, and the current year
        // is then used instead.
        Number numMaxYear = getDbService().getNumberResult("select max(iYear) iYear from gl_voucher", new Object[0]);
        int dataMaxYear = numMaxYear == null ? curYear: numMaxYear.shortValue();
        List<Map> yearList = new ArrayList<Map>();
        // Years run from the initial year up to the later of the current year and the newest
        // voucher year; with initial 2019, current 2021 and vouchers up to 2022 the list is 2019
        // to 2022.
        for (int i = iInitYear; i <= (curYear > dataMaxYear ? curYear : dataMaxYear); i++) {
            Map map = new HashMap();
            map.put("code", i);
            map.put("name", i);
            yearList.add(map);
        }
        form.updateWidgetLocalData("sYear", yearList);
        form.updateWidgetLocalData("eYear", yearList);
        String sYearValue = dataBus.getString("sYear");
        String eYearValue = dataBus.getString("eYear");
        String sMonthValue = dataBus.getString("sMonth");
        String eMonthValue = dataBus.getString("eMonth");
        // If either year is missing from the bus, both years and both months are reset to
        // defaults; otherwise the bus values, months included, are kept as given.
        if (StringUtil.isBlank(sYearValue) || StringUtil.isBlank(eYearValue)) {
            sYearValue = curYear + "";
            eYearValue = curYear + "";
            // The zzfilter form starts from the first open month of the current year: the initial
            // month if the system started this year, else January; other forms start at the
            // current month.
            if ("finance_gl_acctbook_zzfilter".equals(form.getId())) {
                sMonthValue = (curYear == iInitYear ? iInitMonth + "" : "1");
            } else {
                sMonthValue = curMonth + "";
            }
            eMonthValue = curMonth + "";
        }
        form.updateWidgetValue("sYear", sYearValue);
        form.updateWidgetValue("eYear", eYearValue);
        // The query must return a row whose maxMonth and minMonth are Short values, or the casts
        // below fail.
        Map maxMonthsMap = getDbService().queryFirstRow(getMonthFromYearSqlid, new Object[] { sYearValue });// 获取起始年的起始和结束月份
        int maxMonth = (Short) maxMonthsMap.get("maxMonth");
        int minMonth = (Short) maxMonthsMap.get("minMonth");
        List<Map> sMonthList = new ArrayList<Map>();
        // In the initial year the months start at the initial month rather than at the query's
        // minimum; with initial month 7 and a range of 1 to 12, the list is 7 to 12.
        for (int i = ((sYearValue.equals(iInitYear + "")) ? iInitMonth : minMonth); i <= maxMonth; i++) {
            Map map = new HashMap();
            map.put("code", i);
            map.put("name", i);
            sMonthList.add(map);
        }
        // The end-year list is built the same way from the end year's own range, so the start and
        // end lists can differ.
        maxMonthsMap = getDbService().queryFirstRow(getMonthFromYearSqlid, new Object[] { eYearValue });
        maxMonth = (Short) maxMonthsMap.get("maxMonth");
        minMonth = (Short) maxMonthsMap.get("minMonth");
        List<Map> eMonthList = new ArrayList<Map>();
        for (int i = ((eYearValue.equals(iInitYear + "")) ? iInitMonth : minMonth); i <= maxMonth; i++) {
            Map map = new HashMap();
            map.put("code", i);
            map.put("name", i);
            eMonthList.add(map);
        }
        form.updateWidgetLocalData("sMonth", sMonthList);
        form.updateWidgetLocalData("eMonth", eMonthList);
        form.updateWidgetValue("sMonth", sMonthValue);
        form.updateWidgetValue("eMonth", eMonthValue);
        form.updateWidgetValue("curYear", curYear);
        form.updateWidgetValue("curMonth", curMonth);
    }

    /**
     * 设置日期控件
     * 
     * @param form
     */
    protected void setDateWidget(AbstractForm form, DataMsgBus dataBus) {
        Map sysData = Util.getSystemDate();
        // period2date turns a year and month into that period's dBeginDate and dEndDate, so the
        // date filter defaults to the whole current period.
        Map dateMap = DateUtil.period2date(sysData.get("iYear"), sysData
                .get("iMonth"));
        String startDate = dateMap.get("dBeginDate").toString();
        String endDate = dateMap.get("dEndDate").toString();
        form.updateWidgetValue("startDate", startDate);
        form.updateWidgetValue("endDate", endDate);
        form.updateWidgetValue("curEndDate", endDate);// 当前月的截止年度，用于日期选择的控制

        dateMap = DateUtil.period2date(sysData.get("iInitYear"), sysData.get("iInitMonth"));
        form.updateWidgetValue("iInitDate", dateMap.get("dBeginDate").toString());

    }

    /**
     * 设置是否允许核算的标志
     * 
     * @param form
     */
    protected void setNestedFlag(AbstractForm form, DataMsgBus dataBus) {
        // The single string returned by the configured query is written unchanged to the
        // NestedFlag widget.
        form.updateWidgetValue("NestedFlag", getDbService().queryForString(getNestedFlagSqlid, new Object[0]));
    }

    /**
     * 设置界面标题
     * 
     * @param form
     * @param dataBus
     */
    protected void setFormTitle(AbstractForm form, DataMsgBus dataBus) {
        // A title passed on the bus takes priority over the configured one; if both are blank, the
        // form keeps the title it already has.
        String busTitle = dataBus.getString("formTitle");
        if (StringUtil.isNotBlank(busTitle)) {
            form.setFormTitle(busTitle);
        } else if (StringUtil.isNotBlank(this.formTitle)) {
            form.setFormTitle(this.formTitle);
        }
    }

    /**
     * 设置系统初始化日期
     * 
     * @param form
     */
    protected void setSysInitDate(AbstractForm form, DataMsgBus dataBus) {
        // Writes iInitDate and curEndDate with the same values that setDateWidget writes, so
        // enabling both only rewrites them. It also sets curYear and curMonth, as setPeroidWidget
        // does.
        Map sysData = Util.getSystemDate();
        Map dateMap = DateUtil.period2date(sysData.get("iInitYear"), sysData
                .get("iInitMonth"));
        String startDate = dateMap.get("dBeginDate").toString();
        dateMap = DateUtil.period2date(sysData.get("iYear"), sysData
                .get("iMonth"));
        String endDate = dateMap.get("dEndDate").toString();
        form.updateWidgetValue("iInitDate", startDate);
        form.updateWidgetValue("curEndDate", endDate);// 当前月的截止年度，用于日期选择的控制
        form.updateWidgetValue("curYear", sysData.get("iYear"));
        form.updateWidgetValue("curMonth", sysData.get("iMonth"));
    }

    @Override
    public void onFormCreate(AbstractForm form, DataMsgBus dataBus) {
        // The title is set first. Each remaining step is independent and runs only if its
        // configuration value was set.
        setFormTitle(form, dataBus);
        if (StringUtil.isNotBlank(getMonthFromYearSqlid)) {
            setPeroidWidget(form, dataBus);
        }
        if (StringUtil.isNotBlank(getCurDateSqlid)) {
            setDateWidget(form, dataBus);
        }
        if (StringUtil.isNotBlank(getNestedFlagSqlid)) {
            setNestedFlag(form, dataBus);
        }
        if (StringUtil.isNotBlank(getItemsSqlid)) {
            setItemGrid(form, dataBus);
        }
        if ("true".equals(getSysInitDate)) {
            setSysInitDate(form, dataBus);
        }
    }
}
