/*
 * Stand-in for the platform's account-set registry: each account set's database service. Here
 * every account set lives in the one stand-in database, under its own DbSvr id.
 */
package com.meltavan.platform.u3;

import java.sql.SQLException;

import com.meltavan.platform.db.DbSvr;

public class U3C {

    public static DbSvr getAccountDbSvr(String accountId) throws SQLException {
        return DbSvr.getDbService(accountId);
    }
}
