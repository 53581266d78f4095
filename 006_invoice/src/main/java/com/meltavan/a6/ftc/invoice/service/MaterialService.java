/*
 * Fills in a missing unit of measure and a missing tax rate on material rows in CM_Material, using
 * rows returned by invoice queries. process runs two separate passes. Each pass lists the
 * materials that still lack the value, stores their IDs in an instance list, fetches invoice rows
 * and hands both to processUnit or processTaxRate. Those methods take IDs off the pending list as
 * they are handled, so only the first usable invoice row per material counts. DefaultUnitClass and
 * unitInfoMap are loaded lazily and then kept for the life of the instance.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.finance.business.invoice.service.EncryptService;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.BusinessKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 更新物料表中的计量单位及税率
 *
 */
public class MaterialService
{

    private DbSvr dbSvr = DbSvr.getDbService(null);
    /**
     * Only the tax-rate query is wrapped in this service's beforeQuery and afterQuery calls on the
     * shared dbSvr.
     */
    private EncryptService encryptService = new EncryptService();
    // 默认计量单位分类id
    private String DefaultUnitClass;
    // 计量单位id列表 key=cName,value=cGUID
    private Map unitInfoMap;

    /**
     * Material IDs still waiting for a unit. processUnit reads it without a null check, so process
     * must fill it first.
     */
    private List<String> lNeedAddUnit;
    /**
     * Material IDs still waiting for a tax rate. It has the same fill-before-use rule as
     * lNeedAddUnit, but is used by processTaxRate.
     */
    private List<String> lNeedAddTaxRate;

    public void process()
    {
        //更新计量单位
        List<Map> NeedAddUnit = getNeedAddUnit();
        if (CollectionUtils.isNotEmpty(NeedAddUnit))
        {
            // The pending ID list is rebuilt on every call from the current query result.
            lNeedAddUnit = null;
            if (CollectionUtils.isEmpty(lNeedAddUnit))
            {
                lNeedAddUnit = new ArrayList<String>();
                for (Map m : NeedAddUnit)
                {
                    // Each entry is the cGUID column of a CM_Material row whose cUnitGUID is null
                    // or empty.
                    lNeedAddUnit.add(MapUtils.getString(m, "cGUID"));
                }
            }
            List<Map> InvoiceUnitInfo = getInvoiceUnitInfo(lNeedAddUnit);
            if (CollectionUtils.isNotEmpty(InvoiceUnitInfo))
            {
                // If the invoice query returns nothing, no unit is created and no material is
                // updated in this pass.
                processUnit(NeedAddUnit, InvoiceUnitInfo);
            }
        }
        //更新物料上的税率 iTaxRate

        List<Map> NeedAddTaxRate = getNeedAddTaxRate();
        if (CollectionUtils.isNotEmpty(NeedAddTaxRate))
        {
            lNeedAddTaxRate = null;
            if (CollectionUtils.isEmpty(lNeedAddTaxRate))
            {
                lNeedAddTaxRate = new ArrayList<String>();
                for (Map m : NeedAddTaxRate)
                {
                    lNeedAddTaxRate.add(MapUtils.getString(m, "cGUID"));
                }
            }
            List<Map> InvoiceTaxRateInfo = getInvoiceTaxRateInfo(lNeedAddTaxRate);
            if (CollectionUtils.isNotEmpty(InvoiceTaxRateInfo))
            {
                processTaxRate(NeedAddTaxRate, InvoiceTaxRateInfo);
            }
        }

    }

