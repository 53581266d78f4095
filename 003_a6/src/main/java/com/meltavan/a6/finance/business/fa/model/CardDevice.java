/*
 * Device row of a card: defaultFields lists its persisted columns, and setHeadGUID ties it to its
 * header through cHeadGUID.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 固定资产设备清单表
 */
public class CardDevice extends BaseModel {
	
	/**
	 * 设备表的字段
	 */
	public static List<String> defaultFields = Arrays.asList(new String[] {
			"cGUID", 
			"cHeadGUID", 
			"cDeviceCode", 
			"cDeviceName", 
			"cSpec", 
			"dUseDate",
			"cLocation", 
			"cUnit", 
			"iQTY", 
			"iAMT", 
			"cKeepMen", 
			"cRemark",
			"cDefine1", 
			"cDefine2", 
			"iStatus", 
			"cTimeStamp"});
	
	/**
	 * 创建 CardDevice 实例.
	 *
	 * @param cardDevice
	 *            数据 Map。
	 */
	public CardDevice(Map cardDevice) {
		super(cardDevice);
	}
	
	@Override
	public List getDbFields() {
		// Shared static list, so every device row reports the same columns.
		return defaultFields;
	}

	public void setHeadGUID(String cguid){
		this.set("cHeadGUID",cguid);
	}
	
}
