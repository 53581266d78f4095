package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * <b>类描述：</b>业务接口
 * <p/>
 * <b>功能：</b>业务接口
 *
 */
public interface IdictYwPlugin {
    /**
     * 获取列表项
     *
     * @param vo       表对象
     * @param otherarr 界面以外的其他参数
     * @return 返回字典列表对象
     * @throws Exception 处理时发生的异常
     */
    public List getListItem(Table vo, Map otherarr) throws Exception;

    /**
     * 通用增加一项业务数据方法
     *
     * @param vo       表对象
     * @param otherarr 界面以外的其他参数
     * @return 处理结果
     * @throws Exception 处理时发生的异常
     */
    public HashMap addItem(Table vo, Map otherarr) throws Exception;

    /**
     * 通用更新一项业务数据方法
     *
     * @param vo       表对象
     * @param otherarr 界面以外的其他参数
     * @return 处理结果
     * @throws Exception 处理时发生的异常
     */
    public HashMap editItem(Table vo, Map otherarr) throws Exception;

    /**
     * 通用删除一项业务数据方法
     *
     * @param vo       表对象
     * @param otherarr 界面以外的其他参数
     * @return 处理结果
     * @throws Exception 处理时发生的异常
     */
    public HashMap delItem(Table vo, Map otherarr) throws Exception;

    /**
     * 通用多项业务数据停用
     *
     * @param vo       表对象
     * @param otherarr 界面以外的其他参数
     * @return 处理结果
     * @throws Exception 处理时发生的异常
     */
    public HashMap invItem(Table vo, Map otherarr) throws Exception;

    /**
     * 通用多项业务数据启用
     *
     * @param vo       表对象
     * @param otherarr 界面以外的其他参数
     * @return 处理结果
     * @throws Exception 处理时发生的异常
     */
    public HashMap uninvItem(Table vo, Map otherarr) throws Exception;

    /**
     * 通用查询项目
     *
     * @param vo       表对象
     * @param otherarr 界面以外的其他参数
     * @return 返回字典列表对象
     * @throws Exception 处理时发生的异常
     */
    public List searchItem(Table vo, Map otherarr) throws Exception;

}
