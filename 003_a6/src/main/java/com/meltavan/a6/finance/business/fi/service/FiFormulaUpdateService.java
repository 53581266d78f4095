/*
 * Rewrites every stored report formula. getAllFormulas loads cguid and cformula from fi_report,
 * and each formula passes through AcctUpdater and then XjllUpdater using the shared rule. Each
 * changed, non-blank formula becomes one update statement, and all of them run in a single
 * executeAllEso call. The rule must be set before updateFormula runs: with a null rule each row
 * throws, is logged and skipped, and nothing is written.
 */
package com.meltavan.a6.finance.business.fi.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 根据规则更新报表中的公式
 */
public class FiFormulaUpdateService {
	
	private static final Logger log = Logger.getLogger(FiFormulaUpdateService.class);
	private final DbSvr dbSvr = DbSvr.getDbService(null);
	private List<IFormulaUpdater> updaters = new ArrayList<IFormulaUpdater>();
	private UpdateRule rule;
	
	public FiFormulaUpdateService() {
		super();
		//添加所有的更新器
		updaters.add(new AcctUpdater());
		updaters.add(new XjllUpdater());
	}

	public FiFormulaUpdateService(UpdateRule rule) {
		super();
		updaters.add(new AcctUpdater());
		updaters.add(new XjllUpdater());
		this.rule = rule;
	}

	public UpdateRule getRule() {
		return rule;
	}

	public void setRule(UpdateRule rule) {
		this.rule = rule;
	}

	public void updateFormula(){
		//获取所有的公式
		List<Map> list = getAllFormulas();
		List<Eso> esoList = new ArrayList<Eso>();
		for (Map m : list) {
			try {
				// A null cguid or cformula throws here; the catch logs and skips that row and the
				// loop goes on.
				String cguid = m.get("cguid").toString();
				String formula = m.get("cformula").toString();
				String newFormula = formula;
				// XjllUpdater receives AcctUpdater's output, not the stored formula.
				for (IFormulaUpdater updater : updaters) {
					newFormula = updater.doUpdate(newFormula,rule);
				}
				if(!newFormula.equals(formula) && !StringUtils.isBlank(newFormula)){//新旧公式不相同时才更新
					esoList.add(buildUpdateEso(cguid, newFormula));
				}
			} catch (Exception e) {
				log.warn("Formula update failed for report row " + m.get("cguid"), e);
				continue;
			}
		}
		dbSvr.executeAllEso(esoList);
	}
	
	private List<Map> getAllFormulas(){
		String sql ="select cguid,cformula from fi_report";
		Eso eso = new SqlInfo(sql).getEso(new HashMap<String,String>());
		return dbSvr.executeQuery(eso);
	}
	
	private Eso buildUpdateEso(String cguid,String formula){
		String sql ="update fi_report set cformula={formula} where cguid={cguid}";
		Map map = new HashMap<String, String>();
		map.put("cguid", cguid);
		map.put("formula", formula);
		return new SqlInfo(sql).getEso(map);
	}

	
}
