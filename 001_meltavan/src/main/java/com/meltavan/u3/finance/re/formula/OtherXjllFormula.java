/*
 * Computes a cash-flow figure for a different account. The first formula argument is an account
 * name, which is resolved to an account code among the accounts the current user may access. That
 * code is stored on the ReportParams, and the remaining arguments are rewritten into an XJLL call
 * that the "xjllFormula" bean evaluates with the same params.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.system.accounts.util.AccountListService;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 其他账套的现金流量公式
 * 第一个参数为账套, 其余参数交给XJLL公式计算
 *
 */
public class OtherXjllFormula extends SqlFormula {

	private static final Logger log = Logger.getLogger(OtherXjllFormula.class);

	@Override
	public Object evaluate(String formula, ReportParams params) throws Exception {
		int postBracket = formula.indexOf("(");//(
		int postPrecomma=formula.indexOf(",");
		// Skips "(" plus one more character after it, and one character before the first comma, so
		// quoted names lose their quotes. For example, "X(\"Acc1\",a,b)" yields "Acc1".
		String accountName=formula.substring(postBracket + 2, postPrecomma-1);
		String accountId=StringUtils.isBlank(accountName) ? null : getAccountIdByName(accountName);
        if(StringUtils.isBlank(accountId)){
        	//该用户没有权限,或者账套已经被删除!
        	log.debug("该用户没有权限,或者账套已经被删除!");
            throw new BusinessException("账套不存在");
        }else{
        	// The account id is written into the shared params, so the delegated evaluation and
        	// any later use of this params object see the other account.
        	params.setAccountId(accountId);
		}
        // Everything after the first comma is kept, including the closing parenthesis, so
        // "X(\"Acc1\",a,b)" becomes "XJLL(a,b)".
        String f="XJLL(" + formula.substring(postPrecomma+1);
		return ((XjllFormula) Context.getBean("xjllFormula")).evaluate(f, params);
	}

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams params) throws ParseException {
		return null;
	}




    /**
     * 获取用户有权限账套列表
     * @return
     */
    private List<Map> getPermissionAccounts(){
        AccountListService accountListService = new com.meltavan.platform.system.accounts.util.AccountListService();
        DataMsgBus dataMsgBus = new DataMsgBus();
        // The user name is sent under the "user" key so that AccountListService lists only the
        // accounts that user may access.
        dataMsgBus.send("user", SecurityService.getUserName());
        return accountListService.getOptions(dataMsgBus);
    }
    private String getAccountIdByName(String accName){
        List<Map> permissionAccounts=getPermissionAccounts();
        for(Map oneMap:permissionAccounts){
            String name=oneMap.get("name").toString();
            String code=oneMap.get("code").toString();
            // Matches the name case-insensitively and returns the account's "code". The first
            // match wins, and null means no accessible account has that name.
            if(name.equalsIgnoreCase(accName)){
                return code;
            }
        }
        return null;
    }

}
