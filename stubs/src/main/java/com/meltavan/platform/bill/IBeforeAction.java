/* Stand-in for the platform's bill hook called before a bill action; false stops the action. */
package com.meltavan.platform.bill;

import com.meltavan.platform.view.DataMsgBus;

public interface IBeforeAction {
    boolean doBeforeAction(DataMsgBus bus);
}
