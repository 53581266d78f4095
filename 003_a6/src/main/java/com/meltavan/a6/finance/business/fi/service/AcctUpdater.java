/*
 * Rewrites ACCT calls inside a report formula according to an UpdateRule. doUpdate finds each ACCT
 * call and first applies the account rule to its account part. It then applies each assist rule in
 * list order, each rule working on the previous one's output, and splices the result back in
 * place. Text outside ACCT calls is copied unchanged. Codes are replaced only as whole words, so
 * 1001 never touches 11001 or 10011.
 */
package com.meltavan.a6.finance.business.fi.service;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 处理报表公式中的ACCT函数
 */
public class AcctUpdater implements IFormulaUpdater {
    /**
     * Matches ACCT("code","UPPER","word-or-empty",int,num,num). The first argument may hold word
     * characters, -, |, @, :, /, [, ], commas and CJK ideographs. The last two numbers may carry
     * decimal parts, and any of the three may be negative.
     */
    public static final String ACCT_PATTERN="(ACCT){1}\\(\"[\\-,\\w,\\|,@,:,\\u4e00-\\u9fa5,\\_,\\[,\\],\\/]+\",\"[A-Z]+\",\"\\w*\",[\\-]?[0-9]+,[\\-]?[0-9]+(\\.[0-9]+)*,[\\-]?[0-9]+(\\.[0-9]+)*\\)";


	@Override
	public String doUpdate(String formula,UpdateRule rule) {
		// A null rule throws here. A null account rule or null assist list just skips that step.
		AcctRule acctRule = rule.getAcctRule();
		List<AssistRule> assistRules = rule.getAssistRules();
		//1、选出所有的ACCT函数
		Pattern p = Pattern.compile(ACCT_PATTERN);
		Matcher m = p.matcher(formula);
		StringBuffer sb=new StringBuffer();
		while(m.find()){
			String oneAcctFormula = m.group();
			String afterAcctUpdate = oneAcctFormula;
			if(null!=acctRule){
				afterAcctUpdate = doAcctUpdate(oneAcctFormula,acctRule);
			}
			//2、针对每一条ACCT函数都进行辅助核算替换（替换方式是一个规则进行遍历）
			String afterAssistUpdate = afterAcctUpdate;
			if(null!=assistRules){
				for (AssistRule assistRule : assistRules) {
					afterAssistUpdate = doAssistUpdate(afterAssistUpdate,assistRule);
				}
			}
			m.appendReplacement(sb,afterAssistUpdate);
		}
		m.appendTail(sb);
		String result=sb.toString();
		// Blank output can only come from blank input, which is returned as given.
		if(StringUtils.isBlank(result)){
			return formula;
		}
		return result;
	}
	
	//科目替换
	private String doAcctUpdate(String formula,AcctRule acctRule){
		//用正则表达式将公式中的科目精准匹配出来
		String oldAcct = acctRule.getOldAcct();
		String oldRegex="\\b("+oldAcct+")\\b";
		String newAcct = acctRule.getNewAcct();
		StringBuffer sb = new StringBuffer();
		/*
		 	只截取到第一个@（前一部分是科目代码）、或第一个逗号（没有辅助核算时）之前的部分去进行科目替换.
		 	使用方式是采用正则的强制匹配类型 \\b()\\b  ，匹配完全相同的代码
		 */
		int atIndex = formula.indexOf("@");
		int dotIndex = formula.indexOf(",");
		int index = 0;
		String sub = "";
		// With an assist part the cut is at the first @, so assist names and codes are never
		// matched as accounts. For example, ACCT("1001|客户@1001:",...) becomes
		// ACCT("1002|客户@1001:",...). Without @, the cut is at the first comma:
		// ACCT("11001:1001",...) becomes ACCT("11001:1002",...).
		if(atIndex>0){
			sub = formula.substring(0, atIndex);
			index=atIndex;
		}else {
			sub = formula.substring(0, dotIndex);
			index=dotIndex;
		}
		Pattern oldPattern = Pattern.compile(oldRegex);
		Matcher matcher = oldPattern.matcher(sub);
		while(matcher.find()){
			matcher.appendReplacement(sb,newAcct);
		}
		matcher.appendTail(sb);
		// index points at the @ or comma itself, so that character stays in the appended
		// remainder.
		sb.append(formula.substring(index));
		
		return sb.toString();
	}
	
