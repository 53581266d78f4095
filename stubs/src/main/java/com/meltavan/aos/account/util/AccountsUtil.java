/*
 * Stand-in for the platform's account-set helper that reports the installed product edition
 * (cwebversion, cabbreviate, and the edition code). That is edition data, which stays in force:
 * the stand-in has no licensed edition, so it reports none (an empty map, an empty code). It also
 * lists the account sets (accinfo), their folders and backup settings, and registers their data
 * sources again.
 */
package com.meltavan.aos.account.util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.meltavan.platform.config.xmlObject.Ds;
import com.meltavan.platform.config.xmlObject.Link;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.jdbc.datasource.Dm;
import com.meltavan.platform.util.NoCaseMap;

public class AccountsUtil {

    public static Map getSysVertion() {
        return new HashMap();
    }

    public static String getSysVertionCode() {
        return "";
    }

    /** The backup-file suffix of each database type (upper case). */
    public static final Map<String, String> fileSuffixsMap = new HashMap<String, String>();

    static {
        fileSuffixsMap.put("MSSQL", ".bak");
    }

    /** The account sets (rows of accinfo: accid, accname, dbname ...). */
    public static List<Map> getAcctList() {
        return DbSvr.getDefaultDbService().getListResult("select * from accinfo order by accid", new Object[0]);
    }

    /** The folder of an account set's database files: system property acct.dbpath (default the temp folder) plus the id. */
    public static String getAcctDbPath(String accid) {
        return new File(System.getProperty("acct.dbpath", System.getProperty("java.io.tmpdir")), accid).getPath();
    }

    /** The backup settings: HandPath, the folder of manual backups (system property acct.backupdir, default the temp folder). */
    public static Map getJobSetInfo(DbSvr db) {
        Map m = new HashMap();
        m.put("HandPath", System.getProperty("acct.backupdir", System.getProperty("java.io.tmpdir")));
        return m;
    }

    /** A folder name with the platform's separators and no trailing separator. */
    public static String changeDirStr(String dir) {
        String d = dir.replace('\\', File.separatorChar).replace('/', File.separatorChar);
        while (d.length() > 1 && d.endsWith(File.separator)) {
            d = d.substring(0, d.length() - 1);
        }
        return d;
    }

    /** Registers the data source of an account set (a row of accinfo) again. */
    public static void registOneDb(Map acct) {
        Map row = new NoCaseMap(acct);
        Ds ds = new Ds();
        ds.setId(String.valueOf(row.get("ACCID")));
        ds.setName(String.valueOf(row.get("ACCNAME")));
        ds.setLink(new Link(str(row.get("DBPATH")), str(row.get("PORT")), str(row.get("DBNAME")),
                str(row.get("CONNUSER")), str(row.get("CONNPSW"))));
        ds.setType(str(row.get("DBTYPE")));
        ds.setVersion(str(row.get("cDbVersion")));
        Dm.addNotProductXmlDataSource(ds);
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }
}
