/*
 * Stand-in for the platform's query helper for tables with encrypted columns: the query runs
 * through the encryption service (com.meltavan.platform.service.EncryptService), which opens and
 * closes the key around it; its checks stay in force.
 */
package com.meltavan.platform.system.security.admin.action;

import java.util.List;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.service.EncryptService;

public class EncryptUtil {

    public static List query(DbSvr db, Eso eso) {
        return new EncryptService().query(db, eso);
    }
}
