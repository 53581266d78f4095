/*
 * Holds one entry line of a voucher as a serializable bean. It carries the owning voucher's GUID
 * and row number, account and summary, currency and rate, debit, credit, quantity and price
 * amounts, and settlement data. It also carries up to ten auxiliary accounting items plus
 * department, customer, supplier, employee, material, warehouse and project; cash-flow details;
 * and linked bill lines. Amounts, quantities, the rate and the dates are all held as unparsed
 * strings. Every accessor only stores or returns its field. The only link to the parent voucher is
 * cvouguid, and nothing here keeps it or irows in step with a Voucher object.
 */
package com.meltavan.a6.finance.business.voucher.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 凭证分录
 *
 */
public class VoucherLine implements Serializable {
	
	/**
	 * Explicit serialization version; keep it unchanged, or lines serialized earlier will no
	 * longer deserialize.
	 */
	private static final long serialVersionUID = 533005427100857328L;
	/**
	 * Undocumented string stored as given. Voucher has a field with the same name, but the two are
	 * independent.
	 */
	private String act;
	/**凭证分录GUID*/
	private String cguid;
	/**凭证GUID*/
	private String cvouguid;
	/**分录行号*/
	private int irows;
	/**科目GUID*/
	private String cacctguid;
	/**科目显示名称*/
	private String cacctdispname;
	/**摘要GUID*/
	private String csummary;
	/**摘要显示名称*/
	private String csummdispname;
	/**币种GUID*/
	private String ccurguid;
	/**汇率*/
	private String icurrate;
	/**借方金额（外币）*/
	private String idebitamt_f;
	/**借方金额（本位币）*/
	private String idebitamt;
	/**贷方金额（外币）*/
	private String icreditamt_f;
	/**贷方金额（本位币）*/
	private String icreditamt;
	/**票据总额（本位币）*/
	private String icheckamt;
	/**票据总额（外币）*/
	private String icheckamt_f;
	/**现金流量总金额(现金流量金额)*/
	private String icashflowamt;
	/**借方数量*/
	private String idebitqty;
	/**贷方数量**/
	private String icreditqty;
	/**计量单位*/
	private String cuomguid;
	/**单价*/
	private String iunitprice;
	/**来源模块*/
	private String csystype;
	/**对应科目*/
	private String coppacctguid;
	/**结算方式*/
	private String csettletypeguid;
	/**票据号*/
	private String csettleno;
	/**单据编号*/
	private String ctranno;
	/**单据日期*/
	private String dtrandate;
	/**到期日期*/
	private String dexpdate;
	/**是否单据分录*/
	private int isingle;
	/**部门*/
	private String cdeptguid;
	/**客户*/
	private String ccustguid;
	/**供应商*/
	private String csupguid;
	/**员工*/
	private String cempguid;
	/**物料*/
	private String cmateguid;
	/**仓库*/
	private String cstorguid;
	/**辅助核算项1*/
	private String caccitemguid1;
	/**辅助核算项2 */
	private String caccitemguid2;
	/**辅助核算项3*/
	private String caccitemguid3;
	/**辅助核算项4*/
	private String caccitemguid4;
	/**辅助核算项5*/
	private String caccitemguid5;
	/**辅助核算项6*/
	private String caccitemguid6;
	/**辅助核算项7*/
	private String caccitemguid7;
	/**辅助核算项8*/
	private String caccitemguid8;
	/**辅助核算项9*/
	private String caccitemguid9;
	/**辅助核算项10*/
	private String caccitemguid10;
	/**项目*/
	private String cprojectguid;
	/**现金流量项目*/
	private String ccashitemguid;
	/**现金流量分摊项目*/
	private String ccashsubitemguid;
	/**银行对账号*/
	private String cbankconguid;
	/**作废标识符*/
	private int istatus;
	/**自定义项1*/
	private String cdefine1;
	/**自定义项2*/
	private int idefine2;
	/**自定义项3*/
	private int idefine3;
	/**自定义项4*/
	private String cdefine4;
	/**自定义项5*/
	private String cdefine5;
	/**现金流量的反向科目*/
	private String ccashacctopp;
	/**现金流量的反向手工标识*/
	private int ioppsign;
	/**时间戳*/
	private String ctimestamp;
	/**现金流量明细*/
	private List<Map> XJLL;
	/**明细收入*/
	private String crevenueguid;	
	/**经济用途分类*/
	private String cecomomicoutguid;
	/**功能分类*/
	private String cfuntionoutguid;
	/**分录ID集合（字符串连接）*/
	private String cbilllines;
	/**关联单据明细*/
	private List<Map> bill_line;

