/*
 * Resolves a braced placeholder such as {start:dvoudate} into two list entries. The first is the
 * map value for the key before the colon; the second is the text after the colon as a default, or
 * null when there is no colon.
 */
package com.meltavan.a6.ftc.tr.formula;

import java.util.List;
import java.util.Map;

public class PtSqlBeforeTransfer implements IBeforeTransfer {

    // pt为默认的记录取数值的参数时的sql处理方法，本类的设计允许用户实现
    // 自己的sql处理方法
    public PtSqlBeforeTransfer() {
    }

    @Override
    public void doBeforeTransfer(String pattern, Map param, List<Object> result) {
        Object val = null;
        String defaultV = null;
        // 正则匹配返回,对参数进行设置
        pattern = FormulaUtil.dropContainMark(pattern);
        // Using > 0 means a colon at position 0 is kept as part of the key; with more than one
        // colon, only the text between the first and second colon becomes the default.
        if (pattern.indexOf(":") > 0) {
            String[] patternArray = pattern.split(":");
            val = param.get(patternArray[0]);
            defaultV = patternArray[1];
        } else {
            val = param.get(pattern);
        }
        result.add(val);
        result.add(defaultV);
    }
}
