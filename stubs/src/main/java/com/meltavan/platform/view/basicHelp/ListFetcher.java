/* Stand-in for the platform's source of the items a list or reference widget offers for the text typed (code). */
package com.meltavan.platform.view.basicHelp;

import java.util.List;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface ListFetcher {
    List getListItems(AbstractForm form, DataMsgBus bus, String code);
}
