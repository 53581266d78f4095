/*
 * Carries assist-book rows forward into the next period. The named query is chosen by month: the
 * year-level one when closing month 12 and the month-level one otherwise, with curPeriod as its
 * parameters. Each row is given a new key, the next period's year and month, and a nanoTime
 * timestamp, then turned into a GL_AssistBook insert Eso. The caller runs the returned list.
 */
package com.meltavan.a6.finance.business.acctclose.dao.close;

import com.meltavan.a6.finance.business.accountbook.util.DateUtil;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 
 * 主要功能:
 * 
 * 更新辅助期间数据
 * 
 */
public class UpdateAssistBook {

	private List<Eso> updateList = new ArrayList<Eso>();
	private Map curPeriod;
	private DbSvr dbSvr;
	private SimpleKey keyGen;

	public UpdateAssistBook(Map curPeriod, SimpleKey keyGen, DbSvr dbSvr) {
		this.curPeriod = curPeriod;
		this.keyGen = keyGen;
		this.dbSvr = dbSvr;
	}

	public List<Eso> getUpdateEsoList() {

		List<Map> cAcctAssistZzList = dbSvr
				.queryIdForList(getSqlId(), curPeriod);

		Map nextPeriod = DateUtil.nextPeriod(curPeriod);

		// A null query result yields an empty list.
		if (cAcctAssistZzList != null) {
			for (Map book : cAcctAssistZzList) {
				// Overwriting cguid and the period makes each insert a new next-period row, not a
				// copy of the source key.
				book.put("cguid", keyGen.genKey());
				book.put("iyear", nextPeriod.get("iyear"));
				book.put("imonth", nextPeriod.get("imonth"));
				book.put("ctimestamp",System.nanoTime());

				Crud crud = new Crud("GL_AssistBook");
				crud.defineValue(book);
				updateList.add(crud.getInsertEso());
			}
		}
		return updateList;
	}

	private String getSqlId() {
		// The match is textual, so only a month that reads "12" picks the year-level query.
		if ("12".equals(MapUtils.getString(curPeriod, "imonth"))) {
			return "finance_gl_acctclose.queryAcctAssistZzListByYear";
		}

		return "finance_gl_acctclose.queryAcctAssistZzListByMonth";
	}
}
