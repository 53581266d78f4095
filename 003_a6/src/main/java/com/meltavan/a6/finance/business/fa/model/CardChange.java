/*
 * Change-document header built on the BaseModel field map. defaultFields names the persisted
 * columns, and the int getters convert stored numbers through getBigDecimal. The change lines are
 * carried under changeLineList, which is not one of those columns.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 变动单业务类
 */
public class CardChange extends BaseModel {
		
	
 /**
  * Fixed-size list from Arrays.asList, shared by every instance through getDbFields; add or remove
  * throws UnsupportedOperationException.
  */
 public static List<String> defaultFields = Arrays.asList(new String[] {
		"cGUID", 
		"iYear", 
		"iPeriod",
		"cChangeCode",
		"dChangDate", 
		"cAlterModeGUID",
		"cFBeforeGUID",			// 标记卡片变动前卡片
		"cFAfterGUID",
		"cCreatorGUID",	
		"iStatus",
		"isVoucher",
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
    
    public void setIYear(int iYear){
		this.set("iYear",iYear);
	}
    
    /**
     * The column is spelled dChangDate, and both this getter and its setter use that key.
     */
    public String getDChangeDate() {
    	return this.getString("dChangDate");
    }
    
    public void setDChangeDate(String date){
    	this.set("dChangDate", date);
    	
    }
    
	public CardChange(Map map){
		super(map);
	}
	
	public int getIYear(){
		return this.getBigDecimal("iYear").intValue();
	}
	
	public void setIPeriod(int iPeriod){
		this.set("iPeriod",iPeriod);
	}
	
	public int getIPeriod(){
		// intValue drops any fraction, so a stored 12.0 gives period 12.
		return this.getBigDecimal("iPeriod").intValue();
	}
	
	public void setCChangeCode(String cChangeCode){
		this.set("cChangeCode", cChangeCode);
	}
	
	public void setCFBeforeGUID(String cGUID){
		this.set("CFBeforeGUID", cGUID);
	}
	
	public String getCFBeforeGUID(){
		return this.getString("CFBeforeGUID");
	}
	
	public void setCFAfterGUID(String cGUID){
		this.set("cFAfterGUID", cGUID);
	}
	
	public void setCCreatorGUID(String currentUserId){
		this.set("cCreatorGUID", currentUserId);
	}
	
	public String getCCreatorGUID(){
		return this.getString("cCreatorGUID");
	}
	
	public void setIStatus(int status){
		this.set("iStatus",status);
	}
	
	public void setIsVoucher(int isVoucher) {
		this.set("isVoucher",isVoucher);
	}
	
	public String getCFAfterGUID(){
		return getString("cFAfterGUID");
	}
	
	public void setChangeLine(List<ChangeLine> cl){
		this.set("changeLineList", cl);
	}
	
	public List<ChangeLine> getChangeLine(){
		// Casts whatever setChangeLine stored; a non-List value throws ClassCastException.
		return (List<ChangeLine>)this.get("changeLineList");
	}
	
	public int getIsVoucher(){
		// Read as a number and truncated to int, matching the int passed to setIsVoucher.
		return this.getBigDecimal("isVoucher").intValue();
	}
	
	public String getCAlterModeGUID() {
		return getString("cAlterModeGUID");
	}
	
	public String getCRemark(){
		// The remark is read from cDefine1, not from a cRemark key; defaultFields for this
		// document lists no cRemark.
		return getString("cDefine1");
	}
	
	public String getCTimeStamp(){
		return getString("cTimeStamp");
	}
	
	
	public void setCTimeStamp(String cTimeStamp){
		this.set("cTimeStamp", cTimeStamp);
	}
}
