/*
 * Checks that the department lookup plugin reads the employee id from the message bus and puts a
 * map for that employee's department on the form's return value, where "name" holds the department
 * name; with no employee on the bus the return value becomes null.
 */
package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.meltavan.a6.finance.business.ca.plugin.GetDepartInfoPlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The department of an employee. */
public class GetDepartInfoPluginTest {

    @Test
    public void theEmployeesDepartmentIsReturnedAndNoEmployeeGivesNothing() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into CM_Department (cGUID,cCode,cName) values ('d1','01','Sales'), ('d2','02','Finance')");
        db.update("insert into CM_Employee (cGUID,cCode,cName,cDeptGUID) values ('e1','001','Ann','d2')");
        // The same form serves both calls, so the final assertion also shows the earlier return
        // value is not kept.
        AbstractForm form = new AbstractForm("f");
        DataMsgBus bus = new DataMsgBus();
        // e1 belongs to d2, so Finance is expected rather than the first department, Sales.
        bus.send("empguid", "e1");
        new GetDepartInfoPlugin().doSubmitAction(form, bus);
        assertEquals("Finance", ((Map) form.getReturn()).get("name"));
        new GetDepartInfoPlugin().doSubmitAction(form, new DataMsgBus());
        assertEquals(null, form.getReturn());
    }
}
