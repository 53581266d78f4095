/*
 * Gives a select widget a single option whose value is `Prefer.get(code)`, stored under an
 * empty-string key. The code comes from `setValue("code", ...)`, which must run before
 * `getOptions`.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferValueGetter implements ValueInf, SelectOptionGetter {
    
    private String code;
    
    /**
     * @see SelectOptionGetter#getOptions(DataMsgBus)
     */
    public List<Map> getOptions(DataMsgBus bus) {
        List<Map> ls = new ArrayList<Map>();
        Map map = new HashMap();
        map.put("", Prefer.get(code));
        ls.add(map);
        return ls;
    }
    
    /****
     * @param name
     * @param value
     * @see ValueInf#setValue(String, String)
     */
    public void setValue(String name, String value) {
        // Any name other than "code" is ignored. A later "code" call replaces the earlier value.
        if ("code".equals(name)) {
            code = value;
        }
        
    }
    
}
