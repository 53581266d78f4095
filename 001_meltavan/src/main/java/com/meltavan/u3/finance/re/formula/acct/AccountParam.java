/*
 * Holds one account entry for a formula: its code, full code, balance direction and an optional
 * list of AssistantParam entries, which Acct reads when building its text.
 */
package com.meltavan.u3.finance.re.formula.acct;

import java.util.ArrayList;
import java.util.List;

public class AccountParam {
	private String code;
	private String cFullCode;
	private String iBalanceDir;
	
	private List<AssistantParam> assiparam ;
	

	/**
	 * Defaults to code 0 and a null list, which Acct.cacu renders as a single line with no
	 * AssistantParam details.
	 */
	public AccountParam(){
		code ="0";
		assiparam = null;
	}
	public AccountParam(String code,ArrayList<AssistantParam> assiparam){
		this.code = code;
		this.assiparam = assiparam;
	}
	public AccountParam(String code,String cFullCode, String iBalanceDir,ArrayList<AssistantParam> assiparam){
		this.code = code;
		this.cFullCode = cFullCode;
		this.iBalanceDir = iBalanceDir;
		this.assiparam = assiparam;
	}	
	public String getCode() {
		return code;
	}

	/**
	 * Returns the same list as getAssiparam.
	 */
	public List<AssistantParam> getAssiParamList(){
		return assiparam ;
	}
	public List<AssistantParam> getAssiparam() {
		return assiparam;
	}
	public void setAssiparam(List<AssistantParam> assiparam) {
		this.assiparam = assiparam;
	}
	public String getCFullCode() {
		return cFullCode;
	}
	public void setCFullCode(String fullCode) {
		cFullCode = fullCode;
	}
	public String getIBalanceDir() {
		return iBalanceDir;
	}
	public void setIBalanceDir(String balanceDir) {
		iBalanceDir = balanceDir;
	}
	public void setCode(String code) {
		this.code = code;
	}
					
}
