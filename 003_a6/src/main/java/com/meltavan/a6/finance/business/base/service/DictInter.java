package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.Table;

import java.util.HashMap;

/**
 * 字典档案操作接口
 *
 */
public interface DictInter {

	/**
	 * 查询总记录数Sql
	 * @param table
	 * @return
	 */
	public String getTotalRowSql(Table table)throws Exception;
	
	
	/**
	 * 查询总记录数Sql(根据指定字段)
	 * @param table
	 * @return
	 */
	public String getTotalRowSql(Table table,String cols[])throws Exception;
	
	/**
	 * 查询总记录数Sql
	 * @param sql
	 * @param param
	 * @return
	 */
	public String getTotalRowSql(String sql,String param[])throws Exception;
	
	/**
	 * 查询列表Sql(人员列表，客户，供应商列表)
	 * @param table
	 * @param cLevel
	 * @return
	 */
	public String getListSql(Table table,String cLevel,String cPcode)throws Exception;
	
	/**
	 * 查询Sql
	 * @param table
	 * @return
	 */
	public String getInvListSql(Table table, int current,int pagesize,String cLevel,String filterhtml,String fields[])throws Exception;
	
	/**
	 * Overload of the tree variant getItemSql(Table, String, String); this one takes the column
	 * names as an array. Like the other methods it returns SQL text and does not run it.
	 */
	public String getItemSql(Table table,String columnStr[]);
	
	/**
	 * 添加Sql
	 * @param table
	 * @return
	 */
	public String getAddSql(Table table);
	
	/**
	 * 编辑Sql
	 * @param table
	 * @return
	 */
	public String getEditSql(Table table,String cols[]);
	
	/**
	 * 删除Sql
	 * @param table
	 * @return
	 */
	public String getDelsSql(Table table,String keyStr[]);
	
	
	/////////////// 以下用于树型结构档案 /////////////////
	
	/**
	 * 查询项目Sql
	 * @param table
	 * @param key
	 * @param str
	 * @return
	 */
	public String getItemSql(Table table,String key,String str);
	
	/**
	 * 查询用于生成下级的地址簿列表Sql
	 * @param table
	 * @param cPcode
	 * @param cLevel
	 * @return
	 */
	public String getDownLevelListSql(Table table,String cPcode,String cLevel);
	
	
	
	/**
	 * 项目取得子节点,其范围由前面是否加勾包括等来确定,类似于套结算项目的那个取得子节点
	 * @param table
	 * @param cPcode
	 * @param cLevel
	 * @return
	 */
	public String getInvItemSql(Table table,String cPcode,String cLevel);
	
	/**
	 * 查询项目Sql
	 * @param table
	 * @param cPcode
	 * @param cLevel
	 * @return
	 */
	public String getInvDownLevelListSql(Table table,String cPcode,String cLevel);
	//---------------以下用于条件查询----------------------------------------------------------
	/**
	 * (条件进行查询)
	 *  获得条件部分的信息，返回的sql没有select部分
	 * @param table 表名
	 * @param condition 条件集合
	 * @param values 条件集合中的值 
	 * @return
	 * @throws Exception
	 *
	 */
	public String getCondRowSql(Table table, HashMap condition, HashMap values) throws Exception;

	/**
	 * <p>按照条件进行构建SQL</p>
	 * @param table
	 * @param cond
	 * @param values
	 * @param page
	 * @param pageSize
	 * @return
	 *
	 */
	public String getCondListSql(Table table,HashMap cond,HashMap values,int page,int pageSize);
	
	/**
	 * <p>用于参照在字典中的查询(共同的接口) </p>
	 * @param table
	 * @param fields 输出字段
	 * @param condition  条件SQL
	 * @return
	 *
	 */
	public String getSelectListSql(String table,String fields[],String condition[]);
	
	/**
	 * 查询支价目的sql
	 * @param table
	 * @param condition
	 * @return
	 */
	public String getZjmDataSql(Table table,String condition);
	
	/**
	 * 客户分类、供应商分类查询
	 * @param table
	 * @param index  记录当前菜单下标
	 * @return
	 */
	public String getAcData(String table,String condition[],int level,String index);
	
	
	/**
	 * 查询组合删除字典
	 * @param table
	 * @param index
	 * @return
	 */
	public String getDelSelData(Table table,String index);
	
	
	/**
	 * 树删除
	 * @param table
	 * @param cGUID
	 * @return
	 */
	public String delTreeData(Table table,String cGUID);
	
	/**
	 * 查询关联删除表
	 * @param table
	 * @param gl_AccountWeb
	 * @param where
	 * @return
	 */
	public String getRelaingItem(Table table,RelatingDelete gl_AccountWeb,String where[]);
	
	
	/**
	 * 获取树型档案根节点
	 * @param table
	 * @return
	 */
    public String getTreeRoot(Table table);
    
    /**
     * 获取库存档案信息
     * @param table
     * @return
     */
    public String getInvData(Table table,String cPcode);
    
    /**
     * 获取编辑科目的编辑页面sql
     * @param table
     * @param cols
     * @param key
     * @return
     */
    public String getEditGL_AccountSql(Table table,String cols[],String key);
    
    /**
     * 获取库存树型档案根节点
     * @param table
     * @return
     */
    public String getInvTreeRoot(Table table);

    
}
