package com.meltavan.a6.finance.business.voucher.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * t_voucher对应Bean
 */
public class TempVoucher implements Serializable{
	/**
	 * Keep this value when fields change. With it fixed, added fields read back as their defaults;
	 * changing it makes previously serialized instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8339309273526696552L;
	// act判断是添加（A）、删除（D）、更新（U）
	private String act;
	//主键（凭证编号由数据源生成 
	private String cguid;
	//凭证类别guid
	private String cvoutypeguid;
	//凭证号(当前类别下的凭证号,由系统自动产生) 
	private String ccode;
	//凭证日期 
	private String dvoudate;
	//会计年度
	private int iyear;
	//会计月份
	private int imonth;
	//凭证摘要 
	private String cremark;
	//附件数
	private int iaffix;
	//借方总金额
	private String idebittotal;
	//贷方总金额
	private String icredittotal;
	//外币借方金额
	private String idebittotal_f;
	//外币贷方金额  
	private String icredittotal_f;
	//业务系统类型  '1':表示系统生成(未过账的) '2':表示日常输入 '3':表示其他系统导入的凭证 '4':已经过帐的
	private String csystype;
	//是否使用外币
	private int iforeigncur;
	//是否红字冲销
	private int ireverse;
	//是否使用辅助项
	private int icaimport;
	//是否银行对账
	private int ibankcontrast;
	//红冲凭证guid 
	private String corignalvouguid;
	//操作类型  0：分录操作 1：整单的删除
	private String itrantype;
	//保存时间 
	private String dtrandate;
	//制单人guid
	private String ccreatorguid;
	//审核状态 
	private int iauditstatus;
	//审核时间
	private String dauditdate;
	//审核意见 
	private String cauditmemo;
	//审核人guid
	private String cauditorguid;
	//过帐时间     1.有效 2.追溯过帐 3.直接过帐。
	private String dpostdate;
	//过账人guid
	private String cposterguid;
	//出纳签字人guid
	private String ccashierguid;
	//数据采集状态0无效1有效2数据审核已处理3审核1,生成4审核1,未生成5数据未审核
	private int istatus;
	//凭证编号 
	private String cdefine1;
	//日制单，月生成，年过帐 IStatus=4    11 日制单，月生成，年过帐 IStatus=3
	//日制单，月生成 IStatus=4    12 日制单，月生成 IStatus=3
	//日制单 IStatus=4            13 日制单 IStatus=3
	//日保存，月生成，年过帐 IStatus=2 14 日保存，月生成，年过帐 IStatus=1
	//日保存，月生成 IStatus=2 15 日保存，月生成 IStatus=1
	//日保存 IStatus=2            16 日保存 IStatus=1
	private int idefine2;
	//0保存删除,1保存变更,2引入,3审核变更,4汇兑变更
	private int idefine3;
	//0数据保存1签字,2签字未生成,3删除
	private String cdefine4;
	//系统来源 审核变更IDefine3=3时非空(外币审核: 0正常处理,1已经审核,2已经使用)
	private String cdefine5;
	//是否三栏式
	private String gentranfvoucher;
	//单据来源
	private String cbills;
	//凭证分录
	private List<TempVoucherLine> voucherLine;
	//是否插入凭证
	private boolean insertVouFlag;
	
	/**
	 * Raw Map elements carry no key or value types, so readers must cast. Serializing the voucher
	 * succeeds only if this list, each map and every value inside are Serializable; otherwise
	 * NotSerializableException is thrown. The same holds for cashFlow.
	 */
	private List<Map> billList;
	
