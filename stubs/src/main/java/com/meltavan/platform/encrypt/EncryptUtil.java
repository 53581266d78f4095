/* Stand-in for the platform's helpers for the encrypted invoice columns: they hand on to the EncryptService stand-in. */
package com.meltavan.platform.encrypt;

import java.util.List;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.NoCaseProxyMap;

public class EncryptUtil {

    /** Inserts the rows (and their "list" lines) with their columns encrypted. */
    public static void betchSave(DbSvr db, List<NoCaseProxyMap> newData, String mainTable, String subTable) {
        new EncryptService().betchSave(db, newData, mainTable, subTable);
    }

    /** Runs the query with the invoice key open. */
    public static List query(DbSvr db, Eso eso) {
        return new EncryptService().query(db, eso);
    }
}
