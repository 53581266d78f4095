/*
 * Loads a bill on form submit or creation. Optional before-actions can stop the run. A main
 * statement then returns one record whose entries go to form widgets or into the DataMsgBus, and a
 * sub statement returns rows that are sent under the configured list name. Both queries run
 * between EncryptService.beforeQuery and afterQuery. If either query produced data,
 * SQL_LOAD_HAS_RESULT is sent as true, and the mounted after-load listeners run last; setValue
 * maps configuration names onto the two statements and the list name.
 */
package com.meltavan.a6.finance.business.invoice.service;

import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.template.db.IBeforeAction;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class EncryptSqlLoadPlugin extends SqlPlugin implements ExtendPoint, SubmitListener, FormCreateListener{
	
	/**
	 * 执行完sql语句后，若有返回值，在DataMsgBus中设一个键值true,该键值的含义为：是否有返回值.
	 */
	public static final String SQL_LOAD_HAS_RESULT = "pt.sql.load.result";
	
	/**
	 * Statement for the single head record; when it is null, that step is skipped.
	 */
	private SqlInfo mainsql ;
	private SqlInfo subsql ;
	/**
	 * 子表结果在DataMsgBus中的键名
	 */
	private String list ;
	
	/**
	 * 是否直接将结果更新到页面
	 */
	private boolean updateView = false;
	
	/**
	 * 在执行mainsql或subsql之前先要执行的逻辑。
	 */
	private List<IBeforeAction> beforeaction = null;
	
	/**
	 * 在所有数据加载完后进行的处理
	 */
	private List<SubmitListener> afterLoad = null;
	
	/**
	 * One instance serves every call; EncryptService has no fields.
	 */
	private EncryptService service = new EncryptService();
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The first before-action that returns false ends the method at once, so neither query
		// runs and the after-load listeners are skipped as well.
		if(beforeaction != null && !beforeaction.isEmpty()) {
			for(IBeforeAction is:beforeaction){
				if(!is.doBeforeAction(bus)){
					return ; //只要有一个结果返回false，则不再继续执行。
				}
			}
		}
		DbSvr svr = getDbService();
		boolean hasResult = false;
		if (mainsql != null) {
			Eso eso = mainsql.getEso(bus);
			// afterQuery sits in finally, so it runs even when load throws.
			service.beforeQuery(svr);
			Map<String, Object> m;
			try {
				m = svr.load(eso);
			} finally {
				service.afterQuery(svr);
			}
			if(m != null && !m.isEmpty()){
				for (String key : m.keySet()) {
					// With updateView set, each value goes to the widget of the same name instead
					// of the bus, so no head entries are sent to the bus.
					if(updateView){
						form.updateWidgetValue(key, m.get(key));
					} else{
						bus.send(key, m.get(key));
					}
				}
				hasResult = true ;
			}
			
		}
		if(subsql != null){
			Eso subeso = subsql.getEso(bus);
			service.beforeQuery(svr);
			List<Map> l;
			try {
				l = svr.executeQuery(subeso);
			} finally {
				service.afterQuery(svr);
			}
			if(l != null && !l.isEmpty()){
				// Sub rows are always sent to the bus. Widgets change only outside the create
				// stage, where an empty or null result clears the widget.
				bus.send(list, l);
				if(updateView && !bus.isCreateStage()){
					form.updateWidgetValue(list, l);
				}
				hasResult = true ;
			} else {
				if(updateView && !bus.isCreateStage()){
					form.updateWidgetValue(list, null);
				}
			}
		}
		if(hasResult){
			bus.send(SQL_LOAD_HAS_RESULT, true);
		}
		if(afterLoad != null && !afterLoad.isEmpty()){
			for(SubmitListener is:afterLoad){
				is.doSubmitAction(form, bus);
			}
		}
	}
	
	/**
	 * Form creation runs the same load as a submit.
	 */
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		doSubmitAction(form, bus);
	}

	@Override
	public void setValue(String name, String value) {
		// Blank values are ignored and the rest are trimmed. Names match without regard to case,
		// sql and mainsql are aliases, and a later sql or sqlid setting replaces the earlier
		// statement; unknown names are ignored.
		if(StringUtils.isBlank(value)){
			return;
		}
		value = value.trim();
		if ("subsql".equalsIgnoreCase(name)) {
			this.setSubSql(value);
		} else if("subsqlid".equalsIgnoreCase(name)){
			this.setSubSqlId(value);
		} else if("sql".equalsIgnoreCase(name) || "mainsql".equalsIgnoreCase(name)){
			this.setMainSql(value);
		} else if("sqlid".equalsIgnoreCase(name) || "mainsqlid".equalsIgnoreCase(name)){
			this.setMainSqlId(value);
		} else if("sublistname".equalsIgnoreCase(name)){
			list = value;
		}
	}
	
	public void setSubSql(String value){
		subsql = createSql(value);
	}
	
	public void setSubSqlId(String sqlid){
		subsql = createSqlWithId(sqlid);
	}
	
	public void setMainSql(String value){
		mainsql = createSql(value);
	}
	
	public void setMainSqlId(String sqlid){
		mainsql = createSqlWithId(sqlid);
	}
	
	/**
	 * An object that implements both interfaces is added to both lists; each list is created on
	 * first use and keeps mounting order.
	 */
	public void mountPlugin(Object o){
		if(o instanceof IBeforeAction){
			if(beforeaction == null){
				beforeaction = new ArrayList<IBeforeAction>();
			}
			beforeaction.add((IBeforeAction)o);
		}
		if(o instanceof SubmitListener){
			if(afterLoad == null){
				afterLoad = new ArrayList<SubmitListener>();
			}
			afterLoad.add((SubmitListener)o);
		}
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public boolean isUpdateView() {
		return updateView;
	}

	public void setUpdateView(boolean updateView) {
		this.updateView = updateView;
	}
}
