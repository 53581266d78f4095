package com.meltavan.a6.ftc.invoice.service.voucher;

import com.meltavan.platform.db.DbSvr;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Base handler that loads the voucher lines and invoices when constructed. handle() returns null
 * unless a subclass overrides it.
 */
public abstract class VouGenInvBefore implements IVouGenInvBefore {
	/**
	 * 凭证分录集合
	 */
	public  List<Map> voulineList;
	/**
	 * 发票集合（凭证生成发票时候用）
	 */
	public  List<Map> invoiceList;
	/**
	 * 凭证主键
	 */
	public  String vouid;
	/**
	 * 连接数据库
	 */
	public DbSvr dbsvr ;

	public VouGenInvBefore() {
		super();		
		this.dbsvr = DbSvr.getDbService(null);
	}

	/**
	 * 按凭证主键取得分录和发票
	 * 
	 * @param vouid
	 *            凭证主键
	 */
	public VouGenInvBefore(String vouid) {
		// this() must run first so that dbsvr exists before the queries below.
		this();
		this.vouid = vouid;
		// Lines are loaded before invoices because getInvoice reads voulineList to pick its query.
		this.voulineList = this.getVoucherLine(vouid);
		this.invoiceList = this.getInvoice(vouid);
	}

	public List handle() {
		return null;
	}

	/**
	 * 用于凭证向发票拆分生成时候
	 * 取得发票数据
	 * @param vouid
	 * @return
	 */
	public List<Map> getInvoice(String vouid){
		//打开密钥
		dbsvr.update("OPEN SYMMETRIC KEY meltavan_invoice_key_0414 DECRYPTION BY PASSWORD='<INVOICE_KEY_PASSWORD>'", new Object[0]);
		// The invoice queries run between opening and closing the symmetric key.
		List list = null;
		try {
		if(this.voulineList!=null&&this.voulineList.size()==1&&StringUtils.isNotEmpty(MapUtils.getString(voulineList.get(0), "cOppAcctGUID"))){
			Map m = voulineList.get(0);
			Object oppAcct = m.get("cOppAcctGUID");
			if(oppAcct!=null){
				// Only the first of several comma-separated accounts is checked, so "a,b" becomes
				// "a".
				if(oppAcct.toString().indexOf(',')!=-1){
					oppAcct = oppAcct.toString().split(",")[0];
				}
				//取对方科目的iContact
				int num = dbsvr.getNumberResult(" select iContact from GL_Account where cGUID = ?", new Object[]{oppAcct}).intValue();
				// An iContact of 0 selects the combineall query, and any other value selects
				// combine.
				if(num == 0){
					list = dbsvr.queryIdForList("ftc_bi_invoice_voucher_beforesave.invoice_combineall", new Object[]{vouid});
				}else{
					list = dbsvr.queryIdForList("ftc_bi_invoice_voucher_beforesave.invoice_combine", new Object[]{vouid});
				}
				 
			}		
		}//end if
		else{
			// Zero lines, more than one line, or one line without cOppAcctGUID use the per-invoice
			// query.
			list = dbsvr.queryIdForList("ftc_bi_invoice_voucher_beforesave.invoice", new Object[]{vouid});
		}
		} finally {
		//关闭密钥
		dbsvr.update("CLOSE SYMMETRIC KEY meltavan_invoice_key_0414", new Object[0]);
		}
		return list;
	}

	/**
	 * 取得凭证分录数据
	 * 
	 * @param vouid
	 *            凭证表主键
	 * @return 凭证分录
	 */
	public List<Map> getVoucherLine(String vouid) {
		return dbsvr.queryIdForList("ftc_bi_invoice_voucher_beforesave.voucherline", new Object[]{vouid});
	}
}
