/*
 * Builds account options for a journal page. getOptions passes the configured rtv to
 * getDailyAcctList, which writes a gl_account query labelled '[code] name' and uses rtv as the
 * code column. The daily value on the bus picks bank, cash or the other journal accounts, and
 * DataRightUtil runs the query with the gl_account filter.
 */
package com.meltavan.a6.finance.business.accountbook.daily;

import com.meltavan.a6.finance.business.util.DataRightUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.List;
import java.util.Map;

public class DailyAcctListGetter implements ValueInf, SelectOptionGetter {

    private String rtv;

    @Override
    public void setValue(String name, String value) {
        if ("rtv".equals(name)) {
            this.rtv = value;
        }
    }

    @Override
    public List<Map> getOptions(DataMsgBus dataMsgBus) {
        return getDailyAcctList(dataMsgBus, rtv);
    }

    /**
     * 根据日记帐页签获取科目列表
     */
    public static List<Map> getDailyAcctList(DataMsgBus dataMsgBus, String rtv) {
        // With no rtv the option code is the account code itself; otherwise rtv names the column
        // returned as code.
        if (rtv == null) {
            rtv = "cCode";
        }
        //默认日记帐
        String sql = "select '['+cCode+'] '+cName name ," + rtv + " code from gl_account a where iStatus>=1 " +
                "and iStatus<={showForBidden:1} and $between(ccode,startAcct,endAcct) ";

        String daily = dataMsgBus.getString("daily");
        // 'bank' keeps bank accounts and 'cash' keeps cash accounts. Any other value, null
        // included, keeps journal accounts that are neither bank nor cash.
        if ("bank".equals(daily)) {
            sql = sql + " and iBank=1";
        } else if ("cash".equals(daily)) {
            sql = sql + " and iCash=1";
        } else {
            sql = sql + " and iJournal=1 and iBank<>1 and iCash<>1";
        }

        sql = sql + " order by cCode";
        return DataRightUtil.getListResult(sql, "@filter[gl_account]", dataMsgBus, null);
    }
}
