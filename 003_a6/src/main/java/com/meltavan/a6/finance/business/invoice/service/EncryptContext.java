package com.meltavan.a6.finance.business.invoice.service;

public class EncryptContext {
    public static String invoiceKey = "invoice_symmetric_key";   //开票零售系统的使用的关键字
    /**
     * The password comes from the setting invoice.keyPassword, else it is the built-in one. The
     * quotes are part of the value, so the password appears in beginSQL as an SQL string literal.
     */
    public static String invoicePassword = "'" + System.getProperty("invoice.keyPassword", "INVOICE_KEY_PASSWORD").replace("'", "''") + "'";     //开票零售系统的密码
    /**
     * DecryptByKey returns NULL unless this key is open in the same session. Run beginSQL before
     * the decrypting fragments below, and run endSQL afterwards.
     */
    public static String beginSQL = "OPEN SYMMETRIC KEY " + invoiceKey + " DECRYPTION BY PASSWORD = " + invoicePassword;
    public static String endSQL = "CLOSE SYMMETRIC KEY " + invoiceKey;
    public static String deleteSubSQL = "delete from tableName where cast(DecryptByKey(deleteGUID) AS varchar) = {cGUID}";
    public static String deleteMainSQL = "delete from tableName where deleteGUID = {cGUID}";
    public static String selectField = " cast(DecryptByKey(fieldName) AS varchar) fieldName ";
    public static String searchField = " cast(DecryptByKey(fieldName) AS varchar) ";

}
