/*
 * Bundles an optional account rule with an optional ordered list of assist rules. AcctUpdater
 * skips whichever is null. XjllUpdater uses only the account rule and returns formulas unchanged
 * without it.
 */
package com.meltavan.a6.finance.business.fi.service;

import java.util.List;

public class UpdateRule {
	private AcctRule acctRule;
	private List<AssistRule> assistRules;
	
	public UpdateRule(){
		
	}
	
	public UpdateRule(AcctRule acctRule, List<AssistRule> assistRules) {
		super();
		this.acctRule = acctRule;
		this.assistRules = assistRules;
	}

	public AcctRule getAcctRule() {
		return acctRule;
	}

	public void setAcctRule(AcctRule acctRule) {
		this.acctRule = acctRule;
	}

	public List<AssistRule> getAssistRules() {
		return assistRules;
	}

	public void setAssistRules(List<AssistRule> assistRules) {
		this.assistRules = assistRules;
	}
	
	
}
