/*
 * Gathers report cells by key and turns them into a list of small maps, each holding an id, data
 * and a note. buildResult picks the mode: model 1 gives each cell's formula prefixed with =, and
 * any other model gives its formatted data. Every cell is first formatted against the Report. A
 * cell with a blank formula gets empty data, and a cell with a formula but null data is left out.
 * The list order follows HashMap iteration, not insertion.
 */
package com.meltavan.a6.finance.business.report.modal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ReportResult {

	private static final Logger log = Logger.getLogger(ReportResult.class);
	
	private Map<String,Cell> result;
	
	/**
	 * Only the exact string 1 selects formula output. The default 0 and any other value, including
	 * null passed to the second constructor, give data output.
	 */
	private String model = "0";
	
	public ReportResult(){
		result = new HashMap<String,Cell>();
	}
	
	public ReportResult(String model){
		this.model = model;
		result = new HashMap<String,Cell>();
	}
	
	
	public Map<String, Cell> getResult() {
		return result;
	}

	public void setResult(Map<String, Cell> result) {
		this.result = result;
	}
	
	/**
	 * A repeated key replaces the earlier cell.
	 */
	public void addResult(String key,Cell value){
		result.put(key, value);
	}
	
	private ArrayList<Map<String,String>> buildData(Report report){
		ArrayList<Map<String,String>> rtn = new ArrayList<Map<String,String>>();
		Collection<Cell> resultList = result.values();
		for(Cell one : resultList){
			one.format(report);
			if(StringUtils.isBlank(one.getOformula())){
				Map<String,String> map = new HashMap<String, String>();
				map.put("id", one.getId());
				map.put("data", "");
				map.put("note", one.buildNote());
				rtn.add(map);
			}else if(one.getData() != null){
				Map<String,String> map = new HashMap<String, String>();
				map.put("id", one.getId());
				map.put("data", one.getFormatData());
				map.put("note", one.buildNote());
				rtn.add(map);
				log.debug(one.getId()+"单元格  ： "+one.buildNote());
			}
			
		}
		return rtn;
	}
	
	private ArrayList<Map<String,String>> buildFormula(Report report){
		ArrayList<Map<String,String>> rtn = new ArrayList<Map<String,String>>();
		Collection<Cell> resultList = result.values();
		for(Cell one : resultList){
			one.format(report);
			if(StringUtils.isBlank(one.getOformula())){
				Map<String,String> map = new HashMap<String, String>();
				map.put("id", one.getId());
				map.put("data", "");
				map.put("note", one.buildNote());
				rtn.add(map);
			}else if(one.getData() != null){
				Map<String,String> map = new HashMap<String, String>();
				map.put("id", one.getId());
				map.put("data", "="+one.getOformula());
				map.put("note", one.buildNote());
				rtn.add(map);
				log.debug(one.getId()+"单元格  ： "+one.buildNote());
			}
			
		}
		return rtn;
	}
	
	public ArrayList<Map<String,String>> buildResult(Report report){
		if("1".equals(model)){
			return this.buildFormula(report);
		}else{
			return this.buildData(report);
		}
		
	}
	
}
