/*
 * Dispatches on the code in arg0[1]: "1" checks for opening data, "2" exports using the map in
 * arg0[5], and any other value imports the lists in arg0[2] to arg0[4].
 */
package com.meltavan.a6.finance.business.init.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;

import java.util.List;
import java.util.Map;

public class ImportOtherModuleService implements IService {

	@Override
	public Object doService(Object... arg0) {
		DbSvr conn = null;
		if (arg0[0] != null) {
			conn = (DbSvr) arg0[0];
		} else {
			conn = DbSvr.getDbService(null);
		}
	    
		ImportOtherModule iom = new ImportOtherModule();
		Object result = "";
		// Import returns the empty string; a null arg0[0] uses the default connection.
		if ("1".equals(arg0[1].toString())) {
			// 检查总账期初数据
			result = iom.checkAcctBookInit(conn);
		} else if ("2".equals(arg0[1].toString())){
			//数据迁移导出
			ExportOtherModule eom = new ExportOtherModule();
			result = eom.exportData((Map)arg0[5],conn);
		} else {
			// 导入期初录入数据
			iom.importData((List<Map>)arg0[2], (List<Map>)arg0[3], (List<Map>)arg0[4], conn);
		}
		
		return result;
	}

}
