package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ItemDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Tab;
import com.meltavan.a6.finance.business.base.util.Table;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Builds dictionary-maintenance data from a table definition: comma-separated field lists for a
 * grid, plus the tabbed add/edit form as HTML.
 */
public class DictService {

    /**
     * Runs a query string and returns rows as a List of Maps read by column name.
     */
    private DictManager dictManager;

    /**
     * Supplies the query behind the WA_Item formula reference list.
     */
    private WA_ItemDealing ItemDealing;

    /**
     * Supplies the current company id that scopes customer and supplier department and employee
     * lists.
     */
    private CommonDealing	commonDealing;

    /**
     * Compared with CM_Unit to decide whether a CM_Unit cClassGUID field gets the fixed hidden
     * value.
     */
    private String dictVersionChange = "";

   
    /**
     * Fills db from table in two passes. The first pass collects field lists; the second emits one
     * form div per tab. Fields are read in list order, and layout rules that depend on a
     * neighbouring field use that order.
     */
    private void setOtherStr(Table table, DictBean db) {

        StringBuffer nameSB = new StringBuffer();// 字段名
        StringBuffer cnnameSB = new StringBuffer();// 中文名
        StringBuffer widthSB = new StringBuffer();
        StringBuffer datatypeSB = new StringBuffer();
        StringBuffer webtypeSB = new StringBuffer();
        StringBuffer addedithtmlSB = new StringBuffer();
        boolean first = true;
        boolean first2 = true;
        // One row per tab in tab order, holding the tab name in [0] and the tab title in [1].
        String[][] tabArray = new String[table.getTab().size()][2];
        // The first pass walks every field regardless of tab. nameStr and datatypeStr get one
        // entry per field, hidden ones included. cnnameStr, widthStr and webtypeStr skip fields
        // whose show is H, so the two groups can differ in length. Example: fields a (shown), b
        // (H), c (shown) give names "a,b,c" but cnnames for a and c only.
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            // A datatype outside 0 to 3 still appends an empty entry, so datatypeStr stays
            // position-aligned with nameStr.
            String datatype_temp = "";
            if (field.getDatatype().equals("0")) {
                datatype_temp = "str";
            } else if (field.getDatatype().equals("1")) {
                datatype_temp = "int";
            } else if (field.getDatatype().equals("2")) {
                datatype_temp = "date";
            } else if (field.getDatatype().equals("3")) {
                // Codes 2 and 3 both map to "date".
                datatype_temp = "date";
            }
            String webtype_temp = "";
            // Only the list string reports these four web types as "ed". The form builder below
            // switches on the raw web type.
            if (field.getWebtype().equals("calendar")
                    || field.getWebtype().equals("co")
                    || field.getWebtype().equals("ch")
                    || field.getWebtype().equals("cb")) {
                webtype_temp = "ed";
            } else {
                webtype_temp = field.getWebtype();
            }
            // A separate first flag is kept for each group, because hidden fields advance only the
            // name/datatype lists.
            if (first) {
                nameSB.append(field.getName());
                datatypeSB.append(datatype_temp);
                first = false;
            } else {
                nameSB.append(",").append(field.getName());
                datatypeSB.append(",").append(datatype_temp);
            }
            // The H test is case-insensitive. Any other show value, including empty, counts as
            // visible.
            if (!field.getShow().equalsIgnoreCase("H")) {
                if (first2) {
                    cnnameSB.append(field.getCnname());
                    widthSB.append(field.getWidth());// 宽
                    webtypeSB.append(webtype_temp);
                    first2 = false;
                } else {
                    cnnameSB.append(",").append(field.getCnname());
                    widthSB.append(",").append(field.getWidth());// 宽
                    webtypeSB.append(",").append(webtype_temp);
                }
            }
        }
        // Each tab becomes a div whose id is the tab name. All fields are scanned again for every
        // tab, so a field whose tabname matches no tab stays in the lists but never reaches the
        // form.
        for (int t = 0; t < table.getTab().size(); t++) {
            Tab tab = (Tab) table.getTab().get(t);
            String tabname = tab.getName();
            String tabtext = tab.getText();
            String AccountLineArr_tem = "";
            // 页签名称和标题
            tabArray[t][0] = tabname;
            tabArray[t][1] = tabtext;
            // 添加tab内容
            addedithtmlSB.append("<div id=\"").append(tabname).append(
                    "\"    class=\"ylayout-inactive-content\">");
            addedithtmlSB
                    .append("<table><tr><td width=\"17%\"></td><td width=\"33%\"></td><td width=\"17%\"></td><td width=\"33%\"></td></tr>");
            // Counts grid slots of the form, where one slot is a label cell plus a control cell.
            // The table has four columns (17/33/17/33 percent), so two slots make a row. A field
            // opens <tr> when the count is even before it and closes the row when the count is
            // even after it. Example: visible fields A, B, C give count 0 at A (opens a row), 2
            // after B (closes it) and 2 at C (opens the next).
            int fieldInTab_num = 0;
            // 数量核算
            boolean cVersionTem = false;
            boolean cVersionTem_0 = false;
            for (int i = 0; i < table.getField().size(); i++) {
                Field field = (Field) table.getField().get(i);
                // 判断tab名称
                if (field.getTabname().equals(tabname)) {
                    // Opens a row when this field starts the left-hand slot.
                    if (fieldInTab_num % 2 == 0)
                        addedithtmlSB.append("<tr>");
                    // 插入数量核算复选框，当前字段在下一轮重新处理
                    if (cVersionTem
                            && table.getName().toString().equalsIgnoreCase(
                                    "GL_Account")) {
                        // The pending checkbox is checked before any other rule, so it is inserted
                        // even when the next field is cFormula or a hidden one. It is posted as
                        // ifcUOMGUID with value 1 only when ticked.
                        addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\" >");
                        addedithtmlSB.append("数量核算&nbsp;&nbsp;").append("</td>");
                        addedithtmlSB
                                .append(
                                        "<td><input class=\"checkBoxInput\" type=\"checkbox\" style='width:20' name=\"")
                                .append("ifcUOMGUID");
                        addedithtmlSB.append("\" ").append("value='")
                                .append("1").append("'");
                        addedithtmlSB.append(" >").append("</td>");
                        // Rule: the quantity-accounting checkbox takes the place of the current
                        // field. Stepping i back makes the loop hand the same field over again on
                        // the next pass, now with the flag cleared. The counter advances by one
                        // slot for the checkbox, so the re-handled field lands in the following
                        // slot.
                        i--;
                        fieldInTab_num++;
                        cVersionTem = false;
                    } else if (field.getName().toString()
                            .equalsIgnoreCase("cFormula")
                            && table.getName().equalsIgnoreCase("WA_Item")) {
                        // cFormula of WA_Item is posted through the hidden input. The visible
                        // control next to it is a separate select named cFormulaSel.
                        addedithtmlSB
                                .append(
                                        "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                .append(field.getName().toString()).append(
                                        "\">");
                        addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\" >");
                        addedithtmlSB.append("项目参照&nbsp;&nbsp;").append("</td>");
                        addedithtmlSB
                                .append(
                                        "<td vAlign=\"middle\"><select style=\"width:180\" name=\"cFormulaSel\">");
                        String sql_cf = ItemDealing.getReferSql();
                        List list_cf = dictManager.getList(sql_cf);
                        // The leading empty option leaves the select without a chosen item.
                        addedithtmlSB.append("<option value=\"").append("")
                                .append("\">").append("").append("</option>");
                        // An empty result leaves only the blank option. Option values and texts
                        // come from cGUID and cItemName, escaped.
                        if (!list_cf.isEmpty()) {
                            for (int k = 0; k < list_cf.size(); k++) {
                                Map map_cf = (Map) list_cf.get(k);
                                addedithtmlSB.append("<option value=\"").append(
                                        htmlText(map_cf.get("cGUID"))).append("\">")
                                        .append(htmlText(map_cf.get("cItemName")))
                                        .append("</option>");
                            }
                        }
                        addedithtmlSB.append("</select></td>");
                        fieldInTab_num++;
                    } else {
                        // iAdjustRate之后插入数量核算
                        if (field.getName().toString().equalsIgnoreCase(
                                "iAdjustRate")
                                && table.getName().equalsIgnoreCase(
                                        "GL_Account")) {
                            // iAdjustRate itself is still rendered normally on this pass. Only the
                            // following field triggers the checkbox.
                            cVersionTem = true;
                        }
                        // iCash之后补一组空单元格
                        if (cVersionTem_0
                                && table.getName().toString().equalsIgnoreCase(
                                        "GL_Account")) {
                            addedithtmlSB.append("<td>&nbsp;").append("")
                                    .append("</td>");
                            addedithtmlSB.append("<td>&nbsp;").append("</td>");
                            // Same re-handling rule as the checkbox. The two blank cells fill one
                            // whole slot after iCash, the counter moves one slot, and the current
                            // field is processed again on the next pass with cVersionTem_0
                            // cleared.
                            i--;
                            fieldInTab_num++;
                            cVersionTem_0 = false;
                        }
                        else {
                            if (field.getName().toString().equalsIgnoreCase(
                                    "iCash")
                                    && table.getName().equalsIgnoreCase(
                                            "GL_Account")) {
                                // Same deferred pattern as iAdjustRate: iCash renders now, and the
                                // next field of the tab is preceded by an empty slot.
                                cVersionTem_0 = true;
                            }
                            // 计量单位的分类取固定值000000
                            if (field.getName().toString().equalsIgnoreCase(
                                    "cClassGUID")
                                    && table.getName()
                                            .equalsIgnoreCase("CM_Unit")
                                    && dictVersionChange
                                            .equalsIgnoreCase("CM_Unit")) {

                                // The fixed class value is written only when both the table and
                                // dictVersionChange name CM_Unit. Otherwise cClassGUID goes
                                // through the normal rules.
                                addedithtmlSB
                                        .append(
                                                "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                        .append(field.getName().toString())
                                        .append("\" value=\"000000\">");

                            } else {
                                // 以下字段不需录入，作为隐藏域输出
                                if (field.getName().toString().equalsIgnoreCase(
                                        "iLeaf")) {
                                    // Hidden fields get no cell and do not advance fieldInTab_num,
                                    // so they never shift the two-slot grid. In this chain the
                                    // first match wins. iLeaf, cTimeStamp, the table's guid field,
                                    // iLevel, iSpecFlag, iDefault and iSysFlag are hidden for
                                    // every table; the later names are hidden only for the table
                                    // they are paired with.
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("cTimeStamp")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase(table.getGuidfield())) {
                                    // The guid column name comes from the table definition and is
                                    // compared case-insensitively.
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iLevel")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iSpecFlag")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iDefault")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iSysFlag")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iCodeGrade")
                                        && table.getName().equalsIgnoreCase(
                                                "CM_MatClass")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iIsDefault")
                                        && table.getName().equalsIgnoreCase(
                                                "WA_TaxRateTable")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iValid")
                                        && table.getName().equalsIgnoreCase(
                                                "CM_MatClass")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iDefaultField")
                                        && table.getName().equalsIgnoreCase(
                                                "WA_Item")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iDisplay")
                                        && table.getName().equalsIgnoreCase(
                                                "WA_Item")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iDefaultFlag")
                                        && table.getName().equalsIgnoreCase(
                                                "CM_Position")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("cParentID")
                                        && !table.getName().equalsIgnoreCase(
                                                "GL_Account")
                                        && !field.getWebtype().trim()
                                                .equalsIgnoreCase("co")) {
                                    // cParentID is hidden except in GL_Account, where it becomes a
                                    // select, and when its web type is co, where it gets a
                                    // reference control.
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                } else if (table.getName().equalsIgnoreCase(
                                        "GL_AcctItemType")
                                        && field.getName().equalsIgnoreCase(
                                                "iFix")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                } else {
                                    // A textarea that would fall into the right-hand slot is
                                    // pushed to a new row. Two empty cells pad out the current row
                                    // before the label is written.
                                    if (field.getWebtype().equals("ta")
                                            && fieldInTab_num % 2 != 0) {
                                        addedithtmlSB
                                                .append("<td ></td><td ></td></tr><tr>");
                                        addedithtmlSB
                                                .append(
                                                        "<td vAlign=\"middle\"  align=\"right\" >")
                                                .append(field.getCnname());
                                        // Required fields, with nonull y in any case, get a red
                                        // asterisk. The others get two non-breaking spaces
                                        // instead.
                                        if (field.getNonull().equalsIgnoreCase(
                                                "y"))
                                            addedithtmlSB
                                                    .append("<font color=red>*</font>");
                                        else
                                            addedithtmlSB
                                                    .append("&nbsp;&nbsp;");
                                        addedithtmlSB.append("</td>");
                                    } else {
                                    	// 物料定义页签的标题单元格带id
                                        if(table.getName().equalsIgnoreCase("CM_Material")&&"defineTab".equalsIgnoreCase(tabname)){
                                        	// Only labels in the defineTab tab of CM_Material
                                        	// carry an id, formed as M plus the field name.
                                        	addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\" id=\"M"+field.getName()+"\">").append(field.getCnname());
                                        }else{
                                        	addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\" >").append(field.getCnname());
                                        }
                                        if (field.getNonull().equalsIgnoreCase(
                                                "y"))
                                            addedithtmlSB
                                                    .append("<font color=red>*</font>");
                                        else
                                            addedithtmlSB
                                                    .append("&nbsp;&nbsp;");
                                        addedithtmlSB.append("</td>");
                                    }
                                    // Dispatch uses the raw web type. A type matched by none of
                                    // the branches below writes only the label cell, yet still
                                    // takes a slot.
                                    String webtype = field.getWebtype();
                                    // 文本框
                                    if (webtype.equals("ed")
                                            || webtype.equals("txt")
                                            || webtype.equals("price")
                                            || webtype.equals("tree")
                                            || webtype.equals("dyn")) {
                                        // Three text-type cases. GL_Account cParentID becomes an
                                        // empty select with no options. GL_VoucherType cAcctLimit
                                        // becomes a list box with a side column, spanning four
                                        // rows. Everything else becomes a plain text input.
                                        if (table.getName().equalsIgnoreCase(
                                                "GL_Account")
                                                && field.getName()
                                                        .equalsIgnoreCase(
                                                                "cParentID")) {
                                            addedithtmlSB
                                                    .append(
                                                            "<td><select style=\"width:180\" name=\"")
                                                    .append(field.getName())
                                                    .append("\">")
                                                    .append("</select></td>");
                                        } else if (table.getName()
                                                .equalsIgnoreCase(
                                                        "GL_VoucherType")
                                                && field.getName()
                                                        .equalsIgnoreCase(
                                                                "cAcctLimit")) {
                                            // 凭证类型的科目限制：列表框加按钮区
                                            addedithtmlSB
                                                    .append(
                                                            "<td rowSpan=\"4\" height=80 vAlign=\"middle\"><table><tr vAlign=\"middle\">"
                                                                    + "<td vAlign=\"middle\"><select style=\"width:116\" size=\"6 \"  name=\"")
                                                    .append(field.getName())
                                                    .append("\" ></select></td>")
                                                    .append(
                                                            "<td vAlign=\"middle\"><table><tr vAlign=\"middle\"><td vAlign=\"middle\">"
                                                                    + "<div id=\"090825Voub1\"></div></td></tr>")
                                                    .append(" <tr><td>&nbsp;</td></tr>  ")
                                                    .append(
                                                            "<tr><td><div id=\"090825Voub2\"></div></td></tr>")
                                                    .append(" <tr><td>&nbsp;</td></tr>  ")
                                                    .append(
                                                            "<tr><td><div id=\"090825Voub3\"></div></td></tr></table>")
                                                    .append("</td></tr></table></td>");
                                        } else {
                                            addedithtmlSB
                                                    .append(
                                                            "<td><input type=\"text\"  style=\"width:180\" name=\"")
                                                    .append(field.getName())
                                                    .append("\"></td>");
                                        }
                                        // 文本域
                                    } else if (webtype.equals("ta")) {
                                        // The parity here is still the value before this field's
                                        // increment. When it is odd, the label branch above has
                                        // already padded the old row and opened a new one. The
                                        // textarea then fills that new row alone, closed with two
                                        // empty cells. Example: count 1 puts the label and
                                        // textarea in a fresh row, and the count becomes 2, so the
                                        // next field opens another row.
                                        if (fieldInTab_num % 2 == 0)
                                            addedithtmlSB
                                                    .append("<td>")
                                                    .append(
                                                            "<TEXTAREA name=\"")
                                                    .append(
                                                            field
                                                                    .getName())
                                                    .append(
                                                            "\" style=\"width:180;height:100;\">")
                                                    .append("</TEXTAREA>")
                                                    .append("</td>");
                                        else
                                            addedithtmlSB
                                                    .append("<td>")
                                                    .append(
                                                            "<TEXTAREA name=\"")
                                                    .append(
                                                            field
                                                                    .getName())
                                                    .append(
                                                            "\" style=\"width:180;height:100;\">")
                                                    .append("</TEXTAREA>")
                                                    .append(
                                                            "</td><td></td><td></td></tr>");
                                        // 单选框
                                    } else if (webtype.equals("ch")
                                            || webtype.equals("acheck")) {
                                        addedithtmlSB.append("<td>");
                                        // The seltable string is split on "~". Element 0 selects
                                        // the format, and the later positions mean different
                                        // things per format.
                                        String[] selTableArr = field
                                                .getSeltable().split("~");
                                        // Format 0 is "0~code:text#code:text". Every option must
                                        // contain a colon, or indexing codevalue[1] throws. The
                                        // first radio is checked, and ids are the field name plus
                                        // the option index.
                                        if (selTableArr[0].equals("0")) {// 0固定选择框
                                            String[] options = selTableArr[1]
                                                    .split("#");
                                            for (int j = 0; j < options.length; j++) {
                                                String[] codevalue = options[j]
                                                        .split(":");
                                                addedithtmlSB
                                                        .append(
                                                                "<input class=\"checkBoxInput\" type=\"radio\" name=\"")
                                                        .append(
                                                                field.getName())
                                                        .append("\" value=\"")
                                                        .append(codevalue[0])
                                                        .append("\" id=\"")
                                                        .append(
                                                                field.getName())
                                                        .append(j)
                                                        .append("\"");
                                                if (j == 0) {
                                                    addedithtmlSB
                                                            .append(" checked >");
                                                } else {
                                                    addedithtmlSB
                                                            .append(" >");
                                                }
                                                addedithtmlSB
                                                        .append(codevalue[1]);
                                            }
                                        } else if (selTableArr[0].equals("1")) {
                                            // Format 1 is "1~valueColumn~textColumn~query". The
                                            // query result rows are read by those column names,
                                            // and the first row's radio is checked.
                                            List dictList = dictManager
                                                    .getList(selTableArr[3]);// 读入对应的码值表
                                            for (int j = 0; j < dictList
                                                    .size(); j++) {
                                                Map codeValueMap = (Map) dictList
                                                        .get(j);
                                                addedithtmlSB
                                                        .append(
                                                                "<input type=\"radio\" name=\"")
                                                        .append(
                                                                field.getName())
                                                        .append("\" value=\"")
                                                        .append(
                                                                htmlText(codeValueMap
                                                                        .get(selTableArr[1])));
                                                if (j == 0) {
                                                    addedithtmlSB
                                                            .append("\" checked >");
                                                } else {
                                                    addedithtmlSB
                                                            .append("\" >");
                                                }
                                                addedithtmlSB
                                                        .append(htmlText(codeValueMap
                                                                .get(selTableArr[2])));
                                            }
                                        }
                                        // Formats other than 0 and 1 leave the radio cell empty.
                                        addedithtmlSB.append("</td>");
                                        // 复选框
                                    } else if (webtype.equals("cb")) {
                                        // Only format 0 produces a checkbox, carrying the value
                                        // from element 1. Other formats write no control cell,
                                        // though the slot is still counted.
                                        String[] tempArr = field.getSeltable()
                                                .split("~");
                                        if (tempArr[0].equals("0")) {// 0固定选择框
                                            addedithtmlSB
                                                    .append(
                                                            "<td><input class=\"checkBoxInput\" type=\"checkbox\" style='width:20' name=\"")
                                                    .append(field.getName());
                                            addedithtmlSB.append("\" ").append(
                                                    "value='").append(
                                                    tempArr[1]).append("'");
                                            addedithtmlSB.append(" >").append(
                                                    "</td>");
                                        }
                                    }
                                    // 日期
                                    else if (webtype.equals("calendar")) {
                                        // Calendar inputs get the id name plus "1" and pick dates
                                        // in year-month-day form. GL_Period dBeginDate also runs
                                        // setModBeginDate when focus leaves.
                                        if (table.getName()
                                                .equalsIgnoreCase("GL_Period")
                                                && field.getName()
                                                        .equalsIgnoreCase(
                                                                "dBeginDate")) {
                                            addedithtmlSB
                                                    .append(
                                                            "<td><input type='text'  style=\"width:180\" ")
                                                    .append(" name='").append(
                                                            field.getName())
                                                    .append("'  id='").append(
                                                            field.getName())
                                                    .append("1")
                                                    .append(
                                                            "' onclick=\"showCalendar(this,'%Y-%m-%d',null,true);\" onblur = \"setModBeginDate();\"/>");
                                            addedithtmlSB.append("</td>");
                                        }
                                        else if (table
                                                .getName()
                                                .equalsIgnoreCase("CM_Material")
                                                && field
                                                        .getName()
                                                        .equalsIgnoreCase(
                                                                "dAvgPriceDate")) {
                                            // dAvgPriceDate of CM_Material is a plain text input
                                            // with no popup and no fixed width.
                                            addedithtmlSB.append(
                                                    "<td><input type='text' ")
                                                    .append(" name='").append(
                                                            field.getName())
                                                    .append("'  /></td>");
                                        } else {
                                            addedithtmlSB.append(
                                                    "<td><input type='text'  style=\"width:180\" ")
                                                    .append(" name='").append(
                                                            field.getName())
                                                    .append("'  id='").append(
                                                            field.getName())
                                                    .append("1")
                                                    .append(
                                                            "' onclick=\"showCalendar(this,'%Y-%m-%d',null,true);\" />");
                                            addedithtmlSB.append("</td>");
                                        }
                                    } else if (webtype.equals("co")) {
                                    	// 固定资产类别中的科目参照
										if (table.getName().equalsIgnoreCase("FA_CardType") && field.getName().equalsIgnoreCase("cAssetAcctGUID")) {
											// The three FA_CardType account fields each open their
											// own ExecSetMod1/2/3 picker. All three check and
											// focus against GL_Account.
											addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" + " style=\"width:160px\"  ondblclick=\"ExecSetMod1();\"" + " onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');\"  " + "onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\""
													+ " name='" + field.getName() + "'>");
											addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetMod1();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
										} 
                                                                                else if (table.getName().equalsIgnoreCase("FA_CardType") && field.getName().equalsIgnoreCase("cDeprAcctGUID")) {
                                                                                    addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" + " style=\"width:160\"  ondblclick=\"ExecSetMod2();\"" + " onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');\"  " + " " + "onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\"" + " "
													+ " name='" + field.getName() + "'>");
                                                                                    addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetMod2();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
										}
                                                else if (table.getName().equalsIgnoreCase("FA_CardType") && field.getName().equalsIgnoreCase("cAMVReadGUID")) {                                  
													addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" + " style=\"width:160\"  ondblclick=\"ExecSetMod3();\"" + " onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');\"  " + " " + "onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\"" + " "
													+ " name='" + field.getName() + "'>");
													addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetMod3();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
												}
                                        else if (table
                                                .getName()
                                                .equalsIgnoreCase("CM_BankLine")
                                                && field
                                                        .getName()
                                                        .equalsIgnoreCase(
                                                                "cAcctGUID")) {
                                            // The bank line account reference also calls
                                            // getAccCurName on blur, next to the usual GL_Account
                                            // check.
                                            addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                            		" style=\"width:160\"  ondblclick=\"ExecSetMod();\" " +
                                            		"onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');getAccCurName();\" " +
                                            		"  " +
                                            		"onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\"" + "  name='" + field.getName() + "'>");
 											addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\" onClick=\"ExecSetMod();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                        } else if (field.getName()
                                                .toString()
                                                .equalsIgnoreCase("cDeptGUID")
                                                && table.getName()
                                                        .equalsIgnoreCase(
                                                                "CM_Employee")) {
                                            // Employee department reference against CM_Department.
                                            // Leaving the field also calls onchangeDep.
                                            addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                            		" style=\"width:160\"  ondblclick=\"ExecSetDep();\" " +
                                            		"onblur=\"checkReferCon(this,'CM_Department','cCode','S','L');onchangeDep();\"" +
                                            		" onfocus=\"checkReferOnfocus(this,'CM_Department','cGUID','S','L');\" " + " name='" 
													+ field.getName() + "'>");
											addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\"  name=\"gl_summImgBtn\" onClick=\"ExecSetDep();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                        } else if (!((field.getName()
                                                .toString()
                                                .equalsIgnoreCase("cAreaID")
                                                || field.getName()
                                                        .toString()
                                                        .equalsIgnoreCase(
                                                                "cAreaGUID")) && (table
                                                .getName()
                                                .equalsIgnoreCase(
                                                        "CM_Customer") || table
                                                .getName()
                                                .equalsIgnoreCase(
                                                        "CM_Supplier")))) {

                                            // Reached for every co field except cAreaID and
                                            // cAreaGUID of CM_Customer or CM_Supplier. Those two
                                            // fall through to the area reference at the end of
                                            // this chain.
                                            if (field.getName()
                                                    .toString()
                                                    .equalsIgnoreCase(
                                                            "cSupGUID")
                                                    && table
                                                            .getName()
                                                            .equalsIgnoreCase(
                                                                    "CM_Material")) {
                                                // 默认供货商参照
                                            	addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                                		" style=\"width:160\"  " +
                                                		"ondblclick=\"ExecSetSupplyer();\" " +
                                                		"onblur=\"checkReferCon(this,'CM_Supplier','cCode','S','N');\"" +
                                                		"  onfocus=\"checkReferOnfocus(this,'CM_Supplier','cGUID','S','N');\" "+"name='" 
														+ field.getName() + "'>");
												addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\" onClick=\"ExecSetSupplyer();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                            } else if (field.getName()
                                                    .toString()
                                                    .equalsIgnoreCase(
                                                            "cPositionGUID")
                                                    && table
                                                            .getName()
                                                            .equalsIgnoreCase(
                                                                    "CM_Material")) {
                                            	addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                                		" style=\"width:160\"  " +
                                                		"ondblclick=\"ExecSetPosition();\" " +
                                                		"onblur=\"checkReferCon(this,'CM_Position','cCode','N','N');\"" +
                                                		"  onfocus=\"checkReferOnfocus(this,'CM_Position','cGUID','N','N');\" "+"name='" 
														+ field.getName() + "'>");
												addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\" onClick=\"ExecSetPosition();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                            } else if (field.getName()
                                                    .toString()
                                                    .equalsIgnoreCase(
                                                            "cmDepartment")
                                                    && table
                                                            .getName()
                                                            .equalsIgnoreCase(
                                                                    "CM_Material")) {
                                            	addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                                		" style=\"width:160\"  " +
                                                		"ondblclick=\"ExecSetDep1();\" " +
                                                		"onblur=\"checkReferCon(this,'CM_Department','cCode','S','L');\"" +
                                                		" onfocus=\"checkReferOnfocus(this,'CM_Department','cGUID','S','L');\" "+"name='" 
														+ field.getName() + "'>");
												addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\" onClick=\"ExecSetDep1();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
											}
                                            else if (table.getName()
                                                    .equalsIgnoreCase(
                                                            "FA_CAlterMode")
                                                    && field.getName()
                                                            .equalsIgnoreCase(
                                                                    "cAcctGUID")) {
												addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                            	" style=\"width:160\"  ondblclick=\"ExecSetMod1();\" " +
                                            	"onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');\" " +
                                            	"   onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\"   " +
                                            	"name='" + field.getName() + "'>");
												addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetMod1();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                            }
                                            else if (table.getName()
                                                    .equalsIgnoreCase(
                                                            "gl_summary")
                                                    && field.getName()
                                                            .equalsIgnoreCase(
                                                                    "cRelaAcct")) {
                                                // The gl_summary cRelaAcct input opens setMod on
                                                // double-click and has no reference button.
                                                addedithtmlSB.append(
                                                        "<td align=\"left\"><input " +
                                            			" style=\"width:160\"  ondblclick=\"setMod();\" name='")
										                .append(field.getName()).append(
							                                    "'/>");
											}
											else if (table.getName()
                                                    .equalsIgnoreCase(
                                                            "CM_Material")
                                                    && field.getName()
                                                            .equalsIgnoreCase(
                                                                    "cUnitGUID")) {
                                            	// 默认计量单位：按计量单位分类分组列出
                                                addedithtmlSB
                                                        .append(
                                                                "<td vAlign=\"middle\"><select style=\"width:180\" name=\"")
                                                        .append(
                                                                field.getName())
                                                        .append("\">");

                                                // Default unit select of CM_Material. For each
                                                // active unit class, a header option with value "0"
                                                // and the class name framed in dashes comes first,
                                                // then that class's active units. Example: a class
                                                // with two units adds three options, header first.
                                                // Choosing a header posts 0. One extra query runs
                                                // per class.
                                                StringBuffer sqlTem0 = new StringBuffer();
                                                sqlTem0
                                                        .append(
                                                                "select cGUID,cName from CM_UnitClass  where  iStatus=1 ");
                                                List dictList = dictManager
                                                .getList(sqlTem0.toString());
                                                if (!dictList.isEmpty()) {
                                                    for (int j = 0; j < dictList
                                                            .size(); j++) {
                                                        Map codeValueMap = (Map) dictList
                                                                .get(j);
                                                        addedithtmlSB
                                                                .append(
                                                                        "<option value=\"")
                                                                .append("0")
                                                                .append("\">")
                                                                .append(
                                                                        "----")
                                                                .append(
                                                                        htmlText(codeValueMap
                                                                                .get("cName")))
                                                                .append(
                                                                        "----")
                                                                .append(
                                                                        "</option>");
                                                        StringBuffer sqlTem1 = new StringBuffer();
                                                        sqlTem1
                                                                .append(
                                                                        "select cGUID,cName from CM_Unit  where  iStatus=1 and ")
                                                                .append(
                                                                        " cClassGUID='")
                                                                .append(
                                                                        codeValueMap
                                                                                .get("cGUID"))
                                                                .append("'");
                                                        List dictList1 = dictManager.getList(sqlTem1.toString());
                                                        if (!dictList1
                                                                .isEmpty()) {
                                                            for (int kkkk1 = 0; kkkk1 < dictList1
                                                                    .size(); kkkk1++) {
                                                                Map codeValueMap1 = (Map) dictList1
                                                                        .get(kkkk1);
                                                                addedithtmlSB
                                                                        .append(
                                                                                "<option value=\"")
                                                                        .append(
                                                                                htmlText(codeValueMap1
                                                                                        .get("cGUID")))
                                                                        .append(
                                                                                "\">")
                                                                        .append(
                                                                                " ")
                                                                        .append(
                                                                                htmlText(codeValueMap1
                                                                                        .get("cName")))
                                                                        .append(
                                                                                "</option>");
                                                            }
                                                        }
                                                    }
                                                }
                                                addedithtmlSB
                                                        .append("</select></td>");
                                            }
                                            else {
                                                // 下拉框，状态字段置灰
                                                if (field
                                                        .getName()
                                                        .toString()
                                                        .equalsIgnoreCase(
                                                                "iStatus")) {
                                                    // iStatus is rendered disabled. Browsers leave
                                                    // disabled controls out of a form submission, so
                                                    // this select posts no value.
                                                    addedithtmlSB
                                                            .append(
                                                                    "<td vAlign=\"middle\"><select style=\"width:180\" name=\"")
                                                            .append(
                                                                    field
                                                                            .getName())
                                                            .append(
                                                                    "\"  disabled>");
                                                } else {
                                                    addedithtmlSB
                                                            .append(
                                                                    "<td vAlign=\"middle\"><select style=\"width:180\" name=\"")
                                                            .append(
                                                                    field
                                                                            .getName())
                                                            .append("\">");
                                                }
                                                // Select options by seltable format: 0 fixed list, 1
                                                // one query, 2 two queries, 3 fixed first option
                                                // plus a query, 4 years.
                                                String[] selTableArr = field
                                                        .getSeltable().split(
                                                                "~");
                                                // Same fixed-list layout as the radio case, but with
                                                // no option preselected.
                                                if (selTableArr[0].equals("0")) {// 0固定选择框
                                                    String[] options = selTableArr[1]
                                                            .split("#");
                                                    for (int j = 0; j < options.length; j++) {
                                                        String[] codevalue = options[j]
                                                                .split(":");
                                                        addedithtmlSB
                                                                .append(
                                                                        "<option value=\"")
                                                                .append(
                                                                        codevalue[0])
                                                                .append(
                                                                        "\">")
                                                                .append(
                                                                        codevalue[1])
                                                                .append(
                                                                        "</option>");
                                                    }
                                                } else if (selTableArr[0]
                                                        .equals("1")) {
                                                    List dictList = dictManager
                                                            .getList(selTableArr[3]);// 读入对应的码值表
                                                    // Format 1: columns at 1 and 2 give the value and
                                                    // text of each row of the query at 3.
                                                    if (!dictList.isEmpty()) {
                                                        for (int j = 0; j < dictList
                                                                .size(); j++) {
                                                            Map codeValueMap = (Map) dictList
                                                                    .get(j);
                                                            addedithtmlSB
                                                                    .append(
                                                                            "<option value=\"")
                                                                    .append(
                                                                            htmlText(codeValueMap
                                                                                    .get(selTableArr[1])))
                                                                    .append(
                                                                            "\">")
                                                                    .append(
                                                                            htmlText(codeValueMap
                                                                                    .get(selTableArr[2])))
                                                                    .append(
                                                                            "</option>");

                                                        }
                                                    }

                                                } else if (selTableArr[0]
                                                        .equals("2")) {
                                                    // Format 2 layout is
                                                    // "2~valueColumn~label~query~valueColumn2~textColumn2~query2".
                                                    // Every row of the first query gets the same literal
                                                    // label from element 2. The second query's rows
                                                    // follow, with their own columns.
                                                    List dictList = dictManager
                                                            .getList(selTableArr[3]);// 读入对应的码值表
                                                    for (int j = 0; j < dictList
                                                            .size(); j++) {
                                                        Map codeValueMap = (Map) dictList
                                                                .get(j);

                                                        addedithtmlSB.append(
                                                                "<option value=\"")
                                                                .append(
                                                                        htmlText(codeValueMap
                                                                                .get(selTableArr[1])))
                                                                .append(
                                                                        "\">")
                                                                .append(
                                                                        selTableArr[2])
                                                                .append(
                                                                        "</option>");

                                                    }
                                                    List dictList_0 = dictManager
                                                            .getList(selTableArr[6]);// 读入对应的码值表
                                                    for (int j = 0; j < dictList_0
                                                            .size(); j++) {
                                                        Map codeValueMap = (Map) dictList_0
                                                                .get(j);

                                                        addedithtmlSB.append(
                                                                "<option value=\"")
                                                                .append(
                                                                        htmlText(codeValueMap
                                                                                .get(selTableArr[4])))
                                                                .append(
                                                                        "\">")
                                                                .append(
                                                                        htmlText(codeValueMap
                                                                                .get(selTableArr[5])))
                                                                .append(
                                                                        "</option>");

                                                    }

                                                } else if (selTableArr[0]
                                                        .equals("3")) {
                                                    // Format 3 layout is
                                                    // "3~firstValue~firstText~valueColumn~textColumn~query".
                                                    // The fixed first option always leads the list.
                                                    addedithtmlSB.append(
                                                            "<option value=\"")
                                                            .append(
                                                                    selTableArr[1])
                                                            .append("\">")
                                                            .append(
                                                                    selTableArr[2])
                                                            .append("</option>");
                                                    // 客户、供应商的部门和人员只取本公司的
                                                    String sql = selTableArr[5];
                                                    // For CM_Customer and CM_Supplier, the department
                                                    // and employee lists replace the configured query.
                                                    // They take only active leaf rows of the current
                                                    // company, ordered by name, while keeping the value
                                                    // and text columns from elements 3 and 4.
                                                    if (field
                                                            .getName()
                                                            .toString()
                                                            .equalsIgnoreCase(
                                                                    "cDeptGUID")
                                                            && (table
                                                                    .getName()
                                                                    .equalsIgnoreCase(
                                                                            "CM_Customer") || table
                                                                    .getName()
                                                                    .equalsIgnoreCase(
                                                                            "CM_Supplier"))) {
                                                        String cOrg = commonDealing
                                                                .getComPany();
                                                        sql = "select cGUID,cName from CM_Department where iStatus=1 and iLeaf=1 and "
                                                                + "ccompguid='"
                                                                + cOrg
                                                                + "' order by cName";
                                                    } else if (field.getName()
                                                            .toString()
                                                            .equalsIgnoreCase(
                                                                    "cEmpGUID")
                                                            && (table
                                                                    .getName()
                                                                    .equalsIgnoreCase(
                                                                            "CM_Customer") || table
                                                                    .getName()
                                                                    .equalsIgnoreCase(
                                                                            "CM_Supplier"))) {
                                                        String cOrg = commonDealing
                                                                .getComPany();
                                                        sql = "select cGUID,cName from CM_Employee where iStatus=1 and iLeaf=1 and "
                                                                + "ccompguid='"
                                                                + cOrg
                                                                + "' order by cName";
                                                    }
                                                    List dictList_0 = dictManager
                                                            .getList(sql);// 读入对应的码值表
                                                    if (!dictList_0.isEmpty()) {
                                                        for (int j = 0; j < dictList_0
                                                                .size(); j++) {
                                                            Map codeValueMap = (Map) dictList_0
                                                                    .get(j);

                                                            addedithtmlSB
                                                                    .append(
                                                                            "<option value=\"")
                                                                    .append(
                                                                            htmlText(codeValueMap
                                                                                    .get(selTableArr[3])))
                                                                    .append(
                                                                            "\">")
                                                                    .append(
                                                                            htmlText(codeValueMap
                                                                                    .get(selTableArr[4])))
                                                                    .append(
                                                                            "</option>");

                                                        }
                                                    }

                                                }
                                                // 年份：从起始年份到当前年份
                                                else if (selTableArr[0]
                                                        .equals("4")) {
                                                    // Format 4 is "4~startYear". The start year is
                                                    // always the first option.
                                                    addedithtmlSB.append(
                                                            "<option value=\"")
                                                            .append(
                                                                    selTableArr[1])
                                                            .append("\">")
                                                            .append(
                                                                    selTableArr[1])
                                                            .append("</option>");
                                                    Calendar cal = Calendar
                                                            .getInstance();
                                                    int year = cal
                                                            .get(Calendar.YEAR);
                                                    // A non-numeric start year makes parseInt throw
                                                    // NumberFormatException.
                                                    int yearsel = Integer
                                                            .parseInt(selTableArr[1]);
                                                    // Adds each year after the start up to the current
                                                    // year. Example: start Y and current year Y+3 give
                                                    // Y, Y+1, Y+2, Y+3. A start at or after the current
                                                    // year leaves only the start year.
                                                    if (year > yearsel) {
                                                        for (int iyi = 0; iyi < year
                                                                - yearsel; iyi++) {
                                                            addedithtmlSB
                                                                    .append(
                                                                            "<option value=\"")
                                                                    .append(
                                                                            yearsel
                                                                                    + 1
                                                                                    + iyi)
                                                                    .append(
                                                                            "\">")
                                                                    .append(
                                                                            yearsel
                                                                                    + 1
                                                                                    + iyi)
                                                                    .append(
                                                                            "</option>");
                                                        }
                                                    }
                                                }
                                                addedithtmlSB.append("</select></td>");
                                            }
                                        } else {
                                            // 客户、供应商的地区参照
                                            addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                            		" style=\"width:160\"  ondblclick=\"ExecSetArea();\" " +
                                            		"onblur=\"checkReferCon(this,'CM_AreaClass','cCode','N','L');\"" +
                                            		"  onfocus=\"checkReferOnfocus(this,'CM_AreaClass','cGUID','N','L');\" " + "name='"
													+ field.getName() + "'>");
											// Area reference for cAreaID and cAreaGUID of
											// customers and suppliers, checked against
											// CM_AreaClass.
											addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetArea();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                        }
                                    }
                                    // Every visible field takes exactly one slot here, whatever
                                    // its control type.
                                    fieldInTab_num++;
                                    // 银行账户科目后附加对应币种
                                    if (table.getName().equalsIgnoreCase("CM_BankLine")
                                            && field.getName().equalsIgnoreCase("cAcctGUID")) {
                                    		// The bank account's currency label and disabled input
                                    		// are appended without advancing the counter. They fit
                                    		// the row only when cAcctGUID sits in the left-hand
                                    		// slot. Being disabled, the input is not part of the
                                    		// submitted form.
                                    		addedithtmlSB.append("<td vAlign=\"middle\" align=\"right\">对应币种&nbsp;&nbsp;</td>")
                                                    .append("<td><input type='text'  style=\"width:180\" ")
                                                    .append(" name='")
                                                    .append("cAcctCur")
                                                    .append("'  id='")
                                                    .append("cAcctCur")
                                                    .append("1")
                                                    .append("'  disabled" + "/>");
                                            addedithtmlSB.append("</td>");
                                    }
                                    
                                    // Closes the row once the right-hand slot has been filled.
                                    if (fieldInTab_num % 2 == 0)
                                        addedithtmlSB.append("</tr>");
                                }
                            }
                        }
                    }
                }
            } // 组合成table表单结束
            // Ends this tab's field grid. The blocks below add per-table containers inside the
            // same tab div.
            addedithtmlSB.append("</table>");

            // 自定义辅助核算容器
            if (table.getName().equalsIgnoreCase("GL_AcctItemType")
                    || "PR_AcctItemType".equalsIgnoreCase(table.getName())) {
                // Appended inside every tab's div for these two tables, not only one tab.
                addedithtmlSB.append("<div id=\"").append("zdy_fzhs").append(
                        "\"  class=\"ylayout-inactive-content\">");
                addedithtmlSB.append("</div>");

            }

            // For FA_CAlterMode this block is appended inside every tab's div.
            if (table.getName().equalsIgnoreCase("FA_CAlterMode")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\" id=\"alterMode\" style=\"\"><tr width=\"100%\" height=\"100%\"><td width=\"80%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatStkQTY_Mode")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 5px;MARGIN-Top: 5px;\" height=\"200\"></div></div></td><td width=\"20%\" vAlign=\"top\"><br><div id=\"090825Calb1\"></div><br><br><div id=\"090825Calb2\">")
                        .append(
                                "</div></td> </tr></table>");
            }
            // For CM_Material and the other tables that follow, each container is added only in
            // the tab whose name matches, ignoring case.
            if (table.getName().equalsIgnoreCase("CM_Material")
                    && tabname.equalsIgnoreCase("qtxxtab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"80%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatStkQTY_Mode")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 5px;\" MARGIN-Top: 5px;\" height=\"185\"></div></div></td><td width=\"20%\" vAlign=\"top\"><br><div id=\"090825Matb1\"></div><br><br><div id=\"090825Matb2\">")
                        .append(
                                "</div></td> </tr></table>");
            }

            if (table.getName().equalsIgnoreCase("CM_Material")
                    && tabname.equalsIgnoreCase("freeTab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"98%\" height=\"100%\" vAlign=\"top\"><div id=\"")
                        .append("MatFree_Mode")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 4px;\"  height=\"260\"></div></td></tr></table>");
            }
            if (table.getName().equalsIgnoreCase("CM_Material")
                    && tabname.equalsIgnoreCase("dwhsxxTab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"80%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatUnitConversion")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 5px;\" MARGIN-Top: 5px;\" height=\"185\"></div></div></td><td width=\"20%\" vAlign=\"top\"><br></td></tr></table>");
            }

            if (table.getName().equalsIgnoreCase("CM_Employee")
                    && tabname.equalsIgnoreCase("gzxxtab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"80%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatStkQTY_Mode")
                        .append(
                                "\"  style=\"MARGIN-Left: 4px;MARGIN-Right: 5px;MARGIN-Top: 3px;MARGIN-Botton: 5px;\" height=\"158\"></div></div></td><td width=\"20%\" vAlign=\"top\"><br><div id=\"090825Empb1\"></div><br><br><div id=\"090825Empb2\">")
                        .append(
                                "</div></td> </tr></table>");
            }

            if (table.getName().equalsIgnoreCase("GL_Account")
                    && tabname.equalsIgnoreCase("hsxmtab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"98%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatStkQTY_Mode")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 4px;\"  height=\"320\"></div></div></td></tr></table>");
            }

            // Closes the div opened for this tab. Everything since the tab start lies inside it.
            addedithtmlSB.append("</div>"); // tab结束符
        } // 页签结束

        // 辅助核算类型需要额外的下拉内容
        if (table.getName().equalsIgnoreCase("GL_AcctItemType")
                || "PR_AcctItemType".equalsIgnoreCase(table.getName())) {
            // Stored only for the two item-type tables. For other tables this method does not set
            // it.
            String sel = getSel_AcctItemType().toString();
            db.setSel_AcctItemType(sel);
        }

        // 将这些信息赋值给DictBean对象
        db.setNameStr(nameSB.toString());// 数据库对应的名称字
        db.setCnnameStr(cnnameSB.toString());// 该字段对应的中文名称
        db.setWidthStr(widthSB.toString());// 该字段对应的宽度
        db.setWebtypeStr(webtypeSB.toString());// 该字段对应的类型
        db.setDatatypeStr(datatypeSB.toString());
        // The whole add/edit form markup, one div per tab in tab order.
        db.setAddedithtml(addedithtmlSB.toString());
        // Tab names and titles in the same order as the tab divs.
        db.setTabArray(tabArray);
    }

    /**
     * Escapes the five HTML-special characters so a database value can sit inside a quoted
     * attribute or text. Example: a & "b" becomes a &amp; &quot;b&quot;. A null value comes out as
     * the text "null", via String.valueOf.
     */
    private static String htmlText(Object value) {
        String text = String.valueOf(value);
        // Sized to the input length. The buffer grows when entities lengthen the text.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