    /**
     * Queues (iTaxRate, cMatGUID) for each invoice row whose material is still pending and whose
     * rate is non-empty, then drops that ID. Example: with pending [M1, M2] and rows (M1, 13),
     * (M1, 9), (M2, ""), one update sets M1 to "13" and M2 stays pending.
     */
    public void processTaxRate(List<Map> NeedAddTaxRate, List<Map> InvoiceTaxRateInfo)
    {
        List<Object[]> listParam = new ArrayList<Object[]>();
        Object[] one = null;
        for (Map m : InvoiceTaxRateInfo)
        {
            // Stops early once every pending material has a rate queued.
            if (lNeedAddTaxRate.size() == 0)
            {
                break;
            }
            String cMatGUID = MapUtils.getString(m, "cMatGUID");
            if (lNeedAddTaxRate.contains(cMatGUID))
            {
                String iTaxRate = MapUtils.getString(m, "iTaxRate");
                if (StringUtils.isEmpty(iTaxRate))
                {
                    // The ID stays pending, so a later row for the same material can still supply
                    // a rate.
                    continue;
                }
                one = new Object[2];
                one[0] = iTaxRate;
                one[1] = cMatGUID;
                // The rate goes to the batch update as a String, in the order of the SET ? and
                // WHERE ? placeholders.
                listParam.add(one);

                lNeedAddTaxRate.remove(cMatGUID);

            }
        }

        //批量更新税率
        dbSvr.batchUpdate("UPDATE CM_Material SET iTaxRate = ? WHERE cGUID = ?", listParam);
    }

    /**
     * Gives each pending material the unit named on its first invoice row with a non-empty
     * cUnitName. An existing CM_Unit row is reused by exact name. Otherwise a new unit row is
     * queued under the default class, and both batches are written at the end.
     */
    public void processUnit(List<Map> NeedAddUnit, List<Map> InvoiceUnitInfo)
    {
        List<Object[]> listParam = new ArrayList<Object[]>();
        Object[] one = null;

        List<Object[]> listUnitParam = new ArrayList<Object[]>();
        Object[] oneUnit = null;
        String cUnitGUID ;

        for (Map m : InvoiceUnitInfo)
        {
            //循环不必要的部分直接跳出循环
            if (lNeedAddUnit.size() == 0)
            {
                break;
            }
            String cMatGUID = MapUtils.getString(m, "cMatGUID");
            if (lNeedAddUnit.contains(cMatGUID))
            {
                String cUnitName = MapUtils.getString(m, "cUnitName");
                if (StringUtils.isEmpty(cUnitName))
                {
                    continue;
                }

                // The default class is only looked up once some row needs a unit, and
                // getDefaultUnitClass may insert a class row.
                if (StringUtils.isEmpty(DefaultUnitClass))
                {
                    DefaultUnitClass = getDefaultUnitClass();
                }

                // While CM_Unit is empty this map stays empty, so it is re-read on each row until
                // the first new unit is put into it.
                if (MapUtils.isEmpty(unitInfoMap))
                {
                    unitInfoMap = getUnitInfo();
                }

               cUnitGUID = MapUtils.getString(unitInfoMap, cUnitName);

                // A name with no match gets a fresh GUID and a code from BusinessKey with the
                // prefix "kpdw". The flag values below are fixed.
                if (StringUtils.isEmpty(cUnitGUID))
                {
                    //加入计量单位信息
                    //计量单位ID
                    cUnitGUID = Guid.g();

                    // Element order must match the column list of the CM_Unit INSERT below.
                    oneUnit = new Object[7];
                    oneUnit[0] = cUnitGUID;                                        //计量单位 cGUID
                    oneUnit[1] = DefaultUnitClass;                                                         //计量单位 cClassGUID
                    oneUnit[2] = BusinessKey.initAsStaticPrefixKey("kpdw", 6).genKey(null);  // 计量单位 cCode
                    oneUnit[3] = cUnitName;                                           //计量单位 cName
                    oneUnit[4] = 1;                                                                       //计量单位 iStatus
                    oneUnit[5] = 1;                                                                       //计量单位 iChangeRate
                    oneUnit[6] = 0;                                                                       //计量单位 iBasicFlag
                    listUnitParam.add(oneUnit);

                    //计量单位信息一次添加，不需要重复查找是否有重复名称的计量单位，存在通过外部传入的map判定是否相同
                    unitInfoMap.put(cUnitName,cUnitGUID);
                }

                // Both reused and newly created unit GUIDs go to the material update.
                one = new Object[2];
                one[0] = cUnitGUID;
                one[1] = cMatGUID;
                listParam.add(one);

                lNeedAddUnit.remove(cMatGUID);
            }
        }

        //保存到数据库
        dbSvr.batchUpdate("INSERT INTO CM_Unit (cGUID,cClassGUID,cCode,cName,iStatus,iChangeRate,iBasicFlag) VALUES(?,?,?,?,?,?,?)", listUnitParam);
        // This runs after the CM_Unit insert, so the new unit rows exist before materials point at
        // them.
        dbSvr.batchUpdate("UPDATE CM_Material SET cUnitGUID = ? WHERE cGUID = ?", listParam);

    }

