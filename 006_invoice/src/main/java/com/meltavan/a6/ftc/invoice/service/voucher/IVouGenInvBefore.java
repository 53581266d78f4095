/*
 * Declares handle(), which processes a voucher and returns a list.
 */
package com.meltavan.a6.ftc.invoice.service.voucher;

import java.util.List;

public interface IVouGenInvBefore {
	//对凭证进行处理  
	public List handle();
}
