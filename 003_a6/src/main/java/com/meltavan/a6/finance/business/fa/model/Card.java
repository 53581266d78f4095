/*
 * Fixed-asset card backed by the field map inherited from BaseModel: each accessor reads or writes
 * one keyed column, and getDbFields returns defaultFields as the persisted column list. Year and
 * period come from the stored cNewYear/cNewPeriod values when present. Otherwise they come from a
 * GL_Period lookup by accounting date, or from the FA row of CO_SysInit for initial cards.
 * Depreciation accumulators add to or subtract from the stored totals in place. Department rows,
 * device rows and the FixAccount are kept in the same map under keys that defaultFields does not
 * contain.
 */
package com.meltavan.a6.finance.business.fa.model;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.NoCaseMap;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>Title:Card.java </p>   
 * <p>Description: 卡片对象 </p>
 */
public class Card extends BaseModel {
	
	/**
	 * 卡片未清理状态
	 */
	public static final int CLEARSTATUS_UNCLEAR = 0;

    /**
     * 卡片已清理状态
     */
	public static final int CLEARSTATUS_CLEARED = 1;
	
	/**
	 * Values written to iAlterStatus through setAlterStatus and read back by getIAlterStatus.
	 */
	public static final int ALTERSTATUS_INIT = 0;
	
	public static final int ALTERSTATUS_ADD = 1;
	
	public static final int ALTERSTATUS_PARTCLEAR = 2;
	
	public static final int ALTERSTATUS_ALLCLEAR = 3;					// 说明已全部清理
	
	public static final int ALTERSTATUS_MODIFY = 4;
	
	// 修改折旧状态
	public static final int ALTERSTATUS_DEPR_MODIFY = 5;
	
	public String getInumber() {
		return this.getString("iNumber");
	}

	public void setInumber(String inumber) {
		this.set("iNumber", inumber);
	}

    /**
     * 创建 Card 实例.
     *
     * @param card
     *            数据 Map。
     */
	public Card(Map card) {
		// Field values come from the given map through the BaseModel constructor.
		super(card);
	}



	/**
     * 返回卡片状态
     * 
     * @return 卡片状态
     */
    public String getCstatusGUID() {
        return getString("cStatusGUID");
    }
    
    
    public String getCdeprRule() {
        return getString("cDeprRule");
    }

    public String getCdeprMethodGUID() {
        return getString("cDeprMethodGUID");
    }
    
    
    public String getCalterModeGUID() {
        return getString("cAlterModeGUID");
    }
    
    
    public String getCeconomicUse() {
    	return getString("cEconomicUse");
    }
    
    /**
     * Reads the same cDeprMethodGUID key as getCdeprMethodGUID, so both return the same value.
     */
    public String getDeprMethod() {
    	return getString("cDeprMethodGUID");
    }
    
    public String getCcardid() {
		return getString("cCardID");
	}

	public void setCcardid(String ccardid) {
		set("cCardID", ccardid);
	}

	public String getCkindguid() {
		return getString("cKindGUID");
	}


	public void setCkindguid(String ckindguid) {
		set("cKindGUID", ckindguid);
	}

	public String getCbarcode() {
		return getString("cBarCode");
	}

	public void setCbarcode(String cbarcode) {
		set("cBarCode", cbarcode);
	}

	public String getCcardcode() {
		return getString("cCardCode");
	}

	public void setCcardcode(String ccardcode) {
		set("cCardCode", ccardcode);
	}

	public String getCassetcode() {
		return getString("cAssetCode");
	}

	public void setCassetcode(String cassetcode) {
		set("cAssetCode", cassetcode);
	}

	public String getCassetname() {
		return getString("cAssetName");
	}

	public void setCassetname(String cassetname) {
		set("cAssetName", cassetname);
	}

	public String getCmodel() {
		return getString("cModel");
	}

	public void setCmodel(String cmodel) {
		set("cModel", cmodel);
	}

	public String getCunitguid() {
		return getString("cUnitGUID");
	}