	//辅助核算替换
	private String doAssistUpdate(String formula,AssistRule assistRule){
		//用正则表达式将公式中的辅助核算项精准匹配出来,正则表达式为辅助核算名称加 @、然后是辅助核算项的字符： 数字和冒号，以| 或者 \" 结尾
		String assistName = assistRule.getAssistName();
		String oldCode = assistRule.getOldCode();
		String newCode = assistRule.getNewCode();
		// A match is the assist name, @, then digits and colons, followed by | or a quote. The
		// name is spliced into the regex, and only the matched segment is searched for the old
		// code, so other assist items stay untouched. For example, with old code 1001 and new code
		// 9999, 客户@10011:1001| becomes 客户@10011:9999|.
		String assistRegex = assistName+"@(\\d|\\:)+(?=\\||\")";
		Pattern p = Pattern.compile(assistRegex);
		Matcher m = p.matcher(formula);
		StringBuffer sb = new StringBuffer();
		while(m.find()){
			String assistString = m.group();
			String codeRegex = "\\b("+oldCode+")\\b";
			Pattern codePattern = Pattern.compile(codeRegex);
			Matcher codeMatcher = codePattern.matcher(assistString);
			StringBuffer s = new StringBuffer();
			while(codeMatcher.find()){
				codeMatcher.appendReplacement(s, newCode);
			} 
			codeMatcher.appendTail(s); 
			m.appendReplacement(sb, s.toString());
		}	
		m.appendTail(sb);
		return sb.toString();
	}

	
	/**
	 * Console demo that prints the raw regex results and doUpdate output for sample formulas,
	 * using account rule 1001 to 1002 and 客户 assist rule 1001 to 9999.
	 */
	public static void main(String[] args) {
		String oldRegex="\\b("+"1001"+")\\b";
		Pattern p = Pattern.compile(oldRegex);
		Matcher m = p.matcher("ACCT(\"1001:1001\",\"\",\"\",0,0,0) + ACCT(\"1001\",\"\",\"\",0,0,0)");
		StringBuffer sb=new StringBuffer();
		while(m.find()){
			m.appendReplacement(sb, "1002");
		}
		m.appendTail(sb);
		System.out.println("测试科目替换:"+sb);
		
		
		String oldRegex2 = "客户@(\\d|\\:)+(?=\\||\")";
		Pattern p2 = Pattern.compile(oldRegex2);
		Matcher m2 = p2.matcher("ACCT(\"1001|客户@12:001|部门@002\",\"\",\"\",0,0,0) + ACCT(\"1001\",\"\",\"\",0,0,0)");
		sb = new StringBuffer();
		while(m2.find()){
			m2.appendReplacement(sb, "1002");
		}
		m2.appendTail(sb);
		System.out.println("测试辅助核算替换:"+sb);
		
		UpdateRule rule = new UpdateRule();
		AcctRule acctRule = new AcctRule();
		acctRule.setOldAcct("1001");
		acctRule.setNewAcct("1002");
		
		AssistRule assistRule = new AssistRule();
		assistRule.setAssistName("客户");
		assistRule.setOldCode("1001");
		assistRule.setNewCode("9999");
		List<AssistRule> assistRules = new ArrayList<AssistRule>();
		assistRules.add(assistRule);
		rule.setAssistRules(assistRules);
		List<String> list= new ArrayList<String>();
		list.add("ACCT(\"11001:1005\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"1001:1005\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"110012:1005\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"11001:1001\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"11001:10011\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"11001:21001\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"1001|客户@1001:\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"1001|客户@1001:1002\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"11001|客户@10011:1001\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"11001|客户@10011:1001|部门@1001\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		list.add("ACCT(\"11001|客户@10011:1001|部门@1001:\",\"QC\",\"RMB\",0,0,0) + ACCT(\"21001\",\"QM\",\"\",0,0,0)");
		rule.setAcctRule(acctRule);
		AcctUpdater updater = new AcctUpdater();
		for (String formula : list) {
			System.out.println("更新前："+formula);
			System.out.println("更新后："+updater.doUpdate(formula,rule));
		}
	}
}
