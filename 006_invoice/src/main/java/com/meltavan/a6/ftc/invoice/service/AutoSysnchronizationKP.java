/*
 * Finds or creates an invoicing-system customer in CM_Customer. For special invoices addCustomer
 * matches an existing row by name and updates its tax number; for ordinary invoices it matches by
 * tax number and updates the name. Otherwise it inserts a new customer under the class with code
 * kp000000, first creating that class through addCustClass when getCguidCustClass finds none.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.BusinessKey;

import org.apache.commons.lang.StringUtils;

/**
 * 开票系统客户同步接口
 */
public class AutoSysnchronizationKP{

    DbSvr db = DbSvr.getDbService(null);

    /**
     * 判断是否重复并添加客户
     * @param OrdinaryInoviceflag 是否是普票
     * @param cName 客户名称
     * @param cRegCode 客户税号
     * @return 返回对应客户GUID
     */
    public String addCustomer(Boolean OrdinaryInoviceflag, String cName, String cRegCode){

             // The fresh GUID is kept only for a new customer; both update branches replace it
             // with the matched row's GUID.
             String cGuid = Guid.g();
                // OrdinaryInoviceflag must not be null, since comparing the Boolean with false or
                // true unboxes it. Example: flag false and the name "A" already stored update A's
                // tax number and return A's GUID; flag false with a blank name falls through to
                // insertion.
                if(OrdinaryInoviceflag ==false&&!StringUtils.isBlank(cName)&&!StringUtils.isBlank(getCustCguidForName(cName))){//专票且name不为空且已经存在
                    cGuid = getCustCguidForName(cName);
                    String sql="update CM_Customer set cRegCode =? where cguid = ?";
                    db.update(sql, new Object[] { cRegCode, cGuid });
                }else if(OrdinaryInoviceflag==true&&!StringUtils.isBlank(cRegCode)&&!StringUtils.isBlank(getCustCguidForTaxNo(cRegCode))){//普票且纳税人识别号不为空且已经存在税号
                    cGuid = getCustCguidForTaxNo(cRegCode);
                    String sql="update CM_Customer set cName =? where cguid = ?";
                    db.update(sql, new Object[] { cName, cGuid });
                }else {
                    // getCguidCustClass is queried again inside the insert, after the class has
                    // been created, so the new customer receives the new class GUID.
                    if(StringUtils.isBlank(getCguidCustClass())){
                        addCustClass("默认分类"+"("+cName+")");
                    }

                    // The customer code comes from the business key generator, with the prefix
                    // "kpkh" and the argument 6.
                    String cCode = BusinessKey.initAsStaticPrefixKey("kpkh", 6).genKey(null);
                    db.update("insert into CM_Customer (cGUID,cCode,cName,cRegCode,cClassGUID,iStatus) values (?,?,?,?,?,?)",
                        new Object[] { cGuid, cCode, cName, cRegCode,getCguidCustClass(),1});
                }
                return cGuid;

    }
    /**
     * 获取默认客户分类
     *
     * @return 返回cguid
     */
    public String getCguidCustClass() {
        return db.getStringResult("select cguid from CM_CustomerClass where ccode = ?",
                new Object[] { "kp000000" });
    }

    /**
     * 根据名字获取客户cguid
     *
     * @return 返回cguid
     */
    public String getCustCguidForName(String cName) {

        DbSvr db = DbSvr.getDbService(null);

        return db.getStringResult("select cguid from CM_Customer where cname = ?",
                new Object[] { cName });
    }

    /**
     * 根据税号获取客户cguid
     *
     * @return 返回cguid
     */
    public String getCustCguidForTaxNo(String TaxNo) {

        DbSvr db = DbSvr.getDbService(null);

        return db.getStringResult("select cguid from CM_Customer where cRegCode = ?",
                new Object[] { TaxNo });
    }
    /**
     * 创建客户类
     *
     */
    public void addCustClass(String cClassName) {

        // The code kp000000 written here is the code getCguidCustClass searches for; the class is
        // created as a level-1 leaf with parent 000000.
        String csql = "insert into CM_CustomerClass(cCode,cName,iLeaf,cParentID,iStatus,iLevel,cGUID) values(?,?,?,?,?,?,?)";
        String defaultCustClassGUID = Guid.g();
        updateSql(csql, new Object[] { "kp000000", cClassName, 1, "000000", 1, 1, defaultCustClassGUID });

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