	public void setCunitguid(String cunitguid) {
		set("cUnitGUID", cunitguid);
	}

	public String getIassetqty() {
		return getString("iAssetQTY");
	}

	public void setIassetqty(String iassetqty) {
		set("iAssetQTY", iassetqty);
	}

	/**
	 * Read through getDateString instead of getString, like dMakeDate and dCreateDate.
	 */
	public String getDacctdate() {
		return getDateString("dAcctDate");
	}

	/**
	 * The parameter name differs from the field, but the value lands in dAcctDate, which
	 * getCnewyear, getCnewperiod, getYear and getMonth use to find the period.
	 */
	public void setDacctdate(String dassetdate) {
		set("dAcctDate", dassetdate);
	}

	public String getCproductaera() {
		return getString("cProductArea");
	}

	public void setCproductaera(String cproductaera) {
		set("cProductArea", cproductaera);
	}

	public String getDmakedate() {
		return getDateString("dMakeDate");
	}

	public void setDmakedate(String dmakedate) {
		set("dMakeDate", dmakedate);
	}

	public String getCvenname() {
		return getString("cVenName");
	}

	public void setCvenname(String cvenname) {
		set("cVenName", cvenname);
	}

	/**
	 * Returns the shared static list, so every card reports the same columns.
	 */
	@Override
	public List getDbFields() {
		
		return defaultFields;
	}
	
	/**
	 * Columns persisted for a card. Arrays.asList gives a fixed-size view, so add or remove throws
	 * UnsupportedOperationException.
	 */
	public static List<String> defaultFields = Arrays.asList(new String[] { 
			"cGUID",
			"iNumber",
			"cCardID",
			"cKindGUID",
			"cBarCode",
			"cCardCode",
			"cAssetCode",
			"cAssetName",
			"cModel",
			"cUnitGUID",
			"iAssetQTY",
			"dAcctDate",
			"cProductArea",
			"dMakeDate",
			"cVenName",
			"cLocatGUID",
			"cStatusGUID",
			"cAlterModeGUID",
			"cEconomicUse",
			"cEmpGUID",
			"cDeptGUID",
			"cRemark",
			"cCurGUID",
			"iExchRate",
			"iOrgAMT",
			"iExtraChargeAMT",
			"iValueAMT",
			"iOrgValueBuyAMT",		// 原币残值金额
			"iDeprBuyAMT",			// 本币累计折旧
			"iYAccudeprAMT",
			"dDeliveryDate",
			"dBeginUseDate",
			"iLifeYears",
			"iLifePeriods",
			"iPeriodsUsed",
			"iAccudepr",
			"iResiDueValRate",
			"iResiDueVal",
			"iAMiuValueRead",
			"iMonthDeprRate",		// 月折旧率
			"iMonthDepr",
			"iUnitDepr",
			"cDeprMethodGUID",
			"cJobUnitGUID",
			"cAssetAcctGUID",
			"cDeprAcctGUID",
			"cAMVReadAcctGUID",
			"cDeprRule",
			"cCreatorGUID",
			"iStatus",
			"iAuditStatus",
			"cAuditGUID",
			"cAuditNotion",
			"dAuditDate",
			"iInitFlag",
			"iClearStatus",
			"iUniteStatus",
			"iSplitStatus",
			"iAlterStatus",
			"cVouGUID",
			"cRelatingGUID",
			"iIsCurrently",
			"cNewYear",
			"cNewPeriod",
			"iYearValueAmt",		// 年初价值金额
			"iYearAssetQty",
			"iFundRate",
			"iInitFund",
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
			"iPriceTax",
			"iTax",
			"iTotal",
			"iTaxRate",
			"iExtraChargeTax",
			"cTaxAcctGUID",
			"cKindCode",
			"dCreateDate"
	});
	
	public Card(){
		
	}
	
	public String getDBeginUseDate() {
		return getDateString("dBeginUseDate");
	}

