/*
 * Refreshes the month choices of a filter form after a year changes. doSubmitAction picks which
 * year field to use, and refreshMonth rebuilds that side's month list. It follows the same month
 * rule used when the form is created, but reads the year's month range through a fixed query id.
 */
package com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.plugin;

import com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.base.Util;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class RefreshMonthPlugin extends SqlPlugin implements SubmitListener {

    @Override
    public void setValue(String tag, String value) {
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus dataBus) {
        // A non-blank start year means the start side is refreshed; otherwise the end side is, and
        // eYear must then hold a number or parseShort throws.
        String sYearValue = dataBus.getString("sYear");
        if (StringUtil.isNotBlank(sYearValue)) {
            refreshMonth(form, sYearValue, "sMonth");
        } else {
            refreshMonth(form, dataBus.getString("eYear"), "eMonth");
        }
    }

    @SuppressWarnings("rawtypes")
    private void refreshMonth(AbstractForm form, String refreshYear, String monthId) {
        Map sysData = Util.getSystemDate();
        int iInitYear = (Short) sysData.get("iInitYear");
        int iInitMonth = (Short) sysData.get("iInitMonth");
        short curYear = Short.parseShort(refreshYear);
        // The first row must carry the year's range as Short maxMonth and minMonth, or the casts
        // below fail.
        Map maxMonthsMap = getDbService().queryFirstRow(
                "finance_gl_acctbook_period.select_month",
                new Object[] { curYear });// 获取该年的起始和结束月份
        int maxMonth = (Short) maxMonthsMap.get("maxMonth");
        int minMonth = (Short) maxMonthsMap.get("minMonth");
        List<Map> sMonthList = new ArrayList<Map>();
        // In the initial year the months begin at the initial month; with initial month 4 and a
        // range of 1 to 12, the list is 4 to 12.
        for (int i = ((curYear == iInitYear) ? iInitMonth : minMonth); i <= maxMonth; i++) {
            Map map = new HashMap();
            map.put("code", i);
            map.put("name", i);
            sMonthList.add(map);
        }
        // Only the choices change; the widget's selected value is left as it was.
        form.updateWidgetLocalData(monthId, sMonthList);
    }
}