	/**
	 * The project GUID is kept apart from the ten auxiliary item slots and is not checked against
	 * them.
	 */
	public String getCprojectguid() {
		return cprojectguid;
	}
	public void setCprojectguid(String cprojectguid) {
		this.cprojectguid = cprojectguid;
	}
	/**
	 * The joined ID string is not split or parsed here, and nothing ties it to bill_line; its
	 * separator is whatever the caller used to build it.
	 */
	public String getCbilllines() {
		return cbilllines;
	}
	public void setCbilllines(String cbilllines) {
		this.cbilllines = cbilllines;
	}
	/**
	 * The underscore in the accessor names makes the JavaBeans property name bill_line, which
	 * matches the field.
	 */
	public List<Map> getBill_line() {
		return bill_line;
	}
	public void setBill_line(List<Map> bill_line) {
		this.bill_line = bill_line;
	}
	public String getAct() {
		return act;
	}
	public void setAct(String act) {
		this.act = act;
	}
	/**
	 * Under JavaBeans decapitalization a name whose first two letters are upper case is left as
	 * is, so the property is XJLL, not xJLL.
	 */
	public List<Map> getXJLL() {
		return XJLL;
	}
	/**
	 * The field is assigned without "this." because the parameter name differs in case. The list
	 * is stored by reference, not copied.
	 */
	public void setXJLL(List<Map> xJLL) {
		XJLL = xJLL;
	}
	public String getCguid() {
		return cguid;
	}
	public void setCguid(String cguid) {
		this.cguid = cguid;
	}
	public String getCvouguid() {
		return cvouguid;
	}
	public void setCvouguid(String cvouguid) {
		this.cvouguid = cvouguid;
	}
	/**
	 * The row number stays 0 until set, and this class does not enforce its uniqueness or order
	 * within a voucher.
	 */
	public int getIrows() {
		return irows;
	}
	public void setIrows(int irows) {
		this.irows = irows;
	}
	public String getCacctguid() {
		return cacctguid;
	}
	public void setCacctguid(String cacctguid) {
		this.cacctguid = cacctguid;
	}
	public String getCacctdispname() {
		return cacctdispname;
	}
	public void setCacctdispname(String cacctdispname) {
		this.cacctdispname = cacctdispname;
	}
	public String getCsummary() {
		return csummary;
	}
	public void setCsummary(String csummary) {
		this.csummary = csummary;
	}
	public String getCsummdispname() {
		return csummdispname;
	}
	public void setCsummdispname(String csummdispname) {
		this.csummdispname = csummdispname;
	}
	public String getCcurguid() {
		return ccurguid;
	}
	public void setCcurguid(String ccurguid) {
		this.ccurguid = ccurguid;
	}
	/**
	 * The exchange rate is text, and nothing here converts between foreign and base amounts with
	 * it, so idebitamt and idebitamt_f are set independently.
	 */
	public String getIcurrate() {
		return icurrate;
	}
	public void setIcurrate(String icurrate) {
		this.icurrate = icurrate;
	}
	public String getIdebitamt_f() {
		return idebitamt_f;
	}
	public void setIdebitamt_f(String idebitamt_f) {
		this.idebitamt_f = idebitamt_f;
	}
	/**
	 * Debit and credit base amounts can both be set on the same line; this class does not require
	 * either side to be empty.
	 */
	public String getIdebitamt() {
		return idebitamt;
	}
	public void setIdebitamt(String idebitamt) {
		this.idebitamt = idebitamt;
	}
	public String getIcreditamt_f() {
		return icreditamt_f;
	}
	public void setIcreditamt_f(String icreditamt_f) {
		this.icreditamt_f = icreditamt_f;
	}
	public String getIcreditamt() {
		return icreditamt;
	}
	public void setIcreditamt(String icreditamt) {
		this.icreditamt = icreditamt;
	}
	/**
	 * Check totals are kept apart from the debit and credit amounts, with nothing derived between
	 * them.
	 */
	public String getIcheckamt() {
		return icheckamt;
	}
	public void setIcheckamt(String icheckamt) {
		this.icheckamt = icheckamt;
	}
	public String getIcheckamt_f() {
		return icheckamt_f;
	}
	public void setIcheckamt_f(String icheckamt_f) {
		this.icheckamt_f = icheckamt_f;
	}
	public String getIcashflowamt() {
		return icashflowamt;
	}
	public void setIcashflowamt(String icashflowamt) {
		this.icashflowamt = icashflowamt;
	}
	/**
	 * Quantities and unit price are strings, and the unit price is not derived here from amount
	 * divided by quantity.
	 */
	public String getIdebitqty() {
		return idebitqty;
	}
	public void setIdebitqty(String idebitqty) {
		this.idebitqty = idebitqty;
	}
	public String getIcreditqty() {
		return icreditqty;
	}
	public void setIcreditqty(String icreditqty) {
		this.icreditqty = icreditqty;
	}
	public String getCuomguid() {
		return cuomguid;
	}
	public void setCuomguid(String cuomguid) {
		this.cuomguid = cuomguid;
	}
	public String getIunitprice() {
		return iunitprice;
	}
	public void setIunitprice(String iunitprice) {
		this.iunitprice = iunitprice;
	}
	public String getCsystype() {
		return csystype;
	}
	public void setCsystype(String csystype) {
		this.csystype = csystype;
	}
	public String getCoppacctguid() {
		return coppacctguid;
	}
	public void setCoppacctguid(String coppacctguid) {
		this.coppacctguid = coppacctguid;
	}
	public String getCsettletypeguid() {
		return csettletypeguid;
	}
	public void setCsettletypeguid(String csettletypeguid) {
		this.csettletypeguid = csettletypeguid;
	}
	public String getCsettleno() {
		return csettleno;
	}
	public void setCsettleno(String csettleno) {
		this.csettleno = csettleno;
	}
	public String getCtranno() {
		return ctranno;
	}
	public void setCtranno(String ctranno) {
		this.ctranno = ctranno;
	}
	/**
	 * Unlike the Timestamp dtrandate on Voucher, this date is plain text, so its format is
	 * whatever the caller supplies.
	 */
	public String getDtrandate() {
		return dtrandate;
	}
	public void setDtrandate(String dtrandate) {
		this.dtrandate = dtrandate;
	}
	public String getDexpdate() {
		return dexpdate;
	}
	public void setDexpdate(String dexpdate) {
		this.dexpdate = dexpdate;
	}
	/**
	 * This int flag stays 0 until set, and no other member reads it.
	 */
	public int getIsingle() {
		return isingle;
	}
	public void setIsingle(int isingle) {
		this.isingle = isingle;
	}
	public String getCdeptguid() {
		return cdeptguid;
	}
	public void setCdeptguid(String cdeptguid) {
		this.cdeptguid = cdeptguid;
	}
	public String getCcustguid() {
		return ccustguid;
	}
	public void setCcustguid(String ccustguid) {
		this.ccustguid = ccustguid;
	}
	public String getCsupguid() {
		return csupguid;
	}
	public void setCsupguid(String csupguid) {
		this.csupguid = csupguid;
	}
	public String getCempguid() {
		return cempguid;
	}
	public void setCempguid(String cempguid) {
		this.cempguid = cempguid;
	}
	/**
	 * The ten auxiliary slots are separate fields with no indexed access, so code that walks them
	 * must call each getter by name.
	 */
	public String getCaccitemguid1() {
		return caccitemguid1;
	}
	public void setCaccitemguid1(String caccitemguid1) {
		this.caccitemguid1 = caccitemguid1;
	}
	public String getCaccitemguid2() {
		return caccitemguid2;
	}
	public void setCaccitemguid2(String caccitemguid2) {
		this.caccitemguid2 = caccitemguid2;
	}
	public String getCaccitemguid3() {
		return caccitemguid3;
	}
	public void setCaccitemguid3(String caccitemguid3) {
		this.caccitemguid3 = caccitemguid3;
	}
	public String getCaccitemguid4() {
		return caccitemguid4;
	}
	public void setCaccitemguid4(String caccitemguid4) {
		this.caccitemguid4 = caccitemguid4;
	}
	public String getCaccitemguid5() {
		return caccitemguid5;
	}
	public void setCaccitemguid5(String caccitemguid5) {
		this.caccitemguid5 = caccitemguid5;
	}
	public String getCaccitemguid6() {
		return caccitemguid6;
	}
	public void setCaccitemguid6(String caccitemguid6) {
		this.caccitemguid6 = caccitemguid6;
	}
	public String getCaccitemguid7() {
		return caccitemguid7;
	}
	public void setCaccitemguid7(String caccitemguid7) {
		this.caccitemguid7 = caccitemguid7;
	}
	public String getCaccitemguid8() {
		return caccitemguid8;
	}
	public void setCaccitemguid8(String caccitemguid8) {
		this.caccitemguid8 = caccitemguid8;
	}
	public String getCaccitemguid9() {
		return caccitemguid9;
	}
	public void setCaccitemguid9(String caccitemguid9) {
		this.caccitemguid9 = caccitemguid9;
	}
	public String getCaccitemguid10() {
		return caccitemguid10;
	}
	public void setCaccitemguid10(String caccitemguid10) {
		this.caccitemguid10 = caccitemguid10;
	}
	/**
	 * The cash-flow item and sub-item GUIDs sit beside the XJLL detail list and are never compared
	 * with it.
	 */
	public String getCcashitemguid() {
		return ccashitemguid;
	}
	public void setCcashitemguid(String ccashitemguid) {
		this.ccashitemguid = ccashitemguid;
	}
	public String getCcashsubitemguid() {
		return ccashsubitemguid;
	}
	public void setCcashsubitemguid(String ccashsubitemguid) {
		this.ccashsubitemguid = ccashsubitemguid;
	}
	public String getCbankconguid() {
		return cbankconguid;
	}
	public void setCbankconguid(String cbankconguid) {
		this.cbankconguid = cbankconguid;
	}
	/**
	 * The status int stays 0 until set.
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
	 * As on Voucher, custom items 2 and 3 are ints while 1, 4 and 5 are strings.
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
	/**
	 * The opposite account and its manual sign are independent fields, so setting one leaves the
	 * other unchanged.
	 */
	public String getCcashacctopp() {
		return ccashacctopp;
	}
	public void setCcashacctopp(String ccashacctopp) {
		this.ccashacctopp = ccashacctopp;
	}
	public int getIoppsign() {
		return ioppsign;
	}
	public void setIoppsign(int ioppsign) {
		this.ioppsign = ioppsign;
	}
	/**
	 * The timestamp text is stored as given, and this class never refreshes it.
	 */
	public String getCtimestamp() {
		return ctimestamp;
	}
	public void setCtimestamp(String ctimestamp) {
		this.ctimestamp = ctimestamp;
	}
	/**
	 * Material and warehouse GUIDs are plain strings with no lookup or check against other
	 * dimension fields.
	 */
	public String getCmateguid() {
		return cmateguid;
	}
	public void setCmateguid(String cmateguid) {
		this.cmateguid = cmateguid;
	}
	public String getCstorguid() {
		return cstorguid;
	}
	public void setCstorguid(String cstorguid) {
		this.cstorguid = cstorguid;
	}
	/**
	 * The revenue, economic classification and function classification GUIDs are stored without
	 * any validation.
	 */
	public String getCrevenueguid() {
		return crevenueguid;
	}
	public void setCrevenueguid(String crevenueguid) {
		this.crevenueguid = crevenueguid;
	}
	public String getCecomomicoutguid() {
		return cecomomicoutguid;
	}
	public void setCecomomicoutguid(String cecomomicoutguid) {
		this.cecomomicoutguid = cecomomicoutguid;
	}
	public String getCfuntionoutguid() {
		return cfuntionoutguid;
	}
	public void setCfuntionoutguid(String cfuntionoutguid) {
		this.cfuntionoutguid = cfuntionoutguid;
	}
	
}
