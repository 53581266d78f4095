/*
 * Chooses a handler for a voucher from a count query and the in/out flag. A count of exactly 1
 * selects a one-to-one matcher, and any other count selects the line-by-invoice expander. The
 * value "in" selects the input side, while any other value, null included, selects the output
 * side. Constructing the handler already loads its lines and invoices.
 */
package com.meltavan.a6.ftc.invoice.service.voucher;

import com.meltavan.platform.db.DbSvr;

import java.util.List;

/**
 *  凭证生成发票的产生
 * 
 * @see IVouGenInvBefore
 */
public class VouGenInvBeforeFactory {
	/**
	 * IVouGenInvBefore的实现类
	 */
	public IVouGenInvBefore vouGenInvBefore;

	/**
	 * 得到不同状况下的处理
	 * 
	 * @param vouid
	 *            凭证主键
	 * @param inOrOut
	 *            出进状况（in,out代表进项，销项）
	 * @return 按不同状况得到相应的处理
	 * 
	 * @see IVouGenInvBefore
	 */
	public IVouGenInvBefore getHandler(String vouid, String inOrOut) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		int i = dbsvr.queryIdForNumber("ftc_bi_invoice_voucher_beforesave.vouEqualinv", new Object[]{vouid,vouid}).intValue();
		if("in".equals(inOrOut)) {//进项 
			if(i==1){
				vouGenInvBefore = new OneVoulineToOneInputInvoice(vouid);
			}else{
				vouGenInvBefore = new OneVoulineToNInputInvoice(vouid);
			}
		}else {//销项 
			if(i==1){
				vouGenInvBefore = new OneVoulineToOneOutInvoice(vouid);
			}else{
				vouGenInvBefore = new OneVoulineToNOutInvoice(vouid);
			}
		} 
		return vouGenInvBefore;
	}

	public static void main(String[] args){
		VouGenInvBeforeFactory factory = new VouGenInvBeforeFactory();
		// Sample run on the output side that prints the generated rows.
		IVouGenInvBefore handler = factory.getHandler("713608273534002554", "out");
		List list = handler.handle();
		System.out.println(list);
	}
}
