/*
 * Evaluates a formula against a different account set. It takes the name quoted in the first
 * argument and looks it up among the account sets listed for the current user, which
 * getPermissionAccounts fetches through AccountListService. The matching code is stored on the
 * report parameters, and the rest of the formula, rewritten as an ACCT call, goes to the
 * acctFormula bean. Because params is changed before delegation, the caller's ReportParams still
 * holds the new account id afterwards.
 */
package com.meltavan.u3.finance.re.formula.otheracct;

import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.system.accounts.util.AccountListService;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.AcctFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OtherAcctFormula extends SqlFormula {
	public Object evaluate(String formulaStr, ReportParams params) throws Exception{
       /* 分割账套名和本公式，账套名写在第一个参数的引号内 */
       int bracketIndex=formulaStr.indexOf("(");//第一个左括号出现的位置
       int commaIndex=formulaStr.indexOf(",");//第一个"，"出现的地方
       // The +2 skips the bracket and the opening quote, and the -1 drops the closing quote. For
       // F("Demo",rest), "(" is at 1 and "," is at 8, so substring(3,7) gives Demo. If there is no
       // comma, commaIndex is -1 and substring throws.
       String acctName=formulaStr.substring(bracketIndex+2,commaIndex-1);
       // the account set of that name among those the user may open
       String accountId = StringUtils.isBlank(acctName) ? null : getAccountIdByName(acctName);
       // A blank name and a name with no match both end here.
       if (StringUtils.isBlank(accountId))
          throw new BusinessException("账套不存在");
       params.setAccountId(accountId);
       // Everything after the first comma is kept, closing bracket included, so F("Demo",1001,x)
       // becomes ACCT(1001,x).
       String remain="ACCT("+formulaStr.substring(commaIndex+1);
       
       AcctFormula acctFormula=(AcctFormula)Context.getBean("acctFormula");
       return acctFormula.evaluate(remain,params);
	}

	public boolean validate() {
		return false;
	}
	public String compiler(String formulaStr, ReportParams params) throws ParseException {
		return null;
	}

	@SuppressWarnings( { "unchecked", "unchecked" })
	private List<Map> getPermissionAccounts()
	  {
	    AccountListService listService=new AccountListService();
	    DataMsgBus msgBus=new DataMsgBus();
	    msgBus.send("user", SecurityService.getUserName());
	    
	    return listService.getOptions(msgBus);
	  }
	
	private String getAccountIdByName(String name)
	  {
	    // Names match case-insensitively and the first match wins; its "code" entry becomes the
	    // account id.
	    List<Map> list=getPermissionAccounts();
	    for (Map account:list)
	    {
	      String accountName=account.get("name").toString();
	      String code=account.get("code").toString();
	      if (accountName.equalsIgnoreCase(name))
	        return code;
	    }
	    
	    return null;
	  }

}