	/*
	 * 已有年度时直接返回；否则按入账日期所在期间取年度，初始卡片取固定资产启用年度
	 */
	public String getCnewyear(){
		// A stored non-blank cNewYear is returned as is, so the database is queried only when the
		// field is empty or whitespace.
		if (StringUtils.isNotBlank(getString("cNewYear")))
		{
			return getString("cNewYear");
		}
		DbSvr db = DbSvr.getDbService(null);
		if(!isInitCard()){
			String dAcctDate = this.getDacctdate();
			// Only rows with iLeaf='1' whose begin/end range contains dAcctDate are matched. iYear
			// is cast to varchar so that a string comes back.
			return db.getStringResult(" select cast(iYear as varchar) from GL_Period where iLeaf='1' and ?" +
					" between dBeginDate and dEndDate", dAcctDate);
		}
		else{
			// Initial cards ignore dAcctDate and use the initial year recorded for subsystem FA in
			// CO_SysInit.
			return db.getStringResult("select iInitYear from CO_SysInit where cSubSysCode='FA'");
		}
	}
	public void setCnewyear(String cNewYear) {
		this.set("cNewYear", cNewYear);
	}
	/**
	 * Same order as getCnewyear: the stored cNewPeriod comes first. Otherwise it takes the month
	 * of the leaf period containing dAcctDate, or iInitMonth from CO_SysInit for initial cards.
	 */
	public String getCnewperiod(){
		if (StringUtils.isNotBlank(getString("cNewPeriod")))
		{
			return getString("cNewPeriod");
		}
		DbSvr db = DbSvr.getDbService(null);
		if(!isInitCard()){
			String dAcctDate = this.getDacctdate();
			return db.getStringResult(" select cast(iMonth as varchar) from GL_Period where iLeaf='1' and  ?" +
					" between dBeginDate and dEndDate", dAcctDate);
		}
		else{
			return db.getStringResult("select iInitMonth from CO_SysInit where cSubSysCode='FA'");			
		}
	}
	
	public void setCnewperiod(String cNewPeriod) {
		this.set("cNewPeriod", cNewPeriod);
	}
	/**
	 * Unlike getCnewyear, this always queries the database and ignores any stored cNewYear, so the
	 * two can differ after setCnewyear.
	 */
	public String getYear(){
		DbSvr db = DbSvr.getDbService(null);
		if(!isInitCard()){
			String dAcctDate = this.getDacctdate();
			return db.getStringResult(" select cast(iYear as varchar) from GL_Period where iLeaf='1' and  ?" +
					" between dBeginDate and dEndDate", dAcctDate);
		}
		else{
			return db.getStringResult("select iInitYear from CO_SysInit where cSubSysCode='FA'");
		}
	}
	/**
	 * Month counterpart of getYear; it also ignores cNewPeriod.
	 */
	public String getMonth(){
		DbSvr db = DbSvr.getDbService(null);
		if(!isInitCard()){
			String dAcctDate = this.getDacctdate();
			return db.getStringResult(" select cast(iMonth as varchar) from GL_Period where iLeaf='1' and  ?" +
					" between dBeginDate and dEndDate", dAcctDate);
		}
		else{
			return db.getStringResult("select iInitMonth from CO_SysInit where cSubSysCode='FA'");			
		}
	}
	
