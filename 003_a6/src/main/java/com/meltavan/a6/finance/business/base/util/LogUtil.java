/*
 * Writes an operation entry to LogService for flag values 1 to 5. Each flag has its own operation
 * label, which is passed as the second argument and also heads the message, followed by
 * description, a colon and cCodeLog. Any other flag writes nothing.
 */
package com.meltavan.a6.finance.business.base.util;

import com.meltavan.platform.system.log.LogService;

public class LogUtil {
	
	public static void LogDealing(int flag, String tableChName, String description, String cCodeLog){
		if (flag == 1) {
			LogService.log(tableChName, "新增", "操作:新增 " + description + ":" + cCodeLog);
		} else if (flag == 2) {
			LogService.log(tableChName, "修改", "操作:修改 " + description + ":" + cCodeLog);
		}else if (flag == 3) {
			LogService.log(tableChName, "删除", "操作:删除 " + description + ":" + cCodeLog);
		}else if (flag == 4) {
			LogService.log(tableChName, "禁用", "操作:禁用 " + description + ":" + cCodeLog);
		}else if (flag == 5) {
			LogService.log(tableChName, "启用", "操作:启用 " + description + ":" + cCodeLog);
		}
	}
}
