package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.util.Context;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {

    private DictManager dictManager;
    private CommonDealing commonDealing;

    private String dictVersionChange = "";

    /**
     * Builds the list grid XML: a head with afterInit calls and column definitions, then one row
     * per data map. A null datalist gives a header with no rows.
     */
    private String getListXmlNew(List datalist, Table table) {

        StringBuffer tempSB = new StringBuffer();
        tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
        boolean initTemFlag = false;
        StringBuffer temAfterInit1 = new StringBuffer();
        // j counts visible columns: an "H" field is never emitted, so its j-- cancels the j++
        // below and later columns keep their positions. An "N" field is still emitted and then
        // hidden by index. For fields [H, A, N], N gets index 1, or 2 when the row-number column
        // is added in front.
        int j = 0;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getShow().equalsIgnoreCase("H")) {
                j--;
            } else if (field.getShow().equalsIgnoreCase("N")) {
                // The row-number column is inserted at position 0, so every hidden-column index
                // moves right by one to stay on the right column.
                if ((table.getFirstfieldisindex() + "").equalsIgnoreCase("Y")) {
                    temAfterInit1.append("<call command=\"setColumnHidden\"><param>").append(j + 1)
                            .append("</param><param>true</param></call>");
                } else {
                    temAfterInit1.append("<call command=\"setColumnHidden\"><param>").append(j)
                            .append("</param><param>true</param></call>");
                }
                initTemFlag = true;
            }
            j++;
        }
        // The same dictVersionChange value keys both the saving and the loading of column widths,
        // so widths are read back under the key they were saved with.
        temAfterInit1.append("<call command=\"enableAutoSizeSaving\"><param>true</param><param>")
                .append(dictVersionChange).append("</param></call>")
                .append("<call command=\"loadSizeFromCookie\"><param>").append(dictVersionChange)
                .append("</param></call>");
        tempSB.append("<afterInit>").append(temAfterInit1).append("</afterInit>");
        // The row-number column has to be the first column in the header, matching the first cell
        // written in each data row.
        if ((table.getFirstfieldisindex() + "").equalsIgnoreCase("Y")) {
            tempSB.append("<column width=\"").append("40\"").append(" type=\"").append("ro\"")
                    .append(" align=\"center\" sort=\"na\" name=\"GRID_COLUMNNUM\">").append("\u5e8f\u53f7");
            tempSB.append("</column>");
        }
        for (int i = 0; i < table.getField().size(); i++) {
            Field f = (Field) table.getField().get(i);
            if (f.getShow().equalsIgnoreCase("H")) {

            } else {
                // Concatenating with "" turns null into the text "null". That is why align and
                // sort are also checked for "null" before defaulting to left and na.
                String cnname = f.getCnname() + "";
                String width = f.getWidth() + "";
                String align = (f.getAlign() + "").trim();
                align = (align.equalsIgnoreCase("null") || align.equals("")) ? "left" : align;
                String sort = (f.getSort() + "").trim();
                sort = (sort.equalsIgnoreCase("null") || sort.equals("")) ? "na" : sort;
                String webtype = f.getWebtype() + "";
                StringBuffer option = new StringBuffer();
                // These types are shown as plain "ed" columns in the header only. Row formatting
                // below still checks the field's own webtype, so calendar trimming and ta
                // truncation still apply.
                if (webtype.equalsIgnoreCase("calendar") || webtype.equalsIgnoreCase("ch") || webtype.equalsIgnoreCase("ta")) {
                    webtype = "ed";
                }
                if (webtype.equalsIgnoreCase("cb")) {// 复选框
                    tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append("co\"")
                            .append(" align=\"").append(align).append("\" sort=\"").append(sort).append("\"> ")
                            .append(cnname);
                    // This column gets options only when token 0 is "0": tokens 1 and 2 are then
                    // the two option values. Otherwise the column has no options.
                    String[] options = f.getSeltable().split("~");
                    if (options[0].equals("0")) {
                        option.append("<option value=\"").append(options[1]).append("\">").append("\u662f")
                                .append("</option>");
                        option.append("<option value=\"").append(options[2]).append("\">").append("\u5426")
                                .append("</option>");
                    }
                    tempSB.append(option.toString() + "</column>");
                } else if (webtype.equalsIgnoreCase("cbcb")) {// 复选框
                    tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append("ch\"")
                            .append(" align=\"center\" sort=\"str\"> ").append(cnname);
                    tempSB.append("</column>");
                } else {
                    // These code and name columns always sort as strings, whatever sort is
                    // configured.
                    if (f.getName().equalsIgnoreCase("cCode") || f.getName().equalsIgnoreCase("cName")
                            || f.getName().equalsIgnoreCase("cMatCode") || f.getName().equalsIgnoreCase("cMatName")
                            || f.getName().equalsIgnoreCase("cItemName") || f.getName().equalsIgnoreCase("cTaxRateName")
                            || f.getName().equalsIgnoreCase("cBankCode") || f.getName().equalsIgnoreCase("cBankName")
                            || f.getName().equalsIgnoreCase("cClassName")) {
                        tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append(webtype + "\"")
                                .append(" align=\"").append(align).append("\" sort=\"str\"> ").append(cnname);
                    } else {
                        tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append(webtype + "\"")
                                .append(" align=\"").append(align).append("\" sort=\"").append(sort).append("\"> ")
                                .append(cnname);
                    }
                    // Options come from selpage when it is non-empty, otherwise from seltable. The
                    // string is split on "~" and token 0 selects the mode. Any other mode value
                    // leaves the column with no options.
                    if (webtype.equalsIgnoreCase("co")) {// 下拉框
                        String[] selTableArr = null;
                        if (f.getSelpage() != null && !f.getSelpage().equals("")) {
                            selTableArr = f.getSelpage().split("~");
                        } else {
                            selTableArr = f.getSeltable().split("~");
                        }
                        // Mode 0 is an inline list "0~code:label#code:label". For example
                        // "0~1:A#2:B" gives two options. Every entry must contain a colon, or
                        // codevalue[1] is out of range.
                        if (selTableArr[0].equals("0")) {
                            String[] options = selTableArr[1].split("#");
                            for (int j1 = 0; j1 < options.length; j1++) {
                                String[] codevalue = options[j1].split(":");
                                option.append("<option value=\"").append(codevalue[0]).append("\">")
                                        .append(codevalue[1]).append("</option>");
                            }
                        } else if (selTableArr[0].equals("1")) {
                            List dictList = null;

                            dictList = dictManager.getList(selTableArr[3]);
                            if (!dictList.isEmpty()) {
                                for (int j1 = 0; j1 < dictList.size(); j1++) {
                                    Map codeValueMap = (Map) dictList.get(j1);
                                    // A missing label key shows as the text "null" rather than an
                                    // empty option.
                                    String value = codeValueMap.get(selTableArr[2]) + "";
                                    option.append("<option value=\"").append(codeValueMap.get(selTableArr[1]))
                                            .append("\">").append(value).append("</option>");
                                }
                            }
                        } else if (selTableArr[0].equals("2")) {
                            List dictList = dictManager.getList(selTableArr[3]);
                            for (int j1 = 0; j1 < dictList.size(); j1++) {
                                Map codeValueMap = (Map) dictList.get(j1);
                                option.append("<option value=\"").append(codeValueMap.get(selTableArr[1]))
                                        .append("\">").append(selTableArr[2]).append("</option>");
                            }
                            List dictListExtra = dictManager.getList(selTableArr[6]);
                            for (int j1 = 0; j1 < dictListExtra.size(); j1++) {
                                Map codeValueMap = (Map) dictListExtra.get(j1);
                                option.append("<option value=\"").append(codeValueMap.get(selTableArr[4]))
                                        .append("\">").append(codeValueMap.get(selTableArr[5])).append("</option>");
                            }
                        } else if (selTableArr[0].equals("3")) {
                            option.append("<option value=\"").append(selTableArr[1]).append("\">")
                                    .append(selTableArr[2]).append("</option>");
                            List dictListExtra = dictManager.getList(selTableArr[5]);
                            if (!dictListExtra.isEmpty()) {
                                for (int j1 = 0; j1 < dictListExtra.size(); j1++) {
                                    Map codeValueMap = (Map) dictListExtra.get(j1);
                                    option.append("<option value=\"").append(codeValueMap.get(selTableArr[3]))
                                            .append("\">").append(codeValueMap.get(selTableArr[4])).append("</option>");
                                }
                            }
                        } else if (selTableArr[0].equals("4")) {
                            option.append("<option value=\"").append(selTableArr[1]).append("\">")
                                    .append(selTableArr[1]).append("</option>");
                            Calendar cal = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int yearsel = Integer.parseInt(selTableArr[1]);
                            if (year > yearsel) {
                                for (int iyi = 0; iyi < year - yearsel; iyi++) {
                                    option.append("<option value=\"").append(yearsel + 1 + iyi).append("\">")
                                            .append(yearsel + 1 + iyi).append("</option>");
                                }
                            }
                        }
                    } // 下拉列表
                    tempSB.append(option.toString() + "</column>");
                }
            }
        }
        tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");
        if (datalist != null) {
            for (int i = 0; i < datalist.size(); i++) {
                StringBuffer guidSB = new StringBuffer();
                Map tempMap = (Map) datalist.get(i);
                String value = "";
                // A row without the guid field gets the id "null".
                String guidId = tempMap.get(table.getGuidfield()) + "";
                // Keeps each row's cell count equal to the header. When the row-number column
                // exists, its cell comes first and is numbered from 1.
                if ((table.getFirstfieldisindex() + "").equalsIgnoreCase("Y")) {
                    guidSB.append("<cell>").append("<![CDATA[").append(i + 1).append("]]></cell>");// 序号列的值
                }
                // This must skip exactly the same "H" fields as the header loops. Otherwise the
                // cells in a row no longer line up with the columns.
                for (int j1 = 0; j1 < table.getField().size(); j1++) {
                    Field f = (Field) table.getField().get(j1);
                    if (f.getShow().equalsIgnoreCase("H")) {

                    } else {
                        if (tempMap.get(f.getName()) != null) {
                            value = tempMap.get(f.getName()) + "";
                            // Only a non-empty cAcctLimit of GL_VoucherType is passed through
                            // getAccName. An empty one stays empty.
                            if (table.getName().equalsIgnoreCase("GL_VoucherType")
                                    && f.getName().equalsIgnoreCase("cAcctLimit")) {
                                if (!value.equals(""))
                                    value = getAccName(value);
                            }

                            String webtype = ((Field) (Field) table.getField().get(j1)).getWebtype();
                            // Keeps only the text before the first space, so a date-time value
                            // shows just its date part.
                            if (webtype.equalsIgnoreCase("calendar")) {
                                value = value.split(" ")[0];
                            }
                        } else {
                            value = "";
                        }
                        // This also runs on the empty string written for a missing value.
                        if (f.getDatatype().equals("2")) {
                            value = getNumberChange(value);
                        }
                        if (table.getName().equalsIgnoreCase("WA_Item") && f.getName().equalsIgnoreCase("cFormula")) {
                            // 计算公式列不显示值
                            try {
                                value = "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (f.getWebtype().equalsIgnoreCase("ta")) {
                            // 处理备注字段显示的问题
                            int showsize = Integer.parseInt(f.getShowsize());
                            // Length is measured with length2 and the text is cut to showsize in
                            // that same measure, then "...." is appended.
                            if (commonDealing.length2(value) > showsize) {
                                value = commonDealing.length2Str(value, showsize) + "....";
                            }
                        }
                        guidSB.append("<cell>").append("<![CDATA[").append(value).append("]]></cell>");
                    }
                }
                // Cells are gathered first so the row element can be written in one piece after
                // the id is known.
                tempSB.append("<row id=\"").append(guidId).append("\">");
                tempSB.append(guidSB);
                tempSB.append("</row>");
            }
        }
        tempSB.append("</rows>");
        return tempSB.toString();
    }

    /**
     * Tree variant of the grid. It has no row-number column, so hidden-column indices are not
     * shifted, and its rows come from getTreeAllXmlNew rather than a passed list.
     */
    private String getTreeXmlNew(Table table) {
        StringBuffer tempSB = new StringBuffer();
        tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
        boolean initTemFlag = false;
        StringBuffer temAfterInit1 = new StringBuffer();
        int j = 0;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getShow().equalsIgnoreCase("H")) {
                j--;
            } else if (field.getShow().equalsIgnoreCase("N")) {
                temAfterInit1.append("<call command=\"setColumnHidden\"><param>").append(j)
                        .append("</param><param>true</param></call>");
                initTemFlag = true;
            }
            j++;
        }
        temAfterInit1.append("<call command=\"enableAutoSizeSaving\"><param>true</param><param>")
                .append(dictVersionChange).append("</param></call>")
                .append("<call command=\"loadSizeFromCookie\"><param>").append(dictVersionChange)
                .append("</param></call>");
        tempSB.append("<afterInit>").append(temAfterInit1).append("</afterInit>");
        for (int i = 0; i < table.getField().size(); i++) {
            Field f = (Field) table.getField().get(i);
            if (f.getShow().equalsIgnoreCase("H")) {

            } else {
                String cnname = f.getCnname() + "";
                String width = f.getWidth() + "";
                String webtype = f.getWebtype() + "";
                String align = (f.getAlign() + "").trim();
                align = (align.equalsIgnoreCase("null") || align.equals("")) ? "left" : align;
                String sort = (f.getSort() + "").trim();
                sort = (sort.equalsIgnoreCase("null") || sort.equals("")) ? "na" : sort;
                StringBuffer option = new StringBuffer();
                if (webtype.equalsIgnoreCase("calendar") || webtype.equalsIgnoreCase("ch") || webtype.equalsIgnoreCase("ta")) {
                    webtype = "ed";
                }
                if (webtype.equalsIgnoreCase("cb")) {// 复选框
                    tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append("co\"")
                            .append(" align=\"").append(align).append("\" sort=\"").append(sort).append("\"> ")
                            .append(cnname);
                    // No mode token is read in the tree grid. Tokens 0 and 1 are taken directly as
                    // the two option values.
                    String[] options = f.getSeltable().split("~");
                    option.append("<option value=\"").append(options[0]).append("\">").append("\u662f")
                            .append("</option>");
                    option.append("<option value=\"").append(options[1]).append("\">").append("\u5426")
                            .append("</option>");
                    tempSB.append(option.toString() + "</column>");
                } else {
                    // cCode and cName are forced to left alignment and string sort in the tree.
                    if (f.getName().equalsIgnoreCase("cCode") || f.getName().equalsIgnoreCase("cName")) {
                        tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append(webtype + "\"")
                                .append(" align=\"left\" sort=\"str\"> ").append(cnname);
                    } else {
                        tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append(webtype + "\"")
                                .append(" align=\"").append(align).append("\" sort=\"").append(sort).append("\"> ")
                                .append(cnname);
                    }
                    if (webtype.equalsIgnoreCase("co")) {// 下拉框
                        String[] selTableArr = null;
                        if (f.getSelpage() != null) {
                            selTableArr = f.getSelpage().split("~");
                        } else {
                            selTableArr = f.getSeltable().split("~");
                        }
                        if (selTableArr[0].equals("0")) {
                            String[] options = selTableArr[1].split("#");
                            for (int j1 = 0; j1 < options.length; j1++) {
                                String[] codevalue = options[j1].split(":");
                                option.append("<option value=\"").append(codevalue[0]).append("\">")
                                        .append(codevalue[1]).append("</option>");
                            }
                        } else if (selTableArr[0].equals("1")) {
                            List dictList = dictManager.getList(selTableArr[3]);
                            if (!dictList.isEmpty()) {
                                for (int j1 = 0; j1 < dictList.size(); j1++) {
                                    Map codeValueMap = (Map) dictList.get(j1);
                                    option.append("<option value=\"").append(codeValueMap.get(selTableArr[1]))
                                            .append("\">").append(codeValueMap.get(selTableArr[2])).append("</option>");
                                }
                            }
                        } else if (selTableArr[0].equals("2")) {
                            List dictList = dictManager.getList(selTableArr[3]);
                            for (int j1 = 0; j1 < dictList.size(); j1++) {
                                Map codeValueMap = (Map) dictList.get(j1);
                                option.append("<option value=\"").append(codeValueMap.get(selTableArr[1]))
                                        .append("\">").append(selTableArr[2]).append("</option>");
                            }
                            List dictListExtra = dictManager.getList(selTableArr[6]);
                            for (int j1 = 0; j1 < dictListExtra.size(); j1++) {
                                Map codeValueMap = (Map) dictListExtra.get(j1);
                                option.append("<option value=\"").append(codeValueMap.get(selTableArr[4]))
                                        .append("\">").append(codeValueMap.get(selTableArr[5])).append("</option>");
                            }
                        } else if (selTableArr[0].equals("3")) {
                            option.append("<option value=\"").append(selTableArr[1]).append("\">")
                                    .append(selTableArr[2]).append("</option>");
                            List dictListExtra = dictManager.getList(selTableArr[5]);
                            if (!dictListExtra.isEmpty()) {
                                for (int j1 = 0; j1 < dictListExtra.size(); j1++) {
                                    Map codeValueMap = (Map) dictListExtra.get(j1);
                                    option.append("<option value=\"").append(codeValueMap.get(selTableArr[3]))
                                            .append("\">").append(codeValueMap.get(selTableArr[4])).append("</option>");
                                }
                            }
                        } else if (selTableArr[0].equals("4")) {
                            option.append("<option value=\"").append(selTableArr[1]).append("\">")
                                    .append(selTableArr[1]).append("</option>");
                            Calendar cal = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int yearsel = Integer.parseInt(selTableArr[1]);
                            if (year > yearsel) {
                                for (int iyi = 0; iyi < year - yearsel; iyi++) {
                                    option.append("<option value=\"").append(yearsel + 1 + iyi).append("\">")
                                            .append(yearsel + 1 + iyi).append("</option>");
                                }
                            }
                        }
                    } // 下拉列表
                    tempSB.append(option.toString() + "</column>");
                }
            }
        }
        tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");

        String field1 = table.getFieldkey();
        String field2 = table.getRalfield();
        // The whole tree is built from the fixed root value downward.
        tempSB.append(getTreeAllXmlNew(table, field1, field2, "000000"));

        tempSB.append("</rows>");
        return tempSB.toString();
    }

    /**
     * Writes one row per item under rootvalue. A row whose iLeaf is "0" gets its children nested
     * inside it by recursion, using its own field1 value as the next root. So field1 is the key
     * that child rows carry in field2.
     */
    private String getTreeAllXmlNew(Table table, String field1, String field2, String rootvalue) {
        List l = null;

        if ((table.getGetlistpluginfun() + "").trim().equalsIgnoreCase("Y")) {
            try {
                IdictYwPlugin ywPlugin = null;
                ywPlugin = (IdictYwPlugin) Context.getBean(table.getYwplugin());
                Map paramM = new HashMap();
                paramM.put("field2", field2);
                paramM.put("rootvalue", rootvalue);
                l = ywPlugin.getListItem(table, paramM);
            } catch (Exception e) {
                e.printStackTrace();
                l = dictManager.getDownLevelListSql(table, field2, rootvalue, "", "");
            }
        } else {
            l = dictManager.getDownLevelListSql(table, field2, rootvalue, "", "");
        }

        StringBuffer tempSB = new StringBuffer();
        // l must not be null here. The plugin's getListItem has to return an empty list rather
        // than null.
        if (!l.isEmpty()) {
            for (int ii = 0; ii < l.size(); ii++) {
                Map m = (Map) l.get(ii);
                String id = "";
                // The row id prefers the guid field when one is configured. Recursion still uses
                // field1, so ids and parent keys can differ.
                if (table.getGuidfield() != null && table.getGuidfield().trim().length() > 0) {
                    id = m.get(table.getGuidfield()) + "";
                } else {
                    id = m.get(field1) + "";
                }
                tempSB.append("<row id=\"").append(id).append("\" >");
                for (int i = 0; i < table.getField().size(); i++) {
                    Field f = (Field) table.getField().get(i);
                    if (f.getShow().equalsIgnoreCase("H")) {

                    } else {
                        String value = "";
                        if (m.get(f.getName()) != null) {
                            value = (m.get(f.getName()) + "").trim();
                            String webtype = f.getWebtype();
                            if (webtype.equalsIgnoreCase("calendar")) {
                                value = value.split(" ")[0];
                            }
                        }
                        // These two FA_CardType columns are converted only when non-empty. A field
                        // with datatype "2" is converted again below.
                        if (table.getName().equalsIgnoreCase("FA_CardType") && (f.getName().equalsIgnoreCase("iTUseY")
                                || f.getName().equalsIgnoreCase("iResValRate")) && !value.equals("")) {
                            value = getNumberChange(value);
                        }
                        if (f.getDatatype().equals("2")) {
                            value = getNumberChange(value);
                            // The standard-operation unit price is padded after getNumberChange,
                            // so padding works on the converted text.
                            if (table.getName().equalsIgnoreCase("CM_StdOperation")
                                    && f.getName().equalsIgnoreCase("iUnitPrice")) {
                                value = dealStdOper(value);
                            }
                        }

                        value = value.replaceAll("&", "&amp;");
                        // iLeaf "0" draws a folder and "1" a leaf. Any other value gives a plain
                        // cell, and the row then gets no children.
                        if (f.getWebtype().equalsIgnoreCase("tree") && (m.get("iLeaf") + "").equalsIgnoreCase("0")) {// 树型结构
                            tempSB.append("<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\"><![CDATA[")
                                    .append(value).append("]]></cell>");
                        } else if (f.getWebtype().equalsIgnoreCase("tree")
                                && (m.get("iLeaf") + "").equalsIgnoreCase("1")) {// 树型结构
                            tempSB.append("<cell image=\"leaf.gif\"><![CDATA[").append(value).append("]]></cell>");
                        } else
                            tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
                    }
                }
                // Child rows must be appended before this row's closing tag; that nesting is what
                // builds the tree.
                if ((m.get("iLeaf") + "").equals("0")) {
                    tempSB.append(getTreeAllXmlNew(table, field1, field2, m.get(field1) + ""));
                }
                tempSB.append("</row>");
            }
        }
        return tempSB.toString();
    }

    /**
     * Pads a price with trailing zeros up to the iDecimalDigit configured for iPrice0. For
     * example, with 4 digits "12.5" becomes "12.5000" and "12" becomes "12.0000". Longer fractions
     * are left as they are, never cut.
     */
    private String dealStdOper(String value) {
        // Returns before the query, so empty values cost no lookup.
        if (value.equals("")) {
            return "";
        }
        String rtnValue = value;
        StringBuffer sql = new StringBuffer();
        sql.append("select t.iDecimalDigit iDecimalDigit from PR_Elements t where t.cField='iPrice0'");
        List list = dictManager.getList(sql.toString());
        // With no configuration row, the value is returned unchanged. iDecimalDigit must parse as
        // an int.
        if (list != null && !list.isEmpty()) {
            String numStr = ((Map) list.get(0)).get("iDecimalDigit") + "";
            int num = Integer.parseInt(numStr);
            String[] valueArr = value.split("\\.");
            if (valueArr.length > 1) {
                if (valueArr[1].length() < num) {
                    int numT = num - valueArr[1].length();
                    StringBuffer point = new StringBuffer();
                    for (int i = 0; i < numT; i++) {
                        point.append("0");
                    }
                    rtnValue = value + point;
                }
            } else {
                StringBuffer point = new StringBuffer();
                for (int i = 0; i < num; i++) {
                    point.append("0");
                }
                // With 0 digits a whole number stays without a decimal point.
                if (num != 0)
                    rtnValue = value + "." + point;
            }
        }
        return rtnValue;
    }

    /**
     * Joins the cGUID and cName values of the matching rows into two comma lists, in query order.
     * Two rows give "g1,g2" and "n1,n2".
     */
    public Map getcAcctLimit(Map paramM) {
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        // A missing key is passed on as the text "null", not as null.
        String cNameString = paramM.get("cNameString") + "";
        String id = paramM.get("id") + "";
        List list = dictManager.getcAcctLimit(cNameString, id);
        StringBuffer cGUIDString = new StringBuffer();
        StringBuffer cNameStringNew = new StringBuffer();
        // first keeps a comma from leading the lists.
        boolean first = true;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);
                if (first) {
                    cGUIDString.append(map.get("cGUID") + "");
                    cNameStringNew.append(map.get("cName") + "");
                    first = false;
                } else {
                    cGUIDString.append("," + map.get("cGUID"));
                    cNameStringNew.append("," + map.get("cName"));
                }
            }
        }
        // With a null or empty result both entries are empty strings.
        rtnMap.put("otherString_0", cGUIDString + "");
        rtnMap.put("otherString_1", cNameStringNew + "");
        return rtnMap;
    }

}
