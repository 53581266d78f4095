/*
 * Handles submit for formula categories according to the current action. Insert assigns the next
 * numeric cGuid and creates the row, and update updates it. Delete first counts the formulas in
 * the category and refuses when there are any. Any other action does nothing. Every SQL id is
 * fixed, so setValue ignores its configuration.
 */
package com.meltavan.a6.ftc.tr.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

/**
 * 税额计算公式分类,增加插件实现对guid的自增
 */
public class FormulaTypePlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dmb) {
		String strCurAction = dmb.getCurrentAction();
		if ("insert".equals(strCurAction)) {
			SqlInfo sqlInfo = createSqlWithId("formulaType.createFormulaType");
			// cGuid is put on the bus before the insert's Eso is built from it.
			dmb.put("cGuid", getMaxGuid()); // 确定公式guid
			getDbService().execute(sqlInfo.getEso(dmb));
		} else if ("update".equals(strCurAction)) {
			SqlInfo sqlInfo = createSqlWithId("formulaType.updateFormulaType");
			getDbService().execute(sqlInfo.getEso(dmb));
		} else if ("delete".equals(strCurAction)) {
			SqlInfo sqlInfo = createSqlWithId("formulaType.getFormulaByType");
			// exeEsoForNumber returns the formula count for the category; any count above zero
			// throws CodeException before the delete statement runs.
			int count = getDbService().exeEsoForNumber(
					sqlInfo.getEso(dmb)).intValue();
			if (count > 0) {
				throw new CodeException("该类型下面有公式!!不能删除.",new String[]{});
			}
			sqlInfo = createSqlWithId("formulaType.deleteFormulaType");
			getDbService().execute(sqlInfo.getEso(dmb));
		}

	}

	/**
	 * Takes the highest cguid, ordered numerically through the bigint cast, and adds one; an empty
	 * table gives "1", and a maximum of "41" gives "42".
	 */
	private String getMaxGuid() {
		// 得到最大的guid，然后＋1
		Map<?, ?> m = getDbService()
				.getOneRecorder(
						"select top 1 cguid from CO_FormulaCategory t order by cast(t.cguid as bigint) desc",
						null);
		Object v = m == null ? null : m.get("cguid");
		// trim strips padding such as fixed-width column spaces before parsing; a non-numeric
		// value makes Long.parseLong throw NumberFormatException.
		long l = v == null ? 0L : Long.parseLong(String.valueOf(v).trim());
		l = l + 1;
		return String.valueOf(l);
	}
}
