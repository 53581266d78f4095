package com.meltavan.u3.finance.re;

import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.forge.CellForge;
import com.meltavan.u3.finance.re.forge.FormulaForge;
import com.meltavan.u3.finance.re.forge.ReportForge;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/***
 * 报表对象
 */
public class Report {

    /** The Constant log. */
    private static final Logger log = Logger.getLogger(Report.class);

    /** The id. */
    private String id;

    /** The cells. */
    private Map<String, Cell> cells;

    /** The sqlformula. */
    private Map<String, FormulaUnit> sqlformula;

    /** The programeformula. */
    private Map<String, FormulaUnit> programeformula;

    /** The label to sheet. */
    private Map labelToSheet;

    /** The sheet to label. */
    private Map<String, String> sheetToLabel;

    /** The result. */
    private Map<String, Object> result;

    /** The params. */
    private ReportParams params;

    /**
     * 构造函数.
     * 
     * @param id
     *            the id
     */
    public Report(String id) {
        // A new report starts with empty cell, formula and result maps. labelToSheet, sheetToLabel
        // and params stay null until set, and params must be set before any evaluation because it
        // is passed to the formula forge.
        this.id = id;
        cells = new HashMap<String, Cell>();
        sqlformula = new HashMap<String, FormulaUnit>();
        programeformula = new HashMap<String, FormulaUnit>();
        result = new HashMap<String, Object>();
    }

    /**
     * Evalue sql formula.
     * 
     * @param bus
     *            the bus
     */
    public void evalueSqlFormula(DataMsgBus bus) {
        // The bus argument is not read here, so callers may pass null or the request bus.
        FormulaForge ff = (FormulaForge) Context.getBean("formulaForge");
        // Results are merged with putAll, so a repeated run overwrites values under the same names
        // and keeps any others already in the map.
        result.putAll(ff.calculateFormula(getSqlformula(), params));
    }

    /**
     * 运算.
     * 
     * @param model
     *            the model
     * @return the array list< map< string, string>>
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Map<String, String>> calculate(String model) {
        // 首先计算取数公式
        evalueSqlFormula(null);

        // 循环计算其他公式
        Map cells = getCells();
        // Keys are copied to an array so the loop does not walk the live key set. A cell added
        // during evaluation then raises no ConcurrentModificationException and is not evaluated in
        // this pass. Cells run in HashMap order, not sheet order.
        Object[] cellkeys = cells.keySet().toArray();
        for (Object cellkey : cellkeys)
            ((Cell) cells.get(cellkey)).evaluate();

        // The model string picks the output of buildResult: "1" yields formula text, and any other
        // value yields formatted data.
        ReportResult reportResult = new ReportResult(model);
        reportResult.setResult(cells);
        return reportResult.buildResult();
    }

    /**
     * 运算.
     * 
     * @return the list
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> calculateData2() {
        // 首先计算取数公式
        evalueSqlFormula(null);

        // 循环计算其他公式
        Map cells = getCells();
        Object[] cellkeys = cells.keySet().toArray();
        Cell cell;
        // Each cell is formatted right after it is evaluated, since the later loop reads only the
        // formatted value.
        for (Object cellkey : cellkeys) {
            ((Cell) cells.get(cellkey)).evaluate();
            ((Cell) cells.get(cellkey)).format();
        }
        // Index 0 of the returned list holds numeric cells and index 1 holds all others. The split
        // tests the raw data type but stores the formatted value, and a cell with null data falls
        // into the second map.
        List list = new ArrayList();
        Map numData = new HashMap();
        Map otherData = new HashMap();
        for (Object cellkey : cellkeys) {
            cell = (Cell) cells.get(cellkey);
            if (Number.class.isInstance(cell.getData()))
                numData.put((String) cellkey, cell.getFormatData());
            else
                otherData.put((String) cellkey, cell.getFormatData());
        }
        list.add(numData);
        list.add(otherData);
        return list;
    }

    /**
     * 运算.
     * 
     * @return the map< string, object>
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> calculateData() {
        // 首先计算取数公式
        evalueSqlFormula(null);

        // 循环计算其他公式
        Map cells = getCells();
        Object[] cellkeys = cells.keySet().toArray();
        Cell cell;
        for (Object cellkey : cellkeys) {
            ((Cell) cells.get(cellkey)).evaluate();
            ((Cell) cells.get(cellkey)).format();
        }
        // Flat id-to-formatted-value map covering every cell in the report.
        Map map = new HashMap();
        for (Object cellkey : cellkeys) {
            cell = (Cell) cells.get(cellkey);
            map.put((String) cellkey, cell.getFormatData());
        }
        return map;
    }

    /**
     * Calc orient data.
     * 
     * @return the map< string, object>
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> calcOrientData() {
        // 首先计算取数公式
        evalueSqlFormula(null);
        // 循环计算其他公式
        Map result = new HashMap();
        Map cells = getCells();
        Object[] cellkeys = cells.keySet().toArray();
        // Unlike the other calculate methods, no format step runs here, so the map holds raw
        // evaluated data. This local map is separate from the result field.
        for (Object cellkey : cellkeys) {
            ((Cell) cells.get(cellkey)).evaluate();
            result.put((String) cellkey, ((Cell) cells.get(cellkey)).getData());
        }
        return result;
    }

    /**
     * Compile.
     */
    @SuppressWarnings("unchecked")
    public void compile() {
        // Compiles the cells already in the report. buildFromSheet adds cells without compiling
        // them, so it is followed by this call.
        FormulaForge ff = (FormulaForge) Context.getBean("formulaForge");

        Map cells = getCells();
        Object[] cellkeys = cells.keySet().toArray();

        // 编译所有单元格
        for (Object cellkey : cellkeys)
            try {
                // A failure is printed and its message becomes the cell's value, as in
                // Cell.compile, so the cell is not evaluated from an uncompiled formula.
                ff.compileCell((Cell) cells.get(cellkey));
            } catch (Exception e) {
                e.printStackTrace();
                Cell cell = (Cell) cells.get(cellkey);
                if (cell.getData() == null)
                    cell.setData(e.getMessage());
            }

    }

