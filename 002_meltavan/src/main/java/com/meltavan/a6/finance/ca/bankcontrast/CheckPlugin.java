/*
 * Runs automatic reconciliation for one side. The action "bankCheck" or "corpCheck" picks a fixed
 * query, replaces the text "condition" in it with iDefine2 = '2', and binds it to the bus. The
 * rows are passed with the bus's dContrastDate to Checker, which stamps matched rows. Each
 * returned row becomes an update statement from updBankSql or updCorpSql, and all of them run in
 * one executeAllEso call. Any other action does nothing.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckPlugin extends SqlPlugin implements SubmitListener {
	public SqlInfo corpSql;
	public SqlInfo bankSql;

	/**
	 * Update statements applied to matched rows; they are dereferenced per row, so they must be
	 * configured through setValue before a check that finds matches.
	 */
	public SqlInfo updBankSql;
	public SqlInfo updCorpSql;

	DbSvr db = DbSvr.getDbService(null);

	public void setValue(String propcode, String propval) {
		if ("corpSqlid".equals(propcode)) {
			corpSql = createSqlWithId(propval);
		} else if ("bankSqlid".equals(propcode)) {
			bankSql = createSqlWithId(propval);
		} else if ("updBankSqlid".equals(propcode)) {
			updBankSql = createSqlWithId(propval);
		} else if ("updCorpSqlid".equals(propcode)) {
			updCorpSql = createSqlWithId(propval);
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		String action = bus.getCurrentAction();

		if ("bankCheck".equals(action)) {
			this.checkBank(bus);
		} else if ("corpCheck".equals(action)) {
			this.checkCorp(bus);
		}

	}

	/**
	 * 银行对企业
	 * 
	 * @param bus
	 */
	public void checkBank(DataMsgBus bus) {
		String str = createSqlWithId("finance_ca_bankcontrast_contrast.bankcheck").getPureSql();
		// String.replace substitutes every occurrence of "condition" in the query text, including
		// inside longer identifiers.
		String sql = str.replace("condition", " iDefine2 = '2'");

		Eso eso = (new SqlInfo(sql)).getEso(bus);

		List banks = getDbService().executeQuery(eso);

		List upds = new ArrayList();

		Checker checker = new Checker();

		List gridds = checker.check(banks, bus.getString("dContrastDate"));

		// Checker throws a BusinessException when nothing matches, so in that case no update is
		// built or executed.
		if (gridds == null) {
			return;
		}

		for (Iterator iter = gridds.iterator(); iter.hasNext();) {
			Map bank = (Map) iter.next();
			// 执行更新
			upds.add(this.updBankSql.getEso(bank));
		}

		// All updates are sent together only after matching has finished.
		getDbService().executeAllEso(upds);
	}

	/**
	 * 企业对银行
	 * 
	 * @param bus
	 */
	public void checkCorp(DataMsgBus bus) {
		String str = createSqlWithId("finance_ca_bankcontrast_contrast.corpcheck").getPureSql();
		// Mirrors checkBank with the corpcheck query and updCorpSql.
		String sql = str.replace("condition", " iDefine2 = '2'");

		Eso eso = (new SqlInfo(sql)).getEso(bus);

		List corps = getDbService().executeQuery(eso);

		List upds = new ArrayList();

		Checker checker = new Checker();

		List gridds = checker.check(corps, bus.getString("dContrastDate"));

		if (gridds == null) {
			return;
		}

		for (Iterator iter = gridds.iterator(); iter.hasNext();) {
			Map corp = (Map) iter.next();
			// 执行更新
			upds.add(this.updCorpSql.getEso(corp));
		}

		getDbService().executeAllEso(upds);
	}

}
