/*
 * Puts the fixed logo text under logo, and for i above 1 also under logo2 through logoi.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import java.util.Map;

public class PutLogoPlugin {

	private static String logo="【示例管理软件】";
	
	public static void putLogo(Map m, int i) {
		m.put("logo", logo);
		if (i > 1) {
			for (int j = 2; j <= i; j++) {
				m.put("logo" + j, logo);
			}
		}
	}
	
	public static void putLogo(Map m){
		m.put("logo", logo);
	}
	
}
