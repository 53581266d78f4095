/*
 * Fills the local data of the "functionname" widget with the rows of a configured query. The query
 * is built from the submitted bus and runs on the default data source.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 功能及描述:初始化功能下拉列表框<br>
 */
public class FunctionPlugin extends SqlPlugin implements SubmitListener {
    public FunctionPlugin() {

    }

    /**
     * SQL信息
     */
    private SqlInfo functionsql;

    /**
     * 功能:解析配置中的SQL相关信息<br>
     */
    public void setValue(String key, String value) {
        // Blank keys are ignored; "functionsql" and "functionsqlid" set the same query, so the
        // later setting wins.
        if( StringUtils.isBlank( key ) )
            return;
        if( "functionsql".equalsIgnoreCase( key ) )
            functionsql = createSql( value );
        else if( "functionsqlid".equalsIgnoreCase( key ) )
            functionsql = createSqlWithId( value );
    }

    /**
     * 功能:向数据库发送SQL请求,返回具体数据<br>
     */
    public void doSubmitAction(AbstractForm listener, DataMsgBus data) {
        List functionlist = getDbService().executeQuery( functionsql.getEso( data ) );
        // A null or empty result is replaced by a new empty list, so the widget is always given a
        // list.
        if( functionlist == null || functionlist.isEmpty() ) {
            listener.updateWidgetLocalData( "functionname", new ArrayList() );
        } else {
            listener.updateWidgetLocalData( "functionname", functionlist );
        }
    }
}
