/*
 * Reads report cells from the database into maps keyed by each row's ccellid, building current
 * cells through CellForge and history cells through Cell.buildHisCell. It also runs insert and
 * delete statements. Each method takes its statement from the SqlInfo it is given, filled from the
 * DataMsgBus, so the SQL itself comes from the caller.
 */
package com.meltavan.a6.finance.business.report.service;

import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有对cell的操作
 */
public class CellService {
	@SuppressWarnings("rawtypes")
	public Map<String,Cell> loadCells(DbSvr db,DataMsgBus bus,SqlInfo cellsql){
		Map<String,Cell> cells = new HashMap<String,Cell>();
		List<Map> cellsList = db.executeQuery(cellsql.getEso(bus));
		// When the query returns no rows, the method returns an empty map, never null.
		if(cellsList==null||cellsList.isEmpty()){
			return cells;
		}
		for(Map map : cellsList){
			Cell cell = CellForge.buildCellFromDB(map);
			// The key is the row's ccellid column, not the id value read into the cell.
			cells.put(map.get("ccellid").toString(), cell);
		}
		return cells;
	}
	
	@SuppressWarnings("rawtypes")
	public Map<String,Cell> loadHistoryCells(DbSvr db,DataMsgBus bus,SqlInfo cellsql){
		Map<String,Cell> cells = new HashMap<String,Cell>();
		List<Map> cellsList = db.executeQuery(cellsql.getEso(bus));
		if(cellsList==null||cellsList.isEmpty()){
			return cells;
		}
		for(Map map : cellsList){
			Cell cell = Cell.buildHisCell(map);
			cells.put(map.get("ccellid").toString(), cell);
		}
		return cells;
	}
	
	/**
	 * Runs the caller's statement on the bus, as ReportService saves a report.
	 */
	public void insertCells(DbSvr db,DataMsgBus bus,SqlInfo cellsql){
		db.execute(cellsql.getEso(bus));
	}
	
	public void delelteCells(DbSvr db,DataMsgBus bus,SqlInfo cellsql){
		// Runs exactly like insertCells; what gets deleted depends only on the statement cellsql
		// builds from the bus.
		db.execute(cellsql.getEso(bus));
	}
}
