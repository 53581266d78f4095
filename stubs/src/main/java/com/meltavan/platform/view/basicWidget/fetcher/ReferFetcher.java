/*
 * Stand-in for the platform's base of a reference widget's source: the items for the text typed
 * (code), the extra data (affix) of one chosen item, and the filter rules of the items.
 */
package com.meltavan.platform.view.basicWidget.fetcher;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public abstract class ReferFetcher {

    /** The items (code, name, value) that match code. */
    public abstract List<Map> getListItems(AbstractForm form, DataMsgBus bus, String code);

    /** The extra data of the item whose column type (code, name or value) equals key; null when none. */
    public abstract Map getAffix(String key, String type);

    /** The rule (a where condition) that limits the items; null for none. */
    protected abstract String filteRules();
}
