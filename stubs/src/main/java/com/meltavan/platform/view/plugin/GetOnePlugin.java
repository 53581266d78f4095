/* Stand-in for the platform's base class of a plug-in that gives the page one value on submit (through form.setReturn). */
package com.meltavan.platform.view.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.listener.SubmitListener;

public abstract class GetOnePlugin extends Plugin implements SubmitListener {
}
