/*
 * Stand-in for the platform's list of the account sets a user may work in (the options of an
 * account-set drop-down: code and name). The stand-in host has the one account set of the
 * launcher's session (-Dsession.accountId); it is listed, under its code, when it is set.
 */
package com.meltavan.platform.system.accounts.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.meltavan.host.Session;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.DataMsgBus;

public class AccountListService {

    /** The account sets of the user on the bus ("user"): rows with code and name. */
    public List<Map> getOptions(DataMsgBus bus) {
        List<Map> options = new ArrayList<Map>();
        String accountId = Session.accountId();
        if (accountId != null && accountId.trim().length() > 0) {
            Map row = new NoCaseMap<String, Object>();
            row.put("code", accountId);
            row.put("name", accountId);
            options.add(row);
        }
        return options;
    }
}
