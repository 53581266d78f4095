/*
 * On submit, runs the SQL configured through setValue under the key "sqlid" (all lowercase, unlike
 * "sqlId" in the before-save plugin) together with the fixed formulaType.deleteFormulaParam
 * statement, and builds both from the same bus.
 */
package com.meltavan.a6.ftc.tr.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 税额公式修改时,删除税额公式参数表
 */
public class FormulaPlugin extends SqlPlugin implements SubmitListener {

	private SqlInfo sqlInfo;

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dmb) {
		// 更新税额公式表
		Eso updateEso = sqlInfo.getEso(dmb);
		// 删除参数表中的关联数据
		Eso deleteParamEso = createSqlWithId("formulaType.deleteFormulaParam").getEso(dmb);
		List<Eso> esoList = new ArrayList<Eso>();
		esoList.add(updateEso);
		esoList.add(deleteParamEso);
		// Both statements go to executeAllEso as one list, with the update first and the parameter
		// delete second.
		getDbService().executeAllEso(esoList);
	}

	@Override
	public void setValue(String key, String value) {
		if ("sqlid".equals(key)) {
			sqlInfo = createSqlWithId(value);
		}
	}
}
