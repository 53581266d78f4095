/*
 * Plain result holder with a success flag, a message, an account GUID and seven spare string
 * slots. Each field has a getter and a setter and no logic.
 */
package com.meltavan.a6.finance.business.base.service;

/**
 * 操作结果类
 */
public class OperBean {
	/**
	 * Held as a String, not a boolean. No default is set, so it stays null until a caller sets it.
	 */
	private String sucflag; // 成功标记
	private String msg; // 返回信息
	/**
	 * The field name is capitalised, but the setter parameter is lower case, so the assignment in
	 * setAccountGUID needs no "this".
	 */
	private String AccountGUID;
	/**
	 * Spare slots 0 to 5 have no meaning defined in this class. Callers decide what each one
	 * carries and must agree on it.
	 */
	private String otherString_0; // 其它信息
	private String otherString_1;
	private String otherString_2;
	private String otherString_3;
	private String otherString_4;
	private String otherString_5;
	private String otherString_6; // 现金流量控制

	public String getOtherString_6() {
		return otherString_6;
	}

	public void setOtherString_6(String otherString_6) {
		this.otherString_6 = otherString_6;
	}

	public String getAccountGUID() {
		return AccountGUID;
	}

	public void setAccountGUID(String accountGUID) {
		AccountGUID = accountGUID;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSucflag() {
		return sucflag;
	}

	public void setSucflag(String sucflag) {
		this.sucflag = sucflag;
	}

	public String getOtherString_0() {
		return otherString_0;
	}

	public void setOtherString_0(String otherString_0) {
		this.otherString_0 = otherString_0;
	}

	public String getOtherString_1() {
		return otherString_1;
	}

	public void setOtherString_1(String otherString_1) {
		this.otherString_1 = otherString_1;
	}

	public String getOtherString_2() {
		return otherString_2;
	}

	public void setOtherString_2(String otherString_2) {
		this.otherString_2 = otherString_2;
	}

	public String getOtherString_3() {
		return otherString_3;
	}

	public void setOtherString_3(String otherString_3) {
		this.otherString_3 = otherString_3;
	}

	public String getOtherString_4() {
		return otherString_4;
	}

	public void setOtherString_4(String otherString_4) {
		this.otherString_4 = otherString_4;
	}

	public String getOtherString_5() {
		return otherString_5;
	}

	public void setOtherString_5(String otherString_5) {
		this.otherString_5 = otherString_5;
	}
}
