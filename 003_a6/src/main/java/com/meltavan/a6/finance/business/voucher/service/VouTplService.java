/*
 * Checks whether a voucher template name is already taken and deletes templates by GUID, both
 * through Util.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.Util;

import java.util.HashMap;
import java.util.Map;

public class VouTplService {

	public Map checkTplName(Map paramM) {
		Map rtnM = new HashMap();
		String name = paramM.get("name").toString();
		Map tempM = Util.checkTplName(name);
		// flag is true when Util.checkTplName returns a non-null map for the name.
		rtnM.put("flag", tempM != null);
		return rtnM;
	
	}

	public Map deleteTpl(Map paramM) {
		Map rtnM = new HashMap();
		String cGUID = paramM.get("cGUID").toString();
	
		Util.deleteTpl(cGUID);
		return rtnM;
	}

}
