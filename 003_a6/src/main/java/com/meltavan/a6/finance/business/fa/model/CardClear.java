/*
 * Clearance-document header built on the BaseModel field map. defaultFields gives the persisted
 * columns, and year and period are set and read as strings. The clearance lines travel under
 * clearLineList, which is outside the column list.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 清理单业务类
 */
public class CardClear extends BaseModel {
	
	/**
	 * Fixed-size list from Arrays.asList, shared by every instance through getDbFields.
	 */
	public static List<String> defaultFields = Arrays.asList(new String[] { 
			"cGUID",
			"iYear",
			"iPeriod",
			"cClearCode",
			"dClearDate",
			"cAlterModeGUID",
			"iClearExpe",
			"iSurplusInc",
			"cRemark",
			"cCreatorGUID",
			"iStatus",
			"iAuditStatus",
			"cAuditGUID",
			"cAuditNotion",
			"dAuditDate",
			"cVouGUID",
			"cDefine1",
			"cDefine2",
			"cDefine3",
			"cDefine4",
			"cDefine5",
			"cDefine6",
			"cDefine7",
			"cDefine8",
			"cDefine9",
			"cDefine10",
			"cTimeStamp",
			"dCreateDate"
	});
	
	@Override
	public List<String> getDbFields() {
		return defaultFields;
	}
	
	/**
	 * Leaves the field map to whatever BaseModel's no-argument constructor sets up.
	 */
	public CardClear() {
		
	}
	
	public CardClear(Map map) {
		super(map);
	}
	
	/*======================== Set Method ============================*/
	
	/**
	 * 设置年
	 * @param iYear
	 */
	public void setIYear(String iYear) {
		// Takes a string, unlike the int setters on CardChange, and getIYear returns it through
		// getString.
		this.set("iYear", iYear);
	}
	
	/**
	 * 设置月
	 * @param iPeriod
	 */
	public void setIPeriod(String iPeriod) {
		this.set("iPeriod", iPeriod);
	}
	
	/**
	 * 设置清理单明细
	 * @param clearLine
	 */
	public void setClearLineList(List<ClearLine> clearLine) {
		this.set("clearLineList", clearLine);
	}
	
	/**
	 * 设置创建人
	 * @param cCreatorGUID
	 */
	public void setCCreatorGUID(String cCreatorGUID) {
		this.set("cCreatorGUID", cCreatorGUID);
	}
	
	/*======================== Get Method ============================*/
	
	/**
	 * 取得年
	 * @return
	 */
	public String getIYear() {
		return getString("iYear");
	}
	
	/**
	 * 取得月
	 * @return
	 */
	public String getIPeriod() {
		return getString("iPeriod");
	}
	
	/**
	 * 取得清理单明细
	 * @return
	 */
	public List<ClearLine> getClearLineList() {
		// Casts whatever setClearLineList stored; a non-List value throws ClassCastException.
		return (List<ClearLine>)this.get("clearLineList");
	}
	
	/**
	 * 取得创建人
	 * @return
	 */
	public String getCCreatorGUID() {
		return getString("cCreatorGUID");
	}
	
	/**
	 * 取得清理单日期
	 * @return
	 */
	public String getDClearDate() {
		// Read with getString rather than getDateString, so the value comes back as stored.
		return getString("dClearDate");
	}

	/**
	 * 设置清理单编码
	 * @param cClearCode
	 */
	public void setCClearCode(String cClearCode) {
		this.set("cClearCode", cClearCode);
	}
	
	/**
	 * 取得清理单编码
	 * @return
	 */
	public String getCClearCode() {
		return getString("cClearCode");
	}
}
