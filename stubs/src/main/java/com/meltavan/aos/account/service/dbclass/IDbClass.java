/* Stand-in for the platform's database engine of account sets: create, back up, drop an account set's database. */
package com.meltavan.aos.account.service.dbclass;

import com.meltavan.aos.account.bean.Account;
import com.meltavan.platform.db.DbSvr;

public interface IDbClass {

    void createAccount(Account acct, DbSvr db, boolean restore, String dbpath) throws Exception;

    /** Releases what a failed operation left behind. */
    void Free(DbSvr db, Account acct) throws Exception;

    void handBackupAccount(Account acct, DbSvr db, String filename) throws Exception;

    void logBackupInfo(Account acct, String filename) throws Exception;

    void deleteAccount(Account acct, DbSvr db, String filename) throws Exception;
}
