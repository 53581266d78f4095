/*
 * Converts SQL containing braced placeholders into parameterised SQL. A placeholder whose map
 * value is non-null becomes "?" and its value is appended to the result's argument list in match
 * order. A null value is replaced inline by the placeholder's default text, and a null value with
 * no default raises IllegalArgumentException. Resolving each placeholder is delegated to the
 * replaceable IBeforeTransfer.
 */
package com.meltavan.a6.ftc.tr.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PtSqlTransfer implements ITransfer {

    // 匹配带花括号字符串的正则表达式
    public static final Pattern p = Pattern.compile("\\{.+?\\}");
    private IBeforeTransfer beforeTransfer = new PtSqlBeforeTransfer();

    public IBeforeTransfer getAfterTransfer() {
        return beforeTransfer;
    }

    public void setAfterTransfer(IBeforeTransfer beforeTransfer) {
        this.beforeTransfer = beforeTransfer;
    }

    private Map map;

    public PtSqlTransfer(Map map) {
        this.map = map;
    }

    public void doTransfer(String sourceSql, TransferResult dest) {
        Matcher matcher = p.matcher(sourceSql);
        StringBuffer sb = new StringBuffer();
        String val;

        // val中的记录参数默认值
        Object defaultVal;
        List<Object> valList = null;
        while (matcher.find()) {
            valList = new ArrayList<Object>();
            beforeTransfer.doBeforeTransfer(matcher.group(), map, valList);
            // The hook must add at least two entries: index 0 is the bound value and index 1 is
            // the default.
            Object paramVal = valList.get(0);
            // 设置是否有默认值
            if (paramVal == null) {
                if (valList.get(1) == null) {
                    try {
                        throw new Exception("\u53c2\u6570\u503c" + matcher.group() + "\u4e3anull");
                    } catch (Exception e) {
                        throw new IllegalArgumentException(e.getMessage(), e);
                    }
                }
                defaultVal = valList.get(1);
                // The default is inserted as SQL text, not bound: with start absent,
                // {start:dvoudate} becomes dvoudate, whereas with start present it becomes "?"
                // plus one argument.
                val = defaultVal.toString();
            } else {
                val = "?";
                List args = dest.getArgs();
                args.add(paramVal);
                dest.setArgs(args);
            }

            // Replacement text goes through appendReplacement, so a "$" or "\" in default text is
            // read as a group reference or an escape.
            matcher.appendReplacement(sb, val);
        }
        matcher.appendTail(sb);
        dest.setSql(sb.toString());
    }

}
