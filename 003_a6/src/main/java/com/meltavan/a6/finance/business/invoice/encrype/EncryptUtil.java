/*
 * Gives static access to invoice data operations by forwarding each call to one shared
 * EncryptService. Every method passes the caller's DbSvr through unchanged. Only doBillStateChange
 * does its own work before delegating: it checks its arguments and can stamp a time field into the
 * bus.
 */
package com.meltavan.a6.finance.business.invoice.encrype;

import com.meltavan.a6.finance.business.invoice.service.EncryptService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class EncryptUtil {

    /**
     * A single instance, created when the class loads, serves every caller of every method.
     */
    private static EncryptService service = new EncryptService();

    public static void init(DbSvr db) {
        service.initTX(db);
    }


    public static Map load(DbSvr db, String sql, String cGUID) {
        return service.load(db, sql, cGUID);
    }

    public static List query(DbSvr db, String sqlid, Map param) {
        return service.query(db, sqlid, param);
    }
    public static List query(DbSvr db, Eso eso) {
        return service.query(db,eso);
    }
    public static void execute(DbSvr db, List<Eso> eso) {
        service.execute(db, eso);
    }

    public static List getListWithPage(DbSvr db, DataMsgBus bus, SqlInfo info) {
        return service.getListWithPage(db, bus, info);
    }

    public static List  queryListWithPage(DbSvr db, DataMsgBus bus, String sqlid) {
        return service.queryListWithPage(db, bus, sqlid);
    }

    public static void betchSave(DbSvr db, List<NoCaseProxyMap> newData, String mainTable, String subTable) {
        service.betchSave(db,newData,mainTable,subTable);
    }

    public static Map loadBillMain(DbSvr db, String table, String tablePK, String cguid) {
        return service.loadBillMain(db, table, tablePK, cguid);
    }

    public static List<Map> loadBillSub(DbSvr db, String table, String tableFK, String cheadguid) {
        return service.loadBillSub(db, table, tableFK, cheadguid);
    }

    public static int updateMainFields(DbSvr db, DataMsgBus bus, String mainTable, String mainPk, String[] mainFieldsToUpdate) {
        return service.updateMainFields(db, bus, mainTable, mainPk, mainFieldsToUpdate);
    }

    public static int doBillStateChange(DbSvr db, DataMsgBus bus, String mainTable, String mainPk, String field, String empField, String timeField) {
        // The primary key value and the new state value are both read from the bus, so the caller
        // must put them there first.
        String mainId = bus.getString(mainPk);

        if (StringUtils.isBlank(field)) {
            throw new IllegalArgumentException("没有定义状态改变字段，无法进行操作.");
        }

        String checkFieldValue = bus.getString(field);                        //新值
        // The state value is only checked for null, so an empty string passes, while a blank key
        // is rejected.
        if (StringUtils.isBlank(mainId) || (checkFieldValue == null)) {
            throw new IllegalArgumentException("没有找到主键和更新的状态值，无法进行状态的改变.");
        }

        // Adds the current time only when a time field is named and the bus has no value for it
        // yet, so a time the caller supplied is kept.
        if ( StringUtils.isNotBlank(timeField) && !bus.contain(timeField)) {
            bus.send(timeField, new Date());
        }

        return service.doBillStateChange(db, bus, mainTable, mainPk, field, empField, timeField);
    }

    /**
     * 按条件更新表中的指定字段
     *
     * @param db
     * @param bus 字段值来源
     * @param table 表名
     * @param condition 更新条件
     * @param updateFields 要更新的字段
     * @return 更新的行数
     */
    public static int updateInCondition(DbSvr db, DataMsgBus bus,
                                        String table, String condition, String[] updateFields) {
        // Forwards to the service method updateInContion with the arguments unchanged.
        return service.updateInContion(db, bus, table, condition, updateFields);
    }

}
