/*
 * Rebuilds the tax voucher templates from preset rows chosen by a tax code. getListTeml reads the
 * preset rows and turns account, voucher type and tax category codes into GUIDs through three
 * code-to-GUID lookups. It then groups the rows into template headers and their lines, each under
 * a fresh key. saveTaxVouTpl turns that result into one batch that empties both template tables
 * and then inserts every header and line. Every method taking a DbSvr falls back to the default
 * service when given null.
 */
package com.meltavan.a6.finance.business.ftctax.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaxUtil {
    /**
     * The two deletes are queued before any insert and have no condition, so the batch replaces
     * all existing templates, and still clears both tables when no preset rows match.
     */
    public static void saveTaxVouTpl(DbSvr db, String cTaxCode) {
        DbSvr dbcur;
        dbcur = (db == null ? DbSvr.getDbService(null) : db);

        Map templates = getListTeml(db, cTaxCode);

        StringBuffer sb = new StringBuffer();
        Eso eso = null;
        List<Eso> listeso = new ArrayList<Eso>();

        String deleteSql = "delete from TX_TaxVoucherTpl";
        eso = new Eso(deleteSql, null);
        listeso.add(eso);
        deleteSql = "delete from TX_TaxVoucherTplLine";
        eso = new Eso(deleteSql, null);
        listeso.add(eso);

        if (templates != null && !templates.isEmpty()) {

            Map<String, Map> main = (Map) templates.get("mainTpl");
            Map<String, List<Map>> sub = (Map) templates.get("subTpl");
            List<Map> listmap = new ArrayList<Map>();

            if (main != null && !main.isEmpty()) {
                Iterator iterator = main.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    sb.delete(0, sb.length());
                    // Header values come from the map built in getListTeml and are joined with ""
                    // so each is sent as a string; iAffix is fixed at '0'.
                    sb.append("insert into TX_TaxVoucherTpl(cGUID,cCode,cName,cTaxCategoryGUID,cVouTypeGUID,iAffix) values(?,?,?,?,?,'0')");
                    eso = new Eso(sb.toString(), new Object[]{
                            main.get(key + "").get("cGUID") + "",
                            main.get(key + "").get("cTempCode") + "",
                            main.get(key + "").get("cTempName") + "",
                            main.get(key + "").get("cTaxtype") + "",
                            main.get(key + "").get("vouchtype") + ""});
                    listeso.add(eso);

                    // Lines are keyed by the same template code as the header map, and each
                    // already holds its header's cGUID in cTAXVTplGUID.
                    listmap = sub.get(key + "");
                    if (listmap != null && listmap.size() > 0) {
                        for (Map m : listmap) {
                            sb.delete(0, sb.length());
                            // cCurGUID is always empty and iStatus always '1' here, whatever the
                            // line map holds.
                            sb.append("insert into TX_TaxVoucherTplLine(cGUID,cTAXVTplGUID,iRowNumber,cAcctGUID,cSummary,iDCDir,cCurGUID,iStatus) values(?,?,?,?,?,?,'','1')");
                            eso = new Eso(sb.toString(), new Object[]{
                                    m.get("cGUID") + "",
                                    m.get("cTAXVTplGUID") + "",
                                    m.get("iRowNumber") + "",
                                    m.get("cAcctGUID") + "",
                                    m.get("cSummary") + "",
                                    m.get("iDCDir") + ""});
                            listeso.add(eso);
                        }
                    }
                }
            }
        }
        // Deletes and inserts go over in one call, in list order, deletes first.
        dbcur.executeAllEso(listeso);


    }

    /**
     * Returns mainTpl (template code to header map) and subTpl (template code to list of line
     * maps), both always present. cTaxCode must not be null, since it is trimmed. Example: rows
     * coded A, A, B give headers with new GUIDs g1 and g2, two lines under A pointing to g1 and
     * one under B pointing to g2.
     */
    public static Map getListTeml(DbSvr db, String cTaxCode) {
        DbSvr dbcur;
        dbcur = (db == null ? DbSvr.getDbService(null) : db);

        List<Map> listmap = null;

        // Code 01 reads the same preset rows as 02.
        if (cTaxCode.trim().equals("01")) {
            cTaxCode = "02";
        }

        // Each row is one template line and repeats its template's code, name, tax category and
        // voucher type codes.
        listmap = dbcur.queryIdForList("ftc_it_accounting_sql_common.select_Allpreset_taxVouTplByCode", new Object[]{cTaxCode});

        Map cAcctMap = getAcctCodeMap(dbcur);
        Map cVouTyepMap = getVoucherTyeMap(dbcur);
        Map cTaxCateMap = getTaxCategoryMap(dbcur);

        Map vouMap = null;
        Map vouLineMap = null;
        List<Map> vouLineList = new ArrayList<Map>();

        Map<String, Map> mainmap = new HashMap<String, Map>();
        Map<String, List<Map>> linemap = new HashMap<String, List<Map>>();

        if (listmap != null && listmap.size() > 0) {
            String templateCode = "";
            String cCode = "";
            for (Map m : listmap) {
                cCode = IsNull(m.get("cCode"));
                // First pass: only the first row seen for a code sets the header, so later rows
                // with that code do not change its name, category or voucher type.
                if (mainmap.get(cCode) == null) {
                    vouMap = new HashMap();
                    vouMap.put("cTempCode", cCode);
                    vouMap.put("cTempName", IsNull(m.get("cName")));
                    vouMap.put("cTaxtype", cTaxCateMap.get((IsNull(m.get("cTaxCategoryCode"))) + "") + "");
                    vouMap.put("vouchtype", cVouTyepMap.get((IsNull(m.get("cVouTypeCode"))) + "") + "");
                    // A new key on each call, so every rebuild gives the templates new GUIDs.
                    vouMap.put("cGUID", SimpleKey.getInstance().genKey());
                    mainmap.put(cCode, vouMap);
                }
            }

            if (mainmap != null && !mainmap.isEmpty()) {
                // Second pass: for each header, scans all rows again and collects those with its
                // code as lines.
                Iterator iterator = mainmap.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    templateCode = mainmap.get(key + "").get("cTempCode") + "";
                    vouLineList = new ArrayList<Map>();
                    for (Map m : listmap) {
                        cCode = IsNull(m.get("cCode"));
                        if (templateCode.trim().equals(cCode)) {
                            vouLineMap = new HashMap();
                            vouLineMap.put(cCode, cCode);
                            vouLineMap.put("cTAXVTplcode", cCode);
                            vouLineMap.put("cAcctGUID", cAcctMap.get((IsNull(m.get("cAcctCode")) + "") + "") + "");
                            vouLineMap.put("iRowNumber", IsNull(m.get("iRowNumber")));
                            vouLineMap.put("cSummary", IsNull(m.get("cSummary")));
                            vouLineMap.put("iDCDir", IsNull(m.get("iDCDir")));
                            // Links the line to its header through the GUID made in the first
                            // pass.
                            vouLineMap.put("cTAXVTplGUID", mainmap.get(cCode).get("cGUID") + "");
                            vouLineMap.put("cGUID", SimpleKey.getInstance().genKey());
                            vouLineMap.put("iStatus", "1");
                            vouLineList.add(vouLineMap);
                            linemap.put(cCode, vouLineList);
                        } else {
                            vouLineList = new ArrayList<Map>();
                        }
                    }
                }
            }

        }

        Map<String, Map> map = new HashMap<String, Map>();
        map.put("mainTpl", mainmap);
        map.put("subTpl", linemap);

        return map;
    }

    /**
     * Maps trimmed account code to account GUID; a repeated code keeps the last row's GUID, and no
     * rows give an empty map.
     */
    public static Map getAcctCodeMap(DbSvr db) {
        DbSvr dbcur;
        dbcur = (db == null ? DbSvr.getDbService(null) : db);

        List<Map> listmap = null;

        listmap = dbcur.queryIdForList("ftc_it_accounting_sql_common.select_codeFrom_GL_Account", new Object[]{});

        Map map = new HashMap();
        if (listmap != null && listmap.size() > 0) {
            for (Map m : listmap) {
                map.put(IsNull(m.get("cCode")), IsNull(m.get("cGUID")));
            }
        }
        return map;
    }

    /**
     * Same shape as the account lookup, for voucher types.
     */
    public static Map getVoucherTyeMap(DbSvr db) {
        DbSvr dbcur;
        dbcur = (db == null ? DbSvr.getDbService(null) : db);

        List<Map> listmap = null;

        listmap = dbcur.queryIdForList("ftc_it_accounting_sql_common.select_codeFrom_GL_VoucherType", new Object[]{});

        Map map = new HashMap();
        if (listmap != null && listmap.size() > 0) {
            for (Map m : listmap) {
                map.put(IsNull(m.get("cCode")), IsNull(m.get("cGUID")));
            }
        }
        return map;
    }

    /**
     * Same shape as the account lookup, for tax categories.
     */
    public static Map getTaxCategoryMap(DbSvr db) {
        DbSvr dbcur;
        dbcur = (db == null ? DbSvr.getDbService(null) : db);

        List<Map> listmap = null;

        listmap = dbcur.queryIdForList("ftc_it_accounting_sql_common.select_codeFrom_TX_TaxCategory", new Object[]{});

        Map map = new HashMap();
        if (listmap != null && listmap.size() > 0) {
            for (Map m : listmap) {
                map.put(IsNull(m.get("cCode")), IsNull(m.get("cGUID")));
            }
        }
        return map;
    }

    /**
     * Normalizes to a trimmed string: null and the text null in any case give "", so "  NULL "
     * becomes "" and " 12 " becomes "12".
     */
    public static String IsNull(Object str) {
        if (str == null) {
            return "";
        } else {
            if (str.toString().trim().equalsIgnoreCase("null")) {
                return "";
            } else {
                return str.toString().trim();
            }
        }
    }
}
