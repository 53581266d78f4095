/*
 * Supplies select-widget options for accounts. getOptions takes the list from
 * AccountsUtil.getAcctList and, for every row, copies accid into code and accname into name.
 * setValue only records an sql parameter, which getOptions does not read.
 */
package com.meltavan.a6.finance.business.account.fetcher;

import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.List;
import java.util.Map;

public class AccountFetcher implements ValueInf, SelectOptionGetter {

    private String sql;

    @Override
    public void setValue(String name, String value) {
        if ("sql".equals(name)) {
            this.sql = value;
        }
    }

    @Override
    public List<Map> getOptions(DataMsgBus dataMsgBus) {
        List<Map> list = AccountsUtil.getAcctList();
        // The maps in the returned list are modified in place rather than copied, so each row
        // keeps accid and accname beside the new code and name keys.
        for (Map map : list) {
            map.put("code", map.get("accid"));
            map.put("name", map.get("accname"));
        }
        return list;
    }
}
