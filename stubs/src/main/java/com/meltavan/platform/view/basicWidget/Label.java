/* Stand-in for the platform's label widget: a caption, with style attributes of its element. */
package com.meltavan.platform.view.basicWidget;

import java.util.LinkedHashMap;
import java.util.Map;

import com.meltavan.platform.view.basicHelp.BasicWidget;

public class Label extends BasicWidget {

    private final Map<String, String> objAttrs = new LinkedHashMap<String, String>();

    /** A style attribute of the label's element (e.g. overflow = visible). */
    public void setObjAttr(String name, String value) {
        objAttrs.put(name, value);
    }
}
