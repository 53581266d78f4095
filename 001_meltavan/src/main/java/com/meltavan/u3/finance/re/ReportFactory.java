package com.meltavan.u3.finance.re;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.forge.CellForge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/***
 * 报表工厂:报表初始化、预览、指定单元格计算等.
 */
public class ReportFactory {

    /** The Constant log. */
    private static final Logger log = Logger.getLogger(ReportFactory.class);
    /** The dbsvr. */
    private String dbsvr = null;
    /** The reports. */
    private Map<String, Report> reports = new HashMap<String, Report>();
    /** The report sql. */
    private String reportSql;
    /** The cell sql. */
    private String cellSql;
    /** The formula sql. */
    private String formulaSql;
    /** The param sql. */
    private String paramSql;

    /**
     * Gets the reports.
     * 
     * @return the reports
     */
    public Map<String, Report> getReports() {
        // The cache maps a report id to a Report, and a null value counts as not loaded.
        return reports;
    }

    /**
     * Sets the reports.
     * 
     * @param reports
     *            the reports
     */
    public void setReports(Map<String, Report> reports) {
        this.reports = reports;
    }

    /**
     * Compile report.
     * 
     * @param bus
     *            the bus
     * @return the report
     */
    @SuppressWarnings("unchecked")
    public Report compileReport(DataMsgBus bus) {
        // Bus keys read: "report" (a list of cell maps with id and formula), "labels", "reportId"
        // and "params".
        List cellList = (List) bus.getValue("report");
        Map labels = (Map) bus.getValue("labels");
        return Report.compile(bus.getString("reportId"), cellList, labels,
                (Map) bus.getValue("params"));
    }

    /**
     * Calculate report.
     * 
     * @param r
     *            the r
     * @param bus
     *            the bus
     * @return the array list< map< string, string>>
     */
    public ArrayList<Map<String, String>> calculateReport(Report r, DataMsgBus bus) {
        return r.calculate(bus.getString("model"));
    }

    /**
     * Gets the report.
     * 
     * @param reportId
     *            the report id
     * @return the report
     */
    public Report getReport(String reportId) {
        // Reports are loaded on first request. A null from formReport is not cached, so a failed
        // load is tried again on the next call.
        if (reports.get(reportId) == null) {
            Report report = formReport(reportId);
            if (report == null)
                return null;
            reports.put(reportId, report);
            return report;
        } else
            return reports.get(reportId);

    }

    /**
     * Inits the calculate.
     * 
     * @param bus
     *            the bus
     * @return the string
     */
    public String initCalculate(DataMsgBus bus) {
        String reportId = null;
        reportId = bus.getString("reportId");
        if (reportId != null) {
            if (reports.get(reportId) == null) {
            }
        }
        // The calculated rows are not kept, and this method always returns an empty string.
        Report report = getReport(reportId);
        if (report != null)
            calculateReport(report, bus);
        return "";
    }

    /**
     * 计算单元格.
     * 
     * @param bus
     *            the bus
     * @return the string
     */
    @SuppressWarnings({ "unchecked", "static-access" })
    public String cellEvaluate(DataMsgBus bus) {
        Cell c;
        Map labels = (Map) bus.getValue("labels");
        Map params = (Map) bus.getValue("params");
        Map cells = (Map) bus.getValue("cells");

        String cellid = bus.getString("cellid");
        // A missing formula becomes an empty string. Any given formula is upper-cased, the same as
        // in Report.compile.
        String formula = ((bus.getValue("formula") == null) ? "" : bus.getString(
                "formula").toUpperCase());
        // The basic formula is the same text here, because no label analysis runs, unlike
        // Report.compile.
        String basicFormula = formula;

        // The whole sheet is built so the edited cell can refer to other cells. Those cells are
        // neither compiled nor evaluated in this method.
        Report r = Report.buildFromSheet(cells, labels, params);

        Map cprops = null;
        Map cprop = null;
        // params must not be null here, since it is read without a check.
        Object obj = params.get("cellProperty");
        if (obj != null)
            cprops = (Map) obj;

        if (null != cprops) {
            obj = cprops.get(cellid);
            if (obj != null)
                cprop = (Map) obj;
        }

        // The new cell replaces any sheet cell with the same id but keeps that cell's bdCells.
        c = new Cell(cellid, formula, basicFormula, r, cprop);
        Cell pcell = r.getCell(cellid);
        if (pcell != null)
            c.setBdCells(pcell.getBdCells());
        r.addCell(c);

        // The cell is compiled after it is in the report and before the SQL formulas run, and it
        // is evaluated only after they have run.
        c.compile();

        // 首先计算取数公式
        r.evalueSqlFormula(bus);

        c.evaluate();
        c.format();
        return c.getFormatData();
    }

