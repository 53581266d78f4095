/*
 * Stand-in for the platform's bill plug-in base with hooks before and after each bill action.
 * The bill engine itself (which saves, deletes and checks the bill) is not here: on submit the
 * stand-in calls, in one transaction, the hooks of the bus's action (save, preparemodify, delete,
 * check, uncheck), before then after. initPreference gives the preferences the bill page reads.
 */
package com.meltavan.platform.bill;

import java.util.Map;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class BillActionBeforeAfterConductor extends SqlPlugin implements SubmitListener {

    public Map<String, String> initPreference(AbstractForm form, DataMsgBus bus) {
        return null;
    }

    public void doSubmitInTransaction(AbstractForm form, DataMsgBus bus) {
        String action = bus.getCurrentAction();
        if ("save".equals(action)) {
            doBeforeSave(form, bus);
            doAfterSave(form, bus);
        } else if ("preparemodify".equals(action)) {
            doBeforePreparemodify(form, bus);
        } else if ("delete".equals(action)) {
            doBeforeDelete(form, bus);
            doAfterDelete(form, bus);
        } else if ("check".equals(action)) {
            doBeforeCheck(form, bus);
            doAfterCheck(form, bus);
        } else if ("uncheck".equals(action)) {
            doBeforeUncheck(form, bus);
            doAfterUncheck(form, bus);
        }
    }

    public void doBeforeSave(AbstractForm form, DataMsgBus bus) {
    }

    public void doAfterSave(AbstractForm form, DataMsgBus bus) {
    }

    public void doBeforePreparemodify(AbstractForm form, DataMsgBus bus) {
    }

    public void doBeforeDelete(AbstractForm form, DataMsgBus bus) {
    }

    public void doAfterDelete(AbstractForm form, DataMsgBus bus) {
    }

    public void doBeforeCheck(AbstractForm form, DataMsgBus bus) {
    }

    public void doAfterCheck(AbstractForm form, DataMsgBus bus) {
    }

    public void doBeforeUncheck(AbstractForm form, DataMsgBus bus) {
    }

    public void doAfterUncheck(AbstractForm form, DataMsgBus bus) {
    }
}
