/*
 * Imports rows of string values into base-data tables of a finance database and then repairs
 * derived columns such as levels, leaf flags, full codes, full names and default statuses.
 * initBase is the main path: it reads the target table's field list, SQL types and decimal scales,
 * lets BeforeUpload adjust the import flag and rows, and lets CheckDelete stop the import with its
 * own results. Each remaining row then goes through ValidateUpload, conflict handling that reuses
 * existing GUIDs or names, an insert or edit, and per-row follow-up in inDealing. Table-specific
 * clean-up runs once afterwards in endDeling. Collaborators are injected through setters, and all
 * work shares the DbSvr passed in by the caller.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CM_StoreDealing;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_AccountDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_CurrencyDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.MS;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.StringUtil;

import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Bean wired through setters and looked up by getInstance under the name "UploadService_zzx". Its
 * fields hold only collaborators, so rows, field lists and import flags pass through method
 * parameters rather than instance state.
 */
public class UploadService {
    private ValidateUpload validateUpload;  // 验证导入

    private CheckDelete checkDelete;        // 包含重复/历史数据的判断/执行

    private BeforeUpload beforeUpload;      // 修改传入的信息

    /**
     * Supplies the Table metadata, field sizes, generic list queries and the SQL update helpers
     * that nearly every method here relies on.
     */
    private CommonDealing commonDealing;    // 抽取出部分公同用sql操作

    /**
     * Used by inDealing to refresh department code paths and by endDeling to set up account books
     * after a GL_Account import.
     */
    private DictManager dictManager;

    private CM_StoreDealing storeDealing;
    /**
     * Called by beforeInDealing for GL_Currency rows, before the row is written.
     */
    private GL_CurrencyDealing currencyDealing;
    /**
     * Used by endDeling after GL_Account imports, both for parameter handling and for the full
     * code and full name refresh.
     */
    private GL_AccountDealing accountDealing;

    public void setValidateUpload(ValidateUpload validateUpload) {
        this.validateUpload = validateUpload;
    }

    public void setCheckDelete(CheckDelete checkDelete) {
        this.checkDelete = checkDelete;
    }

    public void setBeforeUpload(BeforeUpload beforeUpload) {
        this.beforeUpload = beforeUpload;
    }

    public void setCommonDealing(CommonDealing commonDealing) {
        this.commonDealing = commonDealing;
    }

    /**
     * The property is named "manager" even though the field is dictManager, so bean wiring must
     * use the setter name "manager".
     */
    public void setManager(DictManager manager) {
        this.dictManager = manager;
    }

    public void setStoreDealing(CM_StoreDealing storeDealing) {
        this.storeDealing = storeDealing;
    }

    public void setCurrencyDealing(GL_CurrencyDealing currencyDealing) {
        this.currencyDealing = currencyDealing;
    }
    
    public void setAccountDealing(GL_AccountDealing accountDealing) {
        this.accountDealing = accountDealing;
    }
    
    /**
     * 获取表的字段（含扩展字段）
     *
     * @param tableName 表名
     * @return 返回字段数组
     */
    public String[] getTableFields(String tableName) {
        // Builds the column list as the base fields from the Table metadata, in metadata order,
        // followed by extension fields from meta_flex that are not already base fields, compared
        // case-insensitively. For example, base [cGUID, cCode] with flex rows [CCODE, cExt1] gives
        // [cGUID, cCode, cExt1]. This overload opens the default DbSvr itself, and any exception
        // turns into a null result.
        String[] returnArr = null;
        DbSvr db = DbSvr.getDbService(null);
        // meta_flex is matched on the lowercased table name, so callers may pass the name in any
        // case.
        List<Map> fields = db.getListResult("select cCode name,centityid refer from meta_flex where centity='" + tableName.toLowerCase() + "'");
        List<String> baseField = new ArrayList<String>();
        try {
            Table table = commonDealing.getTable(tableName);

            int length = table.getField().size();
            if (fields != null) {
                // Sized for the worst case of every flex field being new, and trimmed to the real
                // count after the merge.
                returnArr = new String[fields.size() + length];
            } else {
                returnArr = new String[length];
            }
            if (table == null) {
                return null;
            }

            // The base fields come first and in metadata order. That order fixes the column
            // positions that each import row, each insert placeholder and the type and scale
            // arrays depend on.
            for (int i = 0; i < length; i++) {
                Field field = (Field) table.getField().get(i);
                returnArr[i] = field.getName();
                baseField.add(returnArr[i].toLowerCase());
            }

            // length now serves as a write cursor. Each kept flex field is appended at that
            // position, so after the loop length equals the number of columns kept.
            if (fields != null) {
                for (int i = 0; i < fields.size(); i++) {
                    String f = CollectionUtil.getStringFromMap(fields.get(i), "name");
                    if (!baseField.contains(f.toLowerCase())) {
                        returnArr[length] = f;
                        length++;
                    }
                }
                // The copy drops the unused tail slots that were left when flex fields duplicated
                // base fields.
                String[] temps = new String[length];
                System.arraycopy(returnArr, 0, temps, 0, length);
                returnArr = temps;
            }

        } catch (Exception e) {
            // Any failure, including a lookup error in commonDealing, is printed and reported as
            // null instead of an exception.
            e.printStackTrace();
            return null;
        }
        return returnArr;
    }


