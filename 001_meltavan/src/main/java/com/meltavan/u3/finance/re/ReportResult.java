/*
 * Converts a set of evaluated cells into a list of maps with the keys "id", "data" and "note" for
 * display. Report.calculate builds one with its model, hands over its own cells map after
 * evaluating every cell, and calls buildResult. Model "1" selects the formula view, where data is
 * "=" plus the original formula. Any other model selects the value view, which uses each cell's
 * formatted data. Both views format every cell first, give blank-formula cells empty data, and
 * leave out cells that have a formula but null data.
 */
package com.meltavan.u3.finance.re;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/***
 * 报表计算结果对象
 */
public class ReportResult {

    /** The Constant log. */
    private static final Logger log = Logger.getLogger(ReportResult.class);
    /** The result. */
    private Map<String, Cell> result;
    /** The model. */
    private String model = "0";

    /**
     * 构造函数.
     */
    public ReportResult() {
        result = new HashMap<String, Cell>();
    }

    /**
     * 构造函数.
     * 
     * @param model
     *            the model
     */
    public ReportResult(String model) {
        // A null model is allowed and gives the value view, because buildResult only tests
        // "1".equals(model).
        this.model = model;
        result = new HashMap<String, Cell>();
    }

    /**
     * Gets the result.
     * 
     * @return the result
     */
    public Map<String, Cell> getResult() {
        return result;
    }

    /**
     * Sets the result.
     * 
     * @param result
     *            the result
     */
    public void setResult(Map<String, Cell> result) {
        // Keeps the given map itself rather than a copy, so a later addResult writes into the
        // caller's map, such as a report's cells.
        this.result = result;
    }

    /**
     * Adds the result.
     * 
     * @param cellId
     *            the cell id
     * @param cell
     *            the cell
     */
    public void addResult(String cellId, Cell cell) {
        result.put(cellId, cell);

    }

    /**
     * Builds the data.
     * 
     * @return the array list
     */
    private ArrayList<Map<String, String>> buildData() {
        ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        // The list follows HashMap value order, which is unspecified, so entries are not sorted by
        // cell id.
        Iterator<Cell> ri = result.values().iterator();

        while (ri.hasNext()) {
            Cell cell = ri.next();
            // Formatting runs before any check, so even cells that are left out get formatted.
            cell.format();
            // A cell with a null, empty or whitespace-only original formula still yields an entry,
            // with empty data and its note.
            if (StringUtils.isBlank(cell.getOFormula())) {
                Map<String, String> resObj = new HashMap<String, String>();
                resObj.put("id", cell.getId());
                resObj.put("data", "");
                resObj.put("note", cell.getNote());
                dataList.add(resObj);
            } else if (cell.getData() == null) {
            } else {
                Map<String, String> resObj = new HashMap<String, String>();
                resObj.put("id", cell.getId());
                resObj.put("data", cell.getFormatData());
                resObj.put("note", cell.getNote());
                dataList.add(resObj);
                if (log.isDebugEnabled())
                    log.debug(cell.getId() + "单元格  ： " + cell.getNote());
            }

        }
        return dataList;
    }

    /**
     * Builds the formula.
     * 
     * @return the array list
     */
    private ArrayList<Map<String, String>> buildFormula() {
        ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        Iterator<Cell> ri = result.values().iterator();

        while (ri.hasNext()) {
            Cell cell = ri.next();
            cell.format();
            // Same filter as buildData: a cell with a formula but null data gives no entry.
            if (StringUtils.isBlank(cell.getOFormula())) {
                Map<String, String> resObj = new HashMap<String, String>();
                resObj.put("id", cell.getId());
                resObj.put("data", "");
                resObj.put("note", cell.getNote());
                dataList.add(resObj);
            } else if (cell.getData() == null) {
            } else {
                Map<String, String> resObj = new HashMap<String, String>();
                resObj.put("id", cell.getId());
                // For example, an original formula A1+B1 is sent as "=A1+B1", whatever its
                // computed value.
                resObj.put("data", "=" + cell.getOFormula());
                resObj.put("note", cell.getNote());
                dataList.add(resObj);
                if (log.isDebugEnabled())
                    log.debug(cell.getId() + "单元格  ： " + cell.getNote());
            }

        }
        return dataList;
    }

    /**
     * Builds the result.
     * 
     * @return the array list
     */
    public ArrayList<Map<String, String>> buildResult() {
        // Only "1" gives formulas; the default "0", null or any other value gives formatted data.
        if ("1".equals(model))
            return buildFormula();
        else
            return buildData();

    }
}
