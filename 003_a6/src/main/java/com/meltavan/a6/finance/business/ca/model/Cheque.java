/*
 * Mutable BaseModel bean for a single cheque: account, user and department, amounts, write-off
 * details, print and cancel counters, and status. Every accessor reads or writes its field
 * directly with no validation, so nothing here ties iwriteOffamount to iamount or the write-off
 * dates to each other. The status, cancel and print accessors use int over Integer fields, so they
 * cannot clear a value to null and throw NullPointerException when read before being set.
 * ICheque.load returns this type, and ICheque.convertToCorp turns one into a CorpStatement.
 */
package com.meltavan.a6.finance.business.ca.model;

import com.meltavan.a6.finance.business.model.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cheque .
 *			支票
 */
public class Cheque extends BaseModel {

    private String caccountguid; //账户银行信息Guid
    private Date dusedate; //领用日期
    private String cusedeptguid; //使用部门Guid
    private String ccorpside; //对方账户
    private String cuser; //领用人Guid
    private String cchequeNo; //支票号
    private BigDecimal iamount; //支票金额
    private BigDecimal iwriteOffamount; //核销金额
    private String cchequetypeguid; //支票类型表Guid
    private String cusepurpose; //用途
    private Date dwriteOffdate; //核销日期
    private Integer ichequestatus; //支票状态
    private String cremark; //备注
    private String ctimestamp; //时间戳
    private String cheadguid;// 票据头guid
    private Date dchequedate;// 签发日期
    private String cchequepassword;// 支票密码
    private String cgatheringaccount;// 收款账号
    private String cpaymentunit;// 付款单位
    private String cpaymentaccount;// 付款账号
    private Date dywriteOffdate;// 已核销日期
    private String cwriteOff;// 实际核销人
    private Integer icancel;// 是否作废
    private Integer iprintstatus;// 是否打印过
    private Integer iprintNumber;// 打印次数
    private Date dcheckdate;// 复核日期
    /**
     * Status field with int accessors, like ichequestatus.
     */
    private Integer istatus;
    
    public String getCaccountguid() {
		return caccountguid;
	}
	public void setCaccountguid(String caccountguid) {
		this.caccountguid = caccountguid;
	}
	/**
	 * Returns the stored Date itself, not a copy; the other Date getters in this class do the
	 * same.
	 */
	public Date getDusedate() {
		return dusedate;
	}
	/**
	 * Keeps the caller's Date object, so later changes by the caller show through this bean.
	 */
	public void setDusedate(Date dusedate) {
		this.dusedate = dusedate;
	}
	public String getCusedeptguid() {
		return cusedeptguid;
	}
	public void setCusedeptguid(String cusedeptguid) {
		this.cusedeptguid = cusedeptguid;
	}
	public String getCcorpside() {
		return ccorpside;
	}
	public void setCcorpside(String ccorpside) {
		this.ccorpside = ccorpside;
	}
	public String getCuser() {
		return cuser;
	}
	public void setCuser(String cuser) {
		this.cuser = cuser;
	}
	public String getCchequeNo() {
		return cchequeNo;
	}
	public void setCchequeNo(String cchequeNo) {
		this.cchequeNo = cchequeNo;
	}
	/**
	 * Returns null if unset; there is no zero default.
	 */
	public BigDecimal getIamount() {
		return iamount;
	}
	public void setIamount(BigDecimal iamount) {
		this.iamount = iamount;
	}
	/**
	 * Independent of iamount; no check keeps the written-off amount within the cheque amount.
	 */
	public BigDecimal getIwriteOffamount() {
		return iwriteOffamount;
	}
	public void setIwriteOffamount(BigDecimal iwriteOffamount) {
		this.iwriteOffamount = iwriteOffamount;
	}
	public String getCchequetypeguid() {
		return cchequetypeguid;
	}
	public void setCchequetypeguid(String cchequetypeguid) {
		this.cchequetypeguid = cchequetypeguid;
	}
	public String getCusepurpose() {
		return cusepurpose;
	}
	public void setCusepurpose(String cusepurpose) {
		this.cusepurpose = cusepurpose;
	}
	public Date getDwriteOffdate() {
		return dwriteOffdate;
	}
	public void setDwriteOffdate(Date dwriteOffdate) {
		this.dwriteOffdate = dwriteOffdate;
	}
	/**
	 * Unboxes the Integer field, so it throws NullPointerException before setIchequestatus has
	 * been called.
	 */
	public int getIchequestatus() {
		return ichequestatus;
	}
	/**
	 * Autoboxes the int, so the stored status can never be reset to null through this setter.
	 */
	public void setIchequestatus(int ichequestatus) {
		this.ichequestatus = ichequestatus;
	}
	public String getCremark() {
		return cremark;
	}
	public void setCremark(String cremark) {
		this.cremark = cremark;
	}
	public String getCtimestamp() {
		return ctimestamp;
	}
	public void setCtimestamp(String ctimestamp) {
		this.ctimestamp = ctimestamp;
	}
	
