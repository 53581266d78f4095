/*
 * Stand-in for the platform's hook of its database-template plug-ins, run before the save or load
 * of a form: the same hook as the bill plug-ins' (com.meltavan.platform.bill.IBeforeAction); false
 * stops the action.
 */
package com.meltavan.platform.template.db;

public interface IBeforeAction extends com.meltavan.platform.bill.IBeforeAction {
}
