/*
 * Answers subsystem status questions from CO_SysInit and CO_SysClosing, each as a yes/no existence
 * query on the DbSvr given to the constructor or on the default service.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.db.DbSvr;

/** 
* 类名：UtilService
* 描述：工具类接口
* 
*/
public class UtilService {

    private DbSvr db;
    
    public UtilService() {
        db = DbSvr.getDbService(null);
    }

    public UtilService(DbSvr db) {
        this.db = db;
    }

    
    /**
     * 
     * 功能说明：判断某个子系统的初始化状态是否为1
     * @param system 子系统编码
     * @return 是否存在该状态的记录
     *
     */
     
    public boolean isTerminated(String system) {
        return db.isHasResult("select 1 from CO_SysInit where cSubSysCode=? and iInitState=1", new Object[] { system });
    }
    
    public boolean isStart(String system) {
        // True as soon as any init row exists for the subsystem, whatever its iInitState.
        return db.isHasResult("select 1 from CO_SysInit where cSubSysCode=?", new Object[] { system });        
    }
    
    /**
     * 
     * 功能说明：判断某年某月某子系统有没有结账
     * @param system 子系统编码
     * @param iYear 年
     * @param iMonth 月
     * @return 是否已结账
     *
     */
            
    public boolean isClosing(String system, String iYear, String iMonth) {
        // Year and month are bound as the strings passed, so they must match the stored values.
        return db.isHasResult("select 1 from CO_SysClosing where cSubSysCode=? and iYear=? and iMonth=?", new Object[] { system, iYear, iMonth });        
    }

}
