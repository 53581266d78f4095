/* Stand-in for the platform's bill hook called on save when the bill has no key yet (a new bill); false stops the save. */
package com.meltavan.platform.bill;

import com.meltavan.platform.view.DataMsgBus;

public interface IWhenMainKeyNull {
    boolean doWhenMainKeyNull(DataMsgBus bus);
}
