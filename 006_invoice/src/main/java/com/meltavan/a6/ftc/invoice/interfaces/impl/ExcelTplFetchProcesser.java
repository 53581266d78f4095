/*
 * Reads the uploaded Excel file from the context's "fileupload" map and turns each sheet into a
 * list of row maps keyed by field name. The translation uses the header-name-to-field map for that
 * sheet index from the constructor list. Row 0 of a sheet is its header, and each later row
 * becomes a NoCaseMap. Rows whose cells are all blank are dropped.
 */
package com.meltavan.a6.ftc.invoice.interfaces.impl;

import com.meltavan.a6.ftc.invoice.interfaces.ImporterFetcher;
import com.meltavan.a6.ftc.invoice.service.ReadExcelService;
import com.meltavan.platform.util.NoCaseMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * excel模板数据获取接口
 */
public class ExcelTplFetchProcesser implements ImporterFetcher{

	/**
	 * The entry at index i maps header text to field names for sheet i, so the list must cover
	 * every non-empty sheet's index.
	 */
	private List<Map> headerMaps;
	
	
	public ExcelTplFetchProcesser(List<Map> headerMaps) {
		super();
		this.headerMaps = headerMaps;
	}


	@Override
	public Object getImportData(Map context) {
		
		Map<String, File> uploads = (Map<String, File>)context.get("fileupload");
		if(MapUtils.isEmpty(uploads)){
			return null;
		}
		File file = null;
		Iterator<Map.Entry<String, File>> iter = uploads.entrySet().iterator();
		Map.Entry<String, File> entry;
		// With several uploads, the last entry's file and name win. "12_invoice.xls" is stored as
		// "invoice.xls". A name with no underscore is kept whole, because indexOf returns -1 and
		// -1 + 1 is 0.
		while (iter.hasNext()) {
			entry = iter.next();
			file = entry.getValue();
			String filename = file.getName();
			context.put("importTemplateFileName", filename.subSequence(filename.indexOf("_") + 1, filename.length()));
		}
		List<String[][]> sourceData = ReadExcelService.readExcel(file);
		return parseData(sourceData);
	}
	
	private List<List<Map>> parseData(List<String[][]> sourceData){
		if(CollectionUtils.isEmpty(sourceData)){
			return null;
		}
		List<List<Map>> dataList = new ArrayList<List<Map>>();
		for(int i = 0; i < sourceData.size(); i ++) {
			String[][] data = sourceData.get(i);
			// Empty sheets add no entry, so later sheets shift to lower positions in the result.
			if(ArrayUtils.isEmpty(data)){
				continue;
			}
			// 表头名称到字段名的映射
			Map headerMap = headerMaps.get(i);
			List<Map> sheetData = new ArrayList<Map>();
			for(int j = 1; j < data.length; j ++) {
				Map row = new NoCaseMap();
				boolean isNullRow = true;
				for(int k = 0; k < data[j].length; k++) {
					if(StringUtils.isNotBlank(data[j][k])){
						isNullRow = false;
					}
					// Header text that is not in the map gives a null key. Each data row must be
					// no wider than the header row.
					row.put(headerMap.get(data[0][k]), data[j][k]);
				}
				if(!isNullRow){
					sheetData.add(row);	
				}
			}
			dataList.add(sheetData);
		}
		
		return dataList; 
	}
	
}
