/* Stand-in for the platform's callback that works on a prepared stored-procedure call (DbSvr.call). */
package com.meltavan.platform.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

public interface CallableInf {
    Object doCall(CallableStatement callable) throws SQLException;
}
