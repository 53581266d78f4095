/*
 * Carries general-ledger book rows forward into the next period. A named query is run with
 * curPeriod as its parameters; the year-level query is used when closing month 12 and the
 * month-level one otherwise. Each returned row gets a new key, the next period's year and month,
 * and a nanoTime timestamp, and becomes a GL_AccountBook insert Eso. Nothing is written here; the
 * caller executes the list.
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
 * 更新总账期间数据
 * 
 */
public class UpdateAccountBook {

	private List<Eso> updateList = new ArrayList<Eso>();
	private Map curPeriod;
	private DbSvr dbSvr;
	private SimpleKey keyGen;
	
	public UpdateAccountBook(Map curPeriod,SimpleKey keyGen, DbSvr dbSvr) {
		this.curPeriod = curPeriod;
		this.keyGen = keyGen;
		this.dbSvr = dbSvr;
	}

	public List<Eso> getUpdateEsoList() {
		
		// A null result leaves the list empty instead of failing.
		List<Map> cAcctZzList = dbSvr.queryIdForList(getSqlId(), curPeriod);
		Map nextPeriod = DateUtil.nextPeriod(curPeriod);

		if (cAcctZzList != null){
			// 防止查询结果为null时报错
			for (Map book : cAcctZzList) {
				// The fresh key and period overwrite the queried values, so the insert adds a new
				// row rather than repeating the source row.
				book.put("cguid", keyGen.genKey());
				book.put("iyear", nextPeriod.get("iyear"));
				book.put("imonth", nextPeriod.get("imonth"));
				book.put("ctimestamp", System.nanoTime());

				Crud crud = new Crud("GL_AccountBook");
				crud.defineValue(book);
				updateList.add(crud.getInsertEso());
			}
		}
		return updateList;
	}

	private String getSqlId(){
		// The month is compared as text, so 12 stored as an Integer or as "12" selects the year
		// query, but "012" would not.
		if("12".equals(MapUtils.getString(curPeriod, "imonth"))){
			return "finance_gl_acctclose.queryAcctZzListByYear";
		}
		
		return "finance_gl_acctclose.queryAcctZzListByMonth";
	}
}
