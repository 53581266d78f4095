/*
 * Form submit plugin that stores the current form's parameter values as a named saved set in
 * pt_project_save, or overwrites an existing set. saveProject rejects a name the same user already
 * used on the same form, inserts a new row and returns its guid to the form. updateProject
 * rewrites only the stored value of the row whose guid is in proj. Both build that value through
 * getProjectValue.
 */
package com.meltavan.a6.finance.business.service;

import com.meltavan.platform.core.Guid;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;

public class ProjectUpdatePlugin extends Plugin implements SubmitListener {

	public ProjectUpdatePlugin() {
		super();
	}

	/**
	 * This plugin takes no configuration options.
	 */
	public void setValue(String name, String value) {
	}

	public void doSubmitAction(AbstractForm sourceForm, DataMsgBus bus) {
		if (bus.isAction("updateProj")) {
			updateProject(bus);
		} else if (bus.isAction("saveProj")) {
			saveProject(bus);
		}
	}

	/**
	 * 获取当前用户标识（单位标识>操作员标识）
	 */
	private String getCurrentUser(DataMsgBus bus) {
		// 操作员标识
		String user = (String) bus.getInSession("userID");

		// 单位标识
		String orgn = (String) bus.getInSession("orgnId");
		// Missing session values fall back to fixed defaults, so the key is always orgn>user; for
		// example, org 12 and user 7 give 12>7.
		if (user == null)
			user = "000000";
		if (orgn == null)
			orgn = "0";

		return orgn + ">" + user;
	}

	private void saveProject(DataMsgBus bus) {
		String formId = bus.getForm().getId();
		String projName = bus.getString("projName");
		// A blank name makes the action do nothing.
		if (StringUtil.isBlank(projName)) {
			return;
		}
		String user = this.getCurrentUser(bus);
		DbSvr dbsvr = DbSvr.getDbService(null);
		// 检查方案是否已存在
		boolean exists = dbsvr.isHasResult(
				"select 1 from pt_project_save where username=? and name=? and formid= ?", new Object[] { user,
						projName, formId });
		if (exists) {
			throw new CodeException("project.Douplicated.name.Error", new String[0]);
		}
		String cguid = Guid.g();
		Crud crud = new Crud("pt_project_save");
		crud.define("cGuid;username;name;formid;thevalue", new Object[] { cguid, user, projName, formId,
				this.getProjectValue(bus) });
		dbsvr.execute(crud.getInsertEso());
		// The new guid goes back to the client, which can later pass it as proj to updateProject.
		bus.getForm().setReturn(cguid);
	}

	private void updateProject(DataMsgBus bus) {
		String proj = bus.getString("proj");
		// Without a proj guid nothing is updated.
		if (StringUtil.isBlank(proj)) {
			return;
		}
		Crud crud = new Crud("pt_project_save");
		crud.define("thevalue", new Object[] { this.getProjectValue(bus) });
		crud.defineCondition("cguid", new Object[] { proj });
		Eso eso = crud.getUpdateEso();
		DbSvr.getDbService(null).execute(eso);
	}

	/**
	 * Copies every parameter key except proj, and except the key equal to proj's value, into a
	 * map. Values are read with bus.get, and null becomes an empty string. The map is serialized
	 * with CsUtil and then passed through StringUtil.reasonClean.
	 */
	private String getProjectValue(DataMsgBus bus) {
		String proj = bus.getString("proj");
		Map<String, Object> m = new HashMap<String, Object>();
		Map<String, Object> param = bus.getParamValues();
		for (String key : param.keySet()) {
			if (key.equals(proj) || "proj".equals(key)) {
				continue;
			}
			Object value = bus.get(key);
			if (value == null) {
				value = "";
			}
			m.put(key, value);
		}
		String values = CsUtil.serialize(m);
		values = StringUtil.reasonClean(values);

		return values;
	}
}
