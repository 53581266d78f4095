/*
 * Stores one yearly record in CO_CorporationEXCInfo, keyed by the submitted "date" value used as
 * iYear. doSubmitAction first checks whether rows for that year already exist and then replaces
 * them, leaves them alone, or inserts a new one. save does the insert by copying bus fields into a
 * column map and turning yes/no style answers into integer codes. The form's "ischange" flag picks
 * between replacing and leaving alone, and it is set back to "0" after a replace.
 */
package com.meltavan.a6.common.corporation;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavePlugin extends SqlPlugin implements SubmitListener {
    @Override
    public void setValue(String arg0, String arg1) {
    }

    @Override
    public void doSubmitAction(AbstractForm sourceForm, DataMsgBus dmb) {
        // The date string goes into iYear unchanged, so the select, the delete and the insert all
        // match on this exact value.
        String date = dmb.getString("date");
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("iYear", date);

        String selectSql = "select * from CO_CorporationEXCInfo where iYear={iYear}";
        Eso selectEso = createSql(selectSql).getEso(params);
        List list = getDbService().executeQuery(selectEso);

        // There are three cases. If rows exist and ischange is "1", every row for the year is
        // deleted and a new one is inserted. If rows exist without the flag, only a message is
        // sent and nothing is written. If there are no rows, a new one is inserted. Putting the
        // literal first also gives false if getString returns null.
        if (list.size() != 0 && "1".equalsIgnoreCase(dmb.getString("ischange"))) {
            String deleteSql = "delete from CO_CorporationEXCInfo where iYear={iYear}";
            Eso deleteEso = createSql(deleteSql).getEso(params);
            // The delete runs before save so that the year ends with one new row instead of the
            // old row plus a duplicate.
            getDbService().execute(deleteEso);
            this.save(dmb);
            sourceForm.updateWidgetValue("ischange", "0");
            sourceForm.sendMessage("修改成功！");
        } else if (list.size() != 0) {
            sourceForm.sendMessage("保存成功");
        } else {
            this.save(dmb);
            sourceForm.sendMessage("保存成功！");
        }
    }

    public void save(DataMsgBus dmb) {
        Map<String, Object> row = new HashMap<String, Object>();
        // Each insert gets a newly generated key, so replacing a year's record also changes its
        // cGUID.
        row.put("cGUID", SimpleKey.getInstance().genKey());
        row.put("iYear", dmb.getString("date"));
        row.put("iCounpeople", dmb.getString("iCounpeople"));
        String iOffice = dmb.getString("iOffice");
        int office = 0;
        // The literal-first equalsIgnoreCase matches any case, such as "YES", and gives 0 for a
        // null field.
        if ("yes".equalsIgnoreCase(iOffice))
            office = 1;
        row.put("iOffice", office);
        row.put("iAssetAMT", dmb.getString("iAssetAMT"));
        String iAudit = dmb.getString("iAudit");
        // This is a three-way code: "yes" gives 1, "no" gives 2, and anything else, null included,
        // gives 0, so an unanswered field stays distinct from an explicit no.
        int Audit = 0;
        if ("yes".equalsIgnoreCase(iAudit))
            Audit = 1;
        else if ("no".equalsIgnoreCase(iAudit))
            Audit = 2;
        row.put("iAudit", Audit);
        row.put("iYearRevAMT", dmb.getString("iYearRevAMT"));
        row.put("iServRevAMT", dmb.getString("iServRevAMT"));
        row.put("iLiabilityAMT", dmb.getString("iLiabilityAMT"));
        String iContact = dmb.getString("iContact");
        int Contact = 0;
        if ("yes".equalsIgnoreCase(iContact))
            Contact = 1;
        row.put("iContact", Contact);
        String iCapEnough = dmb.getString("iCapEnough");
        int CapEnough = 0;
        if ("yes".equalsIgnoreCase(iCapEnough))
            CapEnough = 1;
        row.put("iCapEnough", CapEnough);
        row.put("iEXTpeopleGen", dmb.getString("iEXTpeopleGen"));
        row.put("iYearTAXAMT", dmb.getString("iYearTAXAMT"));
        row.put("iSTUpeople", dmb.getString("iSTUpeople"));
        row.put("iRetProfitAMT", dmb.getString("iRetProfitAMT"));
        String iEnterprise = dmb.getString("iEnterprise");
        // The default is 1; "open" gives 2, "stop" gives 3 and "clearing" gives 4, ignoring case.
        // For example, "Stop" stores 3 and a missing value stores 1.
        int Enterprise = 1;
        if ("open".equalsIgnoreCase(iEnterprise))
            Enterprise = 2;
        else if ("stop".equalsIgnoreCase(iEnterprise))
            Enterprise = 3;
        else if ("clearing".equalsIgnoreCase(iEnterprise))
            Enterprise = 4;
        row.put("iEnterprise", Enterprise);
        row.put("iCapitalAMT", dmb.getString("iCapitalAMT"));
        row.put("iProfitGenAMT", dmb.getString("iProfitGenAMT"));
        row.put("iLCapitalAMT", dmb.getString("iLCapitalAMT"));
        row.put("iUNemppeople", dmb.getString("iUNemppeople"));
        String iChangeREG = dmb.getString("iChangeREG");
        int ChangeREG = 0;
        if ("yes".equalsIgnoreCase(iChangeREG))
            ChangeREG = 1;
        else if ("no".equalsIgnoreCase(iChangeREG))
            ChangeREG = 2;
        row.put("iChangeREG", ChangeREG);
        String iBackup = dmb.getString("iBackup");
        int Backup = 0;
        if ("yes".equalsIgnoreCase(iBackup))
            Backup = 1;
        else if ("no".equalsIgnoreCase(iBackup))
            Backup = 2;
        row.put("iBackup", Backup);
        row.put("iLLiabilityAMT", dmb.getString("iLLiabilityAMT"));
        row.put("iEXTConpeople", dmb.getString("iEXTConpeople"));
        row.put("iEmppeopleGen", dmb.getString("iEmppeopleGen"));
        row.put("iCreateDate", dmb.getString("iCreateDate"));
        Crud crud = new Crud("CO_CorporationEXCInfo");
        // Every column named here must have a key in row with the same spelling.
        crud.defineValue("cGUID,iYear,iCounpeople,iOffice,iAssetAMT,iAudit,iYearRevAMT,iServRevAMT,iLiabilityAMT,iContact,iCapEnough,iEXTpeopleGen,iYearTAXAMT,iSTUpeople,iRetProfitAMT,iEnterprise,iCapitalAMT,iProfitGenAMT,iLCapitalAMT,iUNemppeople,iChangeREG,iBackup,iLLiabilityAMT,iEXTConpeople,iEmppeopleGen,iCreateDate", row);
        // Amount and count fields go into the insert as the strings read from the bus, without
        // conversion.
        Eso eso = crud.getInsertEso();
        DbSvr.getDbService(null).execute(eso);

    }

}
