/*
 * Holds one report's cells, its SQL formulas and a shared result map, and runs them in two phases:
 * compile readies every cell, then each calculate variant first merges the SQL formula results
 * into the result map and then evaluates (and usually formats) every cell against this report. The
 * variants differ in what they hand back: nothing, a ReportResult view chosen by a model, the
 * formatted values split by whether the data is empty, all formatted values, or the raw
 * unformatted data. Reports come either from an edited sheet (buildFromSheet) or from database
 * rows through ReportForge (build). The label maps, params, constraints and label status stay null
 * until set.
 */
package com.meltavan.a6.finance.business.report.modal;

import com.meltavan.a6.finance.business.formula.modal.FormulaUnit;
import com.meltavan.a6.finance.business.formula.service.FormulaForge;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.a6.finance.business.report.service.ReportForge;
import com.meltavan.a6.finance.business.util.PatternFactory;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Report {
    public boolean isConfirm() {
		return confirm;
	}
	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
	private static final Logger log = Logger.getLogger(Report.class);
	/**
	 * Starts with empty cell, SQL formula, program formula and result maps, so addCell and
	 * addResult work at once; labelToSheet, sheetToLabel, params, constraints and labelStatus
	 * remain null until their setters run.
	 */
	public Report(String reportId){
        this.id = reportId;
        this.cells = new HashMap<String, Cell>();
        this.sqlformula = new HashMap<String, FormulaUnit>();
        this.programeformula = new HashMap<String, FormulaUnit>();
        this.result = new HashMap<String, Object>();
    }
	/**
	 * Only exposed through isConfirm and setConfirm; nothing else in this class reads it.
	 */
	private boolean confirm=false;
    /**
     * Runs every SQL formula through the formulaForge bean with this report's params and merges
     * the answers into result.
     */
    public void evalueSqlFormula(DataMsgBus bus){
        // Both AcctInfoThread hooks get the service DbSvr returns for a null name before the
        // formulas are computed.
        AcctInfoThread.settAcctThread(DbSvr.getDbService(null));
        AcctInfoThread.setReportUtil(DbSvr.getDbService(null));
        FormulaForge forge = (FormulaForge)Context.getBean("formulaForge");
	 // putAll lets a SQL result replace any value already stored under the same key, including one
	 // written earlier through addResult.
	 this.result.putAll(forge.calculateFormula(this.getSqlformula(),this.params));
    }

    
    /**
     * Returns null, so anything that needs the outcome has to read getCells or getResult
     * afterwards.
     */
    public ArrayList<Map<String,String>> calculate(){
    	 evalueSqlFormula(null);

        Map<String, Cell> cellMap = getCells();

        // Keys are copied to an array first, so a cell added to the map while another is evaluated
        // is not visited and cannot break the loop with a ConcurrentModificationException. HashMap
        // order is unspecified, so cells are not processed in sheet order.
        Object[] keys = cellMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) { 
            // Each cell is evaluated and then formatted before the next one starts.
            cellMap.get((String)keys[i]).evaluate(this);
              cellMap.get((String)keys[i]).format(this);
        } 
        return null;
    }

    /**
     * Same evaluate-and-format pass as calculate, then a ReportResult for the given model wraps
     * the cell map and builds the rows from the passed report (the factory passes this same
     * report).
     */
    public ArrayList<Map<String,String>> calculateIntax(String model,Report report) {
        evalueSqlFormula(null);
        Map<String, Cell> cellMap = getCells();

        Object[] keys = cellMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            cellMap.get((String) keys[i]).evaluate(this);
            cellMap.get((String)keys[i]).format(this);
            String aString="";
        }

        ReportResult result = new ReportResult(model);
        result.setResult(cellMap);


        return result.buildResult(report);
    }

    /**
     * Returns a two-element list: index 0 maps cell id to formatted data for cells whose data text
     * is non-empty, index 1 holds the cells whose data text is empty.
     */
    public List<Map<String, Object>> calculateData2() {
        evalueSqlFormula(null);
        Map<String, Cell> cellMap = getCells();

        Object[] keys = cellMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            cellMap.get((String) keys[i]).evaluate(this);
            cellMap.get((String)keys[i]).format(this);
        }

        List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
        Map<String, Object> rtnRightMap = new HashMap<String, Object>();
        Map<String, Object> rtnWrongMap = new HashMap<String, Object>();

        for(int i=0;i<keys.length;i++){
            Cell cell = cellMap.get(keys[i]);
            // Concatenating with "" turns a null data value into the text "null", which is
            // non-empty, so such a cell lands in the first map; only an actual empty string goes
            // to the second.
            String data = cell.getData()+"";
            if(!data.equals("")){
                if(data.matches(PatternFactory.number+"")){
                    //　正常结果
                }
                rtnRightMap.put((String)keys[i], cell.getFormatData());
            }else{
                rtnWrongMap.put((String)keys[i], cell.getFormatData());
            }
        }
        rtnList.add(rtnRightMap);
        rtnList.add(rtnWrongMap);

        return rtnList;
    }

    /**
     * Maps every cell id to its formatted data after one full evaluate-and-format pass, using the
     * same keys as getCells.
     */
    public Map<String, Object> calculateData() {
    	
        evalueSqlFormula(null);

        Map<String, Cell> cellMap = getCells();

        Object[] keys = cellMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            cellMap.get((String) keys[i]).evaluate(this);
            cellMap.get((String)keys[i]).format(this);
        }

        Map<String, Object> rtnMap = new HashMap<String, Object>();
        for(int i=0;i<keys.length;i++){
            Cell cell = cellMap.get(keys[i]);
            rtnMap.put((String) keys[i], cell.getFormatData());
        }
        return rtnMap;
    }

    /**
     * Evaluates without formatting and returns each cell's raw data, so values keep their own type
     * instead of the formatted text.
     */
    public  Map<String,Object> calcOrientData(){
    	evalueSqlFormula(null);
    	Map<String,Object> rtnMap=new HashMap<String, Object>();
        Map<String,Cell> cellMap=getCells();
        Object[] keys=cellMap.keySet().toArray();
        for(int i=0;i<keys.length;i++){
        	cellMap.get((String)keys[i]).evaluate(this);
        	rtnMap.put((String)keys[i],cellMap.get((String)keys[i]).getData());
          
        }
         return rtnMap;
    }

    /**
     * Compiles every cell against this report; the factory always calls it after building a report
     * and before any calculate method.
     */
    public void compile(){
        FormulaForge forge = (FormulaForge)Context.getBean("formulaForge");

        Map<String, Cell> cellMap = getCells();

        Object[] keys = cellMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            cellMap.get((String) keys[i]).compile(this);
        }
    }
    /**
     * Builds a report with an empty id from a sheet's cell texts: ReportParams.build converts the
     * params map, and a cell is created only when its text is not blank (null, empty or
     * whitespace), so such ids are absent from getCells. Cell.build receives the labels map
     * directly, because the report's label maps are set only after the loop.
     */
    public static Report buildFromSheet(Map cells,Map labels,Map params){
        Report report=new Report("");
        ReportParams rp=ReportParams.build(params);
        report.setParams(rp);
        Iterator keyItr=cells.keySet().iterator();
        while(keyItr.hasNext()){
            String cellId=(String)keyItr.next();
            String text=(String)cells.get(cellId);
            if(StringUtils.isNotBlank(text)){
                Cell cell=Cell.build(cellId, text, report,labels);
                report.addCell(cell);
            }
        }
        // With null labels, labelToSheet and sheetToLabel stay null.
        if(labels!=null){
          report.setLabelToSheet(labels);
          report.setSheetToLabel(ReportUtil.sheetToLabel(labels));
        }
        return report;
    }
   /**
    * Assembles a database-defined report through ReportForge in a fixed order, cells, formulas,
    * labels, params; any failure there propagates as an Exception.
    */
   public  static Report build(String reportId,List<Map> cellList,List<Map> formulaList,String label,Map paramMap) throws Exception{
       Report report = new Report(reportId);
       ReportForge.buildCells(report, cellList);
       ReportForge.buildFormulas(report, formulaList);
       ReportForge.buildLabels(report, label);
       ReportForge.buildParams(report, paramMap);
       return report;
   }

    public Map<String, Cell> getCells() {
        return cells;
    }

    public void setCells(Map<String, Cell> cells) {
        this.cells = cells;
    }

    public Cell getCell(String cellId) {
        return cells.get(cellId);
    }

    /**
     * Keyed by the cell's id, so adding a cell whose id already exists replaces the old one.
     */
    public void addCell(Cell cell) {
        this.cells.put(cell.getId(), cell);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, FormulaUnit> getProgrameformula() {
        return programeformula;
    }

    public void setProgrameformula(Map<String, FormulaUnit> programeformula) {
        this.programeformula = programeformula;
    }
    public Map<String, FormulaUnit> getSqlformula() {
        return sqlformula;
    }

    public void setSqlformula(Map<String, FormulaUnit> sqlformula) {
        this.sqlformula = sqlformula;
    }
    public Map getLabelToSheet() {
        return labelToSheet;
    }

    public void setLabelToSheet(Map labelToSheet) {
        this.labelToSheet = labelToSheet;
    }

    public Map<String, String> getSheetToLabel() {
        return sheetToLabel;
    }

    public void setSheetToLabel(Map<String, String> sheetToLabel) {        
        this.sheetToLabel = sheetToLabel;
    }
    


    public Map<String, Object> getResult() {
        return result;
    }

    public void setResult(Map<String, Object> result) {
        this.result = result;
    }
    /**
     * Writes into the same map that evalueSqlFormula fills, so a cell result and a SQL result
     * under one key overwrite each other.
     */
    public void addResult(String cellId, Object result) {
        this.result.put(cellId, result);
    }
    /**
     * Splitting an empty string with String.split yields one empty element, so this prints 1
     * followed by nothing.
     */
    public static void main(String[] args) {
    	String a="";
    	String []b=a.split(",");
    	System.out.println(b.length+b[0]);
	}
    public ReportParams getParams() {
        return params;
    }

    public void setParams(ReportParams params) {
        this.params = params;
    }

    public Constraints getConstraints() {
        return constraints;
    }

    public void setConstraints(Constraints constraints) {
        this.constraints = constraints;
    }

    public Map<String, String> getLabelStatus() {
        return labelStatus;
    }

    public void setLabelStatus(Map<String, String> labelStatus) {
        this.labelStatus = labelStatus;
    }

    public Map<String, Object> getDefineMap() {
        return defineMap;
    }

    public void setDefineMap(Map<String, Object> defineMap) {
        this.defineMap = defineMap;
    }

    private String id;
    private Map<String,Cell> cells;
    private Map<String,FormulaUnit> sqlformula;
    private Map<String,FormulaUnit> programeformula;
    private Map<String,String> labelToSheet;//标号到cell的映射
    /**
     * Reverse of labelToSheet, derived by ReportUtil.sheetToLabel whenever labels are present.
     */
    private Map<String,String> sheetToLabel;
    private Map<String,Object> result;//计算结果,保存sql公式及表公式的计算结果
    private ReportParams params;
    private Constraints constraints;
    private Map<String,String> labelStatus;//启用状态
    /**
     * Created with the field, unlike the other maps, so getDefineMap returns null only after
     * setDefineMap is given null.
     */
    private Map<String,Object> defineMap = new HashMap<String, Object>();
}