    /**
     * 报表计算.
     * 
     * @param bus
     *            the bus
     * @return the array list< map< string, string>>
     */
    @SuppressWarnings({ "unchecked" })
    public ArrayList<Map<String, String>> reportCalculate(DataMsgBus bus) {
        Report r;
        Map labels = (Map) bus.getValue("labels");
        Map params = (Map) bus.getValue("params");
        Map cells = (Map) bus.getValue("cells");

        // A model of "1" returns formula text instead of values; see ReportResult.buildResult.
        String model = bus.getString("model");

        r = Report.buildFromSheet(cells, labels, params);
        r.compile();
        return r.calculate(model);
    }

    /**
     * 计算报表原始数据.
     * 
     * @param bus
     *            the bus
     * @return the map< string, object>
     */
    @SuppressWarnings({ "unchecked" })
    public Map<String, Object> reportCalcOrientData(DataMsgBus bus) {
        Report r;
        Map labels = (Map) bus.getValue("labels");
        Map params = (Map) bus.getValue("params");
        Map cells = (Map) bus.getValue("cells");
        // Returns raw evaluated values without formatting.
        r = Report.buildFromSheet(cells, labels, params);
        r.compile();
        return r.calcOrientData();
    }

    /**
     * Report calculate data2.
     * 
     * @param bus
     *            the bus
     * @return the list
     */
    @SuppressWarnings({ "unchecked" })
    public List<Map<String, Object>> reportCalculateData2(DataMsgBus bus) {
        Report r;
        Map labels = (Map) bus.getValue("labels");
        Map params = (Map) bus.getValue("params");
        Map cells = (Map) bus.getValue("cells");

        // Returns two maps: numeric cells first, then all others.
        r = Report.buildFromSheet(cells, labels, params);
        r.compile();
        return r.calculateData2();
    }

    /**
     * Report calculate data.
     * 
     * @param bus
     *            the bus
     * @return the map< string, object>
     */
    @SuppressWarnings({ "unchecked" })
    public Map<String, Object> reportCalculateData(DataMsgBus bus) {
        Report r;

        Map labels = (Map) bus.getValue("labels");
        Map params = (Map) bus.getValue("params");
        Map cells = (Map) bus.getValue("cells");

        r = Report.buildFromSheet(cells, labels, params);
        r.compile();
        return r.calculateData();
    }

    /**
     * 计算子单元格.
     * 
     * @param bus
     *            the bus
     * @return the array list< map< string, string>>
     */
    @SuppressWarnings({ "unchecked", "unused" })
    public ArrayList<Map<String, String>> cellCalculate(DataMsgBus bus) {
        Report r;
        Cell c;
        Map labels = (Map) bus.getValue("labels");
        Map params = (Map) bus.getValue("params");
        Map cells = (Map) bus.getValue("cells");

        String model = bus.getString("model");
        String cellid = bus.getString("cellid");
        String formula = ((bus.getValue("formula") == null) ? "" : bus.getString(
                "formula").toUpperCase());
        Map cprops = null;
        Map cprop = null;
        // The per-cell lookup is nested here, unlike in cellEvaluate, but the result is the same:
        // cprop is null unless "cellProperty" has an entry for cellid.
        Object obj = params.get("cellProperty");
        if (obj != null) {
            cprops = (Map) obj;
            obj = cprops.get(cellid);
            if (obj != null)
                cprop = (Map) obj;
        }
        String basicFormula = formula;

        r = Report.buildFromSheet(cells, labels, params);

        c = new Cell(cellid, formula, basicFormula, r, cprop);
        Cell pcell = r.getCell(cellid);
        if (pcell != null)
            c.setBdCells(pcell.getBdCells());
        r.addCell(c);

        // Only the child cells are compiled here, not the cell itself. pcell may be null when the
        // sheet has no cell with this id.
        c.compileChilds();

        r.evalueSqlFormula(bus);

        return CellForge.calculateChilds(model, c, pcell);
    }

