/*
 * Stand-in for the platform's hook of its database-template plug-ins, run for each grid row before
 * it is saved: the same hook as the bill plug-ins' (com.meltavan.platform.bill.IBeforeEach).
 */
package com.meltavan.platform.template.db;

public interface IBeforeEach extends com.meltavan.platform.bill.IBeforeEach {
}