	public String getCheadguid() {
		return cheadguid;
	}
	public void setCheadguid(String cheadguid) {
		this.cheadguid = cheadguid;
	}
	public Date getDchequedate() {
		return dchequedate;
	}
	public void setDchequedate(Date dchequedate) {
		this.dchequedate = dchequedate;
	}
	/**
	 * Held and returned exactly as set, with no transformation in this class.
	 */
	public String getCchequepassword() {
		return cchequepassword;
	}
	public void setCchequepassword(String cchequepassword) {
		this.cchequepassword = cchequepassword;
	}
	public String getCgatheringaccount() {
		return cgatheringaccount;
	}
	public void setCgatheringaccount(String cgatheringaccount) {
		this.cgatheringaccount = cgatheringaccount;
	}
	public String getCpaymentunit() {
		return cpaymentunit;
	}
	public void setCpaymentunit(String cpaymentunit) {
		this.cpaymentunit = cpaymentunit;
	}
	public String getCpaymentaccount() {
		return cpaymentaccount;
	}
	public void setCpaymentaccount(String cpaymentaccount) {
		this.cpaymentaccount = cpaymentaccount;
	}
	public Date getDywriteOffdate() {
		return dywriteOffdate;
	}
	public void setDywriteOffdate(Date dywriteOffdate) {
		this.dywriteOffdate = dywriteOffdate;
	}
	public String getCwriteOff() {
		return cwriteOff;
	}
	public void setCwriteOff(String cwriteOff) {
		this.cwriteOff = cwriteOff;
	}
	/**
	 * Unboxing read like getIchequestatus; it throws NullPointerException while icancel is null.
	 */
	public int getIcancel() {
		return icancel;
	}
	public void setIcancel(int icancel) {
		this.icancel = icancel;
	}
	/**
	 * Same unboxing rule: it throws NullPointerException until setIprintstatus is called.
	 */
	public int getIprintstatus() {
		return iprintstatus;
	}
	public void setIprintstatus(int iprintstatus) {
		this.iprintstatus = iprintstatus;
	}
	/**
	 * Unboxes as well; a new Cheque has no print count, so call setIprintNumber before reading or
	 * incrementing it, for example reading 2 and setting 3 after a print.
	 */
	public int getIprintNumber() {
		return iprintNumber;
	}
	public void setIprintNumber(int iprintNumber) {
		this.iprintNumber = iprintNumber;
	}
	public Date getDcheckdate() {
		return dcheckdate;
	}
	public void setDcheckdate(Date dcheckdate) {
		this.dcheckdate = dcheckdate;
	}
	/**
	 * The same unboxing rule applies to istatus: reading it before setIstatus throws
	 * NullPointerException.
	 */
	public int getIstatus() {
		return istatus;
	}
	public void setIstatus(int istatus) {
		this.istatus = istatus;
	}
	
}
