/*
 * Creates suppliers imported from templates in CM_Supplier. addSup generates a GUID and a code
 * with the prefix "mbdr", and looks up the default template class by code or name. It creates that
 * class when the lookup returns an empty string, inserts the supplier under it, and returns the
 * new supplier's GUID.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.BusinessKey;

import java.util.Map;

/**
 * 模板导入供应商同步接口
 */
public class AutoSysnchronizationTemplete {
    DbSvr db = DbSvr.getDbService(null);

    /**
     * 添加供应商
     * 
     * @return
     */
    public String addSup(String SupName) {

        String cGUID = Guid.g();// GUID生成
        String cCode = BusinessKey.initAsStaticPrefixKey("mbdr", 6).genKey(null);// 供应商编码生成
        String cClassGUID = searchDefaultSupClass();// 搜索默认供应商分类
        // searchDefaultSupClass returns an empty string, never null, when no class is found, so
        // this check decides whether a class is added.
        if (cClassGUID.equals("")) {
            cClassGUID = addDefaultSupClass();// 添加默认供应商分类

        }

        // 添加供应商语句
        String addSupSQL = "INSERT INTO CM_Supplier (cGUID,cCode,cName,cClassGUID,iStatus,iLeaf,cParentID) VALUES(?,?,?,?,?,?,?)";

        // 更新
        updateSql(addSupSQL, new Object[] { cGUID, cCode, SupName, cClassGUID, 1, 1, "000000" });

        return cGUID;

    }

    /**
     * 寻找默认供应商分类
     * 
     * @return
     */
    public String searchDefaultSupClass() {
        String rtnString = "";
        // Matches either the code or the name that addDefaultSupClass writes, so a class added
        // once is found on later calls; when several rows match, only one is taken.
        String sql = "select top 1 cguid from CM_SupplierClass where ccode='templet_001' or cname='默认分类(模板导入)'";
        Map map = db.getOneRecorder(sql, new Object[0]); // 获取记录
        if (map != null && map.get("cguid") != null) {
            rtnString = map.get("cguid").toString();
        }
        return rtnString;
    }

    /**
     * 添加默认的供应商分类，返回新增的cGUID。
     * 
     * @return
     */
    public String addDefaultSupClass() {

        // 添加供应商分类语句
        String supSQL = "INSERT INTO CM_SupplierClass (cGUID,cName,cCode,iLeaf,cParentID,iStatus,cTimeStamp,iLevel,cFullCode,cInnerCode) values(?,?,?,?,?,?,?,?,?,?)";
        String defaultSupClassGUID = Guid.g();
        // The class GUID is also stored as cTimeStamp, and templet_001 fills the code, full code
        // and inner code.
        updateSql(supSQL, new Object[] { defaultSupClassGUID, "默认分类(模板导入)", "templet_001", 1, "000000", 1, defaultSupClassGUID, 1,
                "templet_001", "templet_001" });
        return defaultSupClassGUID;

    }

    /**
     * 调用 update 函数
     * 
     * @param sql
     * @param obj
     * @return
     */
    public int updateSql(String sql, Object[] obj) {
        return db.update(sql, obj);
    }
}
