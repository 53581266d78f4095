/*
 * Holds one accounting voucher as a plain serializable bean: header values such as type, number,
 * date, period, remark and totals; audit, posting and cashier details; its entry lines, linked
 * source bills and cash-flow details. Every accessor only reads or writes its own field. Nothing
 * here computes, validates or cross-checks values, so the debit and credit totals are never
 * compared, and year and month are not derived from the voucher date. Int flags read as 0 and
 * object fields as null until a setter is called.
 */
package com.meltavan.a6.finance.business.voucher.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 凭证信息
 */
public class Voucher implements Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes previously serialized Voucher
	 * objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -8339309273526696551L;
	/**
	 * Undocumented string carried through unchanged; only its own getter and setter touch it.
	 */
	private String act;

	/**凭证GUID*/
	private String cguid;
	/**凭证字GUID*/
	private String cvoutypeguid;
	/**凭证号*/
	private String ccode;
	/**凭证日期*/
	private Timestamp dvoudate;
	/**年*/
	private int iyear;
	/**月*/
	private int imonth;
	/**摘要*/
	private String cremark;
	/**附件张数*/
	private int iaffix;
	/**借方金额（本位币）合计*/
	private String idebittotal;
	/**贷方金额（本位币）合计*/
	private String icredittotal;
	/**借方金额（外币）合计*/
	private String idebittotal_f;
	/**贷方金额（外币）合计*/
	private String icredittotal_f;
	/**数据来源模块*/
	private String csystype;
	/**是否包含外币数据 */
	private int iforeigncur;
	/**是否被冲销*/
	private int ireverse;
	/**是否存货核算导入*/
	private int icaimport;
	/**是否银行对账*/
	private int ibankcontrast;
	/**冲销原始凭证*/
	private String corignalvouguid;
	/**填制方式*/
	private String itrantype;
	/**填制日期*/
	private Timestamp dtrandate;
	/**填制凭证人*/
	private String ccreatorguid;
	/**审核状态*/
	private int iauditstatus;
	/**审核日期*/
	private Timestamp dauditdate;
	/**审核意见*/
	private String cauditmemo;
	/**审核人*/
	private String cauditorguid;
	/**记账日期*/
	private Timestamp dpostdate;
	/**记账人*/
	private String cposterguid;
	/**出纳人*/
	private String ccashierguid;
	/**结账状态*/
	private int istatus;
	/**凭证业务标识(是否为增值税凭证，其它业务标识)*/
	private int itaxsign;
	/**自定义项 1*/
	private String cdefine1;
	/**自定义项 2*/
	private int idefine2;
	/**自定义项 3*/
	private int idefine3;
	/**自定义项 4*/
	private String cdefine4;
	/**自定义项 5*/
	private String cdefine5;
	/**凭证来源*/
	private String gentranfvoucher;
	/**时间戳*/
	private String ctimestamp;
	/**凭证分录*/
	private List<VoucherLine> voucherLine;
	/**凭证关联原始单据*/
	private List<Map> billlist;
	/**
	 * Defaults to false until setInsertVouFlag is called; no other member of this class reads or
	 * changes it.
	 */
	private boolean insertVouFlag;
	/**现金流量明细*/
	private List<Map> cashFlow;

	/**
	 * Returns the stored list itself, so changes made through the result show on this voucher. The
	 * raw Map elements mean keys and values are unchecked at compile time.
	 */
	public List<Map> getCashFlow() {
		return cashFlow;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes by the caller show
	 * through. Null is accepted, and getCashFlow then returns null.
	 */
	public void setCashFlow(List<Map> cashFlow) {
		this.cashFlow = cashFlow;
	}

	/**
	 * The "is" prefix makes this the JavaBeans read method for the boolean property insertVouFlag.
	 */
	public boolean isInsertVouFlag() {
		return insertVouFlag;
	}

	public void setInsertVouFlag(boolean insertVouFlag) {
		this.insertVouFlag = insertVouFlag;
	}

	/**
	 * The accessor pair is named BillList while the field is billlist, so JavaBeans-based tools
	 * see the property as billList, not billlist.
	 */
	public List<Map> getBillList() {
		return billlist;
	}

	/**
	 * Keeps the given list as is, with no copy and no null check.
	 */
	public void setBillList(List<Map> billlist) {
		this.billlist = billlist;
	}


	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getCguid() {
		return cguid;
	}

	public void setCguid(String cguid) {
		this.cguid = cguid;
	}

	public String getCvoutypeguid() {
		return cvoutypeguid;
	}

	public void setCvoutypeguid(String cvoutypeguid) {
		this.cvoutypeguid = cvoutypeguid;
	}

	public String getCcode() {
		return ccode;
	}

	public void setCcode(String ccode) {
		this.ccode = ccode;
	}

	public Timestamp getDvoudate() {
		return dvoudate;
	}

	public void setDvoudate(Timestamp dvoudate) {
		this.dvoudate = dvoudate;
	}

	/**
	 * Year is stored apart from dvoudate and is not kept in step with it; setting one leaves the
	 * other unchanged.
	 */
	public int getIyear() {
		return iyear;
	}

	public void setIyear(int iyear) {
		this.iyear = iyear;
	}

	public int getImonth() {
		return imonth;
	}

	public void setImonth(int imonth) {
		this.imonth = imonth;
	}

	public String getCremark() {
		return cremark;
	}

	public void setCremark(String cremark) {
		this.cremark = cremark;
	}

	/**
	 * Attachment count is a plain int with no range check, so any value, including a negative one,
	 * is kept.
	 */
	public int getIaffix() {
		return iaffix;
	}

	public void setIaffix(int iaffix) {
		this.iaffix = iaffix;
	}

	/**
	 * Totals are held as text, so their number format and precision come from the caller. Nothing
	 * here parses them, and a null or non-numeric value is kept as given.
	 */
	public String getIdebittotal() {
		return idebittotal;
	}

	public void setIdebittotal(String idebittotal) {
		this.idebittotal = idebittotal;
	}

	public String getIcredittotal() {
		return icredittotal;
	}

	public void setIcredittotal(String icredittotal) {
		this.icredittotal = icredittotal;
	}

	/**
	 * The _f pair mirrors the base-currency totals for foreign-currency amounts. It is also kept
	 * as unparsed text, and neither pair is tied to iforeigncur.
	 */
	public String getIdebittotal_f() {
		return idebittotal_f;
	}

	public void setIdebittotal_f(String idebittotal_f) {
		this.idebittotal_f = idebittotal_f;
	}

	public String getIcredittotal_f() {
		return icredittotal_f;
	}

	public void setIcredittotal_f(String icredittotal_f) {
		this.icredittotal_f = icredittotal_f;
	}

	public String getCsystype() {
		return csystype;
	}

	public void setCsystype(String csystype) {
		this.csystype = csystype;
	}

	/**
	 * This flag is an int rather than a boolean; 0 is its value until set, and this class defines
	 * no constants for the other values.
	 */
	public int getIforeigncur() {
		return iforeigncur;
	}

	public void setIforeigncur(int iforeigncur) {
		this.iforeigncur = iforeigncur;
	}

	public int getIreverse() {
		return ireverse;
	}

	public void setIreverse(int ireverse) {
		this.ireverse = ireverse;
	}

	public int getIcaimport() {
		return icaimport;
	}

	public void setIcaimport(int icaimport) {
		this.icaimport = icaimport;
	}

	public int getIbankcontrast() {
		return ibankcontrast;
	}

	public void setIbankcontrast(int ibankcontrast) {
		this.ibankcontrast = ibankcontrast;
	}

	/**
	 * The link to the reversed voucher is only a GUID string, not a Voucher reference, and it is
	 * set independently of ireverse.
	 */
	public String getCorignalvouguid() {
		return corignalvouguid;
	}

	public void setCorignalvouguid(String corignalvouguid) {
		this.corignalvouguid = corignalvouguid;
	}

	/**
	 * Despite the i prefix this is a String, unlike the i-prefixed int flags around it.
	 */
	public String getItrantype() {
		return itrantype;
	}

	public void setItrantype(String itrantype) {
		this.itrantype = itrantype;
	}

	public Timestamp getDtrandate() {
		return dtrandate;
	}

	public void setDtrandate(Timestamp dtrandate) {
		this.dtrandate = dtrandate;
	}

	public String getCcreatorguid() {
		return ccreatorguid;
	}

	public void setCcreatorguid(String ccreatorguid) {
		this.ccreatorguid = ccreatorguid;
	}

	/**
	 * Audit status is a bare int. The audit date, memo and auditor are set through separate
	 * setters, and no call here keeps the four consistent.
	 */
	public int getIauditstatus() {
		return iauditstatus;
	}

	public void setIauditstatus(int iauditstatus) {
		this.iauditstatus = iauditstatus;
	}

	public Timestamp getDauditdate() {
		return dauditdate;
	}

	public void setDauditdate(Timestamp dauditdate) {
		this.dauditdate = dauditdate;
	}

	public String getCauditmemo() {
		return cauditmemo;
	}

	public void setCauditmemo(String cauditmemo) {
		this.cauditmemo = cauditmemo;
	}

	public String getCauditorguid() {
		return cauditorguid;
	}

	public void setCauditorguid(String cauditorguid) {
		this.cauditorguid = cauditorguid;
	}

	public Timestamp getDpostdate() {
		return dpostdate;
	}

	public void setDpostdate(Timestamp dpostdate) {
		this.dpostdate = dpostdate;
	}

	public String getCposterguid() {
		return cposterguid;
	}

	public void setCposterguid(String cposterguid) {
		this.cposterguid = cposterguid;
	}

	public String getCcashierguid() {
		return ccashierguid;
	}

	public void setCcashierguid(String ccashierguid) {
		this.ccashierguid = ccashierguid;
	}

	/**
	 * The closing status int stays 0 until set.
	 */
	public int getIstatus() {
		return istatus;
	}

	public void setIstatus(int istatus) {
		this.istatus = istatus;
	}

	public String getCdefine1() {
		return cdefine1;
	}

	public void setCdefine1(String cdefine1) {
		this.cdefine1 = cdefine1;
	}

	/**
	 * Custom items 2 and 3 are ints while 1, 4 and 5 are strings, so the five slots cannot be
	 * handled as one uniform type.
	 */
	public int getIdefine2() {
		return idefine2;
	}

	public void setIdefine2(int idefine2) {
		this.idefine2 = idefine2;
	}

	public int getIdefine3() {
		return idefine3;
	}

	public void setIdefine3(int idefine3) {
		this.idefine3 = idefine3;
	}

	public String getCdefine4() {
		return cdefine4;
	}

	public void setCdefine4(String cdefine4) {
		this.cdefine4 = cdefine4;
	}

	public String getCdefine5() {
		return cdefine5;
	}

	public void setCdefine5(String cdefine5) {
		this.cdefine5 = cdefine5;
	}

	public String getGentranfvoucher() {
		return gentranfvoucher;
	}

	public void setGentranfvoucher(String gentranfvoucher) {
		this.gentranfvoucher = gentranfvoucher;
	}

	/**
	 * Returns the live entry list. Each line carries its own cvouguid, which is not synced with
	 * this voucher's cguid here.
	 */
	public List<VoucherLine> getVoucherLine() {
		return voucherLine;
	}

	/**
	 * Replaces the entry list by reference; the header totals are not recomputed from the new
	 * lines.
	 */
	public void setVoucherLine(List<VoucherLine> voucherLine) {
		this.voucherLine = voucherLine;
	}

	public int getItaxsign() {
		return itaxsign;
	}

	public void setItaxsign(int itaxsign) {
		this.itaxsign = itaxsign;
	}

	/**
	 * This timestamp is held as text, unlike the Timestamp date fields, and this class never
	 * changes it on its own.
	 */
	public String getCtimestamp() {
		return ctimestamp;
	}

	public void setCtimestamp(String ctimestamp) {
		this.ctimestamp = ctimestamp;
	}
}
