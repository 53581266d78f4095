/*
 * Answers focus and blur events on a voucher-code field with a prefix string. On focus it returns
 * an empty string. On blur it returns one of two prefixes. When item is set, it returns the prefix
 * stored for the record cGUID in the configured table. When only item2 is set, it returns the
 * general-ledger preference GL_VouCodePrefix.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class VouDoCodePlugin extends SqlPlugin implements SubmitListener {

	/**
	 * Set through setValue with the key tableName. It replaces the tableName token in the
	 * voucher.queryVoucherPrefixById SQL.
	 */
	String tableName = "";
	
	@Override
	public void setValue(String key, String value) {
		if("tableName".equals(key)){
			tableName = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr db = this.getDbService();
		String item = bus.getString("item");
		String item2 = bus.getString("item2");
		String cguid = bus.getString("cGUID");
		// item takes precedence; item2 is read only when item is null. When both are null, no
		// return value is set.
		if(null != item){
			if(item.equals("codefocus")){
				form.setReturn("");
			}else if(item.equals("codeonblur")){
				form.setReturn(getVouPrefix(tableName, db, cguid));
			}
		}else if(null != item2){
			if(item2.equals("codefocus")){
				form.setReturn("");
			}else if(item2.equals("codeonblur")){
				form.setReturn(getVouPrefix(db));
			}
		}
	}
	
	/**
	 * 按单据cGUID获取凭证号前缀
	 */
	public String getVouPrefix(String tableName,DbSvr db,String cguid){
		String ret = "";
		String sql = db.getSQL("voucher.queryVoucherPrefixById").replace("tableName", tableName);
		Map m = db.getOneRecorder(sql,new Object[]{cguid});
		// When no row matches, the result stays the empty string. A matched row must have a
		// non-null value column.
		if(!CollectionUtil.isBlankMap(m)){
			ret = m.get("value").toString();
		}
		return ret;
	}
	/**
	 * 获取总账凭证号前缀选项
	 */
	public String getVouPrefix(DbSvr db){
		String ret = "";
		// ISNULL turns a null preference value into '', so a found row always has a non-null
		// value.
		Map m = db.getOneRecorder("select top 1 ISNULL(cValue,'') as value from AOS_PREF_VALUE where cCode = 'GL_VouCodePrefix'", new Object[0]);
		if(!CollectionUtil.isBlankMap(m)){
			ret = m.get("value").toString();
		}
		return ret;
	}
}
