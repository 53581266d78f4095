/*
 * Stand-in for the platform's factory of account-set database engines. The stand-in's database is
 * one H2 database, so an account set is a schema named after its database: created, dropped, and
 * backed up (before a drop too) as an H2 script of the whole database written to the file given.
 */
package com.meltavan.aos.account.service.dbclass.dbclassfactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import com.meltavan.aos.account.bean.Account;
import com.meltavan.aos.account.service.dbclass.IDbClass;
import com.meltavan.platform.db.DbSvr;

public class DbClassFactory {

    public static IDbClass createDbClass(String dbType) {
        return new IDbClass() {

            public void createAccount(Account acct, DbSvr db, boolean restore, String dbpath) {
                db.execute("create schema if not exists \"" + acct.getDbname() + "\"");
            }

            public void Free(DbSvr db, Account acct) {
                // nothing is held between the steps
            }

            public void handBackupAccount(Account acct, DbSvr db, String filename) {
                new File(filename).getAbsoluteFile().getParentFile().mkdirs();
                db.execute("script to '" + filename.replace("'", "''") + "'");
            }

            public void logBackupInfo(Account acct, String filename) throws IOException {
                File log = new File(new File(filename).getAbsoluteFile().getParentFile(), "backup.log");
                FileWriter w = new FileWriter(log, true);
                try {
                    w.write(new Date() + " " + acct.getDbname() + " " + filename + System.lineSeparator());
                } finally {
                    w.close();
                }
            }

            public void deleteAccount(Account acct, DbSvr db, String filename) {
                handBackupAccount(acct, db, filename);
                db.execute("drop schema if exists \"" + acct.getDbname() + "\" cascade");
            }
        };
    }
}
