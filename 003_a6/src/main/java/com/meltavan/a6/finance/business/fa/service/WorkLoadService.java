/*
 * Reads and writes fixed-asset workload data: one FA_WorkLoad head per year and period, plus
 * FA_WorkLoadLine rows tied to it by cHeadGUID. saveWorkLoad inserts the head and returns its new
 * key. getWorkLoadList stamps fresh keys and that head key onto the lines, and saveWorkLoadList
 * inserts them in one batch. Line queries come from named SQL whose {cCardGUIDs} placeholder is
 * filled by text substitution before year and period are bound.
 */
package com.meltavan.a6.finance.business.fa.service;

import com.meltavan.a6.finance.business.fa.model.WorkLoadLine;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.NoCaseMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class WorkLoadService {

	private DbSvr db = null;

	public WorkLoadService() {
		this.db = DbSvr.getDbService(null);
	}

	public WorkLoadService(DbSvr db) {
		this.db = db;
	}

	public List<Map> getWorkLoadLine(int iYear, int iPeriod, String cCardGUIDs) {
		// A blank card list falls through to the two-argument form, which substitutes the column
		// expression fwl.cCardGUID. That text is never blank, so the two methods do not call each
		// other in a loop.
		if (StringUtils.isBlank(cCardGUIDs)) {
			return getWorkLoadLine(iYear, iPeriod);
		}
		String sql = db.getSQL("finance_fa_gdzcgzl_gzl.getWorkLoadLine");
		sql = sql.replaceAll("\\{cCardGUIDs\\}", cCardGUIDs);
		// Four values are bound, so the named query takes year and period twice, in that order.
		return db.getListResult(sql, new Object[] { iYear, iPeriod, iYear, iPeriod });
	}

	public List<Map> getWorkLoadLine(int iYear, int iPeriod) {
		return getWorkLoadLine(iYear, iPeriod, "fwl.cCardGUID");
	}

	public List<WorkLoadLine> convertWorkLoadList(List<Map> list) {
		// Null gives null, while an empty list gives an empty list.
		if (list == null) {
			return null;
		}
		List<WorkLoadLine> result = new ArrayList<WorkLoadLine>();
		for (Map map : list) {
			result.add(new WorkLoadLine(map));
		}
		return result;
	}

	public List<Map> createWorkLoadLine(int iYear, int iPeriod, String cCardGUIDs) {
		String sql = db.getSQL("finance_fa_gdzcgzl_gzl.getWorkLoadLineNull");
		sql = sql.replaceAll("\\{cCardGUIDs\\}", cCardGUIDs);
		return db.getListResult(sql, new Object[] { iYear, iPeriod });
	}

	public String saveWorkLoad(Map workLoad) {
		Crud crud = new Crud("FA_WorkLoad");
		String cGUID = SimpleKey.getInstance().genKey();
		// The caller's map is changed in place: cGUID gets the new key and iStatus becomes 1. Only
		// the columns listed below are inserted.
		workLoad.put("cGUID", cGUID);
		workLoad.put("iStatus", 1);
		crud.defineValue("cGUID;iYear;iPeriod;iStatus;dOperateDate;cOperateGUID;cCreatorGUID", workLoad);
		db.execute(crud.getInsertEso());
		return cGUID;
	}

	public List<WorkLoadLine> getWorkLoadList(String cGUID, List<Map> list) {
		List<WorkLoadLine> result = new ArrayList<WorkLoadLine>();
		for (Map map : list) {
			WorkLoadLine wll = new WorkLoadLine(map);
			wll.setCguid(SimpleKey.getInstance().genKey());
			wll.setHeadGUID(cGUID);
			result.add(wll);
		}
		return result;
	}

	public void saveWorkLoadList(List<WorkLoadLine> wls) {

		List<Eso> esos = new ArrayList<Eso>();
		for (WorkLoadLine wll : wls) {
			Crud crud = new Crud("FA_WorkLoadLine");
			crud.defineValue(wll);
			esos.add(crud.getInsertEso());
		}
		db.executeAllEso(esos);
	}

	public Map getWorkLoad(int iYear, int iPeriod) {

		return db.getOneRecorder("select * from FA_WorkLoad where iYear=? and iPeriod=?", new Object[] { iYear, iPeriod });

	}

	public List<WorkLoadLine> getWorkLoadByPeriod(int iYear, int iPeriod) {

		List<Map> worklist = db
				.getListResult("select wll.* from FA_WorkLoad wl join FA_WorkLoadLine wll on wl.cGUID=wll.cHeadGUID where wl.iYear=? and wl.iPeriod=?",
				new Object[] { iYear, iPeriod });

		return convertWorkLoadList(worklist);

	}

	public Map<String, WorkLoadLine> indexWorkLoad(List<WorkLoadLine> workLoadList, String key) {
		// Keys are each line's value for the given field. A later line with the same value
		// replaces an earlier one, and empty or null input gives an empty map.
		if (CollectionUtils.isEmpty(workLoadList)) {
			return new NoCaseMap();
		}
		Map<String, WorkLoadLine> result = new NoCaseMap();
		for (WorkLoadLine wll : workLoadList) {
			result.put(wll.getString(key), wll);
		}
		return result;
	}
}