    /**
     * Same merge as the one-argument overload, but meta_flex is read through the caller's DbSvr.
     * initBase uses this overload so that metadata comes through the same connection the import
     * writes on.
     */
    public String[] getTableFields(DbSvr db, String tableName) {
        String[] returnArr = null;
        // As in the other overload, the lowercased table name is compared with centity.
        List<Map> fields = db.getListResult("select cCode name,centityid refer from meta_flex where centity='" + tableName.toLowerCase() + "'");
        List<String> baseField = new ArrayList<String>();
        try {
            Table table = commonDealing.getTable(tableName);
            int length = table.getField().size();
            if (fields != null) {
                returnArr = new String[fields.size() + length];
            } else {
                returnArr = new String[length];
            }
            if (table == null) {
                return null;
            }
            for (int i = 0; i < length; i++) {
                Field field = (Field) table.getField().get(i);
                returnArr[i] = field.getName();
                baseField.add(returnArr[i].toLowerCase());
            }

            if (fields != null) {
                for (int i = 0; i < fields.size(); i++) {
                    String f = CollectionUtil.getStringFromMap(fields.get(i), "name");
                    if (!baseField.contains(f.toLowerCase())) {
                        returnArr[length] = f;
                        length++;
                    }
                }
                String[] temps = new String[length];
                System.arraycopy(returnArr, 0, temps, 0, length);
                returnArr = temps;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return returnArr;
    }

    /**
     * 获取表的where条件部分关键字
     *
     * @param tableName 表名
     * @return 返回为空或 where条件部分sql关键字
     */
    public String getWhereItems(String tableName) {
        // Returns an empty string rather than propagating a failure from commonDealing.
        String whereItems = "";
        try {
            whereItems = commonDealing.getWhereItems(tableName);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return whereItems;
    }

    public String getWhereItems(String tableName, String status) {
        String whereItems = "";
        try {
            // The result comes from getWhereItemsByStatus, which builds only an order by fragment
            // chosen from the table name and the Table ordering settings.
            whereItems = this.getWhereItemsByStatus(tableName, status);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return whereItems;
    }


    /**
     * 按字段长度处理传入的字符串
     *
     * @param fieldName 字段名
     * @param tableName 表名
     * @param value     待处理的字符串
     * @return 返回处理后的字符串
     */
    public String getRightStrings(String fieldName, String tableName, String value) {
        // The declared column size is looked up first, and getRightString then adjusts the value
        // to fit that size.
        String fsize = commonDealing.getFieldSize(tableName, fieldName);
        return commonDealing.getRightString(fieldName, tableName, value, fsize);
    }

    public String getU3RightStrings(String fieldName, String tableName, String value) {
        String fsize = commonDealing.getFieldSize(tableName, fieldName);
        // Same size lookup, but the adjustment is done by the BeforeUploadU3 bean fetched from the
        // application context on each call.
        return this.getBeUpU3Instance().getU3RightString(fieldName, tableName, value, fsize);
    }


    /**
     * 获取表得pstmt语句的insert
     *
     * @param fields    字段名数组
     * @param tableName 表名
     * @return 带?占位符的insert语句，字段为空时返回null
     */
    private String getSqlInsInfo(DbSvr dbSvr, String[] fields, String tableName) {

        // Produces a prepared insert whose placeholders follow the order of fields. For example,
        // [cGUID, cCode] on CM_Unit gives "insert into CM_Unit (cGUID,cCode) values (?,?)". Each
        // row bound to it must therefore use the same column order as fields.
        StringBuffer returnArr = new StringBuffer("insert into ").append(tableName);

        StringBuffer colum = new StringBuffer();
        StringBuffer columwen = new StringBuffer();
        // A null or empty field list yields null instead of an insert with no columns.
        if (fields == null || fields.length == 0) {
            return null;
        }
        // The first flag keeps a leading comma out of both the column list and the placeholder
        // list.
        boolean first = true;
        for (int i = 0; i < fields.length; i++) {
            if (first) {
                colum.append(fields[i]);
                columwen.append("?");
                first = false;
            } else {
                colum.append(",").append(fields[i]);
                columwen.append(",").append("?");
            }
        }
        returnArr.append(" (").append(colum).append(")");
        returnArr.append(" values ").append("(").append(columwen).append(")");

        return returnArr.toString();
    }

    /**
     * 获取表字段的sql类型
     */
    public int[] getInsType(String tableName, String[] tableFields, DbSvr dbsvr) {
        // Runs sp_columns for the table and, for each returned column, stores its Data_Type at the
        // index of the matching field name, compared case-insensitively. Fields with no matching
        // column keep 0. When sp_columns returns no rows the whole result is null.
        List<Map> info = commonDealing.getList("sp_columns " + tableName, dbsvr);
        int[] rtnArr = new int[tableFields.length];
        String colName = "";
        if (info != null && info.size() > 0) {
            for (int i = 0; i < info.size(); i++) {
                Map colInfo = info.get(i);
                // The column name and Data_Type are read by exact key name, so the result maps
                // must use these keys.
                colName = colInfo.get("COLUMN_NAME").toString();
                for (int j = 0; j < tableFields.length; j++) {
                    if (colName.equalsIgnoreCase(tableFields[j])) {
                        // A Data_Type of "11" is stored as java.sql.Types.DATE. Any other value is
                        // kept as the integer code reported.
                        if (colInfo.get("Data_Type").toString().equals("11")) {
                            rtnArr[j] = Types.DATE;
                        } else {
                            rtnArr[j] = Integer.parseInt(colInfo.get("Data_Type").toString());
                        }
                        break;
                    }
                }
            }
            return rtnArr;
        } else {
            return null;
        }
    }


    /**
     * 获取字段的精度
     */
    private int[] getSCALE(String tableName, String[] tableFields, DbSvr dbsvr, Table table) {
        // Returns decimal scales indexed like the Table's field list. Because base fields lead the
        // merged field list, these indices line up with fieldNames, and trailing extension fields
        // keep 0. Only fields whose datatype is "2" get a value.
        List<Map> info = commonDealing.getList("sp_columns " + tableName, dbsvr);
        int[] rtnArr = new int[tableFields.length];
        String colName = "";
        if (info == null || info.isEmpty()) {
            return null;
        }

        // Fields of any other datatype are skipped and keep scale 0.
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (!field.getDatatype().equals("2")) {
                continue; //只处理数值型
            }
            // iChangeRate in CM_Unit and CM_MatUnitRate takes its precision from the
            // AOS_PREF_VALUE setting U3_ST_ChangePrecision instead of from the column. When that
            // setting has no row the precision is 9.
            if (table.getName().equalsIgnoreCase("CM_Unit") && field.getName().equalsIgnoreCase("iChangeRate")) {
                List z_list = commonDealing.getList("select * from AOS_PREF_VALUE where ccode='U3_ST_ChangePrecision'", dbsvr);
                if (z_list == null || z_list.isEmpty()) {
                    rtnArr[i] = 9;
                    continue;
                } else {
                    // The cvalue is turned into a string and trimmed before parsing, so a stored
                    // value of " 4 " gives precision 4.
                    String lengthStr = ((Map) z_list.get(0)).get("cvalue") + "";//需从AOS_PREF_VALUE表里取
                    lengthStr = lengthStr.trim();
                    rtnArr[i] = Integer.parseInt(lengthStr);  //需从AOS_PREF_VALUE表里取

                    continue;
                }
            } else if (table.getName().equalsIgnoreCase("CM_MatUnitRate") && field.getName().equalsIgnoreCase("iChangeRate")) {
                List z_list = commonDealing.getList("select * from AOS_PREF_VALUE where ccode='U3_ST_ChangePrecision'", dbsvr);
                if (z_list == null || z_list.isEmpty()) {
                    rtnArr[i] = 9;
                    continue;
                } else {
                    String lengthStr = ((Map) z_list.get(0)).get("cvalue") + "";//需从AOS_PREF_VALUE表里取
                    lengthStr = lengthStr.trim();
                    rtnArr[i] = Integer.parseInt(lengthStr);  //需从AOS_PREF_VALUE表里取

                    continue;
                }
            }
            // Every other numeric field takes the SCALE reported by sp_columns for the column with
            // the same name, compared case-insensitively.
            for (int j = 0; j < info.size(); j++) {
                Map colInfo = info.get(j);
                colName = colInfo.get("COLUMN_NAME").toString();
                if (colName.equalsIgnoreCase(field.getName())) {
                    // A null SCALE is treated as 0 decimal places.
                    if (colInfo.get("SCALE") != null) {
                        rtnArr[i] = Integer.parseInt(colInfo.get("SCALE") + "");
                    } else {
                        rtnArr[i] = 0;
                    }
                    break;
                }
            }
        }
        return rtnArr;
    }

    private Map getShowCodeIndexNameAndEnName(Table table) {
        // Finds the first field named cCode, cMatCode or cBankCode and records its name, display
        // name and index, so that initBase can label error messages by that value. For gl_period,
        // which is keyed by year and month, iYear goes under the plain keys and iMonth under the
        // keys ending in 2. The loop stops at the first code field, so any fields after it are not
        // examined.
        Map rtnMap = new HashMap();
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getName().equalsIgnoreCase("cCode")) {
                rtnMap.put("ENName", "cCode");
                rtnMap.put("CHName", field.getCnname());
                rtnMap.put("cIndex", i + "");
                break;
            } else if (field.getName().equalsIgnoreCase("cMatCode")) {
                rtnMap.put("ENName", "cMatCode");
                rtnMap.put("CHName", field.getCnname());
                rtnMap.put("cIndex", i + "");
                break;
            } else if (field.getName().equalsIgnoreCase("cBankCode")) {
                rtnMap.put("ENName", "cBankCode");
                rtnMap.put("CHName", field.getCnname());
                rtnMap.put("cIndex", i + "");
                break;
            }

            // This check is reached only while no code field has been found yet, because a code
            // field ends the loop.
            if (table.getName().equalsIgnoreCase("gl_period") && field.getName().equalsIgnoreCase("iYear")) {
                rtnMap.put("ENName", "iYear");
                rtnMap.put("CHName", field.getCnname());
                rtnMap.put("cIndex", i + "");
            }
            if (table.getName().equalsIgnoreCase("gl_period") && field.getName().equalsIgnoreCase("iMonth")) {
                rtnMap.put("ENName2", "iMonth");
                rtnMap.put("CHName2", field.getCnname());
                rtnMap.put("cIndex2", i + "");
            }
        }
        return rtnMap;
    }

    private boolean getBachInsFlag(int importFlag, String tableName, String importType, DbSvr dbsvr, Table table) {
        return false;
    }

    /**
     * 验证Arr中的数据进行插入
     */
    public List initBase(int importFlag, String tableName, String[][] inArr, DbSvr dbsvr, String importType, Map param) {
        // fieldNames sets the column order that every row of inArr must follow. Several helpers
        // also treat a row's last element as the record's GUID.
        String[] fieldNames = getTableFields(dbsvr, tableName); // tableName表的字段
        // The SQL types are aligned with fieldNames and used to bind each row to the shared insert
        // statement.
        int[] type = getInsType(tableName, fieldNames, dbsvr);  // 各字段的sql类型
        Table table = commonDealing.getTable(tableName);
        // The scales are indexed like fieldNames and are passed both to row preparation and to
        // validation.
        int[] floagScal = getSCALE(tableName, getTableFields(dbsvr, tableName), dbsvr, table);//精度

        // BeforeUpload can remap the import flag by table and import type. Every later step,
        // including CheckDelete, validation and the follow-up methods, sees the remapped value.
        importFlag = beforeUpload.getImporFlag(importFlag, tableName, importType);

        List rtnList = new ArrayList();

        // A single insert statement is built once and reused for every row.
        String sqlInsInfo = getSqlInsInfo(dbsvr, fieldNames, tableName);
        String corporguid = "";
        //先获取核算单元的id
        if ("CO_CorporationInfo".equalsIgnoreCase(tableName) && importType.equalsIgnoreCase("U3")) {
            corporguid = dbsvr.getStringResult("select cguid from CO_CorporationInfo");
        }
        // A non-empty result stops the row processing. It is returned to the caller, except for U3
        // imports and the GL_AccountType table, which end with an empty list instead.
        List cdList = checkDelete.getCheckDeleteList(importFlag, tableName, inArr, dbsvr, importType, param, table);

        // For TE imports of CM_MatUnitRate, this runs before the rows and whatever CheckDelete
        // returned. It adds rate rows for every material that has none yet. Units in the base
        // unit's class get the rate u2/u1; for example, a base rate of 1 and a unit rate of 12
        // give 12.000000 before dbo.f_format. Classes with iRateFlag 0 get only the base unit. The
        // row loop then updates these rates.
        if ("CM_MatUnitRate".equalsIgnoreCase(tableName) && "TE".equalsIgnoreCase(importType)) {
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("insert into CM_MatUnitRate (cGUID,cMatGUID,cUnitGUID,cUnitName,iChangeRate)").append(" select cast(convert(bigint,rand(checksum(newid()))*1000000000000000000) as varchar(18)) as cGUID,")
                    .append("m.cGUID as cMatGUID,u2.cGUID as cUnitGUID,u2.cName as cUnitName,")
                    .append("dbo.f_format(cast(cast(u2.iChangeRate as decimal(21, 6))/cast(u1.iChangeRate as decimal(21, 6)) as decimal(21, 6)))")
                    .append(" from CM_Material m,CM_Unit u1,CM_UnitClass uc,CM_Unit u2 where u1.cClassGUID=uc.cGUID")
                    .append(" and m.cUnitGUID=u1.cGUID and (u1.cClassGUID=u2.cClassGUID and uc.iRateFlag!=0 or u1.cGUID=u2.cGUID")
                    .append(" and uc.iRateFlag=0) and m.cGUID not in (select mu.cMatGUID from CM_MatUnitRate mu)");
            commonDealing.updateSql(sbSql.toString(), dbsvr);
        }

        if (cdList == null || cdList.isEmpty()) {
            // inArrTest is the copy passed to the validator, with nulls replaced by empty strings.
            // Its width comes from the type array, and inArr stays the copy that gets written.
            String[][] inArrTest = new String[inArr.length][type.length];
            // Rows are rewritten with knowledge of the scales, and the returned array replaces
            // inArr for everything that follows.
            inArr = beforeUpload.getBeforeStrings(importFlag, tableName, inArr, dbsvr, importType, param, floagScal);
            // For CM_Unit, unit classes with iRateFlag=2 may hold at most two units in total. The
            // existing count per class is added to the number of incoming rows whose column 2
            // holds that class's cguid. For example, 1 existing plus 2 incoming is 3, so a message
            // is added. Any violation returns the messages before a single row is written.
            if ("cm_unit".equalsIgnoreCase(tableName)) {
                boolean sucFlag = true;
                List<Map> countLM = dbsvr.getListResult("select a.cguid, a.cname, count(b.cguid) num from cm_unitclass a left join cm_unit b on b.cclassguid=a.cguid where a.iRateFlag=2 group by a.cguid, a.cname");
                if (countLM != null && countLM.size() > 0 && inArr.length > 0) {
                    Map<String, Integer> excelGUIDCountMap = new HashMap<String, Integer>();
                    for (int ii = 0; ii < inArr.length; ii++) {
                        String[] inArri = inArr[ii];
                        if (inArri == null) {
                            continue;
                        }
                        // Rows whose column 2 is blank do not count toward any class.
                        String excelGUID = inArri[2];
                        if (excelGUID == null || "".equals(excelGUID)) {
                            continue;
                        }
                        int num = MapUtils.getIntValue(excelGUIDCountMap, excelGUID, 0);
                        num += 1;
                        excelGUIDCountMap.put(excelGUID, num);
                    }
                    // Classes missing from the query, meaning those without iRateFlag=2, are
                    // skipped through the null check below.
                    if (excelGUIDCountMap.size() > 0) {
                        //在已经存在的里面判断是否会在加上excel的记录会超过两条
                        Map cguidCountMap = new HashMap();
                        for (Map m : countLM) {
                            String num = MapUtils.getString(m, "num", "0");
                            String cguid = MapUtils.getString(m, "cguid", "");
                            String cname = MapUtils.getString(m, "cname", "");
                            String[] value = {num, cname};
                            cguidCountMap.put(cguid, value);
                        }
                        for (String cguid : excelGUIDCountMap.keySet()) {
                            int excelnum = excelGUIDCountMap.get(cguid);
                            Object cached = cguidCountMap.get(cguid);
                            if (cached == null) {
                                continue;
                            }
                            String[] value = (String[]) cached;
                            int dbnum = Integer.parseInt(value[0]);
                            if (dbnum + excelnum > 2) {
                                Map map = new HashMap();
                                map.put("rtnmsg", "浮动换算的计量单位分类【" + value[1] + "】下的计量单位超过了2个");
                                sucFlag = false;
                                rtnList.add(map);
                            }
                        }
                    }
                }
                if (!sucFlag) {
                    return rtnList;
                }
            }
            // The copy is taken after BeforeUpload has rewritten the rows, so the validator sees
            // the prepared values.
            for (int ind = 0; ind < inArr.length; ind++) {
                for (int ind2 = 0; ind2 < inArr[ind].length; ind2++) {
                    inArrTest[ind][ind2] = inArr[ind][ind2];
                    if (inArrTest[ind][ind2] == null) {
                        inArrTest[ind][ind2] = "";
                    }
                }
            }

            List thelist = new ArrayList();

            // The label information chooses between a code-based, a year-and-month-based or a
            // row-number-based error message.
            Map mapShow = this.getShowCodeIndexNameAndEnName(table);
            boolean insBacheFlag = this.getBachInsFlag(importFlag, tableName, importType, dbsvr, table);
            String CHName = null, CHName2 = null;
            int cIndex = 0, cIndex2 = 0;//cIndex2仅用于gl_period的iMonth

            if (mapShow.get("CHName") != null) {
                CHName = mapShow.get("CHName").toString();
                cIndex = Integer.parseInt(mapShow.get("cIndex").toString());
            }
            if (mapShow.get("CHName2") != null) {
                CHName2 = mapShow.get("CHName2").toString();
                cIndex2 = Integer.parseInt(mapShow.get("cIndex2").toString());
            }

            Map map = null;
            String sucflag = "", msg = "", flag = "0", changename = "", oldGUID = "", nameIndex = "", guidIndex = "";
            StringBuffer msgShow = null;
            // max marks the last row, where one final garbage collection is requested.
            int max = inArr.length - 1;
            for (int i = 0; i < inArr.length; i++) {
                // Garbage collection is requested at fixed row counts. Together with clearing each
                // finished row, this frees memory during very large imports.
                if (i == 20000 || i == 40000 || i == 60000 || i == 80000 || i == 100000) {
                    System.gc();
                }
                // The validator's map carries rtnflag, rtnmsg, flag, changename, oldGUID,
                // nameIndex and guidIndex. Appending "" turns a missing key into the string
                // "null".
                map = validateUpload.fullValidate(table, inArrTest[i], dbsvr, importFlag, importType, floagScal, fieldNames, param);
                sucflag = map.get("rtnflag") + "";
                msg = map.get("rtnmsg") + "";
                flag = map.get("flag") + "";//在存在子表关系记录的时候，是否重名0:不存在1:GUID冲突，名称、代码未冲突;2:名称冲突，GUID、代码为冲突;3:GUID,名称冲突；4:仅代码冲突
                changename = map.get("changename") + "";//改变后的cName
                oldGUID = map.get("oldGUID") + "";///本记录原有的guid值
                nameIndex = map.get("nameIndex") + "";
                guidIndex = map.get("guidIndex") + "";
                // For TE imports the row number is i+4, so the first row is reported as row 4.
                // Other types name the record by its gl_period year and month, by its code value,
                // or as row i+1.
                if ("false".equalsIgnoreCase(sucflag)) {
                    msgShow = new StringBuffer();
                    if (importType.equalsIgnoreCase("TE")) {
                        msgShow.append("[").append(tableName).append("]页签：").append("第").append(i + 4).append("行：").append(msg);
                    } else {
                        if (CHName2 != null) {
                            msgShow.append("[").append(CHName).append("]为：").append(inArr[i][cIndex]).append(" ").append("[").append(CHName2).append("]为：").append(inArr[i][cIndex2]).append(" ").append(msg);
                        } else if (CHName != null) {
                            msgShow.append("[").append(CHName).append("]为：").append(inArr[i][cIndex]).append(" ").append(msg);
                        } else {
                            msgShow.append("第").append(i + 1).append("行：").append(msg);
                        }
                    }
                    map.put("rtnmsg", msgShow.toString());
                    rtnList.add(map);
                } else if (insBacheFlag) {
                    Eso eso = new Eso(sqlInsInfo, inArr[i], type);
                    thelist.add(eso);
                } else {
                    // A validator message of exactly "1" skips the row with no write and no entry
                    // in rtnList.
                    if (msg.equals("1")) {
                        continue;
                    }


                    //U3时对于录重码记录直接更新
                    if (importType.equalsIgnoreCase("U3") && table.getName().equalsIgnoreCase("GL_AcctItemType")) {
                        this.dealAcctCodeName(inArr[i], fieldNames, dbsvr, flag, changename);
                        continue;
                    }


                    // flag 1 or 3 replaces the GUID with the existing oldGUID. flag 2 replaces the
                    // GUID and also takes changename. flag 4 only takes changename. Any GUID
                    // column or name column is located through the indices the validator returned.
                    if (!flag.equals("0")) {
                        String oldParentID = inArr[i][Integer.parseInt(guidIndex)];
                        if (flag.equals("1") || flag.equals("3")) {//guid重名变为原有的CGUID
                            inArr[i][Integer.parseInt(guidIndex)] = oldGUID;
                        } else if (flag.equals("2")) {//名称重名时取原有的GUID和改变后的名称
                            inArr[i][Integer.parseInt(guidIndex)] = oldGUID;
                            inArr[i][Integer.parseInt(nameIndex)] = changename;
                        } else if (flag.equals("4")) {
                            inArr[i][Integer.parseInt(nameIndex)] = changename;
                        }
                        if (flag.equals("1") || flag.equals("2") || flag.equals("3")) {//下级记录的父ID同步为原有的GUID
                            // For flags 1 to 3, later rows whose cParentID equals this row's
                            // incoming GUID are pointed at oldGUID in both arrays. For example, if
                            // incoming "A" matches existing "X", a child with parent "A" gets
                            // parent "X".
                            inArr = this.changParentIDForArr(inArr, fieldNames, oldParentID, oldGUID);
                            inArrTest = this.changParentIDForArr(inArrTest, fieldNames, oldParentID, oldGUID);
                        }
                    }


                    // Material defaults and currency handling are applied to the row before it is
                    // written.
                    this.beforeInDealing(tableName, fieldNames, inArr[i], dbsvr);
                    try {
                        // For flags 1 to 3 the existing record is edited by cGUID. For any other
                        // flag a new row is written.
                        if (flag.equals("1") || flag.equals("2") || flag.equals("3")) {
                            commonDealing.execEdit(fieldNames, inArr[i], tableName, "cGUID", dbsvr);
                        } else {
                            // The TE CM_MatUnitRate rows already exist from the bulk insert above,
                            // so only iChangeRate is updated. Column 3 holds the rate, column 0
                            // the material and column 1 the unit.
                            if ("CM_MatUnitRate".equalsIgnoreCase(table.getName()) && "TE".equalsIgnoreCase(importType)) {
                                String sqlMatUnit = "update CM_MatUnitRate set iChangeRate = ? where cMatGUID = ? and cUnitGUID = ?";
                                commonDealing.updateSql(sqlMatUnit, new String[]{inArr[i][3], inArr[i][0], inArr[i][1]}, dbsvr);
                            } else {
                            	//导入产品版本为A6时，才往表中添加地址
                        		String cFreightAddress = "";
                        		// ObjectUtils.toString gives "" for a null version, which then
                        		// matches neither version prefix.
                        		String versionCode = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
                        		// For A6 TE customer imports, the addresses in columns 5 and 6
                        		// become CM_CusAddress rows linked through column 39. Column 6 is
                        		// added only when it differs from column 5 ignoring case, so "X"
                        		// and "x" give a single address.
                        		if(versionCode.startsWith("A6")&&"CM_Customer".equalsIgnoreCase(table.getName())&&"TE".equalsIgnoreCase(importType)){
                        			cFreightAddress=inArr[i][5];
                        			if(StringUtil.isNotBlank(cFreightAddress)){
                        				commonDealing.updateSql("insert into CM_CusAddress (cguid,cCustGUID,cFreightAddress,iStatus) values(?,?,?,?)", new Object[]{SimpleKey.getInstance().genKey(),inArr[i][39],inArr[i][5],"1"},dbsvr);
                        			}
                            		// Any blank address produces no row.
                            		if(!ObjectUtils.toString(inArr[i][6]).equalsIgnoreCase(inArr[i][5])){
                            			cFreightAddress=inArr[i][6];
                            			if(StringUtil.isNotBlank(cFreightAddress)){
                            				commonDealing.updateSql("insert into CM_CusAddress (cguid,cCustGUID,cFreightAddress,iStatus) values(?,?,?,?)", new Object[]{SimpleKey.getInstance().genKey(),inArr[i][39],inArr[i][6],"1"},dbsvr);
                            			}
                            		}
                        		}
                        		//导入客商基础数据，客商档案子表中添加数据
                        		if(versionCode.startsWith("A6")&&("TE".equalsIgnoreCase(importType)||"DB".equalsIgnoreCase(importType)||"U3".endsWith(importType))){
                        			//客户档案
                            		if("CM_Customer".equalsIgnoreCase(tableName)){
                            			// Customer contacts take the linkman and phone from
                            			// columns 17 and 18, and bank details from columns 12 and
                            			// 13, all linked through column 39. A row is added when
                            			// either value of its pair is non-blank. These child rows
                            			// are written before the main insert below.
                            			if(StringUtils.isNotBlank(inArr[i][17])||StringUtils.isNotBlank(inArr[i][18])){
                            				commonDealing.updateSql("insert into cm_cuscontactinfo(cguid,ccustguid,clinkman,cphone) values(?,?,?,?)", new Object[]{SimpleKey.getInstance().genKey(),inArr[i][39],inArr[i][17],inArr[i][18]},dbsvr);
                            			}
                            			if(StringUtils.isNotBlank(inArr[i][12])||StringUtils.isNotBlank(inArr[i][13])){
                            				dbsvr.update("insert into CM_CusBankInfo (cguid,cCustGUID,cCustBank,cAccount) values(?,?,?,?)", new Object[]{SimpleKey.getInstance().genKey(),inArr[i][39],inArr[i][12],inArr[i][13]});
                            			}
                            		}else if("CM_Supplier".equalsIgnoreCase(tableName)){
                            			//供应商档案
                            			if(StringUtils.isNotBlank(inArr[i][15])||StringUtils.isNotBlank(inArr[i][18])){
                            				// For suppliers the linkman comes from column 18 and
                            				// the phone from column 15. Bank details come from
                            				// columns 9 and 10, and every row is linked through
                            				// column 35.
                            				commonDealing.updateSql("insert into cm_supcontactinfo(cguid,csupguid,clinkman,cphone) values(?,?,?,?)", new Object[]{SimpleKey.getInstance().genKey(),inArr[i][35],inArr[i][18],inArr[i][15]},dbsvr);
                            			}
                            			if(StringUtils.isNotBlank(inArr[i][9])||StringUtils.isNotBlank(inArr[i][10])){
                            				dbsvr.update("insert into CM_SupBankInfo (cguid,cSupGUID,cSpuBank,cAccount) values(?,?,?,?)", new Object[]{SimpleKey.getInstance().genKey(),inArr[i][35],inArr[i][9],inArr[i][10]});
                            			}
                            		}
                        		}
                                // The cguid read at the start overwrites the last column of each
                                // imported CO_CorporationInfo row.
                                if ("CO_CorporationInfo".equalsIgnoreCase(tableName) && importType.equalsIgnoreCase("U3")) {
                                    inArr[i][inArr[i].length - 1] = corporguid;
                                }
                                // Binds the whole row to the shared insert, with types in
                                // fieldNames order.
                                commonDealing.updateSql(sqlInsInfo, inArr[i], type, dbsvr);
                            }
                        }
                    } catch (Exception e) {
                        // In DB imports any write failure is reported as a record filtered out
                        // because history already exists, and rtnflag is left as the validator set
                        // it. Other import types report the exception message and set rtnflag to
                        // false.
                        msgShow = new StringBuffer();
                        if (importType.equalsIgnoreCase("DB")) {
                            if (CHName != null) {
                                msgShow.append("[").append(CHName).append("]为：").append(inArr[i][cIndex]).append(" ").append("存在历史记录，被过滤掉。");
                            } else {
                                msgShow.append("第").append(i + 1).append("行：").append("存在历史记录，被过滤掉。");
                            }
                            map.put("rtnmsg", msgShow.toString());
                            rtnList.add(map);
                        } else {
                            e.printStackTrace();
                            msgShow.append("第").append(i + 1).append("行：").append(e.getMessage());
                            map.put("rtnflag", "false");
                            map.put("rtnmsg", msgShow.toString());
                            rtnList.add(map);
                        }
                    }
                    // Follow-up work runs even if the write above failed, and its own failures are
                    // only printed.
                    try {
                        this.inDealing(tableName, fieldNames, inArr[i], dbsvr, importFlag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Clearing the processed row frees it. It also keeps changParentIDForArr from
                // touching it, because that method skips null rows.
                inArr[i] = null;

                if (i == max) {
                    System.gc();
                }
            }

            try {
                // The batch list fills only when the batch-insert flag is set. Failures are
                // printed, not returned.
                if (thelist != null && !thelist.isEmpty()) {
                    commonDealing.updateBatchSql(thelist, dbsvr);//sql在thelist里
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Table clean-up runs once after every row has been tried, including when some rows
            // failed.
            this.endDeling(tableName, dbsvr, param, importFlag, table, importType);
        } else if (!importType.equalsIgnoreCase("U3") && !table.getName().equalsIgnoreCase("GL_AccountType")) {
            // Reached only when CheckDelete returned entries, which are handed back unchanged.
            return cdList;
        }
        // Contains only error or info maps, so an empty list means that no row reported a problem.
        return rtnList;
    }

    private void beforeInDealing(String tableName, String[] fieldNames, String[] arr, DbSvr dbsvr) {
        // Blank CM_Material flags get defaults: idigno becomes 8, iUniqueNo becomes 1, and
        // iSNStart, iQuntEqu, iCkNo, idigNoCtrl and iRkNo become 0.
        if ("CM_Material".equalsIgnoreCase(tableName)) {
            for (int i = 0; i < fieldNames.length; i++) {
                if (fieldNames[i].equalsIgnoreCase("iSNStart") && StringUtils.isBlank(arr[i])) {
                    arr[i] = "0";
                }
                if (fieldNames[i].equalsIgnoreCase("iUniqueNo") && StringUtils.isBlank(arr[i])) {
                    arr[i] = "1";
                }
                if (fieldNames[i].equalsIgnoreCase("iQuntEqu") && StringUtils.isBlank(arr[i])) {
                    arr[i] = "0";
                }
                if (fieldNames[i].equalsIgnoreCase("iCkNo") && StringUtils.isBlank(arr[i])) {
                    arr[i] = "0";
                }
                if (fieldNames[i].equalsIgnoreCase("idigno") && StringUtils.isBlank(arr[i])) {
                    arr[i] = "8";
                }
                if (fieldNames[i].equalsIgnoreCase("idigNoCtrl") && StringUtils.isBlank(arr[i])) {
                    arr[i] = "0";
                }
                if (fieldNames[i].equalsIgnoreCase("iRkNo") && StringUtils.isBlank(arr[i])) {
                    arr[i] = "0";
                }
            }
        }
        // For GL_Currency, the row's iNative value and its GUID (the last element) go to iNativeDo
        // before the row is written. If several fields are named iNative, the last one wins.
        if (tableName.equalsIgnoreCase("GL_Currency")) {
            String ciNative = "";
            for (int i = 0; i < fieldNames.length; i++) {
                if (fieldNames[i].equalsIgnoreCase("iNative")) {
                    ciNative = arr[i];
                }
            }
            currencyDealing.iNativeDo(ciNative, arr[arr.length - 1], dbsvr);
        }
    }

    private void inDealing(String tableName, String[] fieldNames, String[] arr, DbSvr dbsvr, int importFlag) {
        // The record id is taken from the row's last element, the same position beforeInDealing
        // uses.
        String id = arr[arr.length - 1];
        if (tableName.equalsIgnoreCase("CM_Department")) {
            dictManager.updateDepCodePath(id, dbsvr);
        } else if (tableName.equalsIgnoreCase("GL_AcctItemType")) {
            // For GL_AcctItemType, the imported cName is copied into CO_ImportExportData.cDataName
            // wherever cSQLTableName matches.
            String cDataName = "", cSQLTableName = "";
            for (int i = 0; i < fieldNames.length; i++) {
                if (fieldNames[i].equalsIgnoreCase("cName")) {
                    cDataName = arr[i];
                }
                if (fieldNames[i].equalsIgnoreCase("cSQLTableName")) {
                    cSQLTableName = arr[i];
                }
            }
            StringBuffer sqlUpImportExportData = new StringBuffer();
            sqlUpImportExportData.append("update CO_ImportExportData set cDataName=?")
                    .append(" where cSQLTableName=?");
            commonDealing.updateSql(sqlUpImportExportData.toString(), new Object[]{cDataName, cSQLTableName}, dbsvr);
        } else if (tableName.equalsIgnoreCase("gl_period") && importFlag != 0) {
            // Runs only for gl_period with a non-zero import flag. It fixes the new period's
            // parent link and keeps the year-level row, which has iLeaf=0, in step with month 12.
            String iYearImp = "", dEndDateImp = "", cParentIDImp = "", iMonthImp = "", cGUIDImp = "";
            for (int i = 0; i < fieldNames.length; i++) {
                if (fieldNames[i].equalsIgnoreCase("iMonth")) {
                    iMonthImp = arr[i];
                }
                if (fieldNames[i].equalsIgnoreCase("iYear")) {
                    iYearImp = arr[i];
                }
                if (fieldNames[i].equalsIgnoreCase("dEndDate")) {
                    dEndDateImp = arr[i];
                }
                if (fieldNames[i].equalsIgnoreCase("cParentID")) {
                    cParentIDImp = arr[i];
                }
                if (fieldNames[i].equalsIgnoreCase("cGUID")) {
                    cGUIDImp = arr[i];
                }
            }
            //父级关系
            StringBuffer sql12 = new StringBuffer();
            sql12.append(" from GL_Period where iYear=?")
                    .append(" and iLeaf=1 and cGUID!=?");
            // If another leaf period of the same year exists, its cParentID is copied onto this
            // period when the two differ. For example, importing March when February already hangs
            // under P sets March's parent to P.
            if (dbsvr.isHasResult("select 1" + sql12.toString(), new String[]{iYearImp, cGUIDImp})) {
                String cParentIDTem = dbsvr.getStringResult("select top 1 cParentID" + sql12.toString(), new Object[]{iYearImp, cGUIDImp}) + "";
                if (!cParentIDTem.equals(cParentIDImp)) {
                    StringBuffer sqlUp = new StringBuffer();
                    sqlUp.append("update GL_Period set cParentID=?")
                            .append(" where cGUID=?");
                    commonDealing.updateSql(sqlUp.toString(), new Object[]{cParentIDTem, cGUIDImp}, dbsvr);
                }
            } else {
                // With no sibling leaf, the year-level row of that year, if there is one, becomes
                // the parent.
                StringBuffer sql2 = new StringBuffer();
                sql2.append(" from GL_Period where iYear=?")
                        .append(" and iLeaf=0 and cGUID!=?");
                if (dbsvr.isHasResult("select 1" + sql2.toString(), new String[]{iYearImp, cGUIDImp})) {
                    String cParentIDTem2 = dbsvr.getStringResult("select top 1 cGUID" + sql2.toString(), new Object[]{iYearImp, cGUIDImp}) + "";
                    if (!cParentIDTem2.equals(cParentIDImp)) {

                        StringBuffer sqlUp2 = new StringBuffer();
                        sqlUp2.append("update GL_Period set cParentID=?")
                                .append(" where cGUID=?");
                        commonDealing.updateSql(sqlUp2.toString(), new Object[]{cParentIDTem2, cGUIDImp}, dbsvr);
                    }
                }
            }
            //iMonth,iYear
            if (iMonthImp.equals("12")) {
                // Only month 12 touches the year row. An existing year row takes the December end
                // date and month 12. Otherwise a year row is inserted with cGUID equal to the
                // imported cParentID, iStatus 1, parent "000000" and iLeaf 0.
                StringBuffer sql = new StringBuffer();
                sql.append("select iMonth,iYear from gl_period where iLeaf=0  and iYear=?");
                // Presence of a non-leaf row for the imported year decides between updating it and
                // inserting one.
                if (dbsvr.isHasResult(sql.toString(), new String[]{iYearImp})) {
                    StringBuffer sqlUp_0 = new StringBuffer();
                    sqlUp_0.append("update gl_period set dEndDate=?")
                            .append(",")
                            .append("iMonth='")
                            .append("12").append("'")
                            .append(" where ")
                            .append("iLeaf=0  and iYear=?");
                    commonDealing.updateSql(sqlUp_0.toString(), new Object[]{dEndDateImp, iYearImp}, dbsvr);
                } else {
                    //gl_period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iStatus,cParentID,iLeaf) ==8
                    String sqlUp = "insert into gl_period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iStatus,cParentID,iLeaf) select top 1 ?,?,?,dBeginDate,?,?,?,? from gl_period where iLeaf=1  and iYear=? and iMonth=1";
                    // The first seven values fill the select list and the eighth fills the iYear
                    // condition. dBeginDate is copied from month 1 of the same year, so if that
                    // month has no row nothing is inserted.
                    String[] dictItemArr = new String[8];
                    dictItemArr[0] = cParentIDImp;
                    dictItemArr[1] = iYearImp + "";
                    dictItemArr[2] = "12";
                    dictItemArr[3] = dEndDateImp;
                    dictItemArr[4] = "1";
                    dictItemArr[5] = "000000";
                    dictItemArr[6] = "0";
                    dictItemArr[7] = iYearImp;

                    commonDealing.updateSql(sqlUp, dictItemArr, dbsvr);
                }
            }
        }
    }

    private void endDeling(String tableName, DbSvr dbsvr, Map param, int importFlag, Table table, String importType) {
        // Makes sure one bank line is basic. If none has iBasicFlag=1, the first line by cCode
        // becomes basic, and null statuses become 1.
        if (tableName.equalsIgnoreCase("CM_BankLine")) {
            StringBuffer sql = new StringBuffer();
            sql.append("select * from CM_BankLine where iBasicFlag=1");
            List list = commonDealing.getList(sql.toString(), dbsvr);
            if (list == null || list.isEmpty()) {
                StringBuffer sql1 = new StringBuffer();
                sql1.append("select * from CM_BankLine order by cCode");
                List list1 = commonDealing.getList(sql1.toString(), dbsvr);
                if (list1 != null && !list1.isEmpty()) {
                    String id = ((Map) list1.get(0)).get("cGUID") + "";
                    StringBuffer sql2 = new StringBuffer();
                    sql2.append("update CM_BankLine set iBasicFlag=1 where cGUID='").append(id).append("'");
                    commonDealing.updateSql(sql2.toString(), dbsvr);
                }
            }
            dbsvr.update("update cm_bankline set istatus=1 where istatus is null");
        } else if (tableName.equalsIgnoreCase("CM_Customer")) {
            // Customer fields left null are filled in: creation and change dates with the login
            // date, the updating employee with the current user's GUID, and iBargain with 0.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // The login date is parsed and formatted again to yield yyyy-MM-dd. A
                // ParseException skips all four updates.
                Date dateLog = sdf1.parse(SessionHelper.getLoginDate());
                String dateLogStr = sdf1.format(dateLog);
                String userName = SessionHelper.getCurrentUserName();
                // The user's GUID is found by matching AOS_RMS_USER.cNAME to the session user
                // name.
                String uid = dbsvr.getStringResult("select cGUID from AOS_RMS_USER where cNAME=?", new Object[]{userName});

                StringBuffer sqluid = new StringBuffer();
                sqluid.append("update CM_Customer set cUpEmployeeGUID='").append(uid).append("' where cUpEmployeeGUID is null");

                StringBuffer sqldate = new StringBuffer();
                sqldate.append("update CM_Customer set dChangeDate='").append(dateLogStr).append("' where dChangeDate is null");

                String sqlbar = "update CM_Customer set iBargain=0 where iBargain is null";

                StringBuffer sqlUp = new StringBuffer();
                sqlUp.append("update CM_Customer set cCreatTime='").append(dateLogStr).append("' where cCreatTime is null");

                commonDealing.updateSql(sqlUp.toString(), dbsvr);
                commonDealing.updateSql(sqluid.toString(), dbsvr);
                commonDealing.updateSql(sqldate.toString(), dbsvr);
                commonDealing.updateSql(sqlbar, dbsvr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (tableName.equalsIgnoreCase("CM_Storehouse")) {
            // Storehouses imported without a status are set to status 1.
            StringBuffer sqlUp = new StringBuffer();
            sqlUp.append("update CM_Storehouse set iStatus=1 where iStatus is null");
            commonDealing.updateSql(sqlUp.toString(), dbsvr);
        } else if (tableName.equalsIgnoreCase("CM_MatClass")) {
            // Material class levels are recomputed from cParentID, with "000000" given as the root
            // parent value, before null statuses become 1.
            commonDealing.ilevelUpdate("cGUID", "cParentID", "iCodeGrade", "000000", tableName, dbsvr);
            StringBuffer sqlUp = new StringBuffer();
            sqlUp.append("update CM_MatClass set iStatus=1 where iStatus is null");
            commonDealing.updateSql(sqlUp.toString(), dbsvr);
        } else if (tableName.equalsIgnoreCase("CM_Unit")) {

            // Every active unit class that has no basic unit gets one. The first unit by cCode
            // becomes basic with iChangeRate 1.
            StringBuffer sql2 = new StringBuffer();
            sql2.append("select cGUID  from CM_UnitClass  where iStatus=1");
            List list2 = commonDealing.getList(sql2.toString(), dbsvr);
            if (list2 != null && !list2.isEmpty()) {
                for (int j = 0; j < list2.size(); j++) {
                    Map map = (Map) list2.get(j);
                    String tGuid = map.get("cGUID") + "";
                    StringBuffer sql3 = new StringBuffer();
                    sql3.append("select cGUID from  CM_Unit where cClassGUID ='")
                            .append(tGuid)
                            .append("' and iBasicFlag=1");
                    List list3 = commonDealing.getList(sql3.toString(), dbsvr);
                    // Classes that already have a basic unit are left unchanged.
                    if (list3 == null || list3.isEmpty()) {
                        StringBuffer sql4 = new StringBuffer();
                        sql4.append("select cGUID from  CM_Unit where cClassGUID ='").append(tGuid).append("' order by cCode");
                        List list4 = commonDealing.getList(sql4.toString(), dbsvr);
                        if (list4 != null && !list4.isEmpty()) {
                            String cGUIDts = ((Map) list4.get(0)).get("cGUID") + "";
                            StringBuffer sql5 = new StringBuffer();
                            sql5.append("update CM_Unit set iBasicFlag=1,iChangeRate=1 where cGUID='")
                                    .append(cGUIDts)
                                    .append("'");
                            commonDealing.updateSql(sql5.toString(), dbsvr);
                        }
                    }
                }
            }
        } else if (tableName.equalsIgnoreCase("gl_period")) {
            // After a gl_period import with a non-zero flag, the year of the latest leaf period
            // must have a year-level row. That year is found through the maximum dEndDate among
            // leaves.
            if (importFlag != 0) {
                StringBuffer sql = new StringBuffer();
                sql.append("select * from gl_period where iYear=(select iYear from gl_period where dEndDate=(select max(dEndDate) as dEndDate from gl_period where iLeaf=1) and iLeaf=1) and iLeaf=0");
                List list = commonDealing.getList(sql.toString(), dbsvr);
                if (list == null || list.isEmpty()) {
                    StringBuffer sqlSel = new StringBuffer();
                    // When that row is missing, it is built from aggregates over that year's
                    // leaves. Its cGUID is the largest cParentID, iMonth the largest month,
                    // dBeginDate the earliest begin and dEndDate the latest end. For example,
                    // months 1 to 12 under parent P give a row P covering January to December.
                    sqlSel.append("select  max(cParentID) as cParentIDMax, max(iYear) as iYearMax,max(iMonth) as iMonthMax , max(dEndDate) as dEndDateMax,min(dBeginDate) as dBeginDateMin from gl_period where iYear=(select iYear from gl_period where dEndDate=" +
                            "(select max(dEndDate) as dEndDate from gl_period where iLeaf=1) " +
                            "and iLeaf=1) " +
                            "and iLeaf=1");

                    List list2 = commonDealing.getList(sqlSel.toString(), dbsvr);
                    if (list2 != null && !list2.isEmpty()) {
                        Map map2 = (Map) list2.get(0);
                        if (map2.get("dEndDateMax") != null) {
                            String dEndDateMax = map2.get("dEndDateMax") + "";
                            String dBeginDateMin = map2.get("dBeginDateMin") + "";
                            String iYearMax = map2.get("iYearMax") + "";
                            String iMonthMax = map2.get("iMonthMax") + "";
                            String cParentIDMax = map2.get("cParentIDMax") + "";
                            // The parent "000000" and iLeaf 0 mark the inserted row as a
                            // top-level, non-leaf period.
                            String sqlUp = "insert into gl_period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iStatus,cParentID,iLeaf)values(?,?,?,?,?,?,?,?)";
                            String[] dictItemArr = new String[8];
                            dictItemArr[0] = cParentIDMax;
                            dictItemArr[1] = iYearMax;
                            dictItemArr[2] = iMonthMax;
                            dictItemArr[3] = dBeginDateMin;
                            dictItemArr[4] = dEndDateMax;
                            dictItemArr[5] = "1";
                            dictItemArr[6] = "000000";
                            dictItemArr[7] = "0";
                            commonDealing.updateSql(sqlUp, dictItemArr, dbsvr);
                        }
                    }
                } else {
                    StringBuffer sqlSel0 = new StringBuffer();
                    sqlSel0.append("select top 1* from GL_Period where iLeaf=1 order by iYear desc,iMonth desc");

                    StringBuffer sqlSel1 = new StringBuffer();
                    sqlSel1.append("select top 1* from GL_Period where iLeaf=0 order by iYear desc,iMonth desc");
                }
            }
        } else if (tableName.equalsIgnoreCase("GL_Account") && !importType.equalsIgnoreCase("U3")) {
            // For GL_Account imports other than U3, account books and account parameters are set
            // up after all rows are written.
            dictManager.specAddGL_AccountSetGL_AccountBook(dbsvr);
            accountDealing.dealParameter(dbsvr);
        } else if (tableName.equalsIgnoreCase("CO_CorporationInfo")) {
            // Copies the imported account-set name onto the root company.
            this.CO_CorporationInfoDel(dbsvr);
        } else if (tableName.equalsIgnoreCase("CM_Material")) {
            // Material full codes are filled first, and the material-unit rate rows below depend
            // only on the data already written.
            commonDealing.execMaxDataNullUpdate_fullCode("CM_Material", dbsvr, "cFullCode");
            String versionCode = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
            // U3 material imports get the same missing CM_MatUnitRate rows that TE imports of
            // CM_MatUnitRate receive before their rows.
            if ("U3".equalsIgnoreCase(importType)) {
                StringBuffer ratesql = new StringBuffer();

                ratesql.append(" insert into CM_MatUnitRate ")
                        .append(" (cGUID,cMatGUID,cUnitGUID,cUnitName,iChangeRate) ")
                        .append(" select cast(convert(bigint,rand(checksum(newid()))*1000000000000000000) as varchar(18)) as cGUID,")
                        .append(" m.cGUID as cMatGUID,u2.cGUID as cUnitGUID,u2.cName as cUnitName,")
                        .append(" dbo.f_format(cast(cast(u2.iChangeRate as decimal(21, 6))/cast(u1.iChangeRate as decimal(21, 6)) as decimal(21, 6))) ")
                        .append(" from CM_Material m,CM_Unit u1,CM_UnitClass uc,CM_Unit u2 where u1.cClassGUID=uc.cGUID and m.cUnitGUID=u1.cGUID")
                        .append(" and (u1.cClassGUID=u2.cClassGUID and uc.iRateFlag!=0 or u1.cGUID=u2.cGUID and uc.iRateFlag=0)")
                        .append(" and m.cGUID not in (select mu.cMatGUID from CM_MatUnitRate mu)");
                dbsvr.update(ratesql.toString());
            }
            // For versions starting with "A3", four flags record whether any material uses batch,
            // guarantee-period, sub-unit or entrust handling. They are passed in that order to the
            // A3.OPENINITPARAM service.
            if (versionCode.startsWith("A3")) {
                int iBatchFlag = 0;//存在批次管理的物料
                int iGuaranteeFlag = 0;//存在到保期管理的物料
                int iSubUnit = 0;//存在辅助单位管理的物料
                int iEntrust = 0;//存在委托加工发料和收料的物料
                if (dbsvr.isHasResult("select 1 from cm_material where iBatchFlag=1")) {
                    iBatchFlag = 1;
                }
                if (dbsvr.isHasResult("select 1 from cm_material where iGuaranteeFlag=1")) {
                    iGuaranteeFlag = 1;
                }
                if (dbsvr.isHasResult("select 1 from cm_material where iSubUnit=1")) {
                    iSubUnit = 1;
                }
                if (dbsvr.isHasResult("select 1 from cm_material where iEntrust=1")) {
                    iEntrust = 1;
                }
                MS ms = new MS("A3.OPENINITPARAM");
                ms.doService(new Object[]{iBatchFlag, iGuaranteeFlag, iSubUnit, iEntrust});
            }
        } else if (tableName.equalsIgnoreCase("GL_accountLine") && "U3".equalsIgnoreCase(importType)) {
            // For U3 account-line imports, duplicates sharing cacctguid and cacctitemtypeguid are
            // removed, and the row with the smallest cguid in each group is kept.
            commonDealing.updateSql("delete from gl_accountline where cguid not in(select min(cguid) from gl_accountline group by cacctguid,cacctitemtypeguid)", dbsvr);
        }

        // Any table whose metadata names a multi-company column gets the current company written
        // into rows where that column is null or empty.
        if (table.getMultibranchcompany() != null && !(table.getMultibranchcompany() + "").trim().equals("")) {
            String cOrg = commonDealing.getComPany();
            StringBuffer sqlUp = new StringBuffer();
            sqlUp.append("update ")
                    .append(table.getName()).append(" set ")
                    .append(table.getMultibranchcompany())
                    .append("='").append(cOrg).append("'")
                    .append(" where ").append(table.getMultibranchcompany())
                    .append(" is null or ").append(table.getMultibranchcompany()).append("=''");
            commonDealing.updateSql(sqlUp.toString(), dbsvr);
        }

        // GL_Account rows without cVersion get "1.0".
        if (tableName.equalsIgnoreCase("GL_Account")) {
            this.GL_AccountEndDel(dbsvr);
        }

        // Runs for every table. Levels are recomputed first, then leaf flags.
        commonDealing.iLevelUpdate(table, dbsvr);
        commonDealing.iLeafUpdate(table, dbsvr);

        // Class tables get default full codes. Inner codes are filled only when the system version
        // starts with "A6".
        if (table.getName().equalsIgnoreCase("CM_MatClass")
                || table.getName().equalsIgnoreCase("CM_CustomerClass")
                || table.getName().equalsIgnoreCase("CM_SupplierClass")) {
            commonDealing.nullUpdateSetDeflaultValue_fullCode(table.getName(), dbsvr, "cFullCode");
            String versionCode = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
            if (versionCode.startsWith("A6")) {
                commonDealing.nullUpdateSetDeflaultValue_innercode(table.getName(), dbsvr, "cInnerCode");
            }
        }

        if (table.getName().equalsIgnoreCase("CM_Customer")
                || table.getName().equalsIgnoreCase("CM_Supplier")) {
            commonDealing.execNullUpdate_fullCode(table.getName(), dbsvr, "cFullCode");
        }

        // Full codes and full names of accounts are rebuilt for every import type except DB.
        if (tableName.equalsIgnoreCase("GL_Account") && !importType.equalsIgnoreCase("DB")) {
            accountDealing.testFresh();
            accountDealing.testFresh_1("GL_Account");
        }

        if (table.getName().equalsIgnoreCase("GL_AcctIItemType00001")
                || table.getName().equalsIgnoreCase("GL_AcctIItemType00002")
                || table.getName().equalsIgnoreCase("GL_AcctIItemType00003")
                || table.getName().equalsIgnoreCase("GL_AcctIItemType00004")
                || table.getName().equalsIgnoreCase("GL_AcctIItemType00005")
                || table.getName().equalsIgnoreCase("GL_AcctIItemType00006")
                || table.getName().equalsIgnoreCase("GL_AcctIItemType00007")
                || table.getName().equalsIgnoreCase("GL_AcctIItemType00008")
                || table.getName().equalsIgnoreCase("GL_AcctIItemType00009")
                || table.getName().equalsIgnoreCase("GL_AcctIItemType00010")) {
            commonDealing.nullUpdateSetDeflaultValue_fullCode(table.getName(), dbsvr, "cFullCode");
        }

        if (table.getName().equalsIgnoreCase("CM_Department")
                || table.getName().equalsIgnoreCase("CM_AreaClass")
                || table.getName().equalsIgnoreCase("CM_Project")
                || table.getName().equalsIgnoreCase("ca_settlemode")) {
            commonDealing.nullUpdateSetDeflaultValue_fullCode(table.getName(), dbsvr, "cFullCode");
            commonDealing.nullUpdateSetDeflaultValue_innercode(table.getName(), dbsvr, "cInnerCode");
            if (table.getName().equalsIgnoreCase("cm_areaclass")) {
                commonDealing.updateSql("update cm_areaclass set istatus=1 where istatus is null", dbsvr);
            }
        }

        if (table.getName().equalsIgnoreCase("GL_Cashflowitem") || table.getName().equalsIgnoreCase("gl_summary")) {
            commonDealing.nullUpdateSetDeflaultValue_innercode(table.getName(), dbsvr, "cInnerCode");
        }

        if (table.getName().equalsIgnoreCase("GL_VoucherType")) {
            commonDealing.dealVouchertype_iNumber(dbsvr);
        }

        if ("CM_Employee".equalsIgnoreCase(table.getName())) {
            dbsvr.update("update CM_Employee set iLeaf=1 ,cParentID='000000'");
        }

        // Positions are given levels, full codes, storehouse links and leaf flags, in an order
        // where each step relies on the one before.
        if ("cm_position".equalsIgnoreCase(table.getName().toLowerCase())) {
            commonDealing.updateSql("update cm_position set istatus=1 where istatus is null", dbsvr);
            //逐级补齐级次
            int ilevel = 1;
            // Levels are filled top-down. Level 1 goes to positions under "000000", and each
            // further pass gives level n to children of level n-1. The loop stops once no level is
            // missing or no position holds the previous level, so orphans stay unleveled and the
            // loop ends. For example, root, child and grandchild receive 1, 2 and 3 in three
            // passes.
            while (dbsvr.isHasResult("select 1 from cm_position where ilevel is null or ilevel = ''")) {
                if (ilevel == 1) {
                    dbsvr.update("update cm_position set ilevel = 1 where cparentid='000000'");
                } else {
                    // If no position holds the previous level, no further level can be assigned,
                    // so the loop ends.
                    if (!dbsvr.isHasResult("select 1 from cm_position where ilevel=?", new String[]{(ilevel - 1) + ""})) {
                        break;
                    }
                    dbsvr.update("update cm_position set ilevel = ? where cparentid in (select cguid from cm_position where ilevel=?)", new Object[]{ilevel, ilevel - 1});
                }
                ilevel++;
            }
            // Builds cFullCode one level at a time with "!" as separator. Level 1 is the
            // storehouse code plus the position code, and deeper levels append their code to the
            // parent's full code. For example, storehouse "01", position "A" and child "B" give
            // "01!A" and "01!A!B". This step needs the levels filled above.
            dbsvr.update("declare @start int declare @maxNum int set @start=1 set @maxNum=(select max(iLevel) from CM_Position) while @start<=@maxNum begin\tupdate CM_Position set CM_Position.cFullCode=(case when CM_Position.iLevel=1 then (select dept.cCode+'!'+CM_Position.cCode from CM_Storehouse dept where dept.cguid = CM_Position.cstoreguid) else (select dept.cFullCode+'!'+CM_Position.cCode from CM_Position dept where dept.cGUID=CM_Position.cParentID) end)    where iLevel=@start     set @start=@start+1 end ");
            // A storehouse holding positions below level 1 is marked as non-leaf.
            dbsvr.update("update cm_storehouse set ileaf=0 where cguid in(select distinct cStoreGUID from cm_position where ilevel>1)");
            dbsvr.update("update cm_position set ctimestamp=cguid where ctimestamp is null or ctimestamp = ''");
            // Top-level positions are re-parented to their storehouse only now, because the level
            // and full code steps above still find them by the "000000" parent.
            dbsvr.update("update cm_position set cparentid=cStoreGUID where cparentid = '000000'");
            // Positions that are parents of childless positions are marked as non-leaf.
            dbsvr.update("update CM_Position set iLeaf = 0 where cGUID in(select cParentID from CM_Position where cGUID not in(select cParentID from CM_Position))");
            dbsvr.update("update CM_Position  set iLeaf = 1  where cguid in(  select distinct a.cguid  from CM_Position a  inner join CM_Position b  on b.cparentid=a.cguid  where a.iLeaf=0 and b.ilevel=(  select max(ilevel) from CM_Position  where cfullcode like a.cfullcode+'%'  )  )");
        }

        if ("GL_Summary".equalsIgnoreCase(table.getName().toLowerCase())) {
            // Summaries that no other row names as its parent become leaves.
            dbsvr.update("update GL_Summary set iLeaf = 1 where cGUID in(select cGUID from GL_Summary where cGUID not in(select cParentID from GL_Summary))");
            // Remaining summaries whose iLeaf is still null become non-leaves.
            dbsvr.update("update GL_Summary set iLeaf = 0 where iLeaf is null and cGUID not in(select cGUID from GL_Summary where cGUID not in(select cParentID from GL_Summary))");
        }
    }

    private void CO_CorporationInfoDel(DbSvr dbsvr) {
        // The cAccName of the first corporation row returned becomes the name of the company whose
        // parent is "000000".
        StringBuffer sqlSel = new StringBuffer();
        StringBuffer sqlUp = new StringBuffer();
        sqlSel.append("select cAccName from CO_CorporationInfo ");
        List listSel = commonDealing.getList(sqlSel.toString(), dbsvr);
        if (listSel != null && !listSel.isEmpty()) {
            String cAccName = ((Map) listSel.get(0)).get("cAccName") + "";
            sqlUp.append("update CM_Company set cName=? where cParentID='000000'");
            commonDealing.updateSql(sqlUp.toString(), new Object[]{cAccName}, dbsvr);
        }
    }

    private void GL_AccountEndDel(DbSvr dbsvr) {
        StringBuffer sql = new StringBuffer();
        // Rows that already carry a version keep it.
        sql.append("update GL_Account set cVersion='1.0' where cVersion is null");
        commonDealing.updateSql(sql.toString(), dbsvr);
    }

    public static UploadService getInstance() {
        // Looks the service up in the application context under the bean name used for wiring,
        // rather than creating a new instance.
        return (UploadService) Context.getBean("UploadService_zzx");
    }

    public static GL_AccountDealing getAccDelInstance() {
        return (GL_AccountDealing) Context.getBean("GL_AccountDealing");
    }

    public static BeforeUploadU3 getBeUpU3Instance() {
        // Fetched from the context on each call, without caching.
        return (BeforeUploadU3) Context.getBean("BeforeUploadU3");
    }

    public DbSvr getDbSvr() {
        // Returns the default database service, the same one the one-argument getTableFields uses.
        return DbSvr.getDbService(null);
    }

    //调试用：打印数组内容
    public void sayArr(int[] values) {
        // Prints the values to standard output as a quoted, comma-separated list in braces with no
        // line break, for example {"1","2"}.
        boolean zFirst = true;
        System.out.print("{");
        for (int zi = 0; zi < values.length; zi++) {
            if (zFirst) {
                System.out.print("\"");
                System.out.print(values[zi]);
                System.out.print("\"");
                zFirst = false;
            } else {
                System.out.print(",");
                System.out.print("\"");
                System.out.print(values[zi]);
                System.out.print("\"");
            }
        }
        System.out.print("}");
    }

    public void sayArr(String[] values) {
        boolean zFirst = true;
        System.out.print("{");
        for (int zi = 0; zi < values.length; zi++) {
            if (zFirst) {
                System.out.print("\"");
                System.out.print(values[zi]);
                System.out.print("\"");
                zFirst = false;
            } else {
                System.out.print(",");
                System.out.print("\"");
                System.out.print(values[zi]);
                System.out.print("\"");
            }
        }
        System.out.print("}");
    }

    public void sayArr(String[][] values) {
        // Prints each inner array in the same quoted brace format, separated by commas. For
        // example, [["a"],["b","c"]] prints {{"a"},{"b","c"}}.
        boolean zFirst2 = true;
        System.out.print("{");
        for (int zj = 0; zj < values.length; zj++) {
            if (zFirst2) {
                zFirst2 = false;
                boolean zFirst = true;
                System.out.print("{");
                for (int zi = 0; zi < values[zj].length; zi++) {
                    if (zFirst) {
                        System.out.print("\"");
                        System.out.print(values[zj][zi]);
                        System.out.print("\"");
                        zFirst = false;
                    } else {
                        System.out.print(",");
                        System.out.print("\"");
                        System.out.print(values[zj][zi]);
                        System.out.print("\"");
                    }
                }
                System.out.print("}");
            } else {
                System.out.print(",");
                boolean zFirst = true;
                System.out.print("{");
                for (int zi = 0; zi < values[zj].length; zi++) {
                    if (zFirst) {
                        System.out.print("\"");
                        System.out.print(values[zj][zi]);
                        System.out.print("\"");
                        zFirst = false;
                    } else {
                        System.out.print(",");
                        System.out.print("\"");
                        System.out.print(values[zj][zi]);
                        System.out.print("\"");
                    }
                }
                System.out.print("}");
            }
        }
        System.out.print("}");
    }

    private void dealAcctCodeName(String[] inArr, String[] fieldNames, DbSvr dbsvr, String flag, String changename) {
        // Indices default to 0, so a missing column makes the update read column 0 instead.
        int codeIndex = 0, nameIndex = 0, cSQLTableNameIndex = 0;
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equalsIgnoreCase("cCode")) {
                codeIndex = i;
            }
            if (fieldNames[i].equalsIgnoreCase("cName")) {
                nameIndex = i;
            }
            if (fieldNames[i].equalsIgnoreCase("cSQLTableName")) {
                cSQLTableNameIndex = i;
            }
        }

        // The name is replaced only for flag 2 (name clash) or flag 4 (code-only clash). Other
        // flags keep the imported name.
        if (!flag.equals("2") && !flag.equals("4")) {

        } else {
            inArr[nameIndex] = changename;
        }
        StringBuffer sql = new StringBuffer();
        sql.append("update GL_AcctItemType set cCode=?,cName=?")
                .append(" where cSQLTableName=?");
        // The item type is matched on cSQLTableName, so code and name are overwritten on that
        // existing row, for example cCode "01" and the changed name.
        commonDealing.updateSql(sql.toString(), new Object[]{inArr[codeIndex], inArr[nameIndex], inArr[cSQLTableNameIndex]}, dbsvr);
    }

    private String[][] changParentIDForArr(String[][] Arr, String[] fieldNames, String oldParentID, String newParentID) {
        // The last field named cParentID, compared case-insensitively, sets the column. Without
        // one, the array is returned unchanged.
        int parentIndex = -1;
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equalsIgnoreCase("cParentID")) {
                parentIndex = i;
            }
            if (fieldNames[i].equalsIgnoreCase("cCode")) {
            }
        }

        if (parentIndex != -1) {
            for (int i = 0; i < Arr.length; i++) {
                // Null rows are skipped. Appending "" makes a null parent compare as "null". Rows
                // are changed in place, and the same array is returned.
                if (Arr[i] != null && (Arr[i][parentIndex] + "").equals(oldParentID)) {
                    Arr[i][parentIndex] = newParentID;
                }
            }
        }

        return Arr;
    }

    public void insertAccountDataCode(List lInsert, DbSvr db) {
        // An empty or null list returns before the delete, so existing code lengths stay.
        if (lInsert == null || lInsert.isEmpty()) {
            return;
        }
        List lEso = new ArrayList();
        // Each map contributes cGUID, cClassDataGUID, iLevel, iLength and iStatus, in the
        // placeholder order.
        String sqlInsert = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus) values(?,?,?,?,?)";
        Map m;
        for (int i = 0; i < lInsert.size(); i++) {
            m = (Map) lInsert.get(i);
            Object[] arrTemp = new Object[5];
            arrTemp[0] = m.get("cGUID");
            arrTemp[1] = m.get("cClassDataGUID");
            arrTemp[2] = m.get("iLevel");
            arrTemp[3] = m.get("iLength");
            arrTemp[4] = m.get("iStatus");
            Eso eso = new Eso(sqlInsert, arrTemp);
            lEso.add(eso);
        }
        // The old code lengths of the class data named '科目' are deleted before all new rows are
        // executed, so the new set replaces the old one.
        db.update("delete from CO_ClassDataCodeLength where cClassDataGUID = (select cGUID from CO_ClassData where cName = '科目')");
        db.executeAllEso(lEso);
    }

    public void k3BatchImportupdateFull(DbSvr dbSvr) {
        // Full codes must be rebuilt before full names, matching the order used after GL_Account
        // imports.
        this.testFresh(dbSvr);
        this.testFresh_1("GL_Account", dbSvr);
    }

    private void testFresh(DbSvr dbSvr) {
        // Roots are accounts whose cParentID matches no account. Each root's full code is its
        // cCode plus ".", and its subtree is then refreshed recursively.
        String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID not in (select cGUID from GL_Account )";
        List list = commonDealing.getList(sql, dbSvr);
        if (list != null && !list.isEmpty()) {
            Map map;
            for (int i = 0; i < list.size(); i++) {
                map = (Map) list.get(i);
                String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
                // For example, root code "1001" gets full code "1001.".
                commonDealing.updateSql(sql_0, new Object[]{map.get("cCode") + ".", map.get("cGUID") + ""}, dbSvr);
                testFreshAll(map.get("cGUID") + "", map.get("cCode") + "", map.get("cCode") + ".", dbSvr);
            }
        }
    }

    private void testFreshAll(String GUID, String cCode, String cFullCode, DbSvr dbSvr) {
        // Each child's full code is the parent's full code, plus the part of the child's code
        // after the parent's code length, plus ".". For example, "1001." and child "100101" give
        // "1001.01.", and a grandchild "10010101" then gives "1001.01.01.".
        String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID='" + GUID + "'";
        List listDown = commonDealing.getList(sql, dbSvr);
        if (listDown != null && !listDown.isEmpty()) {
            for (int i = 0; i < listDown.size(); i++) {
                Map map = (Map) listDown.get(i);
                // The substring requires each child's code to be at least as long as its parent's
                // code.
                int begLength = cCode.length();
                int lasLength = (map.get("cCode") + "").length();

                String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
                commonDealing.updateSql(sql_0, new Object[]{cFullCode + (map.get("cCode") + "").substring(begLength, lasLength) + ".", map.get("cGUID") + ""}, dbSvr);
                testFreshAll(map.get("cGUID") + "", map.get("cCode") + "", cFullCode + (map.get("cCode") + "").substring(begLength, lasLength) + ".", dbSvr);
            }
        }
    }

    public void importDeptManager(DbSvr dbsvr, List<Map> list, Map empMap) {
        // Maps department code to the employee GUID found in empMap for the deptManager value.
        // Blank managers are skipped, and a repeated code keeps the last value.
        Map map = new HashMap();
        for (Map m : list) {
            String deptManager = MapUtils.getString(m, "deptManager");
            if (StringUtil.isNotBlank(deptManager)) {
                map.put(m.get("cCode"), empMap.get(deptManager));
            }
        }
        // The same Crud is redefined for each department, and one update per entry sets
        // cDeptPrincipalGUID where cCode matches.
        Crud crud = new Crud("CM_Department");
        List<Eso> esos = new ArrayList<Eso>();
        if (MapUtils.isNotEmpty(map)) {
            for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                crud.define("cDeptPrincipalGUID", new Object[]{map.get(key)});
                crud.defineCondition("cCode", new Object[]{key});
                esos.add(crud.getUpdateEso());
            }
        }
        // All collected updates run together, which is an empty run when no manager was given.
        dbsvr.executeAllEso(esos);
    }

    private void testFresh_1(String table, DbSvr dbSvr) {
        // Roots, meaning rows whose parent matches no row of the table, get cFullName equal to
        // cName. The full name then flows down the tree recursively.
        String sql = "select cGUID,cFullName,cName from " + table + " where cParentID not in (select cGUID from " + table + " )";
        List list = commonDealing.getList(sql, dbSvr);
        if (list != null && !list.isEmpty()) {
            Map map;
            for (int i = 0; i < list.size(); i++) {
                map = (Map) list.get(i);
                String sql_0 = "update " + table + " set cFullName=? where cGUID=?";
                commonDealing.updateSql(sql_0, new Object[]{map.get("cName") + "", map.get("cGUID") + ""}, dbSvr);
                testFreshAll_1(map.get("cGUID") + "", map.get("cName") + "", table, dbSvr);
            }
        }
    }

    private void testFreshAll_1(String GUID, String cFullName, String table, DbSvr dbSvr) {
        // Each child's full name is the parent's full name plus "-" plus its own cName. For
        // example, "Assets" gives "Assets-Current".
        String sql = "select cGUID,cFullName,cName from " + table + " where cParentID='" + GUID + "'";
        List listDown = commonDealing.getList(sql, dbSvr);
        if (listDown != null && !listDown.isEmpty()) {
            for (int i = 0; i < listDown.size(); i++) {
                Map map = (Map) listDown.get(i);
                String cFullNameTest = cFullName + "-" + map.get("cName");
                // The joined name goes through length2Str with limit 200 before being written and
                // before being passed to the next level down.
                cFullNameTest = commonDealing.length2Str(cFullNameTest, 200);
                String sql_0 = "update " + table + " set cFullName=? where cGUID=?";
                commonDealing.updateSql(sql_0, new Object[]{cFullNameTest, map.get("cGUID") + ""}, dbSvr);
                testFreshAll_1(map.get("cGUID") + "", cFullNameTest, table, dbSvr);
            }
        }
    }

    private String getWhereItemsByStatus(String tableName, String status) {
        // Returns only an order by fragment, or an empty string when the table has no order field.
        String whereItems = "";
        Table table = commonDealing.getTable(tableName);
        // gl_period is sorted by year and month, and the listed hierarchical tables by iLevel, so
        // parents come before their children.
        if (tableName.equalsIgnoreCase("gl_period")) {
            whereItems += " order by iYear,iMonth ";
        } else if (tableName.equalsIgnoreCase("GL_CashFlowItem") || tableName.equalsIgnoreCase("GL_Account") ||
                tableName.equalsIgnoreCase("GL_Summary") ||
                tableName.equalsIgnoreCase("CA_SettleMode") ||
                tableName.equalsIgnoreCase("CA_ChequeType") ||
                tableName.equalsIgnoreCase("CM_Department") ||
                tableName.equalsIgnoreCase("CM_CustomerClass") ||
                tableName.equalsIgnoreCase("CM_SupplierClass") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00001") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00002") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00003") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00004") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00005") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00006") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00007") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00008") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00009") ||
                tableName.equalsIgnoreCase("GL_AcctIItemType00010") ||
                tableName.equalsIgnoreCase("CM_MatClass") ||
                tableName.equalsIgnoreCase("CM_AreaClass")) {
            // The tables listed above share this ordering by level.
            whereItems += " order by iLevel";
        } else {
            // Appending "" turns a null into "null", so both "null" and a blank value count as
            // missing. A missing order field yields no sorting, and a missing order flag leaves
            // the direction out.
            if ((table.getOrderfield() + "").trim().equals("") || (table.getOrderfield() + "").trim().equalsIgnoreCase("null")) {

            } else if ((table.getOrderflag() + "").trim().equals("") || (table.getOrderflag() + "").trim().equalsIgnoreCase("null")) {
                whereItems += (" order by " + table.getOrderfield());
            } else {
                whereItems += (" order by " + table.getOrderfield() + " " + table.getOrderflag());
            }
        }

        return whereItems;
    }

    //配置导入编码
    public void importCodeSet(int importflag, Map codelength, DbSvr conn) {
        // Each map value is a string with one character per code level, giving that level's
        // length. For example, "4222" gives levels 1 to 4 with lengths 4, 2, 2 and 2. A single
        // character per level means each length is one digit.
        String lengthStr = "";
        // With importflag 1, only levels not yet stored are inserted. For any other flag, the
        // class's stored lengths are deleted once and every level is written again.
        if (codelength.containsKey("Account")) {
            lengthStr = ObjectUtils.toString(codelength.get("Account"));
            String cGUID = conn.getStringResult("select cGUID from CO_ClassData where cCode='Account'");
            boolean deflag = true;
            for (int j = 0; j < lengthStr.length(); j++) {
                // The existence check is per class and level, so existing lengths are never
                // overwritten in this mode.
                if (importflag == 1) {
                    String checkdata = "select 1 from CO_ClassDataCodeLength where cClassDataGUID=? and iLevel=?";
                    if (!conn.isHasResult(checkdata, new String[]{cGUID, (j + 1) + ""})) {
                        String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1"};
                        String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus) values(?,?,?,?,?)";
                        conn.update(sql, values);
                    }
                } else {
                    // deflag limits the delete to the first level of the loop, so levels inserted
                    // later are not removed.
                    if (deflag) {
                        conn.update("delete from CO_ClassDataCodeLength where cClassDataGUID=?", new Object[]{cGUID});
                        deflag = false;
                    }
                    String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1"};
                    String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus) values(?,?,?,?,?)";
                    conn.update(sql, values);
                }
            }
        }

        if (codelength.containsKey("Department")) {
            // Departments also store the current company, obtained from a newly created
            // CommonDealing rather than the injected one.
            CommonDealing com = new CommonDealing();
            String cOrg = com.getComPany();
            lengthStr = ObjectUtils.toString(codelength.get("Department"));
            String cGUID = conn.getStringResult("select cGUID from CO_ClassData where cCode='Department'");
            boolean deflag = true;
            for (int j = 0; j < lengthStr.length(); j++) {
                if (importflag == 1) {
                    String checkdata = "select 1 from CO_ClassDataCodeLength where cClassDataGUID=? and iLevel=?";
                    if (!conn.isHasResult(checkdata, new String[]{cGUID, (j + 1) + ""})) {
                        // The null fills cTimeStamp and cOrg fills ccompguid, matching the seven
                        // columns of this insert.
                        String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1", null,cOrg};
                        String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus,cTimeStamp,ccompguid) values(?,?,?,?,?,?,?)";
                        conn.update(sql, values);
                    }
                } else {
                    if (deflag) {
                        conn.update("delete from CO_ClassDataCodeLength where cClassDataGUID=?", new Object[]{cGUID});
                        deflag = false;
                    }
                    String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1", null,cOrg};
                    String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus,cTimeStamp,ccompguid) values(?,?,?,?,?,?,?)";
                    conn.update(sql, values);
                }
            }
        }

        if (codelength.containsKey("CustomerClass")) {
            lengthStr = ObjectUtils.toString(codelength.get("CustomerClass"));
            String cGUID = conn.getStringResult("select cGUID from CO_ClassData where cCode='CustomerClass'");
            boolean deflag = true;
            for (int j = 0; j < lengthStr.length(); j++) {
                if (importflag == 1) {
                    String checkdata = "select 1 from CO_ClassDataCodeLength where cClassDataGUID=? and iLevel=?";
                    if (!conn.isHasResult(checkdata, new String[]{cGUID, (j + 1) + ""})) {
                        String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1"};
                        String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus) values(?,?,?,?,?)";
                        conn.update(sql, values);
                    }
                } else {
                    if (deflag) {
                        conn.update("delete from CO_ClassDataCodeLength where cClassDataGUID=?", new Object[]{cGUID});
                        deflag = false;
                    }
                    String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1"};
                    String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus) values(?,?,?,?,?)";
                    conn.update(sql, values);
                }
            }
        }

        if (codelength.containsKey("SupplierClass")) {
            lengthStr = ObjectUtils.toString(codelength.get("SupplierClass"));
            String cGUID = conn.getStringResult("select cGUID from CO_ClassData where cCode='SupplierClass'");
            boolean deflag = true;
            for (int j = 0; j < lengthStr.length(); j++) {
                if (importflag == 1) {
                    String checkdata = "select 1 from CO_ClassDataCodeLength where cClassDataGUID=? and iLevel=?";
                    if (!conn.isHasResult(checkdata, new String[]{cGUID, (j + 1) + ""})) {
                        String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1"};
                        String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus) values(?,?,?,?,?)";
                        conn.update(sql, values);
                    }
                } else {
                    if (deflag) {
                        conn.update("delete from CO_ClassDataCodeLength where cClassDataGUID=?", new Object[]{cGUID});
                        deflag = false;
                    }
                    String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1"};
                    String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus) values(?,?,?,?,?)";
                    conn.update(sql, values);
                }
            }
        }

        // The key and the CO_ClassData code are both spelled "MeterialCategory", and a map key
        // spelled differently is ignored.
        if (codelength.containsKey("MeterialCategory")) {
            boolean deflag = true;
            lengthStr = ObjectUtils.toString(codelength.get("MeterialCategory"));
            String cGUID = conn.getStringResult("select cGUID from CO_ClassData where cCode='MeterialCategory'");
            for (int j = 0; j < lengthStr.length(); j++) {
                if (importflag == 1) {
                    String checkdata = "select 1 from CO_ClassDataCodeLength where cClassDataGUID=? and iLevel=?";
                    if (!conn.isHasResult(checkdata, new String[]{cGUID, (j + 1) + ""})) {
                        String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1"};
                        String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus) values(?,?,?,?,?)";
                        conn.update(sql, values);
                    }

                } else {
                    if (deflag) {
                        conn.update("delete from CO_ClassDataCodeLength where cClassDataGUID=?", new Object[]{cGUID});
                        deflag = false;
                    }
                    String[] values = {SimpleKey.getInstance().genKey(), cGUID, (j + 1) + "", (lengthStr.charAt(j)) + "", "1"};
                    String sql = "insert into CO_ClassDataCodeLength(cGUID,cClassDataGUID,iLevel,iLength,iStatus) values(?,?,?,?,?)";
                    conn.update(sql, values);
                }
            }
        }

    }

    public void updateCorporationInfo(Map map, DbSvr db) {
        // The statement has no where clause, so it sets cAccName and cTradeFinCode on every row of
        // co_corporationinfo.
        db.update("update co_corporationinfo set cAccName=? ,cTradeFinCode=?", new Object[]{map.get("cAccName"), map.get("cTradeFinCode")});
    }

    public static void main(String[] args) {
        try {
            // Builds an application context from these three Spring files and looks up the service
            // bean. Any failure to create the context or the bean is printed.
            String[] config = new String[]{"spring/resources.xml", "spring/ptmain.xml", "spring/pt_dict.xml"};
            ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(config);
            UploadService uploadService = (UploadService) context.getBean("UploadService_zzx");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
