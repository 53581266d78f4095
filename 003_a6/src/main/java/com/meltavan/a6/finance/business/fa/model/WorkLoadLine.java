/*
 * Holds one workload detail row as a map-backed model, with typed access to this period's workload
 * quantity and to the header id.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 
 *
 * @Title: 工作量明细
 * 
 * @ClassName: WorkLoadLine
 *
 */
public class WorkLoadLine extends BaseModel{

	/**
	 * Column names returned by getDbFields. The list is static, so every instance shares it.
	 */
	public static List<String> defaultFields = Arrays.asList(
			new String[] { "cGUID",
					"cHeadGUID",
					"cCardGUID",
					"cCardID",
					"cAssetCode",
					"iBackWLoadQTY",
					"iWLoadQTY",
					"iTWLoadQTY",
					"cDefine1",
					"cDefine2",
			});
	
	@Override
	public List<String> getDbFields() {
		return defaultFields;
	}

	public WorkLoadLine(Map workLoadLine) {
		super(workLoadLine);
	}
	
	/**
	 * 
	 * Description: 获取本期折旧工作量
	 * @return
	 */
	public BigDecimal getIWloadQTY(){
		// Reads the same key that setWloadQTY writes, so the getter and setter stay paired.
		return getBigDecimal("iWLoadQTY");
	}
	/**
	 * 
	 * Description: 设置本期折旧工作量
	 * @param wloadQTY
	 */
	public void setWloadQTY(BigDecimal wloadQTY) {
		set("iWLoadQTY", wloadQTY);
	}
	/**
	 * 
	 * Description: 设置折旧模式的单据头id
	 * @param cHeadGUID
	 */
	public void setHeadGUID(String cHeadGUID) {
		set("cHeadGUID", cHeadGUID);
	}
}
