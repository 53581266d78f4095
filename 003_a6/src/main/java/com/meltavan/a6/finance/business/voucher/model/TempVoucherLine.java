package com.meltavan.a6.finance.business.voucher.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * t_voucher_line分录对应bean
 */
public class TempVoucherLine implements Serializable{
	/**
	 * Each TempVoucher serializes its lines. Changing this value therefore breaks reading back
	 * stored vouchers as well as stored lines, and deserialization fails with
	 * InvalidClassException. It is independent of the value in TempVoucher.
	 */
	private static final long serialVersionUID = 533005427100857329L;
	//act判断是添加（A）、删除（D）、更新（U）
	private String act;
	//分录ID
	private String cguid;
	//凭证ID
	private String cvouguid;
	//凭证行号（同一凭证下连续编号，自动产生
	private int irows;
	//科目guid
	private String cacctguid;
	//科目拼音码
	private String cacctdispname;
	//摘要
	private String csummary;
	//摘要拼音码
	private String csummdispname;
	//币种guid
	private String ccurguid;
	//汇率
	private String icurrate;
	//外币借方发生数
	private String idebitamt_f;
	//借方发生数
	private String idebitamt;
	//外币借贷方发生数
	private String icreditamt_f;
	//贷方发生数
	private String icreditamt;
	//借方现金流量金额
	private String icheckamt;
	//借方现金流量金额
	private String icheckamt_f;
	//贷方现金流量金额
	private String icashflowamt;
	//数量（借）
	private String idebitqty;
	//数量（贷）
	private String icreditqty;
	//计量单位
	private String cuomguid;
	//单价
	private String iunitprice;
	//业务系统
	private String csystype;
	//对方单位guid
	private String coppacctguid;
	//结算方式guid
	private String csettletypeguid;
	//结算号
	private String csettleno;
	//交易号
	private String ctranno;
	//交易日期
	private String dtrandate;
	//交易到期日
	private String dexpdate;
	private int isingle;
	//部门guid
	private String cdeptguid;
	//客户guid
	private String ccustguid;
	//供应商guid
	private String csupguid;
	//职员guid
	private String cempguid;
	/**
	 * cprojectguid is a separate field from caccitemguid1 to caccitemguid10; no accessor maps one
	 * onto another.
	 */
	private String cprojectguid;//项目
	//项目1
	private String caccitemguid1;
	//项目2
	private String caccitemguid2;
	//项目3
	private String caccitemguid3;
	//项目4
	private String caccitemguid4;
	//项目5
	private String caccitemguid5;
	//项目6
	private String caccitemguid6;
	//项目7
	private String caccitemguid7;
	//项目8
	private String caccitemguid8;
	//项目9
	private String caccitemguid9;
	//项目10
	private String caccitemguid10;
	//现金流量项目
	private String ccashitemguid;
	//现金流向子目
	private String ccashsubitemguid;
	//银行科目guid
	private String cbankconguid;
	//职能分类ID
	private String cfuntionoutguid;
	//收支项目
	private String crevenueguid;
	//经济分类
	private String cecomomicoutguid;
	//仓库ID
	private String cstorguid;
	//物料ID
	private String cmateguid;
	//状态0无效1保留2有效
	private int istatus;
	//ERP来源凭证号
	private String cdefine1;
	//用于操作日志
	private int idefine2;
	//用于操作日志
	private int idefine3;
	//用于操作日志
	private String cdefine4;
	//用于操作日志
	private String cdefine5;
	//反记对方科目
	private String ccashacctopp;
	//反记对方科目方向
	private int ioppsign;
	//时间戳
	private String ctimestamp;
	//fd关联资金条线明细guid
	private String cbilllines;
	/**
	 * Typed as ArrayList, not List, so the setter rejects other List types at compile time. A list
	 * from Arrays.asList or Collections.emptyList has to be copied into an ArrayList first.
	 * Serialization needs every map and value inside to be Serializable.
	 */
	private ArrayList<Map> XJLL;  //现金流量分录
	/**
	 * Same ArrayList restriction as XJLL. These detail rows are kept apart from cbilllines, and
	 * setting one leaves the other unchanged.
	 */
	private ArrayList<Map> bill_line; //资金条线明细分录
	
