/*
 * Adds a bill GUID and a timestamp string to what BaseModel provides; each accessor only stores or
 * returns its field.
 */
package com.meltavan.a6.finance.business.voucher.model;

import com.meltavan.a6.finance.business.model.BaseModel;

public class VoucherBill extends BaseModel {
	/**凭证时间戳*/
	private String billTimeStamp;
	/**凭证GUID*/
	private String billGUID;
	
	public String getBillTimeStamp() {
		return billTimeStamp;
	}
	public void setBillTimeStamp(String billTimeStamp) {
		this.billTimeStamp = billTimeStamp;
	}
	public String getBillGUID() {
		return billGUID;
	}
	public void setBillGUID(String billGUID) {
		this.billGUID = billGUID;
	}

	
}
