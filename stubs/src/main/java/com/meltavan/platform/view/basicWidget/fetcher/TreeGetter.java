/* Stand-in for the platform's interface of a tree widget's node source: the node rows (_id, _fatherid, _text) for the form's bus. */
package com.meltavan.platform.view.basicWidget.fetcher;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.view.DataMsgBus;

public interface TreeGetter {
    List<Map> getTreeNodes(DataMsgBus bus);
}
