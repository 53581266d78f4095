/*
 * Rewrites the account argument of XJLL calls in a report formula using the UpdateRule's account
 * rule. Assist rules are ignored, and without an account rule the formula comes back unchanged.
 * For each call matched by XJLL_PATTERN, the text up to the first comma is searched for the old
 * account as a whole word.
 */
package com.meltavan.a6.finance.business.fi.service;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 处理报表公式中的XJLL函数
 */
public class XjllUpdater implements IFormulaUpdater {
	/**
	 * The first argument must be digits only, so calls such as XJLL("1001:1001",...) or
	 * XJLL("1:1",...) don't match and are left as they are. The second argument is CJK ideographs
	 * and the third is letters or empty, followed by three integers, any of them negative.
	 */
	public static final String XJLL_PATTERN = "XJLL\\(\"[0-9]+\",\"[\\u4e00-\\u9fa5]+\",\"[a-zA-Z]*\",[\\-]?[0-9]+,[\\-]?[0-9]+,[\\-]?[0-9]+\\)";
	@Override
	public String doUpdate(String formula,UpdateRule rule) {
		AcctRule acctRule = rule.getAcctRule();
		//没有科目规则时无需替换
		if(null==acctRule){
			return formula;
		}
		//1、选出所有的XJLL函数
		Pattern p = Pattern.compile(XJLL_PATTERN);
		Matcher m = p.matcher(formula);
		StringBuffer sb=new StringBuffer();
		while(m.find()){
			String oneXjllFormula = m.group();
			m.appendReplacement(sb,doAcctUpdate(oneXjllFormula,acctRule));
		}
		m.appendTail(sb);
		String result=sb.toString();
		if(StringUtils.isBlank(result)){
			return formula;
		}
		return result;
	}
	
	private String doAcctUpdate(String formula,AcctRule acctRule){
		//用正则表达式将公式中的科目精准匹配出来
		String oldAcct = acctRule.getOldAcct();
		String oldRegex="\\b("+oldAcct+")\\b";
		String newAcct = acctRule.getNewAcct();
		StringBuffer sb = new StringBuffer();
		// The first comma ends the digits-only account argument, so the pattern matches only the
		// whole code. XJLL("1001",...) becomes XJLL("1002",...), while 10011 and 010101 stay
		// unchanged.
		int dotIndex = formula.indexOf(",");
		String sub = formula.substring(0, dotIndex);
		Pattern oldPattern = Pattern.compile(oldRegex);
		Matcher matcher = oldPattern.matcher(sub);
		while(matcher.find()){
			matcher.appendReplacement(sb,newAcct);
		}
		matcher.appendTail(sb);
		sb.append(formula.substring(dotIndex));
		
		return sb.toString();
	}
	
	public static void main(String[] args) {
		UpdateRule rule = new UpdateRule();
		AcctRule acctRule = new AcctRule();
		acctRule.setOldAcct("1001");
		acctRule.setNewAcct("1002");
		
		
		List<String> list= new ArrayList<String>();
		list.add("XJLL(\"010101\",\"借\",\"RMB\",0,-3,-1) + XJLL(\"1001\",\"借\",\"RMB\",0,-3,-1)");
		list.add("XJLL(\"1001\",\"借\",\"RMB\",0,-3,-1)");
		list.add("XJLL(\"1001:1001\",\"借\",\"RMB\",0,-3,-1)");
		list.add("XJLL(\"10011\",\"借\",\"RMB\",0,-3,-1)");
		list.add("XJLL(\"110011\",\"借\",\"RMB\",0,-3,-1)");
		list.add("XJLL(\"110011:1001\",\"借\",\"RMB\",0,-3,-1)");
		list.add("XJLL(\"1:1\",\"借\",\"RMB\",0,-3,-1)");
		list.add("XJLL(\"1001:10011\",\"借\",\"RMB\",0,-3,-1)");
		rule.setAcctRule(acctRule);
		XjllUpdater updater = new XjllUpdater();
		for (String formula : list) {
			System.out.println("更新前："+formula);
			System.out.println("更新后："+updater.doUpdate(formula,rule));
		}
	}
	
	

}
