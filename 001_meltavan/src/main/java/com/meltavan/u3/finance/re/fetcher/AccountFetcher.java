/*
 * Builds the account select options by handing the request to AccountListService, after putting
 * the current user name on the bus under "user".
 */
package com.meltavan.u3.finance.re.fetcher;

import com.meltavan.platform.system.accounts.util.AccountListService;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.List;
import java.util.Map;

public class AccountFetcher implements ValueInf, SelectOptionGetter {
	
	/**
	 * Takes no configuration; every setting is ignored.
	 */
	public void setValue(String name, String value) {

	}

	public List<Map> getOptions(DataMsgBus bus) {
		AccountListService listService = new AccountListService();
		// Sent before the service is asked, so the user name travels on the bus it receives.
		bus.send("user", SecurityService.getUserName());
		return listService.getOptions(bus);
	}
}