	/**
     * 返回是否初始卡片
     * 
     * @return 初始卡片
     */
    public boolean isInitCard(){
    	// compareTo ignores scale, so a stored 0.00 also counts as zero and gives true; any
    	// non-zero flag gives false.
    	if(this.getBigDecimal("iInitFlag").compareTo(BigDecimal.ZERO)==0){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 返回是否过程卡片
     * 
     * @return 过程卡片
     */
    public boolean isTempCard(){
    	// Same zero test on iStatus, so a scaled zero such as 0.0 also yields true.
    	if(this.getBigDecimal("iStatus").compareTo(BigDecimal.ZERO)==0){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Read-modify-write on iAccudepr: with 1000 stored and depr 150 the field becomes 1150. A
     * negative depr lowers it.
     */
    public void addAccudepr(BigDecimal depr){
		this.set("iAccudepr",this.getBigDecimal("iAccudepr").add(depr));
	}
	
	/**
	 * Same pattern applied to the year total iYAccudeprAMT.
	 */
	public void addYearAccudepr(BigDecimal depr){
		this.set("iYAccudeprAMT",this.getBigDecimal("iYAccudeprAMT").add(depr));
	}
	
	/**
	 * Adds one period to iPeriodsUsed, so 11 becomes 12.
	 */
	public void addUsedPeriod(){
		addUsedPeriod(BigDecimal.ONE);
	}
	
	public void addUsedPeriod(BigDecimal period){		
		this.set("iPeriodsUsed",this.getBigDecimal("iPeriodsUsed").add(period));
	}
	
	/**
	 * Reverses addAccudepr: 1150 minus 150 returns 1000.
	 */
	public void subAccudepr(BigDecimal depr){
		this.set("iAccudepr",this.getBigDecimal("iAccudepr").subtract(depr));
	}
	
	public void subYearAccudepr(BigDecimal depr){
		this.set("iYAccudeprAMT",this.getBigDecimal("iYAccudeprAMT").subtract(depr));;
	}
	
	/**
	 * Goes through addUsedPeriod with -1, so a card at 0 periods drops to -1; nothing here stops
	 * at zero.
	 */
	public void subUsedPeriod(){
		addUsedPeriod(BigDecimal.ONE.negate());
	}
	
	/**
     * 设置当前卡片标志
     */
    public void setIsCurrently(int isCurrently){
    	// Stored as an int, which isCurrently reads back through getBigDecimal.
    	this.set("iIsCurrently",isCurrently);
    }

    /**
     * 返回是否当前卡片（iIsCurrently == 1）
     */
    public boolean isCurrently(){
    	// Only an integer part of 1 counts as current, because intValue drops any fraction; 0, 2
    	// or any other value gives false.
    	int curr = this.getBigDecimal("iIsCurrently").intValue();
    	if(curr==1){
    		return true;
    	} else{
    		return false;
    	}
    }
    
    
    public void setClearStatus(int iClearStatus){
    	this.set("iClearStatus", iClearStatus);
    }
    
    public void setAlterStatus(int iAlterStatus){
    	this.set("iAlterStatus", iAlterStatus);
    }
    
    /**
     * intValue truncates, so the result matches an ALTERSTATUS_ constant only when a whole number
     * was stored.
     */
    public int getIAlterStatus(){
    	return getBigDecimal("iAlterStatus").intValue();
    }
    
    public BigDecimal getAccudepr(){
    	return this.getBigDecimal("iAccudepr");
    }
    
    public void setRelatingGUID(String cGUID){
    	this.set("cRelatingGUID", cGUID);
    }
    
	public void setCardDept(List<CardDept> cardDept) {
		// Rows are kept in the field map under cardDept, a key outside defaultFields, so
		// getDbFields does not list it as a column.
		this.set("cardDept", cardDept);
	}
	
	public List<CardDept> getCardDept() {
		// A value stored under cardDept that is not a List throws ClassCastException here.
		return (List<CardDept>)this.get("cardDept");
	}
	
	/**
	 * 取得部门信息
	 * 
	 * @return
	 */
	public List<Map> getCardDeptListMap() {
		
		// Returns null, not an empty list, when no department rows are set, so callers must check
		// for null.
		List<CardDept> cardDepts = this.getCardDept(); 
		if(CollectionUtils.isEmpty(cardDepts)) {
			return null;
		}
		List<Map> result = new ArrayList<Map>();
		NoCaseMap ncm = null;
		for(CardDept cd : cardDepts) {
			// Each row's toMap() entries are copied into a new NoCaseMap, so adding or replacing
			// entries in the returned maps leaves the CardDept untouched.
			ncm = new NoCaseMap();
			ncm.putAll(cd.toMap());
			result.add(ncm);
		}
		return result;
	}
	
	/**
	 * 取得设备信息
	 * 
	 * @return
	 */
	public List<Map> getCardDeviceListMap() {
		
		// Mirrors getCardDeptListMap for device rows, including the null result for an empty or
		// unset list.
		List<CardDevice> cardDevices = this.getCardDevice(); 
		if(CollectionUtils.isEmpty(cardDevices)) {
			return null;
		}
		List<Map> result = new ArrayList<Map>();
		NoCaseMap ncm = null;
		for(CardDevice cd : cardDevices) {
			ncm = new NoCaseMap();
			ncm.putAll(cd.toMap());
			result.add(ncm);
		}
		return result;
	}
	
	public void setCardDevice(List<CardDevice> cardDevice) {
		// Stored under cardDevice, which is also outside defaultFields.
		this.set("cardDevice", cardDevice);
	}
	
	public List<CardDevice> getCardDevice() {
		return (List<CardDevice>)this.get("cardDevice");
	}
	
	public void setFixAccount(FixAccount fa) {
		// Held under fixAccount, likewise outside defaultFields.
		this.set("fixAccount", fa);
	}
	
	public FixAccount getFixAccount() {
		return (FixAccount)this.get("fixAccount");
	}
	
	public BigDecimal getILifePeriods() {
		return getBigDecimal("iLifePeriods");
	}
	
	public BigDecimal getIPeriodsUsed() {
		return getBigDecimal("iPeriodsUsed");
	}
	
	public BigDecimal getIValueAMT() {
		return getBigDecimal("iValueAMT");
	}
	
	public BigDecimal getIResiDueVal(){
		return getBigDecimal("iResiDueVal");
	}

	public void setIresiDueVal(BigDecimal iResiDueVal){
		this.set("iResiDueVal", iResiDueVal);
	}

	public BigDecimal getIresiDueValRate(){
		return getBigDecimal("iResiDueValRate");
	}

	public BigDecimal getIAMiuValueRead(){
		return getBigDecimal("iAMiuValueRead");
	}

	public BigDecimal getItax(){
		return getBigDecimal("iTax");
	}

	public BigDecimal getIorgAMT(){
		return getBigDecimal("iOrgAMT");
	}

	public BigDecimal getItaxRate(){
		return getBigDecimal("iTaxRate");
	}
	
	public void setIStatus(int status){
		this.set("iStatus",status);
	}
	
	public void setIValueAMT(BigDecimal iValueAMT){
		this.set("iValueAMT", iValueAMT);
	}
	
	public void setIAccudepr(BigDecimal iAccudepr){
		this.set("iAccudepr", iAccudepr);
	}
	
	public void setIAMiuValueRead(BigDecimal iAMiuValueRead){
		this.set("iAMiuValueRead", iAMiuValueRead);
	}
	
	public void setIYAccudeprAMT(BigDecimal iYAccudeprAMT){
		this.set("iYAccudeprAMT", iYAccudeprAMT);
	}
	
	public BigDecimal getIYAccudeprAMT(){
		return this.getBigDecimal("iYAccudeprAMT");
	}
	
	public BigDecimal getILifeYears() {
		return getBigDecimal("iLifeYears");
	}
	
	/**
	 * 设置创建人
	 * @param cCreatorGUID 创建人GUID
	 */
	public void setCCreatorGUID(String cCreatorGUID) {
		this.set("cCreatorGUID", cCreatorGUID);
	}
	
	/**
	 * 取得创建人
	 * @return 创建人GUID
	 */
	public String getCCreatorGUID() {
		return getString("cCreatorGUID");
	}
	
	public void setDCreateDate(String dCreateDate) {
		this.set("dCreateDate", dCreateDate);
	}
	
	public void setDCreateDate(Date dCreateDate) {
		// Only the day part is kept: the Date is formatted as yyyy-MM-dd and the time is dropped.
		// A null argument fails inside format.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		this.set("dCreateDate", sdf.format(dCreateDate));
	}
	
	/**
	 * Read back through getDateString, the same path used for dAcctDate and dMakeDate.
	 */
	public String getDCreateDate() {
		return getDateString("dCreateDate");
	}
}
