/*
 * Stand-in for the platform's bill hook called for each grid row before a bill is saved: it may
 * change the row; false leaves the row out.
 */
package com.meltavan.platform.bill;

import java.util.Map;

import com.meltavan.platform.view.DataMsgBus;

public interface IBeforeEach {
    boolean doBeforeEach(DataMsgBus bus, Map row);
}
