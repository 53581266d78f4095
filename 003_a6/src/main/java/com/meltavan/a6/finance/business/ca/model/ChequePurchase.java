/*
 * BaseModel bean for one cheque purchase: account and cheque-type GUIDs, purchase date, number
 * rule, start and end numbers, count and remark. Start and end numbers are Strings and itotal is
 * stored separately, so nothing here derives the count from the range; for example, a start of
 * 0001 and an end of 0010 do not set itotal to 10. IChequePurchase.load returns this type.
 */
package com.meltavan.a6.finance.business.ca.model;

import com.meltavan.a6.finance.business.model.BaseModel;

import java.util.Date;

/**
 * ChequePurchase .
 *			购买支票
 */
public class ChequePurchase extends BaseModel {

    private String cbaccountguid; //账户银行信息Guid

    private String cchequetypeguid; //支票类型表Guid

    private Date idate; //购票日期

    private String cnumberrule; //编号规则

    private String cstartnumber; //起始号码

    private String cendnumber; //结束号码

    private Integer itotal; //数量

    private String cremark; //备注

    /**
     * Kept separately from cbaccountguid; the two are set independently and never synchronised
     * here.
     */
    private String cbankacctguid; //银行账户ID
    
	public String getCbaccountguid() {
		return cbaccountguid;
	}

	public void setCbaccountguid(String cbaccountguid) {
		this.cbaccountguid = cbaccountguid;
	}

	public String getCchequetypeguid() {
		return cchequetypeguid;
	}

	public void setCchequetypeguid(String cchequetypeguid) {
		this.cchequetypeguid = cchequetypeguid;
	}

	public Date getIdate() {
		return idate;
	}

	public void setIdate(Date idate) {
		this.idate = idate;
	}

	public String getCnumberrule() {
		return cnumberrule;
	}

	public void setCnumberrule(String cnumberrule) {
		this.cnumberrule = cnumberrule;
	}

	public String getCstartnumber() {
		return cstartnumber;
	}

	public void setCstartnumber(String cstartnumber) {
		this.cstartnumber = cstartnumber;
	}

	public String getCendnumber() {
		return cendnumber;
	}

	public void setCendnumber(String cendnumber) {
		this.cendnumber = cendnumber;
	}

	/**
	 * Unboxes the Integer field, so it throws NullPointerException until setItotal is called.
	 */
	public int getItotal() {
		return itotal;
	}

	/**
	 * Autoboxes the int, so itotal cannot be cleared back to null through this setter.
	 */
	public void setItotal(int itotal) {
		this.itotal = itotal;
	}

	public String getCremark() {
		return cremark;
	}

	public void setCremark(String cremark) {
		this.cremark = cremark;
	}

	public String getCbankacctguid() {
		return cbankacctguid;
	}

	public void setCbankacctguid(String cbankacctguid) {
		this.cbankacctguid = cbankacctguid;
	}

}
