/*
 * A report cell that holds its formula, its computed value and its display text, along with the
 * ids of cells it reads (dcells) and of cells that read it (bdcells). Cells are built from page
 * maps (getCollection, buildHisCell) or from formula text (build), then handed to the formulaForge
 * bean by the compile methods. evaluate substitutes referenced cell values and SQL and program
 * formula results into bformula and evaluates the resulting text, and format turns the value into
 * display text. The data field is shared state: while it is non-null evaluate skips the cell, and
 * helpers store error messages in it.
 */
package com.meltavan.a6.finance.business.report.modal;

import com.meltavan.a6.finance.business.formula.modal.FormulaUnit;
import com.meltavan.a6.finance.business.formula.service.FormulaForge;
import com.meltavan.a6.finance.business.report.service.CellForge;
import com.meltavan.a6.finance.business.util.MapUtil;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.a6.finance.business.util.PatternFactory;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Cell {
    private static final Logger log = Logger.getLogger(Cell.class);
    private String id;

    /**
     * Formula as entered; the map constructor and build copy it into bformula, which is the text
     * evaluate actually works on.
     */
    private String oformula;

    /**
     * Computed value, raw text from the page, or an error message; because evaluate returns at
     * once while this is non-null, it must be cleared before a cell can be recomputed.
     */
    private Object data;

    private String formatData;

    private String bformula;

    /**
     * Ids of cells this formula refers to; evaluateDcells replaces each id in the formula text
     * with that cell's value.
     */
    private Set<String> dcells;

    /**
     * Ids of cells whose formulas refer to this one; checkDependance removes this cell's id from a
     * referenced cell's bdcells, and compileChilds and evaluateChilds walk this set downstream.
     */
    private Set<String> bdcells;

    private String sheet;

    private String col;

    private String row;

    /**
     * getCollection sets "0" for keys matching the label pattern, format returns early for such
     * cells, and the flag-taking compile overloads reset it to "1".
     */
    private String compileFlag = "1";// 编译标志为1为编译(0为不编译)：根据编译表达式的原理来过滤需要编译或计算的单元格

    /**
     * Program formula ids evaluated before this cell's own text; their results go into the
     * report's result map, where replaceProgrameformula looks them up.
     */
    private ArrayList<String> dformulaIds;

    /**
     * Leaves dcells, bdcells and dformulaIds null, so the setters must be called before any add
     * method or dependency walk.
     */
    public Cell() {
        super();
    }

    public Cell(String id) {
        this.id = id;
        dcells = new HashSet<String>();
        bdcells = new HashSet<String>();
        dformulaIds = new ArrayList<String>();
        oformula = "";
        bformula = "";
        data = null;
    }

    public Cell(String id, String oFormula, String bFormula, Report report) {
        this.id = id;
        this.oformula = oFormula;
        this.bformula = bFormula;
        this.dcells = new HashSet<String>();
        this.bdcells = new HashSet<String>();
        this.dformulaIds = new ArrayList<String>();
        this.data = null;
    }

    public Cell(String id, String oFormula, String bFormula, Report report, Map value) {
        this.id = id;
        this.oformula = oFormula;
        this.bformula = bFormula;
        this.dcells = new HashSet<String>();
        this.bdcells = new HashSet<String>();
        this.dformulaIds = new ArrayList<String>();
        this.data = null;
    }

    /**
     * Reads the keys id, oformula, col, row, sheet and cOriginalData. A blank id is synthesized
     * from position, e.g. sheet "1", col "B", row "3" gives "_1_B_3_". Commas are stripped from
     * the original data, so "1,234.50" is stored as the string "1234.50". Any exception, such as a
     * missing oformula making toString throw, is only logged at debug level and leaves a partly
     * filled cell.
     */
    public Cell(Map<String, String> mapData) {
        try {
            id = mapData.get("id");
            oformula = mapData.get("oformula").toString();
            bformula = oformula;
            col = mapData.get("col");
            row = mapData.get("row");
            sheet = mapData.get("sheet");
            if (id == null || "".equals(id)) {
                id = "_" + sheet + "_" + col + "_" + row + "_";
            }
            formatData = "";
            dcells = new HashSet<String>();
            bdcells = new HashSet<String>();
            dformulaIds = new ArrayList<String>();
            String data = MapUtil.getString(mapData, "cOriginalData");
            if (!StringUtils.isBlank(data)) {
                data = data.replaceAll(",", "");
            }
            this.data = data;
        } catch (Exception e) {
            log.debug(id + "生成出错");
        }
    }

    /**
     * Same as the map constructor, but formatData is taken as already formatted text from "cdata"
     * instead of being produced by format.
     */
    public static Cell buildHisCell(Map<String, String> mapData) {
        Cell cell = new Cell(mapData);
        cell.setFormatData(mapData.get("cdata"));
        return cell;
    }

    /**
     * Converts each per-cell map into a Cell keyed the same way. Keys that fully match the pattern
     * from ReportUtil.getCellFlag get compileFlag "0" written into their input map before
     * CellForge builds the cell; a blank pattern marks every cell "1". The pattern is compiled
     * before the empty check, and a null or empty input returns an empty map.
     */
    public static Map<String, Cell> getCollection(Map cells, String labelStatus) {
        String contants = ReportUtil.getCellFlag(labelStatus);
        Pattern pattern = Pattern.compile(contants);
        Map<String, Cell> cellMap = new HashMap<String, Cell>();
        if (cells == null || cells.size() == 0) {
            return cellMap;
        }
        Set<String> cellSet = cells.keySet();
        Iterator<String> it = cellSet.iterator();
        while (it.hasNext()) {
            String key = it.next();
            Map mapData = (Map) cells.get(key);
            if (StringUtil.isNotBlank(contants)) {
                Matcher match = pattern.matcher(key);
                if (match.matches()) {
                    // 不编译
                    mapData.put("compileFlag", "0");
                } else {
                    mapData.put("compileFlag", "1");
                }
            } else {
                mapData.put("compileFlag", "1");
            }
            Cell cell = CellForge.buildCellFromJS(mapData);
            cellMap.put(key, cell);

        }
        return cellMap;
    }

    /**
     * 编译单元格的公式
     * 
     * @param report
     */
    public void compile(Report report) {
        try {
            // The confirm flag is only ever switched on here, never off; on failure the message is
            // stored in data only when the cell has no value yet.
            FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
            if (report.isConfirm())
                forge.setConfirm(true);
            forge.compileCell(this, report);
        } catch (Exception e) {
            if (data == null)
                this.setData(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Depth first: each referenced cell is compiled and then its own references. There is no
     * visited set, so dcells must be free of cycles before this runs; a missing referenced cell
     * makes report.getCell return null, which is caught and may leave the message in data.
     */
    public void compileDcells(Report report) {
        try {
            FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
            Iterator<String> itr = getDcells().iterator();
            Cell cell;
            while (itr.hasNext()) {
                cell = report.getCell(itr.next());
                forge.compileCell(cell, report);
                cell.compileDcells(report);
            }
        } catch (Exception e) {
            if (data == null) {
                this.setData(e.getMessage());
            }
            log.debug(this.getId() + "编译出错");
        }
    }

    /**
     * Compiles this cell, then returns without touching dependents whenever data is a String; that
     * includes error messages and the raw text stored by the map constructor. Otherwise each
     * dependent is compiled recursively, skipping a self-reference.
     */
    public void compileChilds(Report report) {
        this.compile(report);
        if (data != null) {
            if (String.class.isInstance(data))
                return;
        }
        Iterator<String> bdCells = this.bdcells.iterator();

        while (bdCells.hasNext()) {
            String cellId = bdCells.next();
            if (id.equals(cellId))
                continue;
            Cell bdCell = report.getCell(cellId);
            if (bdCell != null) {
                bdCell.compileChilds(report);
            }
        }
    }

    /**
     * Same walk as compileDcells(Report), but each referenced cell is forced to compileFlag "1"
     * first, so cells filtered out by getCollection get compiled as well. The flag argument is
     * never read; passing "11" only selects this overload.
     */
    public void compileDcells(Report report, String flag) {
        try {
            FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
            Iterator<String> itr = getDcells().iterator();
            Cell cell;
            while (itr.hasNext()) {
                cell = report.getCell(itr.next());
                cell.setCompileFlag("1");
                forge.compileCell(cell, report);
                cell.compileDcells(report, "11");
            }
        } catch (Exception e) {
            if (data == null) {
                this.setData(e.getMessage());
            }
            log.debug(this.getId() + "编译出错");
        }
    }

    /**
     * Like compileChilds(Report), but each dependent is forced to compileFlag "1" before it is
     * compiled.
     */
    public void compileChilds(Report report, String flag) {
        this.compile(report);
        if (data != null) {
            if (String.class.isInstance(data))
                return;
        }
        Iterator<String> bdCells = this.bdcells.iterator();

        while (bdCells.hasNext()) {
            String cellId = bdCells.next();
            if (id.equals(cellId))
                continue;
            Cell bdCell = report.getCell(cellId);
            if (bdCell != null) {
                bdCell.setCompileFlag("1");
                bdCell.compileChilds(report, "11");
            }
        }
    }

    /**
     * Unlike compileChilds, this continues to dependents even when data is a String. Cells that
     * already hold data are left as they are, because evaluate returns at once for them.
     */
    public void evaluateChilds(Report report) {
        evaluate(report);
        Iterator<String> bdCells = this.bdcells.iterator();
        while (bdCells.hasNext()) {
            String cellId = bdCells.next();
            if (id.equals(cellId))
                continue;
            Cell bdCell = report.getCell(cellId);
            if (bdCell != null) {
                bdCell.evaluateChilds(report);
            }
        }
    }

    /**
     * For each referenced id, the cell's value is taken, evaluating the cell first if it has none.
     * Every occurrence of the id, used as a regex, is replaced by the value in parentheses, and
     * all spaces are removed. Example: text "A1+B1" with A1 = 5 and B1 = 2 becomes "(5)+B1", then
     * "(5)+(2)". A referenced id with no cell stands for 0.
     */
    private String evaluateDcells(String text, Report report) throws Exception {
        Iterator<String> itr = getDcells().iterator();
        Pattern p = null;
        Matcher m = null;
        while (itr.hasNext()) {
            String name = itr.next();
            Cell cell = report.getCell(name);
            Object value = "0";
            if (cell != null) {
                value = cell.getData();
                if (value == null) {
                    report.getCell(name).evaluate(report);
                    value = report.getCell(name).getData();
                }
                // 单元格不为数字类型时该单元格内容
                if (StringUtil.isNotBlank(ObjectUtils.toString(value)) && !"0E-9".equalsIgnoreCase(value.toString()) && !BigDecimal.class.isInstance(value)
                        && !PatternFactory.number.matcher(value.toString()).matches()) {
                    data = "引用的单元格" + ReportUtil.transferIdtoCell(id, report.getSheetToLabel(), name) + "数据不正确";
                    throw new Exception();
                }
            }

            p = Pattern.compile(name);
            m = p.matcher(text);
            text = m.replaceAll("(" + value.toString() + ")").replaceAll(" ", "");
        }

        return text;
    }

    /**
     * Each program formula unit is evaluated against this cell, and its result is stored in the
     * report under the formula id so that replaceProgrameformula can substitute it later. A String
     * result counts as an error: it becomes data and evaluation stops.
     */
    private void evaluateDformulas(Report report) throws Exception {
        for (String formula : getDformulaIds()) {
            FormulaUnit unit = report.getProgrameformula().get(formula);
            String text = unit.getText();
            text = replaceSqlformula(text, report);
            text = replaceProgrameformula(text, report);
            Object value = unit.evaluate(this, report);
            if (String.class.isInstance(value)) {
                data = value;
                throw new Exception();
            }
            report.addResult(formula, value);
        }
    }

    /**
     * Each match of the SQL formula pattern is looked up by its matched text in the report's
     * result map and spliced in parentheses through appendReplacement and appendTail. For example,
     * a match M whose result is 3 turns "M*2" into "(3)*2". A String result is an error unless
     * definedParam "excflag" is "1", in which case it is replaced by 0.00.
     */
    private String replaceSqlformula(String text, Report report) throws Exception {
        Pattern p = PatternFactory.sqlformula;
        Matcher m = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        boolean result = m.find();
        while (result) {
            Object value = report.getResult().get(m.group());
            if (String.class.isInstance(value)) {
                ReportParams params = report.getParams();
                Map definedParam = params.getDefinedParam();
                String flag = "";
                if (definedParam != null) {
                    flag = ObjectUtils.toString(definedParam.get("excflag"));
                }
                if (!"1".equals(flag)) {
                    data = value;
                    throw new Exception();
                } else {
                    value = new BigDecimal("0").setScale(2, RoundingMode.HALF_UP);
                }
            }
            m.appendReplacement(sb, "(" + value.toString() + ")");
            result = m.find();
        }

        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Same splicing as replaceSqlformula, but for program formula matches, with no excflag
     * fallback: a String result always becomes data and an exception.
     */
    private String replaceProgrameformula(String text, Report report) throws Exception {
        Pattern p = PatternFactory.programeformula;
        Matcher m = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        boolean result = m.find();
        while (result) {
            Object value = report.getResult().get(m.group());
            if (String.class.isInstance(value)) {
                data = value;
                throw new Exception();
            }
            m.appendReplacement(sb, "(" + value.toString() + ")");
            result = m.find();
        }

        m.appendTail(sb);
        return sb.toString();
    }

    public void format(Report report) {
        ReportParams params = report.getParams();
        // 0为不编译
        if ("0".equals(this.getCompileFlag())) {
            return;
        }
        // 为空(报表有问题)
        if (data == null) {
            data = "表达式有误,请检查";
            formatData = "";
            return;
        }
        // 标签,用"@"区分
        if (StringUtils.isNotBlank(this.oformula) && this.oformula.indexOf("@") > -1 && this.oformula.indexOf("@") < 10) {
            this.formatData = data.toString();
            return;
        }
        // Only a Number or text matching the plain or exponent number patterns goes on to numeric
        // formatting, with commas removed. Anything else, including error messages, is shown as it
        // is.
        if (Number.class.isInstance(data) || PatternFactory.number.matcher(data.toString()).matches() || PatternFactory.enumber.matcher(data.toString()).matches()) {
            data = ObjectUtils.toString(data).replaceAll(",", "");
        } else {
            this.formatData = data.toString();
            return;
        }
        // 单位转换
        if ("1".equals(params.getBdataconvert())) {
            String ratio = params.getIconvertratio();
            // 转换比例不为0时换算
            if (!"0".equals(ratio)) {
                String operSym = params.getCopersym();
                String text = "(" + data.toString() + ")" + operSym + "(" + ratio + "*1.0)";
                FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
                Object obj = forge.evaluateFormula(text);
                if (Number.class.isInstance(obj)) {
                    // 小数保留
                    String bDigit = params.getBdecimaldigit();
                    // "1" means custom decimal places: a negative count falls back to 2, otherwise
                    // the pattern is built from the count, e.g. 3 gives "#,##0.000" and 0 gives
                    // "#,##0". RoundingMode.valueOf(4) is HALF_UP, and DecimalFormat.getInstance
                    // follows the default locale's symbols.
                    if (bDigit.equals("1")) {
                        int digit = Integer.parseInt(params.getIdecimaldigit());
                        if (digit < 0) {
                            digit = 2;
                            this.formatData = new BigDecimal(obj.toString()).setScale(digit, BigDecimal.ROUND_HALF_UP).toString();
                            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                            df.applyPattern("#,##0.00");
                            df.setRoundingMode(RoundingMode.valueOf(4));
                            this.formatData = df.format(obj);
                        } else {
                            this.formatData = new BigDecimal(obj.toString()).setScale(digit, BigDecimal.ROUND_HALF_UP).toString();
                            bDigit = "#,##0";
                            if (digit != 0) {
                                bDigit += ".";
                            }
                            for (int i = 0; i < digit; i++) {
                                bDigit += "0";
                            }
                            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                            df.applyPattern(bDigit);
                            df.setRoundingMode(RoundingMode.valueOf(4));
                            this.formatData = df.format(obj);
                        }
                    } else {// 选用一致
                        this.formatData = new BigDecimal(obj.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                        df.applyPattern("#,##0.00");
                        df.setRoundingMode(RoundingMode.valueOf(4));
                        this.formatData = df.format(obj);
                    }
                    return;
                }
            }
        }
        // 保留2位小数
        this.formatData = new BigDecimal(data.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        df.applyPattern("#,##0.00");
        df.setRoundingMode(RoundingMode.valueOf(4));
        this.formatData = df.format(NumberUtil.toBigDecimal(data));
    }

    /**
     * 单元格求值
     */
    public void evaluate(Report report) {
        // Order matters: evaluateDformulas must fill the report's results before
        // replaceProgrameformula reads them. A blank formula yields Integer 0. A CodeException
        // stores its message, and a NumberFormatException stores zero with scale 9. Other
        // exceptions are only logged, leaving whatever message a helper put into data, or null.
        try {
            if (data != null)
                return;
            String text = bformula;
            if (StringUtils.isBlank(text)) {
                data = new Integer(0);
                return;
            }
            text = evaluateDcells(text, report);
            evaluateDformulas(report);
            text = replaceSqlformula(text, report);
            text = replaceProgrameformula(text, report);
            FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
            data = forge.evaluateFormula(text);
        } catch (CodeException e) {
            data = e.getMessage();
        } catch (NumberFormatException e) {
            data = new BigDecimal("0").setScale(9, RoundingMode.HALF_UP);
        } catch (Exception e) {
            log.debug(id + "单元格数据异常！");
        }
    }

    /**
     * 检查依赖关系，防止出现循环依赖 f1单元格依赖关系 dcells： b1，b2，b3，b4 单元格的依赖关系 dcells分别是 b1（c1，c2）b2（k1,b1）。。。
     * 
     * @param cellId
     *            被依赖的单元格 比如验证 f1单元格时， cellId = 'b1'
     * @throws Exception
     */
    public void checkDependance(String cellId, Report report) throws Exception {
        // Searches for cellId along this cell's dcells. For each referenced cell, a match on the
        // cell itself or on one of its own references counts as a cycle: both links are removed,
        // cycle messages are written into both cells' data, and an exception is thrown. Otherwise
        // the search recurses from each of that cell's references. A referenced cell with
        // non-blank data and compileFlag "1" is compiled before its dcells are read.
        Iterator<String> itr = dcells.iterator();
        Map<String, Cell> cellMap = report.getCells();
        while (itr.hasNext()) {
            String checkid = itr.next();
            Cell cell = cellMap.get(checkid);
            if (cell.getId().equals(cellId)) {
                // 若被依赖单元格cellMap.get(i) 与自己相等，则出现了循环依赖
                cell.getBdcells().remove(id);
                this.getDcells().remove(cellId);
                cell.setData("与单元格" + ReportUtil.transferIdtoCell(id, report.getSheetToLabel(), id) + "循环依赖");
                this.setData("与单元格" + ReportUtil.transferIdtoCell(id, report.getSheetToLabel(), cell.getId()) + "循环依赖");
                throw new Exception("与单元格" + ReportUtil.transferIdtoCell(id, report.getSheetToLabel(), cellId) + "循环依赖");
            } else {
                if (StringUtils.isNotBlank(ObjectUtils.toString(cell.getData())) && cell.getCompileFlag().equals("1")) {
                    cell.compile(report);
                }
                Set<String> set = cell.getDcells();
                Iterator<String> it = set.iterator();
                while (it.hasNext()) {
                    Cell dcell = report.getCell(it.next());
                    if (dcell.getId().equals(cellId)) {
                        // 若被依赖单元格cellMap.get(i) 与自己相等，则出现了循环依赖
                        cell.getBdcells().remove(id);
                        this.getDcells().remove(cellId);
                        cell.setData("与单元格" + ReportUtil.transferIdtoCell(id, report.getSheetToLabel(), id) + "循环依赖");
                        this.setData("与单元格" + ReportUtil.transferIdtoCell(id, report.getSheetToLabel(), cell.getId()) + "循环依赖");
                        throw new Exception("与单元格" + ReportUtil.transferIdtoCell(id, report.getSheetToLabel(), id) + "循环依赖");
                    } else {// 若被依赖单元格与自己不相等，则从被依赖的单元格的dcells开始递归循环验证是否存在与自己相同的单元格cellId，若存在，则出现循环依赖，否则没有循环依赖关系
                        dcell.checkDependance(cellId, report);
                    }
                }
            }
        }
    }

    /**
     * Fills dependencies, data and oformula from the raw text through CellForge, then starts
     * bformula as a copy of oformula; the report and labels arguments are not read.
     */
    public static Cell build(String cellId, String text, Report report, Map labels) {
        Cell cell = new Cell(cellId);
        CellForge.addBdcell(cell, text);
        CellForge.addDcell(cell, text);
        CellForge.addData(cell, text);
        CellForge.addOFormula(cell, text);
        cell.setBformula(cell.getOformula());
        return cell;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOformula() {
        return oformula;
    }

    public void setOformula(String oformula) {
        this.oformula = oformula;
    }

    public void addBdCell(String bdCell) {
        bdcells.add(bdCell);

    }

    public void addDCell(String cell) {
        dcells.add(cell);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getFormatData() {
        return formatData;
    }

    public void setFormatData(String formatData) {
        this.formatData = formatData;
    }

    public String getBformula() {
        return bformula;
    }

    public void setBformula(String bformula) {
        this.bformula = bformula;
    }

    public Set<String> getDcells() {
        return dcells;
    }

    public void setDcells(Set<String> dcells) {
        this.dcells = dcells;
    }

    public Set<String> getBdcells() {
        return bdcells;
    }

    public void setBdcells(Set<String> bdcells) {
        this.bdcells = bdcells;
    }

    public String getSheet() {
        return sheet;
    }

    public void setSheet(String sheet) {
        this.sheet = sheet;
    }

    public String getCol() {
        return col;
    }

    public void setCol(String column) {
        this.col = column;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public ArrayList<String> getDformulaIds() {
        return dformulaIds;
    }

    public void setDformulaIds(ArrayList<String> dformulaIds) {
        this.dformulaIds = dformulaIds;
    }

    public void addDFormulaId(String formulaId) {
        this.dformulaIds.add(formulaId);
    }

    public String getCompileFlag() {
        return compileFlag;
    }

    public void setCompileFlag(String compileFlag) {
        this.compileFlag = compileFlag;
    }

    public String buildNote() {
        return CellForge.buildNote(this);
    }
}
