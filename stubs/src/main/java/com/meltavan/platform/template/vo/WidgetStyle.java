/* Stand-in for the platform's style of a grid column: its settings, handed to the page as a map (toMap). */
package com.meltavan.platform.template.vo;

import java.util.LinkedHashMap;
import java.util.Map;

public class WidgetStyle {

    private final Map<String, Object> style = new LinkedHashMap<String, Object>();

    public void setCode(String code) {
        style.put("code", code);
    }

    public void setName(String name) {
        style.put("name", name);
    }

    public void setDisplayName(String displayName) {
        style.put("displayName", displayName);
    }

    public void setZeroAsBlank(String zeroAsBlank) {
        style.put("zeroAsBlank", zeroAsBlank);
    }

    public void setRender(String render) {
        style.put("render", render);
    }

    public void setShow(boolean show) {
        style.put("show", show);
    }

    public void setSum(boolean sum) {
        style.put("sum", sum);
    }

    public void setPrecEditable(boolean precEditable) {
        style.put("precEditable", precEditable);
    }

    public void setParent(String parent) {
        style.put("parent", parent);
    }

    public void setSumEditable(boolean sumEditable) {
        style.put("sumEditable", sumEditable);
    }

    public void setDataType(EditType dataType) {
        style.put("dataType", dataType == null ? null : dataType.name());
    }

    public void setHiddenInConfig(boolean hiddenInConfig) {
        style.put("hiddenInConfig", hiddenInConfig);
    }

    public Map toMap() {
        return new LinkedHashMap<String, Object>(style);
    }
}