    /**
     * Compile.
     * 
     * @param reportId
     *            the report id
     * @param cellList
     *            the cell list
     * @param labels
     *            the labels
     * @param params
     *            the params
     * @return the report
     */
    @SuppressWarnings("unchecked")
    public static Report compile(String reportId, List<Map> cellList, Map labels,
            Map params) {
        // Each map in cellList needs the keys "id" and "formula". A missing formula throws inside
        // the try, and that entry is skipped without a cell; a cell that fails to compile gets
        // the message as its value.
        Report report = new Report(reportId);
        report.setParams(ReportParams.build(params));
        FormulaForge ff = (FormulaForge) Context.getBean("formulaForge");
        String oFormula;
        String bFormula;

        for (Map cellmap : cellList)
            try {

                String id = (String) cellmap.get("id");
                oFormula = (String) cellmap.get("formula");
                // The whole formula is upper-cased before label analysis, quoted arguments
                // included, so "qc" and "QC" compile the same.
                oFormula = oFormula.toUpperCase();
                bFormula = CellForge.analyzeOCell(id, labels, oFormula);
                Cell cell = null;
                // A repeated id in cellList updates the existing Cell in place instead of making a
                // second one, so the last entry for an id wins.
                if (report.getCell(id) == null)
                    cell = new Cell(id, oFormula, bFormula, report);
                else {
                    cell = report.getCell(id);
                    cell.setOFormula(oFormula);
                    cell.setBFormula(bFormula);
                }

                report.addCell(cell);

                ff.compileCell(cell);

            } catch (Exception e) {
                e.printStackTrace();
                Cell cell = report.getCell((String) cellmap.get("id"));
                if (cell != null && cell.getData() == null)
                    cell.setData(e.getMessage());
            }
        log.debug("i got the report!");
        return report;
    }

    /**
     * Builds the report from sheet.
     * 
     * @param cells
     *            the cells
     * @param labels
     *            the labels
     * @param params
     *            the params
     * @return the report
     */
    @SuppressWarnings("unchecked")
    public static Report buildFromSheet(Map cells, Map labels, Map params) {
        // Sheet-built reports have an empty id. params must not be null, because it is read
        // directly below and by ReportParams.build.
        Report report = new Report("");
        report.setParams(ReportParams.build(params));

        for (Iterator ci = cells.keySet().iterator(); ci.hasNext();) {
            String id = (String) ci.next();
            String oFormula = (String) cells.get(id);

            // Cells whose formula is null or whitespace get no Cell at all, so getCell returns
            // null for them.
            if (StringUtils.isNotBlank(oFormula)) {

                Map cprops = null;
                // Optional per-cell properties live under the params key "cellProperty", keyed by
                // cell id. cprop stays null when either level is absent.
                Object obj = params.get("cellProperty");
                if (obj != null)
                    cprops = (Map) obj;

                Map cprop = null;
                if (null != cprops) {
                    obj = cprops.get(id);
                    if (obj != null)
                        cprop = (Map) obj;
                }

                Cell cell = Cell.build(id, oFormula, report, labels, cprop);

                report.addCell(cell);

            }

        }
        // Without labels, both label maps stay null.
        if (labels != null) {
            report.setLabelToSheet(labels);
            report.setSheetToLabel(ReportUtil.sheetToLabel(labels));
        }

        return report;
    }

