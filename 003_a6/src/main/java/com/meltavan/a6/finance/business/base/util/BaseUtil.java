/*
 * Static helpers for null-safe list checks, a length in which characters above code point 255
 * weigh two, truncation by that length, per-dictionary character checks on codes and names, and
 * generation of the next code after a given one. The methods do not depend on each other; only
 * getCode calls out, to LogUtil, and only when it fails.
 */
package com.meltavan.a6.finance.business.base.util;

import com.meltavan.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseUtil {

	@SuppressWarnings("unchecked")
	public static boolean isBlank(List list){
		boolean b = false;
		
		if(list == null || list.isEmpty()){
			b = true;
		}
		
		return b;
	}
	@SuppressWarnings("unchecked")
	public static List getRealList(List list){
		if(list == null){
			list = new ArrayList();
		}
		return list;
	}
	
	// characters above code point 255 count as two
	public static int length2(String str) {
		// str must not be null; "ab中" sums to 1 + 1 + 2 = 4.
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.codePointAt(i) > 255)
				len += 2;
			else
				len += 1;
		}
		return len;
	}
	
	/**
	 * Keeps the longest prefix whose weight is at most length, stopping at the first character
	 * that reaches or passes the limit. For "ab中d", length 4 reaches exactly 4 at 中 and returns
	 * "ab中", while length 3 jumps from 2 to 4 and returns "ab". If the whole string fits, str
	 * itself is returned; a length of 0 or less returns "".
	 */
	public static String length2Str(String str,int length) {
		int len = 0;
		String rtnStr = str;
		for (int i = 0; i < str.length(); i++) {
			if (str.codePointAt(i) > 255)
				len += 2;
			else
				len += 1;
			if(len == length){
				rtnStr = str.substring(0, i+1);
				return rtnStr;
			}else if(len > length){
				rtnStr = str.substring(0, i);
				return rtnStr;
			}
		}
		
		return rtnStr;
	}
	/**
	 * The dictionary name is compared case-insensitively and matches() must cover the whole of
	 * codes; an empty codes is accepted at once, and a null argument throws.
	 */
	public static boolean IsCode(String codes, String name)
	{
		boolean r = false;
		if(codes.equals("")) return true;
		if(name.equalsIgnoreCase("CM_Department") || name.equalsIgnoreCase("CM_EmployeeWA") 
				|| name.equalsIgnoreCase("CM_Employee") || name.equalsIgnoreCase("CM_CustomerNew") 
				|| name.equalsIgnoreCase("CM_Customer") || name.equalsIgnoreCase("CM_SupplierNew") 
				|| name.equalsIgnoreCase("CM_Supplier") || name.equalsIgnoreCase("CM_Storehouse")
				|| name.equalsIgnoreCase("GL_AcctIItemType00001") || name.equalsIgnoreCase("GL_AcctIItemType00006")
				|| name.equalsIgnoreCase("GL_AcctIItemType00002") || name.equalsIgnoreCase("GL_AcctIItemType00007") 
				|| name.equalsIgnoreCase("GL_AcctIItemType00003") || name.equalsIgnoreCase("GL_AcctIItemType00008")
				|| name.equalsIgnoreCase("GL_AcctIItemType00004") || name.equalsIgnoreCase("GL_AcctIItemType00009")
				|| name.equalsIgnoreCase("GL_AcctIItemType00005") || name.equalsIgnoreCase("GL_AcctIItemType00010")
				){
				// This group, like CM_Material, allows letters, digits, slash, underscore and
				// square brackets; CM_MatClass adds the pipe, GL_Account allows only letters and
				// digits, and an unlisted name also allows pipe and hyphen.
				r = codes.matches("([0-9a-zA-Z/_\\[\\]])*");
		} else if (name.equalsIgnoreCase("CM_MatClass")){
			r = codes.matches("([0-9a-zA-Z\\|/_\\[\\]])*");
		} else if (name.equalsIgnoreCase("GL_Currency")
				){
				r = codes.matches("([^\\u4e00-\\u9fa5])*");
		} else if (name.equalsIgnoreCase("CM_Material")){
			r = codes.matches("([0-9a-zA-Z/_\\[\\]])*");
		}  else if (name.equalsIgnoreCase("GL_Account")) {
			r = codes.matches("([0-9a-zA-Z])*");
		} 
		else {
			r = codes.matches("([0-9a-zA-Z\\|/_\\-\\[\\]])*");
		}
		
		return r;
	}
	/**
	 * Uses the same dictionary group as IsCode, but CM_MatClass and GL_Currency have no branch of
	 * their own and fall to the default. Every pattern also admits whitespace and any character
	 * above \xff, so such characters are never rejected. An empty value is accepted.
	 */
	public static boolean IsName(String value, String dict)
	{
		boolean r = true;
		if(value.equals("")) return true;
		if(dict.equalsIgnoreCase("CM_Department") || dict.equalsIgnoreCase("CM_EmployeeWA")
				|| dict.equalsIgnoreCase("CM_Employee") || dict.equalsIgnoreCase("CM_CustomerNew") 
				|| dict.equalsIgnoreCase("CM_Customer") || dict.equalsIgnoreCase("CM_SupplierNew") 
				|| dict.equalsIgnoreCase("CM_Supplier") || dict.equalsIgnoreCase("CM_Storehouse")
				|| dict.equalsIgnoreCase("GL_AcctIItemType00001") || dict.equalsIgnoreCase("GL_AcctIItemType00006")
				|| dict.equalsIgnoreCase("GL_AcctIItemType00002") || dict.equalsIgnoreCase("GL_AcctIItemType00007") 
				|| dict.equalsIgnoreCase("GL_AcctIItemType00003") || dict.equalsIgnoreCase("GL_AcctIItemType00008")
				|| dict.equalsIgnoreCase("GL_AcctIItemType00004") || dict.equalsIgnoreCase("GL_AcctIItemType00009")
				|| dict.equalsIgnoreCase("GL_AcctIItemType00005") || dict.equalsIgnoreCase("GL_AcctIItemType00010")
				){
			r = value.matches("([a-zA-Z0-9()#$\uFF08\uFF09\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");			
		}  else if (dict.equalsIgnoreCase("CM_Material")){
			r = value.matches("([a-zA-Z0-9()#$%*!,+:（）\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
		} else if (dict.equalsIgnoreCase("GL_Account")) {
			r = value.matches("([a-zA-Z0-9()#$%*+!（）\\|/_\\-.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
		} 
		else {
			r = value.matches("([a-zA-Z0-9()#$（）\\|\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
		}
		return r;
	}
	// increments the last (up to four) characters of maxCode, carrying over on wrap-around
	public static String getCode(String maxCode, String tableName){
		String code = "01";			
		final String DIGIT = "0123456789";
	    final String LOWLETTER = "abcdefghijklmnopqrstuvwxyz";
	    final String UPPLETTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";		
		try{
			if(StringUtil.isNotBlank(maxCode)){
				int index = 0;
				StringBuffer temp = new StringBuffer(maxCode);		
				int maxCodeLen = maxCode.length();
				// Scans at most the last four characters from right to left. A digit below 9 or a
				// letter below z or Z is bumped and the scan stops; 9, z and Z wrap and carry
				// left; other characters are skipped. "A019" gives "A020", "AZ" gives "BA" and
				// "A-9" gives "B-0". If every scanned position wraps, as with "9999", or maxCode
				// is blank, "01" is returned.
				for(int i=maxCodeLen-1; i>maxCodeLen-5 && i >=0; i--){
					char ch = maxCode.charAt(i);
					if(Character.isDigit(ch)){
						index = DIGIT.indexOf(ch);
						if(index + 1 < DIGIT.length()){
							temp.setCharAt(i, DIGIT.charAt(index + 1));
							code = temp.toString();
					    	break ;
					      }
						temp.setCharAt(i, DIGIT.charAt(0));
					}else if(Character.isLowerCase(ch)){
						index = LOWLETTER.indexOf(ch);
						if(index + 1 < LOWLETTER.length()){
							temp.setCharAt(i, LOWLETTER.charAt(index + 1));
							code = temp.toString();
							break ;
						}
						temp.setCharAt(i, LOWLETTER.charAt(0));
					}else if(Character.isUpperCase(ch)){
						index = UPPLETTER.indexOf(ch);
						if(index + 1 < UPPLETTER.length()){
							temp.setCharAt(i, UPPLETTER.charAt(index + 1));
							code = temp.toString();
							break ;
						}
						temp.setCharAt(i, UPPLETTER.charAt(0));
					}
				}				
			}
		}catch(Exception e){
			// On any exception the stack trace is printed, a flag-1 entry is logged under
			// tableName, and whatever code is held at that point is returned.
			e.printStackTrace();
			LogUtil.LogDealing(1, tableName, "发号出错", "");
		}
		
		return code;
	}
}
