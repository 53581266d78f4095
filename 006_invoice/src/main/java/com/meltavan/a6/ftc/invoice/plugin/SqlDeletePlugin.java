/*
 * Delete hook for an output VAT invoice: it removes the lines, then the header, for the bus cGUID
 * and returns 1, but only when both the mainsql and subsql parameters are set; otherwise nothing
 * is deleted and 0 is returned.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据删除 插件
 */
public class SqlDeletePlugin extends Plugin implements SubmitListener {

	private String mainsql;
	private String subsql;
	
	/**
	 * 设置主表、子表的SQL语句
	 * @param name
	 * @param value
	 */
	public void setValue(String name,String value){
		if("mainsql".equalsIgnoreCase(name)){
			mainsql=value;
		}
		if("subsql".equalsIgnoreCase(name)){
			subsql=value;
		}
	}
	/**
	 * 删除当前单据的表体与表头数据
	 * 主表、子表SQL均已设置时才执行删除
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		int res=0;
		EncryptService es=new EncryptService();
		DbSvr db = DbSvr.getDbService(null);
		// The configured texts only gate the delete; the statements that run are fixed.
		if(!(null==mainsql || null==subsql)){
			List<Eso> deleso = new ArrayList<Eso>();
			Eso maindeleso = new Eso("delete from TX_OutputVATInvoice where cGUID= ? ",new String[]{bus.getString("cGUID")});
			Eso subdeleso = new Eso("delete from TX_OutputVATInvoiceLine where cHeadGUID= ? ", new String[]{bus.getString("cGUID")});
			// Lines are queued before the header so child rows are deleted first.
			deleso.add(subdeleso);
			deleso.add(maindeleso);
			es.execute(db, deleso);
			res = 1;
		}
		form.setReturn(res);
	}
	
}
