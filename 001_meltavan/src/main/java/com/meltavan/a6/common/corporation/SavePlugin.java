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

/**
 * Handles a form submit that stores one CO_CorporationEXCInfo row per year, keyed by the "date"
 * field.
 */
public class SavePlugin extends SqlPlugin implements SubmitListener {
    @Override
    public void setValue(String arg0, String arg1) {
    }

    @Override
    public void doSubmitAction(AbstractForm sourceForm, DataMsgBus dmb) {
        String date = dmb.getString("date");
        Map<String,Object> rt = new HashMap<String,Object>();
        rt.put("iYear", date);

        // Any existing row for the year decides between replacing, keeping or inserting.
        String sqlStr = "select * from CO_CorporationEXCInfo where iYear={iYear}";
        Eso myemp_eso = createSql(sqlStr).getEso(rt);
        List list = getDbService().executeQuery(myemp_eso);

        // With rows present and ischange "1", every row for the year is deleted before the new one
        // is inserted, so the year ends up with exactly one row.
        if (list.size() != 0 && "1".equalsIgnoreCase(dmb.getString("ischange"))) {
            String sqlStr1 = "delete from CO_CorporationEXCInfo where iYear={iYear}";
            Eso myemp_eso1 = createSql(sqlStr1).getEso(rt);
            getDbService().execute(myemp_eso1);
            this.save(dmb);
            // Clearing the flag on the form keeps the next submit from deleting and re-inserting
            // again.
            sourceForm.updateWidgetValue("ischange", "0");
            sourceForm.sendMessage("修改成功！");
        } else if (list.size() != 0) {
            sourceForm.sendMessage("保存成功");
        } else {
            this.save(dmb);
            sourceForm.sendMessage("保存成功！");
        }
    }

    /**
     * Inserts one row built from the bus fields. Numeric fields pass through as the strings
     * received; the choice fields are mapped to integer codes below.
     */
    public void save(DataMsgBus dmb) {
        Map<String, Object> rt = new HashMap<String, Object>();
        // A new key on every call, so repeated saves never reuse a cGUID.
        rt.put("cGUID", SimpleKey.getInstance().genKey());
        rt.put("iYear", dmb.getString("date"));
        rt.put("iCounpeople", dmb.getString("iCounpeople"));
        String iOffice = dmb.getString("iOffice");
        int office = 0;
        // Only "yes", in any case, gives 1; any other value, including null, gives 0. The same
        // applies to iContact and iCapEnough.
        if ("yes".equalsIgnoreCase(iOffice))
            office = 1;
        rt.put("iOffice", office);
        rt.put("iAssetAMT", dmb.getString("iAssetAMT"));
        String iAudit = dmb.getString("iAudit");
        int Audit = 0;
        // Three-way code: "yes" 1, "no" 2, anything else or missing 0. The same applies to
        // iChangeREG and iBackup.
        if ("yes".equalsIgnoreCase(iAudit))
            Audit = 1;
        else if ("no".equalsIgnoreCase(iAudit))
            Audit = 2;
        rt.put("iAudit", Audit);
        rt.put("iYearRevAMT", dmb.getString("iYearRevAMT"));
        rt.put("iServRevAMT", dmb.getString("iServRevAMT"));
        rt.put("iLiabilityAMT", dmb.getString("iLiabilityAMT"));
        String iContact = dmb.getString("iContact");
        int Contact = 0;
        if ("yes".equalsIgnoreCase(iContact))
            Contact = 1;
        rt.put("iContact", Contact);
        String iCapEnough = dmb.getString("iCapEnough");
        int CapEnough = 0;
        if ("yes".equalsIgnoreCase(iCapEnough))
            CapEnough = 1;
        rt.put("iCapEnough", CapEnough);
        rt.put("iEXTpeopleGen", dmb.getString("iEXTpeopleGen"));
        rt.put("iYearTAXAMT", dmb.getString("iYearTAXAMT"));
        rt.put("iSTUpeople", dmb.getString("iSTUpeople"));
        rt.put("iRetProfitAMT", dmb.getString("iRetProfitAMT"));
        String iEnterprise = dmb.getString("iEnterprise");
        // Defaults to 1 when the value is none of open, stop or clearing.
        int Enterprise = 1;
        if ("open".equalsIgnoreCase(iEnterprise))
            Enterprise = 2;
        else if ("stop".equalsIgnoreCase(iEnterprise))
            Enterprise = 3;
        else if ("clearing".equalsIgnoreCase(iEnterprise))
            Enterprise = 4;
        rt.put("iEnterprise", Enterprise);
        rt.put("iCapitalAMT", dmb.getString("iCapitalAMT"));
        rt.put("iProfitGenAMT", dmb.getString("iProfitGenAMT"));
        rt.put("iLCapitalAMT", dmb.getString("iLCapitalAMT"));
        rt.put("iUNemppeople", dmb.getString("iUNemppeople"));
        String iChangeREG = dmb.getString("iChangeREG");
        int ChangeREG = 0;
        if ("yes".equalsIgnoreCase(iChangeREG))
            ChangeREG = 1;
        else if ("no".equalsIgnoreCase(iChangeREG))
            ChangeREG = 2;
        rt.put("iChangeREG", ChangeREG);
        String iBackup = dmb.getString("iBackup");
        int Backup = 0;
        if ("yes".equalsIgnoreCase(iBackup))
            Backup = 1;
        else if ("no".equalsIgnoreCase(iBackup))
            Backup = 2;
        rt.put("iBackup", Backup);
        rt.put("iLLiabilityAMT", dmb.getString("iLLiabilityAMT"));
        rt.put("iEXTConpeople", dmb.getString("iEXTConpeople"));
        rt.put("iEmppeopleGen", dmb.getString("iEmppeopleGen"));
        rt.put("iCreateDate", dmb.getString("iCreateDate"));
        Crud cd = new Crud("CO_CorporationEXCInfo");
        // Every column named here must have a key in rt with the same spelling.
        cd.defineValue("cGUID,iYear,iCounpeople,iOffice,iAssetAMT,iAudit,iYearRevAMT,iServRevAMT,iLiabilityAMT,iContact,iCapEnough,iEXTpeopleGen,iYearTAXAMT,iSTUpeople,iRetProfitAMT,iEnterprise,iCapitalAMT,iProfitGenAMT,iLCapitalAMT,iUNemppeople,iChangeREG,iBackup,iLLiabilityAMT,iEXTConpeople,iEmppeopleGen,iCreateDate", rt);
        Eso eso = cd.getInsertEso();
        DbSvr.getDbService(null).execute(eso);

    }

}