    /**
     * Runs the mapped query ftc_bi_unitAndtaxrateAdd.InvoiceUnitInfo with an empty parameter map.
     * processUnit then filters its rows against lNeedAddUnit.
     */
    public List<Map> getInvoiceUnitInfo(List<String> matGuids)
    {
        Map m = new HashMap();
        return dbSvr.queryIdForList("ftc_bi_unitAndtaxrateAdd.InvoiceUnitInfo", m);
    }

    /**
     * Passes the material IDs as cMatGUIDs to the mapped query, between encryptService.beforeQuery
     * and afterQuery on the same dbSvr.
     */
    public List<Map> getInvoiceTaxRateInfo(List<String> matGuids)
    {
        List<Map> rtn = new ArrayList<Map>();
        encryptService.beforeQuery(dbSvr);
        Map m = new HashMap();
        m.put("cMatGUIDs", matGuids);
        rtn = dbSvr.queryIdForList("ftc_bi_unitAndtaxrateAdd.InvoiceTaxRateInfo", m);
        encryptService.afterQuery(dbSvr);
        return rtn;
    }


    /**
     * 获取需要添加计量单位的物料id列表
     *
     * @return
     */
    public List<Map> getNeedAddUnit()
    {
        return dbSvr.getListResult("SELECT cGUID FROM CM_Material WHERE cUnitGUID IS NULL OR cUnitGUID=''", new Object[]{});
    }

    /**
     * 获取需要更新的税率的物料id列表
     *
     * @return
     */
    public List<Map> getNeedAddTaxRate()
    {
        // Only a null iTaxRate counts as missing, so a stored zero rate is left alone.
        return dbSvr.getListResult("SELECT cGUID FROM CM_Material WHERE iTaxRate IS NULL", new Object[]{});

    }


    //计量单位表中所有的名称
    public Map getUnitInfo()
    {

        // Builds a map from unit name to GUID. When several units share a name, the first one
        // returned is kept and later ones are skipped.
        List<Map> unitList = dbSvr.getListResult("SELECT DISTINCT cGUID,cName FROM CM_Unit", new Object[]{});
        Map rtnM = new HashMap();
        if (CollectionUtils.isNotEmpty(unitList))
        {
            for (Map m : unitList)
            {
                String tempUnitName = MapUtils.getString(m, "cName");
                String tempUnitId = MapUtils.getString(m, "cGUID");
                if (StringUtils.isEmpty(MapUtils.getString(rtnM, tempUnitName)))
                {
                    rtnM.put(tempUnitName, tempUnitId);
                }

            }
        }
        return rtnM;
    }

    //默认的计量单位类别


    public String getDefaultUnitClass()
    {
        // Returns the cGUID of the first CM_UnitClass row returned by SELECT top 1. With no ORDER
        // BY, the row chosen is left to the database. If the table is empty, it inserts a class
        // named 默认分类 with a new GUID and returns that GUID.
        String rtn = "";
        String sqlSearch = "SELECT top 1 cGUID FROM CM_UnitClass";
        Map m = dbSvr.getOneRecorder(sqlSearch, new Object[]{});
        if (MapUtils.isNotEmpty(m))
        {
            rtn = MapUtils.getString(m, "cGUID");
        }
        else
        {
            rtn = Guid.g();
            dbSvr.update("INSERT INTO CM_UnitClass (cCode,cGUID,iStatus,cSName,cName,iRateFlag) VALUES(?,?,?,?,?,?)",
                    new Object[]{
                            BusinessKey.initAsStaticPrefixKey("kpdw", 4).genKey(null),
                            rtn,
                            1,
                            "默认分类",
                            "默认分类",
                            0
                    });
        }
        return rtn;
    }
}
