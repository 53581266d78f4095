package com.meltavan.a6.ftc.invoice.interfaces;

import java.util.Map;

/**
 * 单据业务文件导入数据获取接口。
 */
public interface ImporterFetcher {

	//获取需要导入的数据并解析封装
	public Object getImportData(Map context);
	
}
