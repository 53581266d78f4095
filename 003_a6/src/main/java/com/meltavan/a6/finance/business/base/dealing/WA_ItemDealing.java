/*
 * Maintains the WA_Item payroll item catalogue and keeps dependent tables consistent when items
 * change. Read methods query WA_Item through the getList helpers and either build grid XML (rows
 * keyed by cGUID, coded columns turned into display labels) or return plain maps carrying a
 * "sucflag" string. Add, edit and copy-from-template writes are packed into a DataMsgBus by a
 * public entry method and routed through doSubmitAction to doSubmitInTransaction, which calls the
 * matching Exec method by action name. An edit then pushes the new values into WA_ClassItem,
 * CM_FormatConfig and WA_Data and rebuilds class formulas. New items get the lowest free iItemID
 * other than 999, and every listing query leaves out iItemID 999.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.UpdateClassFormular;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WA_ItemDealing {

    /**
     * 设置常用工资项目
     *
     * @param paramM
     * @return
     */
    public Map getCommonUseItemXml(Map paramM) {
        // Lists only template items (iOnlyRefer=1); the grid built here lets the user pick
        // templates that ExecSetCommonUseItem later copies.
        StringBuffer tempSB = new StringBuffer();
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        String sql = "select * from WA_Item where iOnlyRefer=1";
        List list = null;
        list = getList(sql);
        //执行完毕,取得返回值
        tempSB.append(getFA_CAltertabText(list));
        // The whole XML document goes back under the single key "param".
        rtnMap.put("param", tempSB.toString());
        return rtnMap;

    }

    /**
     * 取得Item表XML
     *
     * @param datalist
     * @return
     */
    private String getFA_CAltertabText(List datalist) {
        // Builds the grid XML for the template list: a head with one column per entry of title,
        // then one row per record whose id is the record's cGUID.
        StringBuffer tempSB = new StringBuffer();

        String[] title = {"选择", "工资项目", "数据类型", "数据长度", "小数位数", "增减属性", "免税项目", "结转清零"};
        String[] name = {"choice", "cItemName", "iDataType", "iLength", "iPrecision", "iProperty", "iNoTax", "iClearZero"};
        String[] width = {"40", "80", "80", "80", "80", "80", "80", "80"};
        // Column kinds: "ch" is the checkbox, "ro" read-only text, and "co" a coded value that is
        // shown as a label from optionShow.
        String type[] = {"ch", "ro", "co", "ro", "ro", "co", "co", "co"};
        // Each inner array belongs to one "co" column in the order they appear in type: iDataType,
        // iProperty, iNoTax, iClearZero. optionShow holds the matching labels at the same
        // positions.
        String option[][] = {{"1", "2", "3"}, {"1", "2", "3"}, {"0", "1"}, {"0", "1"}};
        String optionShow[][] = {{"文本型", "数字型", "日期型"}, {"应发", "应扣", "其它"}, {"否", "是"}, {"否", "是"}};

        tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");

        for (int i = 0; i < title.length; i++) {
            String typeTem = type[i];
            // "co" columns are declared as read-only in the head because the cells already hold
            // the decoded label rather than the raw code.
            if (typeTem.equalsIgnoreCase("co"))
                typeTem = "ro";
            // Only the item-name column (index 1) is left-aligned; every other column is centred.
            if (i != 1) {
                tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\" align=\"center\" sort=\"na\"> ").append(title[i]);
            } else {
                tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\" align=\"left\" sort=\"na\"> ").append(title[i]);
            }

            tempSB.append("</column>");
        }

        tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");

        if (datalist != null && !datalist.isEmpty()) {
            for (int i = 0; i < datalist.size(); i++) {
                Map mapData = (Map) datalist.get(i);
                StringBuffer guidSB = new StringBuffer();

                int m = 0;
                for (int j = 0; j < name.length; j++) {
                    // Concatenating with "" turns a missing or null value into the text "null",
                    // which the next check replaces with an empty cell.
                    String value = mapData.get(name[j]) + "";
                    if (value.equalsIgnoreCase("null"))
                        value = "";
                    // The checkbox column has no source value in this listing, so every row starts
                    // unchecked.
                    if (j == 0)
                        value = "0";
                    if (type[j].equalsIgnoreCase("co")) {
                        // m moves forward only on "co" columns, so it lines up with option.
                        // Example: iDataType "2" matches option[0][1] and is shown as the
                        // numeric-type label. A code that matches no option is written out
                        // unchanged.
                        for (int k = 0; k < option[m].length; k++) {
                            if (option[m][k].equalsIgnoreCase(value))
                                value = optionShow[m][k];
                        }
                        m++;
                    }
                    // CDATA keeps item names that contain markup characters from breaking the XML.
                    guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");

                }
                String guidId = mapData.get("cGUID") + "";
                tempSB.append("<row id=\"").append(guidId).append("\">");
                tempSB.append(guidSB);
                tempSB.append("</row>");
            }
        }
        tempSB.append("</rows>");
        return tempSB.toString();
    }

    /**
     * 设置要显示的工资项目
     *
     * @param paramM
     * @return
     */
    public Map getSetSeeItemXml2(Map paramM) {
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        // Selects default-field items other than the reserved iItemID 999, the same filter used by
        // getSetSeeItemXml and getReferSql.
        String sql = "select * from WA_Item where iDefaultField=1 and   iItemID!='999'";
        List list = null;
        list = getList(sql);

        // When no rows match, the returned map has neither key, so callers must allow for both
        // arrays being missing.
        if (!list.isEmpty()) {
            String[] paramArr = new String[list.size()];
            String[] cGUIDArr = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);

                String value = map.get("iDisplay") + "";
                // Any iDisplay other than "1", null included, is reported as "0". paramArr[i] and
                // cGUIDArr[i] always describe the same item.
                if (value.equals("1")) {
                } else {
                    value = "0";
                }
                cGUIDArr[i] = map.get("cGUID") + "";
                paramArr[i] = value;
            }
            rtnMap.put("paramArr", paramArr);
            rtnMap.put("cGUIDArr", cGUIDArr);

        }
        return rtnMap;
    }

    public Map getSetSeeItemXml(Map paramM) {
        StringBuffer tempSB = new StringBuffer();
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        String sql = "select * from WA_Item where iDefaultField=1 and   iItemID!='999'";
        List list = null;
        list = getList(sql);
        // Same flow as getCommonUseItemXml, but the grid's checkbox column reflects each item's
        // current iDisplay flag.
        tempSB.append(getFA_CAltertabText2(list));
        rtnMap.put("param", tempSB.toString());
        return rtnMap;
    }

    /**
     * Same layout and decoding as getFA_CAltertabText. The only difference is that the first
     * column is read from iDisplay instead of being forced to "0".
     */
    private String getFA_CAltertabText2(List datalist) {
        StringBuffer tempSB = new StringBuffer();

        String[] title = {"选择", "工资项目", "数据类型", "数据长度", "小数位数", "增减属性", "免税项目", "结转清零"};
        String[] name = {"iDisplay", "cItemName", "iDataType", "iLength", "iPrecision", "iProperty", "iNoTax", "iClearZero"};
        String[] width = {"40", "80", "80", "80", "80", "80", "80", "80"};
        String type[] = {"ch", "ro", "co", "ro", "ro", "co", "co", "co"};
        String option[][] = {{"1", "2", "3"}, {"1", "2", "3"}, {"0", "1"}, {"0", "1"}};
        String optionShow[][] = {{"文本型", "数字型", "日期型"}, {"应发", "应扣", "其它"}, {"否", "是"}, {"否", "是"}};

        tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");

        for (int i = 0; i < title.length; i++) {
            String typeTem = type[i];
            if (typeTem.equalsIgnoreCase("co"))
                typeTem = "ro";
            if (i != 1) {
                tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\" align=\"center\" sort=\"na\"> ").append(title[i]);
            } else {
                tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\" align=\"left\" sort=\"na\"> ").append(title[i]);
            }

            tempSB.append("</column>");
        }

        tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");

        if (datalist != null && !datalist.isEmpty()) {
            for (int i = 0; i < datalist.size(); i++) {
                Map mapData = (Map) datalist.get(i);
                StringBuffer guidSB = new StringBuffer();

                int m = 0;
                for (int j = 0; j < name.length; j++) {
                    String value = mapData.get(name[j]) + "";
                    if (value.equalsIgnoreCase("null"))
                        value = "";
                    // Keeps "1" as checked and turns anything else, including an empty or unknown
                    // value, into "0", so the checkbox only ever receives 0 or 1.
                    if (j == 0) {
                        if (value.equals("1")) {
                        } else {
                            value = "0";
                        }
                    }
                    if (type[j].equalsIgnoreCase("co")) {
                        for (int k = 0; k < option[m].length; k++) {
                            if (option[m][k].equalsIgnoreCase(value))
                                value = optionShow[m][k];
                        }
                        m++;
                    }
                    guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");

                }
                String guidId = mapData.get("cGUID") + "";
                tempSB.append("<row id=\"").append(guidId).append("\">");
                tempSB.append(guidSB);
                tempSB.append("</row>");
            }
        }
        tempSB.append("</rows>");
        return tempSB.toString();
    }

    /**
     * 增加工资项目,不检查合法性
     *
     * @param table
     * @param dictItemArr
     * @return
     * @throws Exception
     */
    public int addItem(Table table, String[] dictItemArr) throws Exception {

        // Packs the arguments into a bus under the action name that doSubmitInTransaction
        // dispatches on. Any failure comes back as a RuntimeException, and a normal return always
        // gives 1.
        DataMsgBus dataMsgBus = new DataMsgBus();
        dataMsgBus.setNewAction("ExecAddItem");
        dataMsgBus.send("table", table);
        dataMsgBus.send("dictItemArr", dictItemArr);
        doSubmitAction(null, dataMsgBus);

        return 1;
    }

    /**
     * 执行增加
     *
     * @param table
     * @param dictItemArr
     * @return
     * @throws Exception
     */
    public int ExecAddItem(Table table, String[] dictItemArr) throws Exception {
        // num counts blank values among the non-cFormula fields; it is used below to size the
        // packed value array.
        int num = 0;
        String sql = "";
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("insert into ").append(table.getName()).append(" (");
        StringBuffer sql_temp = new StringBuffer();
        boolean first = true;

        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            // cFormula is never written by this insert.
            if (field.getName().equalsIgnoreCase("cFormula"))
                continue;
            if (first) {

                // A blank value leaves its column out of the insert entirely, so the database
                // default applies instead of an empty string.
                if (dictItemArr[i].equals("")) {
                    num++;
                } else {
                    sqlsb.append(field.getName());
                    sql_temp.append("?");
                    first = false;
                }

            } else {

                if (dictItemArr[i].equals("")) {
                    num++;
                } else {
                    sqlsb.append(",").append(field.getName());
                    sql_temp.append(",?");
                }
            }
        }

        //加上项目类型iItemID
        sqlsb.append(",iItemID");
        sql_temp.append(",?");

        sqlsb.append(") values (").append(sql_temp).append(")");
        sql = sqlsb.toString();

        String cCodeLog = "";
        String[] dictArr = new String[dictItemArr.length - num];
        int j = 0;

        // Packs the non-blank values in order. A blank entry cancels the following j++ with j--,
        // so the next value lands in the same slot. Example: values "A","","C" fill dictArr[0]="A"
        // and dictArr[1]="C".
        for (int i = 0; i < table.getField().size(); i++) {
            if (dictItemArr[i].equals("")) {
                j--;
            } else {
                dictArr[j] = dictItemArr[i];
            }
            j++;
        }

        // The last slot is overwritten with the next free item number, the value bound to the
        // trailing iItemID placeholder.
        dictArr[dictArr.length - 1] = getNumfun() + "";

        int r = updateSql(sql, dictArr);
        // The log records the first field's caption from the table together with dictItemArr[0].
        cCodeLog = dictItemArr[0];
        LogService.log(table.getCnname(), "新增",
                "操作:新增 " + ((Field) table.getField().get(0)).getCnname() + ":" + cCodeLog);

        return r;
    }

    /**
     * 修改工资项目,不检查合法性
     *
     * @param table
     * @param dictItemArr
     * @return
     * @throws Exception
     */
    public int editItem(Table table, String[] dictItemArr) throws Exception {
        // Same dispatch pattern as addItem. A normal return always gives 1; failures surface as
        // RuntimeException.
        DataMsgBus dataMsgBus = new DataMsgBus();
        dataMsgBus.setNewAction("ExecEditItem");
        dataMsgBus.send("table", table);
        dataMsgBus.send("dictItemArr", dictItemArr);
        doSubmitAction(null, dataMsgBus);
        return 1;
    }

    /**
     * 执行修改
     *
     * @param table
     * @param dictItemArr
     * @return
     * @throws Exception
     */
    public int ExecEditItem(Table table, String[] dictItemArr) throws Exception {
        // Both the type-change check and the old row must be read before the update runs, because
        // both compare against the values stored before this edit.
        boolean iDataTypeChangeFlag = false; // 数据类型更新标志

        // 判断是否更改数据类型
        iDataTypeChangeFlag = isChangDataType(table, dictItemArr);
        // 取得更改前的指标项目信息
        String sSql = "select * from WA_Item where cGUID = ?";
        // The last element of dictItemArr carries the item's cGUID. The old row is kept so
        // updWaItemFormatConfig can find the previous name.
        List l = getList(sSql, new Object[]{dictItemArr[dictItemArr.length - 1]});

        List<Object> params = new ArrayList<Object>();
        String sql = buildEditSql(table, dictItemArr, params);
        // params is filled by buildEditSql in placeholder order: SET values first, then key
        // values.
        updateSql(sql, params.toArray());

        // 如果修改了指标名称,同时修改CM_FormatConfig中的项目名称
        updWaItemFormatConfig(table, dictItemArr, l);
        // Only a change away from data type 2 clears the item's chx_ column in WA_Data.
        if (iDataTypeChangeFlag) {
            // 更新Wa_DataChx
            updWa_DataChx(dictItemArr[dictItemArr.length - 1]);

        }

        // 更新WA_ClassItem中的其他字段
        updClassItemOther(dictItemArr[dictItemArr.length - 1]);
        // 更新WA_ClassItem中的cFormula字段
        updWa_ClassItemFormula(dictItemArr[dictItemArr.length - 1]);

        String cCodeLog = dictItemArr[0];
        LogService.log(table.getCnname(), "修改",
                "操作:修改 " + ((Field) table.getField().get(0)).getCnname() + ":" + cCodeLog);

        return 1;
    }

    /**
     * 得到修改的SQL
     *
     * @param table
     * @param dictItemArr
     * @return
     */
    public String getEditSql(Table table, String[] dictItemArr) {
        // Builds the same UPDATE shape as buildEditSql but writes values into the SQL text as
        // quoted literals instead of binding them.
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("update ").append(table.getName()).append(" set ");
        boolean first = true;
        boolean keyfirst = true;
        StringBuffer keysb = new StringBuffer();

        for (int i = 0; i < table.getField().size(); i++) {

            Field field = (Field) table.getField().get(i);
            if (field.getName().equalsIgnoreCase("cFormula"))
                continue;
            // 如果是表的主键则放入keysb中
            if (field.getKey() != null && field.getKey().toUpperCase().equals("Y")) {
                if (keyfirst) {
                    keysb.append(field.getName()).append("='").append(dictItemArr[i]).append("'");
                    keyfirst = false;

                } else {
                    keysb.append(" and ").append(field.getName()).append("='").append(dictItemArr[i]).append("'");

                }

            }
            if (first) {
                if (dictItemArr[i].equals("")) {
                    sqlsb.append(field.getName()).append("=").append("null");
                    first = false;
                } else {
                    sqlsb.append(field.getName()).append("='").append(dictItemArr[i]).append("'");
                    first = false;
                }

            } else {
                if (dictItemArr[i].equals("")) {
                    sqlsb.append(",").append(field.getName()).append("=").append("null");

                } else {
                    sqlsb.append(",").append(field.getName()).append("='").append(dictItemArr[i]).append("'");

                }
            }

        }
        sqlsb.append(" where ").append(keysb);
        return sqlsb.toString();
    }

    /**
     * Produces the UPDATE text and fills params to match it. For each non-cFormula field with a
     * value, a "name=?" goes into SET and the value into params. Blank values become "=null"
     * without a parameter. Key fields additionally add "name=?" to the WHERE clause.
     */
    private String buildEditSql(Table table, String[] dictItemArr, List<Object> params) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("update ").append(table.getName()).append(" set ");
        boolean first = true;
        boolean keyfirst = true;
        StringBuffer keysb = new StringBuffer();
        List<Object> keyParams = new ArrayList<Object>();

        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getName().equalsIgnoreCase("cFormula"))
                continue;
            if (field.getKey() != null && field.getKey().toUpperCase().equals("Y")) {
                if (!keyfirst) {
                    keysb.append(" and ");
                }
                keysb.append(field.getName()).append("=?");
                // Key values are collected separately because their placeholders come after all
                // SET placeholders in the SQL.
                keyParams.add(dictItemArr[i]);
                keyfirst = false;
            }
            if (!first) {
                sqlsb.append(",");
            }
            first = false;
            if (dictItemArr[i].equals("")) {
                sqlsb.append(field.getName()).append("=null");
            } else {
                sqlsb.append(field.getName()).append("=?");
                params.add(dictItemArr[i]);
            }
        }
        sqlsb.append(" where ").append(keysb);
        // Example: fields cGUID (key, "g1"), cItemName ("Bonus"), iLength (blank) give "update T
        // set cGUID=?,cItemName=?,iLength=null where cGUID=?" with params [g1, Bonus, g1].
        params.addAll(keyParams);
        return sqlsb.toString();
    }

    /**
     * 更新WA_ClassItem中的其他字段
     *
     * @param id
     */
    private void updClassItemOther(String id) {
        StringBuffer sqlSel = new StringBuffer();
        // Reads the item's values as now saved in Wa_Item so that WA_ClassItem copies of the item
        // carry the same settings.
        sqlSel.append("select cItemName,iDataType,iLength,iPrecision,iProperty,iDefaultField,iNoTax,iClearZero")
                .append(" from Wa_Item where cGUID=?");
        List updList = getList(sqlSel.toString(), new Object[]{id});

        // Expects the item row to exist; an empty result makes get(0) throw.
        Map mTemp = (Map) updList.get(0);
        //更新WA_ClassItem相关设置
        StringBuffer sqlWa_ClassItem = new StringBuffer();
        sqlWa_ClassItem.append("update Wa_ClassItem")
                .append(" set cClassItemName=?,iDataType=?")
                .append(",iLength=").append(mTemp.get("iLength"))
                .append(",iPrecision=").append(mTemp.get("iPrecision"))
                .append(",iProperty=?,iDefaultField=?,iNoTax=?,iClearZero=?")
                .append(" where cItemGUID=?");

        if (!mTemp.isEmpty()) {
            Object[] o = new Object[7];

            o[0] = mTemp.get("cItemName");
            o[1] = mTemp.get("iDataType");
            o[2] = mTemp.get("iProperty");
            o[3] = mTemp.get("iDefaultField");
            o[4] = mTemp.get("iNoTax");
            o[5] = mTemp.get("iClearZero");
            // The last placeholder is the cItemGUID filter, so every class row that links to this
            // item is updated.
            o[6] = id;
            updateSql(sqlWa_ClassItem.toString(), o);
        }
    }

    /**
     * @param id
     *            项目GUID
     * @desc 更新Wa_ClassItem中的cFormula字段,对设置了应发合计/扣款合计 特殊处理方式
     */
    public void updWa_ClassItemFormula(String id) {
        String sqlClass = "select cClassGUID from Wa_ClassItem where cItemGUID=?";
        List<Map> classList = getList(sqlClass, new Object[]{id});
        if (!classList.isEmpty()) {
            // Runs once for each class that includes the item, recalculating that class's formulas
            // from all of its class items.
            for (Map m : classList) {
                String cClassGUID = m.get("cClassGUID") + "";
                Number iTaxSetting = DbSvr.getDbService(null).getNumberResult(
                        "select iTaxSetting from wa_class where cGUID=?",
                        new Object[] { cClassGUID });
                List<Map> Allresult = getList("select * from WA_ClassItem where cClassGUID=?",
                        new Object[] {cClassGUID });
                UpdateClassFormular uf = new UpdateClassFormular(DbSvr.getDbService(null));
                // When the class's iTaxSetting is anything other than 3, UpdateClassFormular
                // recomputes all formulas. When it is 3, only the gross-pay total (应发合计) and
                // deduction total (扣款合计) formulas are rebuilt from the class items.
                if (iTaxSetting.intValue() != 3) {
                    uf.updateClassFormular(Allresult, cClassGUID);
                } else {
                    String yingfa = uf.getYingfa(Allresult);
                    uf.updateFormula(cClassGUID, yingfa, "应发合计");
                    String yingkou = uf.getKoukuan(Allresult);
                    uf.updateFormula(cClassGUID, yingkou, "扣款合计");
                }
                // After the formulas change, results already computed for the class's current
                // period are marked as not calculated.
                updateWa_DataStatus(cClassGUID);
            }

        }

    }

    /**
     * @param id
     * @desc 更新班级中已经计算过的数据(设置其状态为未计算)
     */
    private void updateWa_DataStatus(final String id) {
        StringBuffer sql_0 = new StringBuffer();
        StringBuffer updSql = new StringBuffer();
        // Selects WA_Data rows whose group belongs to the class and whose year and month equal the
        // class's iCurYear and iCurMonth.
        sql_0.append("select WA_Data.cGUID from WA_DataGroup,WA_Data where ")
                .append("(WA_DataGroup.cClassGUID=?")
                .append(") and (WA_DataGroup.cGUID=WA_Data.cGroupGUID) ")
                .append("and (WA_DataGroup.iYear=(select iCurYear from WA_Class where cGUID=?")
                .append(")) and (WA_DataGroup.iMonth=(select iCurMonth from WA_Class where cGUID=?")
                .append("))");
        // Only rows with iState=1 are reset to 0; rows in any other state are left alone.
        updSql.append("update WA_Data set iState=0 where iState=1 and cGUID in(").append(sql_0)
                .append(")");
        // The same class GUID is bound three times: for the class filter and for the two
        // subqueries that read the current year and month.
        updateSql(updSql.toString(), new Object[]{id, id, id});
    }

    /**
     * 查询公式设置中某项的某项目(nameArr)的属性
     *
     * @param paramM
     * @return
     */
    public Map getFormulaSel(Map paramM) {
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        String id = paramM.get("id") + "";
        try {
            // A missing id becomes the text "null" through concatenation, so that case passes this
            // check and simply finds no row.
            if (id.trim().equals("")) {
                rtnMap.put("sucflag", "false");
                return rtnMap;
            }

            String[] nameArr = DictUtil.listToArray(paramM.get("nameArr"));
            StringBuffer sql = new StringBuffer();
            sql.append("select ");
            boolean first = true;
            for (int i = 0; i < nameArr.length; i++) {
                // Column names are placed into the SELECT list as text, so each one must consist
                // only of word characters, and a null name is rejected. A single bad name fails
                // the whole call.
                if (nameArr[i] == null || !nameArr[i].trim().matches("\\w+")) {
                    rtnMap.put("sucflag", "false");
                    return rtnMap;
                }
                if (first) {
                    sql.append(nameArr[i]);
                    first = false;
                } else {
                    sql.append(",").append(nameArr[i]);
                }
            }
            sql.append(" from WA_Item where cGUID=?");
            List list = getList(sql.toString(), new Object[]{id});
            if (list.isEmpty()) {
                rtnMap.put("sucflag", "false");
                return rtnMap;
            }

            // The caller receives the row map itself with "sucflag" added, so requested column
            // names share one map with the flag.
            rtnMap = ((Map) list.get(0));
            rtnMap.put("sucflag", "true");
            return rtnMap;

        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("sucflag", "false");
            return rtnMap;
        }
    }

    /**
     * 设置常用公共工资项目
     *
     * @param paramM
     * @return
     */
    public Map setCommonUseItem(Map paramM) {
        Map<String, Object> rtnMap = new HashMap<String, Object>();

        try {

            // temArr holds the cGUIDs of the template items the user selected.
            String[] temArr = DictUtil.listToArray(paramM.get("temArr"));

            // The limit check runs before anything is written, so a request that would exceed 50
            // items makes no change.
            if (moreThan50(temArr)) {
                rtnMap.put("sucflag", "false");
                rtnMap.put("msg", "公共工资项目不能超过50个！");
                return rtnMap;
            }

            DataMsgBus dataMsgBus = new DataMsgBus();
            dataMsgBus.setNewAction("ExecSetCommonUseItem");
            dataMsgBus.send("temArr", temArr);
            doSubmitAction(null, dataMsgBus);
        } catch (Exception e) {
            // On failure the map carries "sucflag" false but no "msg", unlike the limit case
            // above.
            e.printStackTrace();
            rtnMap.put("sucflag", "false");
            return rtnMap;
        }
        rtnMap.put("sucflag", "true");
        // The log entry is written only after the submit returned without an exception.
        LogService.log("公共工资项目", "快速录入", "操作:快速录入");
        return rtnMap;
    }

    /**
     * Copies each selected template item into a new WA_Item row with a fresh cGUID and item number
     * and iDisplay=1. It skips GUIDs that do not exist and items whose name already belongs to
     * another displayed item.
     */
    private void ExecSetCommonUseItem(String[] temArr) throws Exception {

        // The order must match the column list of sqlin. sqlin2 is the same list without
        // iPrecision, used when the source value is null.
        String[] name = {"cItemName", "iDataType", "iLength", "iPrecision", "iProperty", "iNoTax", "iClearZero", "cGUID",
                "iDefaultField", "iOnlyRefer", "iItemID", "iDisplay"};
        StringBuffer sqlin = new StringBuffer();
        StringBuffer sqlin2 = new StringBuffer();
        sqlin.append(
                "insert into WA_Item(cItemName,iDataType,iLength,iPrecision,iProperty,iNoTax,iClearZero,cGUID,iDefaultField,iOnlyRefer,iItemID,iDisplay)"
                        + "values(?,?,?,?,?,?,?,?,?,?,?,?)");

        sqlin2.append(
                "insert into WA_Item(cItemName,iDataType,iLength,iProperty,iNoTax,iClearZero,cGUID,iDefaultField,iOnlyRefer,iItemID,iDisplay)"
                        + "values(?,?,?,?,?,?,?,?,?,?,?)");

        String[] dictArr = null;
        int num = 0;

        for (int i = 0; i < temArr.length; i++) {

            StringBuffer sql = new StringBuffer();
            StringBuffer sql_2 = new StringBuffer();

            sql.append("select * from WA_Item where cGUID=?");

            List list = getList(sql.toString(), new Object[]{temArr[i].trim()});

            if (!list.isEmpty()) {
                Map map = (Map) list.get(0);

                // Uses the same duplicate-name test as moreThan50, so the limit check counts
                // exactly the items this loop inserts.
                sql_2.append("select cGUID from WA_Item where cItemName=? and cGUID!=? and iDisplay=1");
                List list_2 = getList(sql_2.toString(), new Object[]{map.get("cItemName") + "", temArr[i].trim()});

                if (list_2.isEmpty()) {

                    // Only the first eight names, cItemName through cGUID, are read from the
                    // source row. The last four values are always generated.
                    int forLength = name.length - 4;

                    // With a null iPrecision the array is one slot shorter, because sqlin2 has no
                    // iPrecision column.
                    if ((map.get("iPrecision") + "").equalsIgnoreCase("null")) {
                        dictArr = new String[name.length - 1];
                    } else
                        dictArr = new String[name.length];

                    int j = 0, k = 0;

                    for (; j < forLength; j++) {
                        String valueMapStr = map.get(name[j]) + "";

                        // Skipping iPrecision moves every later value down one slot: k is
                        // decremented and then incremented, so it stays put for that name.
                        if (valueMapStr.equalsIgnoreCase("null") && name[j].equalsIgnoreCase("iPrecision")) {
                            k--;
                        } else {

                            // A null iNoTax or iClearZero is stored as "0" instead of null.
                            if (valueMapStr.equalsIgnoreCase("null")
                                    && (name[j].equalsIgnoreCase("iNoTax")
                                    || name[j].equalsIgnoreCase("iClearZero"))) {
                                valueMapStr = "0";
                            }

                            dictArr[k] = valueMapStr;
                        }
                        k++;
                    }

                    num = getNumfun();
                    // The last five slots are always cGUID, iDefaultField, iOnlyRefer, iItemID and
                    // iDisplay. With 12 slots the copied source cGUID at index 7 is replaced by a
                    // new key. With 11 slots the source cGUID is at index 6 and is replaced the
                    // same way.
                    dictArr[dictArr.length - 5] = SimpleKey.getInstance().genKey();
                    dictArr[dictArr.length - 4] = "0";
                    // iOnlyRefer=0 makes the copy an ordinary item, so it no longer appears among
                    // the iOnlyRefer=1 templates.
                    dictArr[dictArr.length - 3] = "0";
                    // getNumfun is called again for every item, so each insert takes the next free
                    // number after the ones already added in this loop.
                    dictArr[dictArr.length - 2] = num + "";
                    dictArr[dictArr.length - 1] = "1";

                    if ((map.get("iPrecision") + "").equalsIgnoreCase("null")) {

                        updateSql(sqlin2.toString(), dictArr);
                    } else
                        updateSql(sqlin.toString(), dictArr);
                }
            }

        }

    }

    /**
     * 选择工资项目个数不能超过50
     *
     * @param temArr
     * @return
     */
    private boolean moreThan50(String[] temArr) {

        // Starts from the count of existing items, leaving out reserved iItemID 999, then adds one
        // for each selection ExecSetCommonUseItem would insert.
        StringBuffer sqlSel = new StringBuffer();
        sqlSel.append("select count(*) as num from WA_Item where  iItemID!='999'");
        List listSel = getList(sqlSel.toString());
        int numB = 0;

        if (!listSel.isEmpty()) {
            Map mapSel = (Map) listSel.get(0);

            String num = mapSel.get("num") + "";
            // A null, "0" or "-1" count leaves the base at 0. Any other text must parse as an
            // integer or this throws.
            if (!num.equalsIgnoreCase("null") && !num.equalsIgnoreCase("0") && !num.equalsIgnoreCase("-1"))
                numB = Integer.parseInt(num);
        }

        for (int i = 0; i < temArr.length; i++) {

            StringBuffer sql = new StringBuffer();
            StringBuffer sql_2 = new StringBuffer();

            sql.append("select * from WA_Item where cGUID=?");

            List list = getList(sql.toString(), new Object[]{temArr[i].trim()});

            if (!list.isEmpty()) {
                Map map = (Map) list.get(0);

                sql_2.append("select cGUID from WA_Item where cItemName=? and cGUID!=? and iDisplay=1");
                List list_2 = getList(sql_2.toString(), new Object[]{map.get("cItemName") + "", temArr[i].trim()});

                if (list_2.isEmpty()) {
                    numB += 1;
                }
            }

        }

        // Example: 48 existing items plus 3 qualifying selections gives 51 and the request is
        // refused; exactly 50 is allowed.
        if (numB > 50)
            return true;
        else
            return false;
    }

    public Map setSeeItem(Map paramM) { // {"temArr":[{cGUID:'gfdgd',iDisplay:'0'},{cGUID:'dfgdf',iDisplay:'1'}]}

        Map<String, Object> rtnMap = new HashMap<String, Object>();

        try {

            // Each inner array carries one item's two values. The update binds element 1 as the
            // new iDisplay and element 0 as the cGUID.
            String[][] temArr = DictUtil.listToArrays(paramM.get("temArr"));

            // Each update runs on its own, so an exception part-way leaves the earlier rows
            // already changed while the result reports "false".
            for (int i = 0; i < temArr.length; i++) {

                StringBuffer sql = new StringBuffer();
                sql.append("update WA_Item set iDisplay=? where cGUID=?");
                updateSql(sql.toString(), new Object[]{temArr[i][1], temArr[i][0]});
            }
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("sucflag", "false");
            return rtnMap;
        }
        rtnMap.put("sucflag", "true");
        LogService.log("公共工资项目", "设置", "操作:工资项目是否可用设置");
        return rtnMap;
    }

    /**
     * 检测是否内置公共工资项目
     *
     * @param paramM
     * @return
     */
    public Map checkIfPub(Map paramM) {
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        try {
            String id = paramM.get("id") + "";

            StringBuffer sql = new StringBuffer();
            sql.append("select iItemID from WA_Item where cGUID=?");
            List list = getList(sql.toString(), new Object[]{id});

            if (list.isEmpty()) {
                rtnMap.put("sucflag", "false");
                rtnMap.put("msg", "该记录不存在，请确认后重新操作!");
                return rtnMap;
            }

            Map map = (Map) list.get(0);

            // An iItemID that is not a number throws here, and the catch below reports it with the
            // same record-not-found message.
            int itemId = Integer.parseInt(map.get("iItemID") + "");

            // Items numbered 1 to 14 are built-in public items whose formulas may not be
            // redefined.
            if (itemId >= 1 && itemId < 15) {
                rtnMap.put("sucflag", "false");
                rtnMap.put("msg", "内置公共工资项目不能重新定义公式!");
                return rtnMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("sucflag", "false");
            rtnMap.put("msg", "该记录不存在，请确认后重新操作!");
            return rtnMap;
        }

        rtnMap.put("sucflag", "true");
        return rtnMap;
    }

    /**
     * 取得公共工资项目的序号
     *
     * @return
     */
    private int getNumfun() {
        // Scans upward from 1 and returns the first iItemID not yet in WA_Item, with one database
        // query per number tried.
        int num = 1;
        while (true) {

            StringBuffer sql_sbf = new StringBuffer();
            sql_sbf.append("select iItemID from WA_Item where  iItemID='").append(num).append("'");
            List listsbf = getList(sql_sbf.toString());

            if (!listsbf.isEmpty()) {
                num++;
                continue;
            } else if (num == 999) {
                num++;
                continue;
            }

            break;
        }

        return num;
    }

    public Map saveMode(Map paramM) {

        String id = paramM.get("id") + "";
        String value = paramM.get("value") + "";
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        StringBuffer sql = new StringBuffer();
        sql.append("update WA_Item set iDisplay=? ")
                .append(" where cGUID=?");
        try {
            // r is the number of rows updated; 0 means no item has that cGUID, and the call
            // reports "false".
            int r = updateSql(sql.toString(), new Object[]{value, id});
            System.out.println(r);
            if (r < 1) {
                rtnMap.put("sucflag", "false");
                return rtnMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("sucflag", "false");
            return rtnMap;
        }
        rtnMap.put("sucflag", "true");
        return rtnMap;
    }

    /**
     * Returns the query text for an item reference list: default-field items other than 999,
     * ordered by item number.
     */
    public String getReferSql() {

        StringBuffer sql_cf = new StringBuffer();
        sql_cf.append(
            "select cGUID,cItemName from WA_Item where iDefaultField=1 and iItemID!='999' order by iItemID");
        return sql_cf.toString();
    }

    /**
     * 判断是否更改数据类型
     *
     * @param table
     * @param dictItemArr
     * @return
     */
    public boolean isChangDataType(Table table, String[] dictItemArr) {
        boolean changeFlag = false;
        // Both default to "1", so a missing row or a missing iDataType field never counts as a
        // change.
        String oldDataType = "1";
        String newDataType = "1";

        String sSql = "select * from WA_Item where cGUID = ?";
        List l = getList(sSql, new Object[]{dictItemArr[dictItemArr.length - 1]});

        if (l != null && !l.isEmpty()) {
            Map m = (Map) l.get(0);
            oldDataType = m.get("iDataType") + "";
        }

        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if ("iDataType".equalsIgnoreCase(field.getName())) {
                newDataType = dictItemArr[i].trim();
                break;
            }
        }

        // Only a change from type 2 to another type counts. Example: old "2" and new "1" gives
        // true, old "1" and new "2" gives false.
        if ("2".equals(oldDataType) && !"2".equals(newDataType)) {
            changeFlag = true;
        }

        return changeFlag;
    }

    /**
     * 当数据类型改变时，更新WA_Data中的chx_iItemID字段
     *
     * @param wa_itemGuid
     *            工资项目GUID
     */
    public void updWa_DataChx(String wa_itemGuid) {
        String sql = "select iItemID from WA_Item where cGUID=?";
        // The item's iItemID picks which chx_ column of WA_Data to clear.
        String iItemID = DbSvr.getDbService(null).getStringResult(sql, new Object[]{wa_itemGuid});

        StringBuffer sqlSb = new StringBuffer();
        // Selects data rows whose group belongs to a class that contains this item.
        sqlSb.append("select wad.cGUID from WA_Data wad")
                .append(" left join WA_DataGroup wadg on wadg.cGUID = wad.cGroupGUID")
                .append(" left join WA_ClassItem waci on waci.cClassGUID = wadg.cClassGUID")
                .append(" where waci.cItemGUID=?");

        // With no iItemID for the GUID, nothing is updated or logged.
        if (iItemID != null && !"".equals(iItemID.trim())) {
            // The column name is built from the item number, for example iItemID 12 clears chx_12,
            // for the matching WA_Data rows.
            String sql_1 = "update WA_Data set chx_" + iItemID + "=null where cGUID in(" + sqlSb.toString() + ")";
            updateSql(sql_1, new Object[]{wa_itemGuid});
            LogService.log("WA_Data", "更新", "操作:修改对应WA_Data表中的chx_" + iItemID + "字段");
        }
    }

    /**
     * 如果修改了指标名称,同时修改CM_FormatConfig中的项目名称
     *
     * @param table
     * @param dictItemArr
     * @param l 更改前的指标项目信息
     */
    private void updWaItemFormatConfig(Table table, String[] dictItemArr, List l) {
        // Without the pre-edit row there is no old name to match, so nothing is changed.
        if (l == null || l.isEmpty()) {
            return;
        }

        String oldItemName = ""; // 更改前指标名称
        String newItemName = "";
        Map m = (Map) l.get(0);
        oldItemName = m.get("cItemName") + "";

        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            // The new name is taken from the submitted value at the position of the cItemName
            // field and trimmed. If the table has no such field it stays empty.
            if ("cItemName".equalsIgnoreCase(field.getName())) {
                newItemName = dictItemArr[i].trim();
                break;
            }
        }

        if (!oldItemName.equals(newItemName)) {
            StringBuffer sqlUpd = new StringBuffer();
            // Both the stored name and the visible name are set to the new name, but only on rows
            // where cDefine1 is not null and the old name matches.
            sqlUpd.append("update CM_FormatConfig set cItemName=?")
                    .append(",cItemVName=?")
                    .append(" where cDefine1 is not null and cItemName=?");
            updateSql(sqlUpd.toString(), new Object[]{newItemName, newItemName, oldItemName});
            LogService.log("CM_FormatConfig", "更新",
                    "操作:工资项目名称修改对应CM_FormatConfig表中的cItemName字段");
        }
    }

    /************************************** 外部调用的方法 ****************************************************************************/
    public List getList(String sql) {
        // Every query helper obtains the database service with a null argument and runs the
        // statement with bound parameters.
        return DbSvr.getDbService(null).getListResult(sql, new Object[]{});
    }

    public List getList(String sql, Object[] obj) {
        return DbSvr.getDbService(null).getListResult(sql, obj);
    }

    public int updateSql(String sql) {
        return DbSvr.getDbService(null).update(sql, new Object[]{});
    }

    public int updateSql(String sql, Object[] obj) {
        return DbSvr.getDbService(null).update(sql, obj);
    }

    /**
     * Every submitted action goes straight to doSubmitInTransaction; the form argument is passed
     * through unused.
     */
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        doSubmitInTransaction(form, bus);
    }

    /**
     * Dispatches on the action name set by addItem, editItem or setCommonUseItem, reads the values
     * under the same keys they were sent with, and wraps any checked exception in a
     * RuntimeException. An unknown action does nothing.
     */
    public void doSubmitInTransaction(AbstractForm arg0, DataMsgBus dataMsgBus) {
        if (dataMsgBus.isAction("ExecAddItem")) {
            Table table = (Table) dataMsgBus.getValue("table");
            String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
            try {
                ExecAddItem(table, dictItemArr);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }

        if (dataMsgBus.isAction("ExecEditItem")) {
            Table table = (Table) dataMsgBus.getValue("table");
            String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
            try {
                ExecEditItem(table, dictItemArr);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }

        if (dataMsgBus.isAction("ExecSetCommonUseItem")) {
            // The template GUIDs were sent under "temArr" and are read back from that key.
            String[] dictItemArr = (String[]) dataMsgBus.getValue("temArr");
            try {
                ExecSetCommonUseItem(dictItemArr);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
    }
}
