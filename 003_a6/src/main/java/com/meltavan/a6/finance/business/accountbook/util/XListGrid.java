/*
 * Builds the column layout of a grid on an AbstractForm and sends it through the MatrixCmd the
 * form returns for the grid id. The create methods build an MCol, record its id and label in
 * columns and, for numeric columns, its id in the quantity, amount, foreign amount or unit price
 * list and in the optional format map; the add methods also define the column on the command.
 * Group methods nest such columns as children under one header. setFormat must come before column
 * creation for the map to be filled, and flush comes last: it sends the formatting column lists to
 * the form's geshi_qty and geshi_amt_f widgets and then flushes the command.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.MCol;
import com.meltavan.platform.view.MatrixCmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XListGrid {
    /**
     * Every column created here, group headers included, keyed by id in sorted order; a repeated
     * id keeps the last label.
     */
    private Map<String, String> columns;
    /**
     * The id lists keep creation order and duplicates; the foreign amount list also receives
     * exchange rate ids from createBasicColList.
     */
    private List<String> qtycols;
    private List<String> amt_fcols;
    private List<String> amtcols;
    private List<String> upcols;

    private String gridId;
    private MatrixCmd cmd;

    private Map<String, String> format; //用于格式化gridColumn的columnId和type的对应列表，即：格式化的列的columnId和columnType的对应表

    private AbstractForm form; //这个form在这里的用途就是用来调用AbstractForm.updateWidgetValue()方法的

    public XListGrid(AbstractForm form, DataMsgBus bus) {
        // Uses the grid id "list".
        this("list", form, bus);
    }

    public XListGrid(String gridId, AbstractForm form, DataMsgBus bus) {
        this.gridId = gridId;
        this.form = form;
        // The command is fetched once here, so every column defined later goes to this grid.
        this.cmd = form.getMatrixCmd(gridId, bus);

        this.columns = new TreeMap<String, String>();
        this.qtycols = new ArrayList<String>();
        this.amt_fcols = new ArrayList<String>();
        this.amtcols = new ArrayList<String>();
        this.upcols = new ArrayList<String>();
    }

    public Map<String, String> getFormatMap() {
        return format;
    }

    /**
     * Keeps the given map itself; later create calls put qty, curr or price into it, and columns
     * created before this call are not recorded.
     */
    public void setFormat(Map<String, String> format) {
        this.format = format;
    }

    public void flush() {
        // Widgets are updated only when some numeric column exists; the first string joins
        // quantity and unit price ids, the second foreign amount and exchange rate ids, and either
        // is null when its lists are empty.
        if(!amtcols.isEmpty() || !amt_fcols.isEmpty() || !upcols.isEmpty() || !qtycols.isEmpty()) {
            //将数量、单价和外币列的列表传回前台，用于格式化相应的列
            form.updateWidgetValue("geshi_qty", getGeshiQTYColStr());
            form.updateWidgetValue("geshi_amt_f", getGeshiAMTFColStr());
        }
        // Sends the column definitions after the widget values.
        cmd.flush();
    }

    /**
     * 添加数量列
     * 使用FloatQfwRender，且ObjAttr的zeroAsBlank为true
     */
    public void addQTYColumn(String colId) {
        cmd.defMCol(createQTYColumn(colId));
    }

    public void addQTYColumn(String colId, String colName) {
        cmd.defMCol(createQTYColumn(colId, colName));
    }

    public MCol createQTYColumn(String columnId) {
        return createQTYColumn(columnId, "数量");
    }

    /**
     * Quantity columns are 100px wide, take decimals from gl_param_qtydeclen and are typed qty in
     * the format map.
     */
    public MCol createQTYColumn(String columnId, String columnName) {
        if(format != null)
            format.put(columnId, "qty");
        qtycols.add(columnId);
        MCol qty = createColumn(columnId, columnName, "right", "100px");
        qty.setViid("gl_param_qtydeclen");
        qty.setRenderer("FloatQfwRender");
        qty.setObjAttr("zeroAsBlank", true);
        qty.setDType("num");
        return qty;
    }

    /**
     * 添加隐藏的汇率列
     */
    public void addERColumn() {
        // Built through createColumn only, so it joins no numeric list and no format map.
        MCol col = createColumn("er", "汇率", "right", "100");
        col.setHidden("true");
        cmd.defMCol(col);
    }

    /**
     * 添加金额列
     * 使用FloatQfwRender，且ObjAttr的zeroAsBlank为true
     */
    public void addAMTColumn(String colId) {
        cmd.defMCol(createAMTColumn(colId));
    }

    public void addAMTColumn(String colId, String colName) {
        cmd.defMCol(createAMTColumn(colId, colName));
    }

    public MCol createAMTColumn(String columnId) {
        return createAMTColumn(columnId, "金额");
    }

    /**
     * Amount columns are 120px wide, take decimals from gl_param_currdeclen and are typed curr;
     * their ids are sent in neither formatting string.
     */
    public MCol createAMTColumn(String columnId, String columnName) {
        if(format != null)
            format.put(columnId, "curr");
        amtcols.add(columnId);
        MCol amt = createColumn(columnId, columnName, "right", "120px", "false");
        amt.setViid("gl_param_currdeclen");
        amt.setRenderer("FloatQfwRender");
        amt.setObjAttr("zeroAsBlank", true);
        amt.setDType("num");
        return amt;
    }

    /**
     * 添加外币金额列
     * 使用FloatQfwRender，且ObjAttr的zeroAsBlank为true
     */
    public void addAMTFColumn(String colId) {
        cmd.defMCol(createAMTFColumn(colId));
    }

    public void addAMTFColumn(String colId, String colName) {
        cmd.defMCol(createAMTFColumn(colId, colName));
    }

    public MCol createAMTFColumn(String columnId) {
        return createAMTFColumn(columnId, "外币");
    }

    /**
     * Foreign amount columns share the curr type and decimal setting with amounts but are kept in
     * their own list, which feeds geshi_amt_f.
     */
    public MCol createAMTFColumn(String columnId, String columnName) {
        if(format != null)
            format.put(columnId, "curr");
        amt_fcols.add(columnId);
        MCol amt_f = createColumn(columnId, columnName, "right", "120px");
        amt_f.setViid("gl_param_currdeclen");
        amt_f.setRenderer("FloatQfwRender");
        amt_f.setObjAttr("zeroAsBlank", true);
        amt_f.setDType("num");
        return amt_f;
    }

    /**
     * 添加单价列
     * 使用FloatQfwRender，且ObjAttr的zeroAsBlank为true
     */
    public void addUPColumn(String colId) {
        cmd.defMCol(createUPColumn(colId));
    }

    public void addUPColumn(String colId, String colName) {
        cmd.defMCol(createUPColumn(colId, colName));
    }

    public MCol createUPColumn(String columnId) {
        return createUPColumn(columnId, "单价");
    }

    /**
     * Unit price columns use gl_param_pricedeclen and type price; their ids go to geshi_qty after
     * the quantity ids.
     */
    public MCol createUPColumn(String columnId, String columnName) {
        if(format != null)
            format.put(columnId, "price");
        upcols.add(columnId);
        MCol up = createColumn(columnId, columnName, "right", "100px");
        up.setViid("gl_param_pricedeclen");
        up.setRenderer("FloatQfwRender");
        up.setObjAttr("zeroAsBlank", true);
        up.setDType("num");
        return up;
    }

    /**
     * 添加方向列
     *
     * @param colId
     */
    public void addDirColumn(String colId) {
        cmd.defMCol(createDirColumn(colId));
    }

    public void addDirColumn(String colId, String colName) {
        cmd.defMCol(createDirColumn(colId, colName));
    }

    public MCol createDirColumn(String columnId) {
        return createDirColumn(columnId, "方向");
    }

    /**
     * Direction columns are centred, 30 wide and kept in no numeric list.
     */
    public MCol createDirColumn(String columnId, String columnName) {
        return createColumn(columnId, columnName, "center", "30", "false");
    }

    /**
     * 添加期初/期末列组
     * hasDir为true时带方向列，否则分为借方和贷方两组
     */
    public void addInitEndComponent(String compId, String compName, boolean hasDir, boolean hasUP) {
        addInitEndComponent(compId, compName, hasDir, hasUP, false);
    }

    /**
     * With hasDir the group compId holds compId+"dir" first, then the basic columns with quantity
     * and foreign amount always on; without it the group holds sub groups compId+"dedit" and
     * compId+"credit" with the same columns. Example: compId "init" with hasDir, hasUP and hasEr
     * gives initdir, initqty, initup, initamt_f, initer, initamt.
     */
    public void addInitEndComponent(String compId, String compName, boolean hasDir, boolean hasUP, boolean hasEr) {
        if(hasDir) {
            MCol col = createColumn(compId, compName);
            List<MCol> list = createBasicColList(compId, true, hasUP, true, hasEr);
            list.add(0, createColumn(compId + "dir", "方向", "center", "28"));
            col.setChildren(list);
            cmd.defMCol(col);
        } else {
            // The variable named credit holds the parent header over both sides.
            MCol credit = createColumn(compId, compName);

            List<MCol> dc = new ArrayList<MCol>();
            dc.add(createBasicComponent(compId + "dedit", "借方", true, hasUP, true, hasEr));
            dc.add(createBasicComponent(compId + "credit", "贷方", true, hasUP, true, hasEr));
            credit.setChildren(dc);
            cmd.defMCol(credit);
        }
    }

    /**
     * 添加前三列 年 月 日
     */
    public void addDateComponent(String sYear) {
        MCol date, year, month, day;
        // The year column is hidden, so only month and day show, each 25 wide.
        date = createColumn("date", sYear + "年", "center", null);

        date.setLabel(sYear + "年");
        List<MCol> list = new ArrayList<MCol>();
        year = createColumn("year", "年", "left", "25");
        year.setHidden("true");
        list.add(year);
        month = createColumn("month", "月", "left", "25");
        list.add(month);
        day = createColumn("day", "日", "left", "25");
        list.add(day);
        date.setChildren(list);
        cmd.defMCol(date);
    }

    /**
     * 借方、贷方等列组，包括数量、单价、外币、金额
     */
    public void addBasicComponent(String compId, String compName, boolean hasUP) {
        // Quantity and foreign amount on, exchange rate off.
        addBasicComponent(compId, compName, true, hasUP, true, false);
    }

    public void addBasicComponent(String compId, String compName, boolean hasQty, boolean hasUP, boolean hasF,
                    boolean hasEr) {
        cmd.defMCol(createBasicComponent(compId, compName, hasQty, hasUP, hasF, hasEr));
    }

    public MCol createBasicComponent(String compId, String compName, boolean hasQty, boolean hasUP, boolean hasF,
                    boolean hasEr) {
        MCol col = createColumn(compId, compName);
        col.setChildren(createBasicColList(compId, hasQty, hasUP, hasF, hasEr));
        return col;
    }

    /**
     * Columns come in the fixed order quantity, unit price, foreign amount, exchange rate, amount,
     * with ids compId plus qty, up, amt_f, er and amt; the amount column is always present.
     */
    public List<MCol> createBasicColList(String compId, boolean hasQty, boolean hasUP, boolean hasF, boolean hasEr) {
        List<MCol> list = new ArrayList<MCol>();
        if(hasQty) list.add(createQTYColumn(compId + "qty"));
        if(hasUP) list.add(createUPColumn(compId + "up"));
        if(hasF) list.add(createAMTFColumn(compId + "amt_f"));
        if(hasEr) {
            // The exchange rate id is added to the foreign amount list so it is sent in
            // geshi_amt_f, but it gets no renderer and no format map entry.
            amt_fcols.add(compId + "er");
            list.add(createColumn(compId + "er", "汇率", "right", null));
        }
        list.add(createAMTColumn(compId + "amt"));

        return list;
    }

    /**
     * 添加隐藏的列
     *
     * @param columnId
     */
    public void addHiddenCol(String columnId) {
        // Empty label, left aligned, 0px wide.
        addHiddenCol(columnId, "", "left", "0px");
    }

    public void addHiddenCol(String columnId, String columnName, String width) {
        cmd.defMCol(createHiddenCol(columnId, columnName, "left", width));
    }

    public void addHiddenCol(String columnId, String columnName, String align, String width) {
        cmd.defMCol(createHiddenCol(columnId, columnName, align, width));
    }

    public MCol createHiddenCol(String columnId, String columnName, String align, String width) {
        MCol col = createColumn(columnId, columnName, align, width);
        col.setHidden("true");
        return col;
    }

    public void addColumn(MCol col) {
        cmd.defMCol(col);
    }

    public void addColumn(String colId, String colName, String width) {
        cmd.defMCol(createColumn(colId, colName, "left", width));
    }

    public MCol createColumn(String columnId, String columnName) {
        return createColumn(columnId, columnName, null);
    }

    public MCol createColumn(String columnId, String columnName, String width) {
        return createColumn(columnId, columnName, "left", width);
    }

    public MCol createColumn(String columnId, String columnName, String align, String width) {
        return createColumn(columnId, columnName, align, width, "false");
    }

    /**
     * Blank align, width or sort leave the MCol's own setting untouched; the shorter overloads
     * supply align "left", no width and sort "false".
     */
    public MCol createColumn(String columnId, String columnName, String align, String width, String sort) {
        MCol col = new MCol(gridId, columnId);
        col.setLabel(columnName);
        columns.put(columnId, columnName);

        if(StringUtil.isNotBlank(align)) col.setAlign(align);
        if(StringUtil.isNotBlank(width)) col.setWidth(width);
        if(StringUtil.isNotBlank(sort)) col.setSort(sort);

        return col;
    }

    /**
     * 辅助项目列初始化
     * 如果项目已经启用且被选中才显示在界面上
     */
    public void addHsxmCols(List<Map> hsxm) {
        addHsxmCols(hsxm, null, null);
    }

    public void addHsxmCols(List<Map> hsxm, String showMatUnit) {
        addHsxmCols(hsxm, showMatUnit, null);
    }

    @SuppressWarnings("unchecked")
    public void addHsxmCols(List<Map> hsxm, String showMatUnit, String bywhichway) {
        String sHsxmlx = null;
        String sField = null;
        String sFieldName = null;
        String sFieldCode = null;

        // Only items that AssistUtil.isHsxmSelected accepts get columns; chsxmfname is lower-cased
        // before "guid" is replaced, so cDeptGUID yields cdeptcode and cdeptname, labelled with
        // chsxmlx plus 编码 and 名称.
        for(Map m : hsxm) {
            //如果项目已经启用且被选中
            if(AssistUtil.isHsxmSelected(m)) {
                sHsxmlx = (String) m.get("chsxmlx");
                sField = m.get("chsxmfname").toString().toLowerCase();
                sFieldName = sField.replace("guid", "name").toLowerCase();
                sFieldCode = sField.replace("guid", "code").toLowerCase();
                addColumn(sFieldCode, sHsxmlx + "编码", "80");
                addColumn(sFieldName, sHsxmlx + "名称", "80");
                // The material item adds unit and class columns; customer and supplier items add
                // one code and name pair chosen by bywhichway, and none for other values or null.
                if("cmateguid".equals(sField)) {
                    addColumn("cmateunitname", "物品单位", "60");
                    addColumn("cmateclasscode", "物品分类编码", "100");
                    addColumn("cmateclassname", "物品分类名称", "100");
                } else if("ccustguid".equals(sField) || "csupguid".equals(sField)) {
                    if("by_area".equals(bywhichway)) {
                        addColumn("careacode", "地区编码", "80");
                        addColumn("careaname", "地区名称", "100");
                    } else if("by_class".equals(bywhichway)) {
                        addColumn("cclasscode", "类别编码", "100");
                        addColumn("cclassname", "类别名称", "100");
                    } else if("by_operator".equals(bywhichway)) {
                        addColumn("coperatorcode", "业务员编码", "80");
                        addColumn("coperatorname", "业务员名称", "100");
                    } else if("by_dept".equals(bywhichway)) {
                        addColumn("deptcode", "分管部门编码", "100");
                        addColumn("deptname", "分管部门名称", "100");
                    }
                }
            }
        }
    }

    /**
     * 辅助项目列初始化
     */
    @SuppressWarnings("unchecked")
    public List<MCol> createHsxmCols(List<Map> hsxm, String checkColId) {
        List<MCol> cols = new ArrayList<MCol>();

        String sHsxmlx = "";
        String sField = "";
        String sFieldName = "";
        String sFieldCode = "";
        for(Map m : hsxm) {
            // Items whose checkColId value prints as "0" are skipped; the field name is not
            // lower-cased here, so only a lowercase guid is replaced.
            if(m.get(checkColId).toString().equals("0")) continue;
            sHsxmlx = (String) m.get("chsxmlx");
            sField = (String) m.get("chsxmfname");
            sFieldName = sField.replace("guid", "name");
            sFieldCode = sField.replace("guid", "code");

            // Columns are only created, recorded in columns and returned; the caller defines them.
            MCol col = createColumn(sFieldCode, sHsxmlx + "编码", "80");
            cols.add(col);
            col = createColumn(sFieldName, sHsxmlx + "名称", "80");
            cols.add(col);
        }
        return cols;
    }

    /**
     * 添加多栏列，按借贷方向分组
     */
    @SuppressWarnings("unchecked")
    public void addMulCols(List<Map> mulline, AbstractForm form) {
        // The form parameter, not the field, receives the script and widget updates; nothing
        // happens for a null or empty list.
        if(mulline == null || mulline.size() == 0) return;
        MCol debit = createColumn("debit", "借方");
        MCol credit = createColumn("credit", "贷方");
        List<MCol> debitList = new ArrayList<MCol>();
        List<MCol> creditList = new ArrayList<MCol>();
        // Each line becomes a group ccolcode with quantity, foreign amount and amount children,
        // put on the debit side when idcdir is "1" and on the credit side for any other value.
        for(Map ml : mulline) {
            String cColCode = ml.get("ccolcode").toString();
            MCol col = createColumn(cColCode, ml.get("ccolname").toString(), "150");
            List<MCol> list = new ArrayList<MCol>();
            list.add(createQTYColumn(cColCode + "qty"));
            list.add(createAMTFColumn(cColCode + "amt_f"));
            list.add(createAMTColumn(cColCode + "amt"));
            col.setChildren(list);
            if(ml.get("idcdir").toString().equals("1")) {
                debitList.add(col);
            } else {
                creditList.add(col);
            }
        }
        // With both sides present the groups sit under 借方 and 贷方 headers and the fxfx widget is
        // hidden and cleared; with one side the groups are defined at top level, fxfx is shown and
        // set to 借 or 贷. Both headers are recorded in columns either way.
        if(debitList.size() > 0 && creditList.size() > 0) {
            debit.setChildren(debitList);
            cmd.defMCol(debit);
            credit.setChildren(creditList);
            cmd.defMCol(credit);
            form.executeJs("w('fxfx').hiding();ws('fxfx','');");
        } else {
            form.executeJs("w('fxfx').showing();");
            if(debitList.size() > 0) {
                form.updateWidgetValue("fxfx", "借");
                for(MCol debitCol : debitList) {
                    cmd.defMCol(debitCol);
                }
            } else if(creditList.size() > 0) {
                form.updateWidgetValue("fxfx", "贷");
                for(MCol creditCol : creditList) {
                    cmd.defMCol(creditCol);
                }
            }
        }
    }

    public Map<String, String> getColumns() {
        return this.columns;
    }

    public List<String> getQTYCols() {
        // The getters return the live lists, so changes by callers also change what flush sends.
        return this.qtycols;
    }

    public List<String> getAMTFCols() {
        return this.amt_fcols;
    }

    public List<String> getAMTCols() {
        return this.amtcols;
    }

    public List<String> getUPCols() {
        return this.upcols;
    }

    /**
     * Joins quantity ids then unit price ids with commas, e.g. [aqty] and [aup] give "aqty,aup";
     * returns null when both are empty.
     */
    public String getGeshiQTYColStr() {
        String str = null;
        if(qtycols != null)
            for(String col : qtycols) {
                if(str != null)
                    str += "," + col;
                else
                    str = col;
            }
        if(upcols != null)
            for(String col : upcols) {
                if(str != null)
                    str += "," + col;
                else
                    str = col;
            }

        return str;
    }

    /**
     * Same join for the foreign amount and exchange rate ids.
     */
    public String getGeshiAMTFColStr() {
        String str = null;
        if(amt_fcols != null)
            for(String col : amt_fcols) {
                if(str != null)
                    str += "," + col;
                else
                    str = col;
            }
        return str;
    }

}
