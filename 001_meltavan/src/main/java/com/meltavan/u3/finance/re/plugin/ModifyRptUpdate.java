/*
 * Renames a report on submit. It checks the new name against the 80-byte limit, puts the
 * modification time and the current user on the bus, then runs the configured update built from
 * that bus.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Calendar;

/**
 * 功能及描述:重命名报表UPDATE插件<br>
 * 重命名报表UPDATE插件:向报表库中更新某报表名称<br>
 */

public class ModifyRptUpdate extends SqlPlugin implements SubmitListener {
    /**
     * SQL信息
     */
    private SqlInfo sql;

    public ModifyRptUpdate() {

    }

    /**
     * 功能:解析配置中的SQL相关信息<br>
     */
    public void setValue( String key, String value ) {
        // The two checks are separate ifs, so "sql" and "sqlid" set the same query and the later
        // setting wins.
        if( "sql".equalsIgnoreCase( key ) ) {
            sql = createSql( value );
        }
        if( "sqlid".equalsIgnoreCase( key ) ) {
            sql = createSqlWithId( value );
        }
    }

    public void doSubmitAction( AbstractForm listener, DataMsgBus bus ) {
        //对报表名称进行字符长度校验（根据字节）
        if( bus.getString( "newname" ).getBytes().length > 80 )
            throw new CodeException( "re.reportname" );
        //获取系统时间并将最后修改者和修改时间传给bus，然后执行sql

        bus.send( "dMendDate", Calendar.getInstance().getTime() );
        // Both values go on the bus before getEso, so the update can write the time and the
        // modifier.
        bus.send( "cMender", SecurityService.getId() );

        //对于修改操作，直接更新生效报表的相应报表信息
        DbSvr svr = getDbService();
        Eso esoObj = sql.getEso( bus );
        // Runs the built statement with its bound parameters on the default data source.
        svr.update( esoObj.getSql(), esoObj.getParams() );
    }
}