	public String getCprojectguid() {
		return cprojectguid;
	}
	public void setCprojectguid(String cprojectguid) {
		this.cprojectguid = cprojectguid;
	}
	public ArrayList<Map> getBill_line() {
		// JavaBeans introspection names this property bill_line, matching the field. Renaming the
		// accessor changes the name seen by reflection-based binding.
		return bill_line;
	}
	public void setBill_line(ArrayList<Map> bill_line) {
		this.bill_line = bill_line;
	}
	/**
	 * @return act
	 */
	public String getAct() {
		return act;
	}
	/**
	 * @param act 要设置的 act
	 */
	public void setAct(String act) {
		this.act = act;
	}
	public ArrayList<Map> getXJLL() {
		// Introspector keeps the property name as XJLL because its first two letters are
		// uppercase. A getter named getXjll would expose xjll instead.
		return XJLL;
	}
	public void setXJLL(ArrayList<Map> xjll) {
		// The missing this. works only because the parameter xjll differs from the field XJLL by
		// case. Renaming the parameter to XJLL would turn this into a self-assignment and leave
		// the field unset.
		XJLL = xjll;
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
	 * @return cvouguid
	 */
	public String getCvouguid() {
		return cvouguid;
	}
	/**
	 * @param cvouguid 要设置的 cvouguid
	 */
	public void setCvouguid(String cvouguid) {
		// Nothing in TempVoucher fills this in when lines are attached, so it stays null until set
		// here.
		this.cvouguid = cvouguid;
	}
	/**
	 * @return irows
	 */
	public int getIrows() {
		// The consecutive numbering in the field comment is not enforced: any int is stored,
		// including 0, negatives and repeats within one voucher. Unset lines read 0.
		return irows;
	}
	/**
	 * @param irows 要设置的 irows
	 */
	public void setIrows(int irows) {
		this.irows = irows;
	}
	/**
	 * @return cacctguid
	 */
	public String getCacctguid() {
		return cacctguid;
	}
	/**
	 * @param cacctguid 要设置的 cacctguid
	 */
	public void setCacctguid(String cacctguid) {
		this.cacctguid = cacctguid;
	}
	/**
	 * @return cacctdispname
	 */
	public String getCacctdispname() {
		return cacctdispname;
	}
	/**
	 * @param cacctdispname 要设置的 cacctdispname
	 */
	public void setCacctdispname(String cacctdispname) {
		this.cacctdispname = cacctdispname;
	}
	/**
	 * @return csummary
	 */
	public String getCsummary() {
		return csummary;
	}
	/**
	 * @param csummary 要设置的 csummary
	 */
	public void setCsummary(String csummary) {
		this.csummary = csummary;
	}
	/**
	 * @return csummdispname
	 */
	public String getCsummdispname() {
		return csummdispname;
	}
	/**
	 * @param csummdispname 要设置的 csummdispname
	 */
	public void setCsummdispname(String csummdispname) {
		this.csummdispname = csummdispname;
	}
	/**
	 * @return ccurguid
	 */
	public String getCcurguid() {
		return ccurguid;
	}
	/**
	 * @param ccurguid 要设置的 ccurguid
	 */
	public void setCcurguid(String ccurguid) {
		this.ccurguid = ccurguid;
	}
	/**
	 * @return icurrate
	 */
	public String getIcurrate() {
		// Rate and amounts are independent strings, and nothing derives one from another. Setting
		// idebitamt_f to "10" and icurrate to "7" leaves idebitamt unchanged, not "70".
		return icurrate;
	}
	/**
	 * @param icurrate 要设置的 icurrate
	 */
	public void setIcurrate(String icurrate) {
		this.icurrate = icurrate;
	}
	/**
	 * @return idebitamt_f
	 */
	public String getIdebitamt_f() {
		return idebitamt_f;
	}
	/**
	 * @param idebitamt_f 要设置的 idebitamt_f
	 */
	public void setIdebitamt_f(String idebitamt_f) {
		this.idebitamt_f = idebitamt_f;
	}
	/**
	 * @return idebitamt
	 */
	public String getIdebitamt() {
		return idebitamt;
	}
	/**
	 * @param idebitamt 要设置的 idebitamt
	 */
	public void setIdebitamt(String idebitamt) {
		this.idebitamt = idebitamt;
	}
	/**
	 * @return icreditamt_f
	 */
	public String getIcreditamt_f() {
		return icreditamt_f;
	}
	/**
	 * @param icreditamt_f 要设置的 icreditamt_f
	 */
	public void setIcreditamt_f(String icreditamt_f) {
		this.icreditamt_f = icreditamt_f;
	}
	/**
	 * @return icreditamt
	 */
	public String getIcreditamt() {
		// Debit and credit are separate fields. Nothing here stops both being set on one line, or
		// both being null.
		return icreditamt;
	}
	/**
	 * @param icreditamt 要设置的 icreditamt
	 */
	public void setIcreditamt(String icreditamt) {
		this.icreditamt = icreditamt;
	}
	/**
	 * @return icheckamt
	 */
	public String getIcheckamt() {
		return icheckamt;
	}
	/**
	 * @param icheckamt 要设置的 icheckamt
	 */
	public void setIcheckamt(String icheckamt) {
		// Stored as given. No link to the XJLL rows is kept, so changing those rows does not
		// update these amounts.
		this.icheckamt = icheckamt;
	}
	/**
	 * @return icheckamt_f
	 */
	public String getIcheckamt_f() {
		return icheckamt_f;
	}
	/**
	 * @param icheckamt_f 要设置的 icheckamt_f
	 */
	public void setIcheckamt_f(String icheckamt_f) {
		this.icheckamt_f = icheckamt_f;
	}
	/**
	 * @return icashflowamt
	 */
	public String getIcashflowamt() {
		return icashflowamt;
	}
	/**
	 * @param icashflowamt 要设置的 icashflowamt
	 */
	public void setIcashflowamt(String icashflowamt) {
		this.icashflowamt = icashflowamt;
	}
	/**
	 * @return idebitqty
	 */
	public String getIdebitqty() {
		return idebitqty;
	}
	/**
	 * @param idebitqty 要设置的 idebitqty
	 */
	public void setIdebitqty(String idebitqty) {
		this.idebitqty = idebitqty;
	}
	/**
	 * @return icreditqty
	 */
	public String getIcreditqty() {
		return icreditqty;
	}
	/**
	 * @param icreditqty 要设置的 icreditqty
	 */
	public void setIcreditqty(String icreditqty) {
		this.icreditqty = icreditqty;
	}
	/**
	 * @return cuomguid
	 */
	public String getCuomguid() {
		return cuomguid;
	}
	/**
	 * @param cuomguid 要设置的 cuomguid
	 */
	public void setCuomguid(String cuomguid) {
		this.cuomguid = cuomguid;
	}
	/**
	 * @return iunitprice
	 */
	public String getIunitprice() {
		return iunitprice;
	}
	/**
	 * @param iunitprice 要设置的 iunitprice
	 */
	public void setIunitprice(String iunitprice) {
		this.iunitprice = iunitprice;
	}
	/**
	 * @return csystype
	 */
	public String getCsystype() {
		return csystype;
	}
	/**
	 * @param csystype 要设置的 csystype
	 */
	public void setCsystype(String csystype) {
		this.csystype = csystype;
	}
	/**
	 * @return coppacctguid
	 */
	public String getCoppacctguid() {
		return coppacctguid;
	}
	/**
	 * @param coppacctguid 要设置的 coppacctguid
	 */
	public void setCoppacctguid(String coppacctguid) {
		this.coppacctguid = coppacctguid;
	}
	/**
	 * @return csettletypeguid
	 */
	public String getCsettletypeguid() {
		return csettletypeguid;
	}
	/**
	 * @param csettletypeguid 要设置的 csettletypeguid
	 */
	public void setCsettletypeguid(String csettletypeguid) {
		this.csettletypeguid = csettletypeguid;
	}
	/**
	 * @return csettleno
	 */
	public String getCsettleno() {
		return csettleno;
	}
	/**
	 * @param csettleno 要设置的 csettleno
	 */
	public void setCsettleno(String csettleno) {
		this.csettleno = csettleno;
	}
	/**
	 * @return ctranno
	 */
	public String getCtranno() {
		return ctranno;
	}
	/**
	 * @param ctranno 要设置的 ctranno
	 */
	public void setCtranno(String ctranno) {
		this.ctranno = ctranno;
	}
	/**
	 * @return dtrandate
	 */
	public String getDtrandate() {
		// Dates are plain strings with no format check; dexpdate is not compared with dtrandate
		// here.
		return dtrandate;
	}
	/**
	 * @param dtrandate 要设置的 dtrandate
	 */
	public void setDtrandate(String dtrandate) {
		this.dtrandate = dtrandate;
	}
	/**
	 * @return dexpdate
	 */
	public String getDexpdate() {
		return dexpdate;
	}
	/**
	 * @param dexpdate 要设置的 dexpdate
	 */
	public void setDexpdate(String dexpdate) {
		this.dexpdate = dexpdate;
	}
	/**
	 * @return isingle
	 */
	public int getIsingle() {
		return isingle;
	}
	/**
	 * @param isingle 要设置的 isingle
	 */
	public void setIsingle(int isingle) {
		this.isingle = isingle;
	}
	/**
	 * @return cdeptguid
	 */
	public String getCdeptguid() {
		return cdeptguid;
	}
	/**
	 * @param cdeptguid 要设置的 cdeptguid
	 */
	public void setCdeptguid(String cdeptguid) {
		this.cdeptguid = cdeptguid;
	}
	/**
	 * @return ccustguid
	 */
	public String getCcustguid() {
		return ccustguid;
	}
	/**
	 * @param ccustguid 要设置的 ccustguid
	 */
	public void setCcustguid(String ccustguid) {
		this.ccustguid = ccustguid;
	}
	/**
	 * @return csupguid
	 */
	public String getCsupguid() {
		return csupguid;
	}
	/**
	 * @param csupguid 要设置的 csupguid
	 */
	public void setCsupguid(String csupguid) {
		this.csupguid = csupguid;
	}
	/**
	 * @return cempguid
	 */
	public String getCempguid() {
		return cempguid;
	}
	/**
	 * @param cempguid 要设置的 cempguid
	 */
	public void setCempguid(String cempguid) {
		this.cempguid = cempguid;
	}
	/**
	 * @return caccitemguid1
	 */
	public String getCaccitemguid1() {
		// The ten caccitemguid fields have no indexed accessor. Code that walks them must call
		// each getter by name, and an eleventh would need a new field and accessor pair.
		return caccitemguid1;
	}
	/**
	 * @param caccitemguid1 要设置的 caccitemguid1
	 */
	public void setCaccitemguid1(String caccitemguid1) {
		this.caccitemguid1 = caccitemguid1;
	}
	/**
	 * @return caccitemguid2
	 */
	public String getCaccitemguid2() {
		return caccitemguid2;
	}
	/**
	 * @param caccitemguid2 要设置的 caccitemguid2
	 */
	public void setCaccitemguid2(String caccitemguid2) {
		this.caccitemguid2 = caccitemguid2;
	}
	/**
	 * @return caccitemguid3
	 */
	public String getCaccitemguid3() {
		return caccitemguid3;
	}
	/**
	 * @param caccitemguid3 要设置的 caccitemguid3
	 */
	public void setCaccitemguid3(String caccitemguid3) {
		this.caccitemguid3 = caccitemguid3;
	}
	/**
	 * @return caccitemguid4
	 */
	public String getCaccitemguid4() {
		return caccitemguid4;
	}
	/**
	 * @param caccitemguid4 要设置的 caccitemguid4
	 */
	public void setCaccitemguid4(String caccitemguid4) {
		this.caccitemguid4 = caccitemguid4;
	}
	/**
	 * @return caccitemguid5
	 */
	public String getCaccitemguid5() {
		return caccitemguid5;
	}
	/**
	 * @param caccitemguid5 要设置的 caccitemguid5
	 */
	public void setCaccitemguid5(String caccitemguid5) {
		this.caccitemguid5 = caccitemguid5;
	}
	/**
	 * @return caccitemguid6
	 */
	public String getCaccitemguid6() {
		return caccitemguid6;
	}
	/**
	 * @param caccitemguid6 要设置的 caccitemguid6
	 */
	public void setCaccitemguid6(String caccitemguid6) {
		this.caccitemguid6 = caccitemguid6;
	}
	/**
	 * @return caccitemguid7
	 */
	public String getCaccitemguid7() {
		return caccitemguid7;
	}
	/**
	 * @param caccitemguid7 要设置的 caccitemguid7
	 */
	public void setCaccitemguid7(String caccitemguid7) {
		this.caccitemguid7 = caccitemguid7;
	}
	/**
	 * @return caccitemguid8
	 */
	public String getCaccitemguid8() {
		return caccitemguid8;
	}
	/**
	 * @param caccitemguid8 要设置的 caccitemguid8
	 */
	public void setCaccitemguid8(String caccitemguid8) {
		this.caccitemguid8 = caccitemguid8;
	}
	/**
	 * @return caccitemguid9
	 */
	public String getCaccitemguid9() {
		return caccitemguid9;
	}
	/**
	 * @param caccitemguid9 要设置的 caccitemguid9
	 */
	public void setCaccitemguid9(String caccitemguid9) {
		this.caccitemguid9 = caccitemguid9;
	}
	/**
	 * @return caccitemguid10
	 */
	public String getCaccitemguid10() {
		return caccitemguid10;
	}
	/**
	 * @param caccitemguid10 要设置的 caccitemguid10
	 */
	public void setCaccitemguid10(String caccitemguid10) {
		this.caccitemguid10 = caccitemguid10;
	}
	/**
	 * @return ccashitemguid
	 */
	public String getCcashitemguid() {
		return ccashitemguid;
	}
	/**
	 * @param ccashitemguid 要设置的 ccashitemguid
	 */
	public void setCcashitemguid(String ccashitemguid) {
		this.ccashitemguid = ccashitemguid;
	}
	/**
	 * @return ccashsubitemguid
	 */
	public String getCcashsubitemguid() {
		return ccashsubitemguid;
	}
	/**
	 * @param ccashsubitemguid 要设置的 ccashsubitemguid
	 */
	public void setCcashsubitemguid(String ccashsubitemguid) {
		this.ccashsubitemguid = ccashsubitemguid;
	}
	/**
	 * @return cbankconguid
	 */
	public String getCbankconguid() {
		return cbankconguid;
	}
	/**
	 * @param cbankconguid 要设置的 cbankconguid
	 */
	public void setCbankconguid(String cbankconguid) {
		this.cbankconguid = cbankconguid;
	}
	/**
	 * @return istatus
	 */
	public int getIstatus() {
		// Defaults to 0 when never set, which is the 无效 code in the field comment, so a line built
		// without setIstatus reads as invalid.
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
		// idefine2 to cdefine5 here are all marked for the operation log, while the same names in
		// TempVoucher carry their own codes. Values cannot be copied between the two by name
		// alone.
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
	 * @return ccashacctopp
	 */
	public String getCcashacctopp() {
		return ccashacctopp;
	}
	/**
	 * @param ccashacctopp 要设置的 ccashacctopp
	 */
	public void setCcashacctopp(String ccashacctopp) {
		this.ccashacctopp = ccashacctopp;
	}
	/**
	 * @return ioppsign
	 */
	public int getIoppsign() {
		// Primitive int with no range check; an unset line reads 0.
		return ioppsign;
	}
	/**
	 * @param ioppsign 要设置的 ioppsign
	 */
	public void setIoppsign(int ioppsign) {
		this.ioppsign = ioppsign;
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
	 * @return cbilllines
	 */
	public String getCbilllines() {
		// A single string kept apart from the bill_line rows; neither is updated when the other is
		// set.
		return cbilllines;
	}
	/**
	 * @param cbilllines 要设置的 cbilllines
	 */
	public void setCbilllines(String cbilllines) {
		this.cbilllines = cbilllines;
	}
	/**
	 * @return cfuntionoutguid
	 */
	public String getCfuntionoutguid() {
		return cfuntionoutguid;
	}
	/**
	 * @param cfuntionoutguid 要设置的 cfuntionoutguid
	 */
	public void setCfuntionoutguid(String cfuntionoutguid) {
		this.cfuntionoutguid = cfuntionoutguid;
	}
	/**
	 * @return crevenueguid
	 */
	public String getCrevenueguid() {
		return crevenueguid;
	}
	/**
	 * @param crevenueguid 要设置的 crevenueguid
	 */
	public void setCrevenueguid(String crevenueguid) {
		this.crevenueguid = crevenueguid;
	}
	/**
	 * @return cecomomicoutguid
	 */
	public String getCecomomicoutguid() {
		return cecomomicoutguid;
	}
	/**
	 * @param cecomomicoutguid 要设置的 cecomomicoutguid
	 */
	public void setCecomomicoutguid(String cecomomicoutguid) {
		this.cecomomicoutguid = cecomomicoutguid;
	}
	/**
	 * @return cstorguid
	 */
	public String getCstorguid() {
		return cstorguid;
	}
	/**
	 * @param cstorguid 要设置的 cstorguid
	 */
	public void setCstorguid(String cstorguid) {
		this.cstorguid = cstorguid;
	}
	/**
	 * @return cmateguid
	 */
	public String getCmateguid() {
		return cmateguid;
	}
	/**
	 * @param cmateguid 要设置的 cmateguid
	 */
	public void setCmateguid(String cmateguid) {
		this.cmateguid = cmateguid;
	}
	
}