    /**
     * Form report.
     * 
     * @param reportId
     *            the report id
     * @return the report
     */
    @SuppressWarnings("unchecked")
    public Report formReport(String reportId) {
        try {
            DbSvr dbSvr = getDbService();
            // Every report is built from the same three queries with no arguments. reportId is
            // used only for logging and as the report id, and the data source is passed as an
            // empty string.
            return Report.build(reportId, dbSvr.getListResult(cellSql,
                    new Object[] {}), dbSvr.getListResult(formulaSql, new Object[] {}),
                    "", dbSvr.getOneRecorder(paramSql, null));
        } catch (Exception e) {
            // Any failure is logged and turned into null, so callers must check the result.
            log.error("从数据库中构建报表" + reportId + "错误");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inits the.
     */
    @SuppressWarnings("unchecked")
    public void init() {
        DbSvr dbSvr = getDbService();
        List rs = dbSvr.getListResult(reportSql, new Object[] {});
        String reportId = "";
        for (Iterator i = rs.iterator(); i.hasNext();) {
            Map map = (Map) i.next();
            reportId = (String) map.get("reportId");
            try {
                // formReport catches its own failures, so a report that fails to load is stored
                // here as null and is reloaded by getReport on demand.
                reports.put(reportId, this.formReport(reportId));
            } catch (Exception e) {
                log.error(reportId + " report loading error");
                e.printStackTrace();
            }
        }
        return;
    }

    /**
     * Gets the db service.
     * 
     * @return the db service
     */
    public DbSvr getDbService() {
        // dbsvr is null unless set, and it is passed to DbSvr.getDbService as is.
        return DbSvr.getDbService(dbsvr);
    }

    /**
     * Gets the dbsvr.
     * 
     * @return the dbsvr
     */
    public String getDbsvr() {
        return dbsvr;
    }

    /**
     * Sets the dbsvr.
     * 
     * @param dbsvr
     *            the dbsvr
     */
    public void setDbsvr(String dbsvr) {
        this.dbsvr = dbsvr;
    }

    /**
     * Gets the cell sql.
     * 
     * @return the cell sql
     */
    public String getCellSql() {
        return cellSql;
    }

    /**
     * Sets the cell sql.
     * 
     * @param cellSql
     *            the cell sql
     */
    public void setCellSql(String cellSql) {
        this.cellSql = cellSql;
    }

    /**
     * Gets the formula sql.
     * 
     * @return the formula sql
     */
    public String getFormulaSql() {
        return formulaSql;
    }

    /**
     * Sets the formula sql.
     * 
     * @param formulaSql
     *            the formula sql
     */
    public void setFormulaSql(String formulaSql) {
        this.formulaSql = formulaSql;
    }

    /**
     * Gets the report sql.
     * 
     * @return the report sql
     */
    public String getReportSql() {
        return reportSql;
    }

    /**
     * Sets the report sql.
     * 
     * @param reportSql
     *            the report sql
     */
    public void setReportSql(String reportSql) {
        this.reportSql = reportSql;
    }

    /**
     * Gets the param sql.
     * 
     * @return the param sql
     */
    public String getParamSql() {
        return paramSql;
    }

    /**
     * Sets the param sql.
     * 
     * @param paramSql
     *            the param sql
     */
    public void setParamSql(String paramSql) {
        this.paramSql = paramSql;
    }

    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        // Sample call that compiles one cell for year 2007, period 9, in "M" mode and then
        // calculates it.
        ReportFactory rf = new ReportFactory();
        DataMsgBus bus = new DataMsgBus();
        List cellList = new ArrayList();
        Map cell = new HashMap();
        cell.put("id", "0_1_1");
        cell.put("formula", "ACCT(\"1001\",\"QC\",\"Y\",0,0,0)");
        cellList.add(cell);
        Map labels = new HashMap();
        String reportId = "zcfzb";
        bus.send("report", cellList);
        bus.send("labels", labels);
        bus.send("reportId", reportId);

        Map params = new HashMap();
        params.put("bIncludeVoucher", "0");
        params.put("iRptYear", "2007");
        params.put("iStartPeriod", "9");
        params.put("iEndPeriod", "9");
        params.put("cInquireMode", "M");
        bus.send("params", params);
        Report r = rf.compileReport(bus);

        rf.calculateReport(r, bus);
    }
}