    public static Report build(String id, List<Map> cellList, List<Map> formulaList,
            String dataSource, Map map) throws Exception {
        // Exceptions from any forge step reach the caller; ReportFactory.formReport catches them.
        Report report = new Report(id);
        ReportForge.buildCells(report, cellList);
        ReportForge.buildFormulas(report, formulaList);
        ReportForge.buildLabels(report, dataSource);
        ReportForge.buildParams(report, map);
        return report;
    }

    /**
     * Gets the cells.
     * 
     * @return the cells
     */
    public Map<String, Cell> getCells() {
        // Returns the live map, so changes made through it affect the report directly.
        return cells;
    }

    /**
     * Sets the cells.
     * 
     * @param cells
     *            the cells
     */
    public void setCells(Map<String, Cell> cells) {
        this.cells = cells;
    }

    /**
     * Gets the cell.
     * 
     * @param id
     *            the id
     * @return the cell
     */
    public Cell getCell(String id) {
        return cells.get(id);
    }

    /**
     * Adds the cell.
     * 
     * @param cell
     *            the cell
     */
    public void addCell(Cell cell) {
        // Cells are keyed by their own id, so adding a cell with an existing id replaces the
        // earlier one.
        cells.put(cell.getId(), cell);
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id.
     * 
     * @param id
     *            the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the programeformula.
     * 
     * @return the programeformula
     */
    public Map<String, FormulaUnit> getProgrameformula() {
        return programeformula;
    }

    /**
     * Sets the programeformula.
     * 
     * @param programeformula
     *            the programeformula
     */
    public void setProgrameformula(Map<String, FormulaUnit> programeformula) {
        this.programeformula = programeformula;
    }

    /**
     * Gets the sqlformula.
     * 
     * @return the sqlformula
     */
    public Map<String, FormulaUnit> getSqlformula() {
        return sqlformula;
    }

    /**
     * Sets the sqlformula.
     * 
     * @param sqlformula
     *            the sqlformula
     */
    public void setSqlformula(Map<String, FormulaUnit> sqlformula) {
        this.sqlformula = sqlformula;
    }

    /**
     * 获取目录.
     * 
     * @return the label to sheet
     */
    public Map getLabelToSheet() {
        return labelToSheet;
    }

    /**
     * 设置目录.
     * 
     * @param labelToSheet
     *            the label to sheet
     */
    public void setLabelToSheet(Map labelToSheet) {
        this.labelToSheet = labelToSheet;
    }

    /**
     * Gets the sheet to label.
     * 
     * @return the sheet to label
     */
    public Map<String, String> getSheetToLabel() {
        return sheetToLabel;
    }

    /**
     * Sets the sheet to label.
     * 
     * @param sheetToLabel
     *            the sheet to label
     */
    public void setSheetToLabel(Map<String, String> sheetToLabel) {
        this.sheetToLabel = sheetToLabel;
    }

    /**
     * Gets the result.
     * 
     * @return the result
     */
    public Map<String, Object> getResult() {
        return result;
    }

    /**
     * Sets the result.
     * 
     * @param result
     *            the result
     */
    public void setResult(Map<String, Object> result) {
        this.result = result;
    }

    /**
     * Adds the result.
     * 
     * @param name
     *            the name
     * @param res
     *            the res
     */
    public void addResult(String name, Object res) {
        result.put(name, res);
    }

    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String[] args) {
        String as = "";
        String[] axs = as.split(",");
        System.out.println(axs.length + axs[0]);
    }

    /**
     * Gets the params.
     * 
     * @return the params
     */
    public ReportParams getParams() {
        return params;
    }

    /**
     * Sets the params.
     * 
     * @param params
     *            the params
     */
    public void setParams(ReportParams params) {
        this.params = params;
    }

}