	//现金流量List
	private List<Map> cashFlow;
	//创建时间
	private String dadddate;
	//时间戳
	private String ctimestamp;
	
	
	
	
	public List<Map> getCashFlow() {
		// Returns the stored list itself, not a copy, so changes made through it show in this
		// voucher. Null until set.
		return cashFlow;
	}
	public void setCashFlow(List<Map> cashFlow) {
		this.cashFlow = cashFlow;
	}
	public boolean isInsertVouFlag() {
		// A primitive boolean: false until set, with no separate unset state.
		return insertVouFlag;
	}
	public void setInsertVouFlag(boolean insertVouFlag) {
		this.insertVouFlag = insertVouFlag;
	}
	public List<Map> getBillList() {
		return billList;
	}
	public void setBillList(List<Map> billList) {
		this.billList = billList;
	}
	/**
	 * @return act
	 */
	public String getAct() {
		// The A, D and U codes in the field comment are not checked here; any string or null is
		// kept.
		return act;
	}
	/**
	 * @param act 要设置的 act
	 */
	public void setAct(String act) {
		this.act = act;
	}
	/**
	 * @return cguid
	 */
	public String getCguid() {
		return cguid;
	}
	/**
	 * @param cguid 要设置的 cguid
	 */
	public void setCguid(String cguid) {
		this.cguid = cguid;
	}
	/**
	 * @return cvoutypeguid
	 */
	public String getCvoutypeguid() {
		return cvoutypeguid;
	}
	/**
	 * @param cvoutypeguid 要设置的 cvoutypeguid
	 */
	public void setCvoutypeguid(String cvoutypeguid) {
		this.cvoutypeguid = cvoutypeguid;
	}
	/**
	 * @return ccode
	 */
	public String getCcode() {
		return ccode;
	}
	/**
	 * @param ccode 要设置的 ccode
	 */
	public void setCcode(String ccode) {
		this.ccode = ccode;
	}
	/**
	 * @return dvoudate
	 */
	public String getDvoudate() {
		// Dates are plain text with no format check, so any string is stored and returned
		// unchanged.
		return dvoudate;
	}
	/**
	 * @param dvoudate 要设置的 dvoudate
	 */
	public void setDvoudate(String dvoudate) {
		this.dvoudate = dvoudate;
	}
	/**
	 * @return iyear
	 */
	public int getIyear() {
		// iyear and imonth are primitives, so an unset voucher reads 0 for both. There is no range
		// check: an imonth of 13 or 0 is stored as given.
		return iyear;
	}
	/**
	 * @param iyear 要设置的 iyear
	 */
	public void setIyear(int iyear) {
		this.iyear = iyear;
	}
	/**
	 * @return imonth
	 */
	public int getImonth() {
		return imonth;
	}
	/**
	 * @param imonth 要设置的 imonth
	 */
	public void setImonth(int imonth) {
		this.imonth = imonth;
	}
	/**
	 * @return cremark
	 */
	public String getCremark() {
		return cremark;
	}
	/**
	 * @param cremark 要设置的 cremark
	 */
	public void setCremark(String cremark) {
		this.cremark = cremark;
	}
	/**
	 * @return iaffix
	 */
	public int getIaffix() {
		return iaffix;
	}
	/**
	 * @param iaffix 要设置的 iaffix
	 */
	public void setIaffix(int iaffix) {
		this.iaffix = iaffix;
	}
	/**
	 * @return idebittotal
	 */
	public String getIdebittotal() {
		// Totals stay as text and are never parsed here. So "100" and "100.00" are different
		// values to equals even though they are the same amount; compare amounts only after
		// parsing them.
		return idebittotal;
	}
	/**
	 * @param idebittotal 要设置的 idebittotal
	 */
	public void setIdebittotal(String idebittotal) {
		this.idebittotal = idebittotal;
	}
	/**
	 * @return icredittotal
	 */
	public String getIcredittotal() {
		return icredittotal;
	}
	/**
	 * @param icredittotal 要设置的 icredittotal
	 */
	public void setIcredittotal(String icredittotal) {
		this.icredittotal = icredittotal;
	}
	/**
	 * @return idebittotal_f
	 */
	public String getIdebittotal_f() {
		return idebittotal_f;
	}
	/**
	 * @param idebittotal_f 要设置的 idebittotal_f
	 */
	public void setIdebittotal_f(String idebittotal_f) {
		this.idebittotal_f = idebittotal_f;
	}
	/**
	 * @return icredittotal_f
	 */
	public String getIcredittotal_f() {
		return icredittotal_f;
	}
	/**
	 * @param icredittotal_f 要设置的 icredittotal_f
	 */
	public void setIcredittotal_f(String icredittotal_f) {
		this.icredittotal_f = icredittotal_f;
	}
	/**
	 * @return csystype
	 */
	public String getCsystype() {
		// The '1' to '4' codes in the field comment are not enforced; null and other strings are
		// kept.
		return csystype;
	}
	/**
	 * @param csystype 要设置的 csystype
	 */
	public void setCsystype(String csystype) {
		this.csystype = csystype;
	}
	/**
	 * @return iforeigncur
	 */
	public int getIforeigncur() {
		return iforeigncur;
	}
	/**
	 * @param iforeigncur 要设置的 iforeigncur
	 */
	public void setIforeigncur(int iforeigncur) {
		this.iforeigncur = iforeigncur;
	}
	/**
	 * @return ireverse
	 */
	public int getIreverse() {
		return ireverse;
	}
	/**
	 * @param ireverse 要设置的 ireverse
	 */
	public void setIreverse(int ireverse) {
		this.ireverse = ireverse;
	}
	/**
	 * @return icaimport
	 */
	public int getIcaimport() {
		return icaimport;
	}
	/**
	 * @param icaimport 要设置的 icaimport
	 */
	public void setIcaimport(int icaimport) {
		this.icaimport = icaimport;
	}
	/**
	 * @return ibankcontrast
	 */
	public int getIbankcontrast() {
		return ibankcontrast;
	}
	/**
	 * @param ibankcontrast 要设置的 ibankcontrast
	 */
	public void setIbankcontrast(int ibankcontrast) {
		this.ibankcontrast = ibankcontrast;
	}
	/**
	 * @return corignalvouguid
	 */
	public String getCorignalvouguid() {
		return corignalvouguid;
	}
	/**
	 * @param corignalvouguid 要设置的 corignalvouguid
	 */
	public void setCorignalvouguid(String corignalvouguid) {
		this.corignalvouguid = corignalvouguid;
	}
	/**
	 * @return itrantype
	 */
	public String getItrantype() {
		return itrantype;
	}
	/**
	 * @param itrantype 要设置的 itrantype
	 */
	public void setItrantype(String itrantype) {
		this.itrantype = itrantype;
	}
	/**
	 * @return dtrandate
	 */
	public String getDtrandate() {
		return dtrandate;
	}
	/**
	 * @param dtrandate 要设置的 dtrandate
	 */
	public void setDtrandate(String dtrandate) {
		this.dtrandate = dtrandate;
	}
	/**
	 * @return ccreatorguid
	 */
	public String getCcreatorguid() {
		return ccreatorguid;
	}
	/**
	 * @param ccreatorguid 要设置的 ccreatorguid
	 */
	public void setCcreatorguid(String ccreatorguid) {
		this.ccreatorguid = ccreatorguid;
	}
	/**
	 * @return iauditstatus
	 */
	public int getIauditstatus() {
		// Primitive int, 0 until set, so an unset status cannot be told apart from one explicitly
		// set to 0.
		return iauditstatus;
	}
	/**
	 * @param iauditstatus 要设置的 iauditstatus
	 */
	public void setIauditstatus(int iauditstatus) {
		this.iauditstatus = iauditstatus;
	}
	/**
	 * @return dauditdate
	 */
	public String getDauditdate() {
		return dauditdate;
	}
	/**
	 * @param dauditdate 要设置的 dauditdate
	 */
	public void setDauditdate(String dauditdate) {
		this.dauditdate = dauditdate;
	}
	/**
	 * @return cauditmemo
	 */
	public String getCauditmemo() {
		return cauditmemo;
	}
	/**
	 * @param cauditmemo 要设置的 cauditmemo
	 */
	public void setCauditmemo(String cauditmemo) {
		this.cauditmemo = cauditmemo;
	}
	/**
	 * @return cauditorguid
	 */
	public String getCauditorguid() {
		return cauditorguid;
	}
	/**
	 * @param cauditorguid 要设置的 cauditorguid
	 */
	public void setCauditorguid(String cauditorguid) {
		this.cauditorguid = cauditorguid;
	}
	/**
	 * @return dpostdate
	 */
	public String getDpostdate() {
		return dpostdate;
	}
	/**
	 * @param dpostdate 要设置的 dpostdate
	 */
	public void setDpostdate(String dpostdate) {
		this.dpostdate = dpostdate;
	}
	/**
	 * @return cposterguid
	 */
	public String getCposterguid() {
		return cposterguid;
	}
	/**
	 * @param cposterguid 要设置的 cposterguid
	 */
	public void setCposterguid(String cposterguid) {
		this.cposterguid = cposterguid;
	}
	/**
	 * @return ccashierguid
	 */
	public String getCcashierguid() {
		return ccashierguid;
	}
	/**
	 * @param ccashierguid 要设置的 ccashierguid
	 */
	public void setCcashierguid(String ccashierguid) {
		this.ccashierguid = ccashierguid;
	}
	/**
	 * @return istatus
	 */
	public int getIstatus() {
		// Defaults to 0 when never set, which is also the 无效 code in the field comment, so an
		// unset voucher reads as that state.
		return istatus;
	}
	/**
	 * @param istatus 要设置的 istatus
	 */
	public void setIstatus(int istatus) {
		this.istatus = istatus;
	}
	/**
	 * @return cdefine1
	 */
	public String getCdefine1() {
		return cdefine1;
	}
	/**
	 * @param cdefine1 要设置的 cdefine1
	 */
	public void setCdefine1(String cdefine1) {
		this.cdefine1 = cdefine1;
	}
	/**
	 * @return idefine2
	 */
	public int getIdefine2() {
		return idefine2;
	}
	/**
	 * @param idefine2 要设置的 idefine2
	 */
	public void setIdefine2(int idefine2) {
		this.idefine2 = idefine2;
	}
	/**
	 * @return idefine3
	 */
	public int getIdefine3() {
		return idefine3;
	}
	/**
	 * @param idefine3 要设置的 idefine3
	 */
	public void setIdefine3(int idefine3) {
		this.idefine3 = idefine3;
	}
	/**
	 * @return cdefine4
	 */
	public String getCdefine4() {
		return cdefine4;
	}
	/**
	 * @param cdefine4 要设置的 cdefine4
	 */
	public void setCdefine4(String cdefine4) {
		this.cdefine4 = cdefine4;
	}
	/**
	 * @return cdefine5
	 */
	public String getCdefine5() {
		return cdefine5;
	}
	/**
	 * @param cdefine5 要设置的 cdefine5
	 */
	public void setCdefine5(String cdefine5) {
		this.cdefine5 = cdefine5;
	}
	/**
	 * @return gentranfvoucher
	 */
	public String getGentranfvoucher() {
		return gentranfvoucher;
	}
	/**
	 * @param gentranfvoucher 要设置的 gentranfvoucher
	 */
	public void setGentranfvoucher(String gentranfvoucher) {
		this.gentranfvoucher = gentranfvoucher;
	}
	/**
	 * @return voucherLine
	 */
	public List<TempVoucherLine> getVoucherLine() {
		// Returns the stored list, not a copy, and may be null. Attaching lines does not tie them
		// to this voucher: each line keeps whatever cvouguid it already holds. Serializing a
		// voucher also serializes every TempVoucherLine in this list.
		return voucherLine;
	}
	/**
	 * @param voucherLine 要设置的 voucherLine
	 */
	public void setVoucherLine(List<TempVoucherLine> voucherLine) {
		// Stores the caller's list by reference, so later changes to that list show here.
		this.voucherLine = voucherLine;
	}
	/**
	 * @return ctimestamp
	 */
	public String getCtimestamp() {
		return ctimestamp;
	}
	/**
	 * @param ctimestamp 要设置的 ctimestamp
	 */
	public void setCtimestamp(String ctimestamp) {
		this.ctimestamp = ctimestamp;
	}
	/**
	 * @return dadddate
	 */
	public String getDadddate() {
		return dadddate;
	}
	/**
	 * @param dadddate 要设置的 dadddate
	 */
	public void setDadddate(String dadddate) {
		this.dadddate = dadddate;
	}
	/**
	 * @return cbills
	 */
	public String getCbills() {
		return cbills;
	}
	/**
	 * @param cbills 要设置的 cbills
	 */
	public void setCbills(String cbills) {
		this.cbills = cbills;
	}
	
}
