/*
 * Collects the account codes referenced by the submitted "formula" and returns them to the form as
 * one comma-separated string under "acctCodes". FormulaService parses the text into Acct entries,
 * and each entry's account parameters add their codes in order, duplicates included.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.finance.re.FormulaService;
import com.meltavan.u3.finance.re.formula.acct.AccountParam;
import com.meltavan.u3.finance.re.formula.acct.Acct;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class FormulaParamGetterPlugin extends SqlPlugin implements SubmitListener{


	public FormulaParamGetterPlugin() {
		super();
	}

	public void setValue(String key, String value) {

	}
	public void doSubmitAction(AbstractForm formListener, DataMsgBus msg) {
		List acctList = FormulaService.getAccts(msg.getString("formula"));
		String[] accts = new String[]{};
		Iterator iter = acctList.iterator();
		while (iter.hasNext()) {
			Acct acct = (Acct) iter.next();
			Iterator iterAcct = acct.getAccountParam().iterator();
			while(iterAcct.hasNext()){
				AccountParam account = (AccountParam)iterAcct.next();
				// ArrayUtils.add returns a new array each time; Accts with codes 1001 and then
				// 1002, 1001 yield "1001,1002,1001".
				accts = (String[])ArrayUtils.add(accts, account.getCode());
			}
		}
		// A formula without any account code stops the submit with a BusinessException.
		if(accts.length==0){
			throw new BusinessException("没有设置ACCT公式");
		}else{
			Map ret = new HashMap();
			ret.put("acctCodes", StringUtils.join(accts, ","));
			formListener.setReturn(ret);
		}
	}
}
