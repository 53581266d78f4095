/*
 * Converts database rows into formula objects. getFormula builds a CustomSqlFormula from a
 * CO_Formula row whose data-type code is SQL. getFormulaParams turns parameter rows into
 * CustomFormulaParam objects, and getParamPattern joins one regex per parameter row into the
 * argument part of a formula pattern. The order of the parameter rows fixes both the pattern order
 * and the positional pairing in FormulaUtil.getInputFormulaParamMap.
 */
package com.meltavan.a6.ftc.tr.formula.custom;

import com.meltavan.platform.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomFormulaFactory {

    public static CustomFormula getFormula(Map mainData) {
        Object typeObj = mainData.get("iGainDataType");
        if (typeObj == null) {
            throw new BusinessException("\u516c\u5f0f" + mainData.get("cName") +
                                        "\u672a\u8bbe\u7f6e\u53d6\u6570\u7c7b\u578b\uff0c\u8bf7\u68c0\u67e5\u516c\u5f0f\u5b9a\u4e49");
        }
        // The type must be integer text; a value such as "1.0" makes Integer.valueOf throw
        // NumberFormatException.
        int type = Integer.valueOf(typeObj.toString());
        CustomFormula result = null;
        // Only the SQL code is handled; VIEW, JAVA, PROCEDURE and unknown codes leave result null,
        // and the method then returns null.
        switch (type) {
        case CustomFormulaType.SQL:
            CustomSqlFormula sqlFormula = new CustomSqlFormula();
            Object sql = mainData.get("cSql");
            // String.valueOf turns a missing cSql into the literal text "null" rather than null.
            sqlFormula.setSql(String.valueOf(sql));
            result = sqlFormula;
            break;
        }
        if (result == null) {
            return null;
        }
        result.setEnglishName(String.valueOf(mainData.get("cEnName")));
        result.setNote(String.valueOf(mainData.get("cNote")));
        // The id is set from the English name, not from the row's GUID.
        result.setId(String.valueOf(mainData.get("cEnName")));
        result.setiRegister(String.valueOf(mainData.get("iregister")));
        return result;
    }

    public static List<CustomFormulaParam> getFormulaParams(
            List<Map> detailData) {
        List<CustomFormulaParam> result = new ArrayList<CustomFormulaParam>();
        CustomFormulaParam item = null;
        for (Map data : detailData) {
            item = new CustomFormulaParam();
            //设置公式的英文名称
            item.setEnglishName(String.valueOf(data.get("cENName")));
            //设置项目的顺序
            item.setOrder(Integer.valueOf(data.get("iOrder").toString()));
            item.setType(Integer.valueOf(data.get("iType").toString()));
            //设置参数的列名
            item.setChineseName(String.valueOf(data.get("cName")));
            //设置引用表单
            item.setReferForm(String.valueOf(data.get("cReferForm")));
            item.setTableName(String.valueOf(data.get("cTableName")));
            //设置下拉控件的查询语句
            item.setComboxSql(String.valueOf(data.get("comboxSql")));
            result.add(item);
        }
        return result;
    }

    public static String getParamPattern(List<Map> detailData) {
        StringBuilder result = new StringBuilder();
        int type;
        for (Map data : detailData) {
            type = Integer.valueOf(data.get("iType").toString());
            // Text, date and any other code, including REFER and COMBOX, are wrapped in quotes;
            // only NUMBER is unquoted. For example types 1, 5 gives "[^""]*",[0-9]*.
            switch (type) {
            case CustomFormulaParamType.TXT:
                result.append("\"");
                result.append(CustomFormulaParamType.TXT_REG);
                result.append("\"");
                break;
            case CustomFormulaParamType.NUMBER:
                result.append(CustomFormulaParamType.NUMBER_REG);
                break;
            case CustomFormulaParamType.DATE:
                //日期的格式和字符串的在字面上是一致的，但前者是yyyy-MM-DD
                result.append("\"");
                result.append(CustomFormulaParamType.DATE_REG);
                result.append("\"");
                break;
            default:
                result.append("\"");
                result.append(CustomFormulaParamType.TXT_REG);
                result.append("\"");
                break;
            }
            result.append(",");
        }
        // Drops the trailing comma; with no rows the result is empty, so the pattern becomes
        // Name\(\).
        if (result.length() > 0) {
            return result.substring(0, result.length() - 1);
        } else {
            return result.toString();
        }
    }

}
