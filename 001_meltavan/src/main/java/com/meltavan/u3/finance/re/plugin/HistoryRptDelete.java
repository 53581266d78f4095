/*
 * Deletes a report on submit after a check query. The search query yields a number: null means the
 * report no longer exists, and exactly 1 blocks the deletion. Any other number lets the delete
 * query run.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 功能及描述:报表的删除功能<br>
 */
public class HistoryRptDelete extends SqlPlugin implements SubmitListener {
    public HistoryRptDelete() {

    }

    /**
     * SQL信息
     */
    private SqlInfo deletesql;
    private SqlInfo searchsql;



    /**
     * 功能:解析配置中的SQL相关信息<br>
     */
    public void setValue(String key, String value) {
        // Both keys take SQL ids only and are matched ignoring case; both must be set before a
        // submit.
        if( "deletesql".equalsIgnoreCase( key ) )
            deletesql = createSqlWithId( value );
        else if( "searchsql".equalsIgnoreCase( key ) )
            searchsql = createSqlWithId( value );
    }

    /**
     * 功能:查询报表后执行删除<br>
     */
    public void doSubmitAction(AbstractForm listener, DataMsgBus data) {
        DbSvr dbsvr = getDbService();
        Number result = dbsvr.exeEsoForNumber( searchsql.getEso( data ) );

        // Null means no row was found, and a BusinessException asks the user to refresh the page.
        if( result == null ) {
            throw new BusinessException( "该报表不存在,请刷新页面!" );
        }
        else {
            // Only the value 1 raises re.deletereport; 0, 2 or any other number lets the delete go
            // ahead.
            if(result.intValue()==1)
                throw new CodeException( "re.deletereport" );
            else
                //删除一个报表
                dbsvr.execute( deletesql.getEso( data ) );
        }
    }
}
