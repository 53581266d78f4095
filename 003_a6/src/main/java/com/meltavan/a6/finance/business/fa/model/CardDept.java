/*
 * Department allocation row for a card. cHeadGUID ties it to its header, iAllotRate holds the
 * allocation rate, and the allocation project is kept in cDefine1.
 */
package com.meltavan.a6.finance.business.fa.model;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 固定资产部门分配表
 */
public class CardDept extends BaseModel {
	/**
	 * 部门资产表的字段
	 */
	public static List<String> defaultFields = Arrays.asList(new String[] {
			"cGUID", 
			"cHeadGUID", 
			"cDeptGUID",
			"cAllotAcctGUID", 
			"iAllotRate", 
			"cRemark", 
			"cDefine1",
			"cDefine2", 
			"iStatus", 
			"cTimeStamp" });

	/**
	 * 部门分配率
	 * @return
	 */
	public BigDecimal getAllotRate() {
		return getBigDecimal("iAllotRate");
	}
	
	public String getDeptGUID(){
		return getString("cDeptGUID");
	}
	

	/**
	 * 创建 CardDept 实例.
	 *
	 * @param cardDept
	 *            数据 Map。
	 */
	public CardDept(Map cardDept) {
		super(cardDept);
	}
		
	/**
	 * 返回资产分配科目
	 * 
	 * @return 资产分配科目
	 */
	public String getAllotAcct() {
		return getString("cAllotAcctGUID");
	}
	
	/**
	 * 设置表头GUID
	 * @param cHeadGUID
	 */
	public void setHeadGUID (String cHeadGUID) {
		// Writes cHeadGUID, the column that ties this row to its header record.
		this.set("cHeadGUID", cHeadGUID);
	}
	
	/**
	 * 返回资产分配项目
	 * 
	 * @return 资产分配项目
	 */
	public String getCAllotProject() {
		// The project is read from and written to cDefine1; defaultFields has no dedicated project
		// column.
		return getString("cDefine1");
	}
	
	public void setCAllotProject(String cAllotProject){
		this.set("cDefine1", cAllotProject);
	}
	
	public String getCRemark() {
		return getString("cRemark");
	}
	
	public void setCRemark(String cRemark){
		this.set("cRemark", cRemark);
	}

	@Override
	public List getDbFields() {
		// Returns the list built with the backport Arrays.asList imported above, not
		// java.util.Arrays.
		return defaultFields;
	}
}
