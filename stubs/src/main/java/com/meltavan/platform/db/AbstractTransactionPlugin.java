/*
 * Stand-in for the platform's base class of a plug-in that saves in one transaction: the form's
 * submit (SqlPlugin.doSubmitAction) runs the plug-in's doSubmitInTransaction, committed when it
 * returns and rolled back when it throws.
 */
package com.meltavan.platform.db;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.listener.SubmitListener;

public abstract class AbstractTransactionPlugin extends SqlPlugin implements SubmitListener {
}
