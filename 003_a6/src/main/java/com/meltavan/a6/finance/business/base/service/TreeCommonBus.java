/*
 * Blocks deletion of a node in a self-referencing dictionary table when the node or any descendant
 * is still referenced by another table. delItem resets the shared fields, then checkTree visits
 * nodes depth-first. For each node, checkDel tries every RelatingDelete entry through
 * getRelaingItem, whose OR query is built by getRelaingItemSql. The first reference found writes
 * rtnflag "false" and a message into map and raises backFlag, which unwinds the recursion. The
 * other four interface methods always answer rtnflag "true".
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.Relfield;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/** 
 * 类名：TreeCommonBus
 * 描述：用于树形结构删除前判断该档案是否允许删除
 * 并且检查结点本身，递归检查所有结点
 */
public class TreeCommonBus extends JdbcDaoSupport implements IdictYwBus {
	/**
	 * Result of the running check: rtnflag and, once a reference is found, rtnmsg. It is returned
	 * to the caller as-is when deletion is refused.
	 */
	private HashMap<String,String> map;
	private CommonDealing commonDealing;
	/**
	 * Set by checkDel at the first reference found; once true, every checkTree level returns
	 * without visiting further nodes.
	 */
	private boolean backFlag;//返回标志
	/**
	 * Stays true only until the root node passes checkDel, so it tells whether the blocking
	 * reference sits on the node itself or on a descendant.
	 */
	private boolean firstFlag;//首次调用标志
	//首次进来是true
	
	/**
	 * 方法名：setCommonDealing
	 * 描述：设置用于查询数据的业务处理类
	 * @param commonDealing void 
	 */
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	@Override
	public HashMap addItem(Table table, String[] dictItemArr,DbSvr dbsvr)
			throws Exception {
		HashMap<String,String> rtnMap = new HashMap<String,String>();
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	@Override
	public HashMap invItem(Table table, String[] dictItemArr,DbSvr dbsvr)
			throws Exception {
		HashMap<String,String> rtnMap = new HashMap<String,String>();
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * 方法名：delItem
	 * 描述：删除字典档案$table：取$dictItemArr数组最后一个元素作为要删除的字典档案结点ID
	 * 给map和标志一个初值
	 * 检查树结点数据是否可以删除
	 * 如果可以直接删，否则返回提示
	 * 
	 */
	@Override
	public HashMap delItem(Table table, String[] dictItemArr,DbSvr dbsvr)
			throws Exception {
		HashMap<String,String> rtnMap = new HashMap<String,String>();
		// Without RelatingDelete entries there is nothing to check against, so deletion is allowed
		// at once.
		if (table.getRelatingdelete()!=null) {//被其它表参照
			// Fields are reinitialised on every call because the recursive helpers read and write
			// them instead of passing results back.
			map = new HashMap<String,String>();
			firstFlag = true;
			backFlag = false;
			map.put("rtnflag", "true");
			// The node to check is the last element of dictItemArr, so the array must not be
			// empty.
			checkTree(table,dictItemArr [dictItemArr.length-1],dbsvr);
			if((map.get("rtnflag")+"").equalsIgnoreCase("false")){//不允许删除
				return map;
			}else{
				rtnMap.put("rtnflag", "true");
				return rtnMap;
			}
		} else {//未被其它表参照
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		}
	}

	@Override
	public HashMap editItem(Table table, String[] dictItemArr,DbSvr dbsvr)
			throws Exception {
		HashMap<String,String> rtnMap = new HashMap<String,String>();
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	@Override
	public HashMap pageSpecItem(Table table, String[] dictItemArr,DbSvr dbsvr)
			throws Exception {
		HashMap<String,String> rtnMap = new HashMap<String,String>();
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}
	
	/**
	 * 方法名：checkTree
	 * 描述：
	 * 检查被删除结点和各下级结点是否允许删除
	 * 先检查当前结点有没有被其他地方用到，再递归检查各下级结点，
	 * 不可以删除直接返回上个递归树层次
	 * $table:当前表
	 * $id:当前结点ID
	 * $dbsvr:当前数据库实例
	 * 
	 */
	private void checkTree(Table table, String id,DbSvr dbsvr){				
		// The node is looked up by its guid field; if no row matches, the check ends quietly and
		// deletion stays allowed.
		String sql = "select * from "+table.getName()+" where "+table.getGuidfield()+" = ?";
		List list = queryList(sql, new Object[]{id}, dbsvr);
		if(!list.isEmpty()){	
			// References are checked against the row's fieldkey value, not against the id passed
			// in.
			checkDel(table,((Map)list.get(0)).get(table.getFieldkey())+"", dbsvr);
			// Example: if the root is referenced by table X, rtnmsg becomes "该数据被X引用，不能删除！"; if a
			// child is, it becomes "下级条目被X引用，不能删除！". Only the level that found the reference adds
			// this prefix, and ancestors return through the check inside the loop.
			if(backFlag) {
				if(!firstFlag)
				{
					String msgTem="下级条目"+map.get("rtnmsg")+"";
					map.put("rtnmsg", msgTem);
				} else {
					String msgTem="该数据"+map.get("rtnmsg")+"";
					map.put("rtnmsg", msgTem);
				}
				return;
			}
			// Cleared only after the root has passed, so every deeper level counts as a
			// descendant.
			firstFlag = false;
			String sqlDown = "select * from "+table.getName()+" where "+table.getRalfield()+" = ?";
			// The order by clause is added only when orderfield is set and not blank; it fixes the
			// order in which children are checked and so which reference gets reported.
			if(table.getOrderfield()!=null&&!(table.getOrderfield()+"").trim().equals("")){
				sqlDown = sqlDown + " order by " + table.getOrderfield();
			}
			List listDown = queryList(sqlDown, new Object[]{id}, dbsvr);
			if(!listDown.isEmpty()){
				for(int i=0;i<listDown.size();i++){
					Map tempMap = (Map)listDown.get(i);
					// Each child is recursed into with its fieldkey value as the id.
					checkTree(table,tempMap.get(table.getFieldkey())+"", dbsvr);
					// Stops at the first blocking descendant instead of checking the remaining
					// siblings.
					if(backFlag){
						return;
					}
				}
			}				
		}
	}
	
	/**
	 * 方法名：checkDel
	 * 描述：
	 * 检测这个字典档案项是否可以删除，这个档案项也许被其它表参照
	 * 依次检查各参照表，遇到第一个不能删除的情况即记录原因并停止
	 * $table:当前表
	 * $id:当前字典档案项ID
	 * $dbsvr:当前数据库实例
	 */
	private void checkDel(Table table, String id,DbSvr dbsvr){
		// rsb is new on each call, so the message holds only the one reference found plus the
		// "cannot delete" suffix.
		StringBuffer rsb = new StringBuffer();
		for (int j=0;j<table.getRelatingdelete().size();j++){
			RelatingDelete relating = (RelatingDelete) table.getRelatingdelete().get(j);
			getRelaingItem(table,relating,id, dbsvr);
			String sucflagTem = map.get("rtnflag")+"";
			String msgTem = map.get("rtnmsg")+"";
			// The loop breaks at the first referencing table with a match, so later tables are not
			// queried.
			if (sucflagTem.equalsIgnoreCase("false")){
				backFlag =true;
				rsb.append(msgTem).append("，不能删除！");
				map.put("rtnmsg", rsb.toString());
				break;
			}
		}
	}
	
	/**
	 * 方法名：getRelaingItem
	 * 描述：是否被其它表引用
	 * 如果不能删除，将在map中记录原因
	 * $table:当前表
	 * $relating 引用信息 
	 * $id 字典档案项ID
	 * $dbsvr当前数据库实例
	 * 
	 */
	private void getRelaingItem(Table table,RelatingDelete relating,String id,DbSvr dbsvr){
		String sql = getRelaingItemSql(table,relating,id);
		// One parameter per relfield, all set to the same id, to match the placeholders produced
		// by getRelaingItemSql.
		Object[] params = new Object[relating.getRelfields().size()];
		Arrays.fill(params, id);
		List l = queryList(sql, params, dbsvr);
		if(!l.isEmpty()){
			Map m = (Map)l.get(0);
			StringBuffer msg = new StringBuffer();
			// Only the first referencing row is used. With a showfield set, the message has the
			// form "被<showfieldcnname>为【<row value>】的<tablecnname>引用"; without one, it names only
			// the table.
			if (relating.getShowfield()!=null&&!"".equals(relating.getShowfield())){
				msg.append("被").append(relating.getShowfieldcnname());
				msg.append("为【").append(m.get(relating.getShowfield()));
				msg.append("】的").append(relating.getTablecnname()).append("引用");
			}else{
				msg.append("被").append(relating.getTablecnname()).append("引用");
			}
			map.put("rtnmsg", msg.toString());
			map.put("rtnflag", "false");
			return;
			
		}
	}
	
	/**
	 * 方法名：getRelaingItemSql
	 * 描述：组成从参照表的各参照字段中查找这个字典档案项的SQL
	 * $table:当前表
	 * $relating 引用信息 
	 * $id 字典档案项ID
	 * 
	 */
	private String getRelaingItemSql(Table table,RelatingDelete relating,String id){
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("select * from ").append(relating.getTablename()).append(" where ");
		boolean first = true;
		// Example: relfields a and b give "select * from T where a=? or b=?", so a row matching on
		// either column counts as a reference.
		for (int m=0;m<relating.getRelfields().size();m++){
			Relfield relfield = (Relfield) relating.getRelfields().get(m);
			if (first) {
				sqlsb.append(relfield.getRelfield()).append("=?");
				first=false;
			}else{
				sqlsb.append(" or ").append(relfield.getRelfield()).append("=?");
			}
		}
		return sqlsb.toString();
	}
	
	private List queryList(String sql, Object[] params, DbSvr dbsvr){
		// Falls back to the default DbSvr when none is passed.
		DbSvr db = dbsvr != null ? dbsvr : DbSvr.getDbService(null);
		return db.getListResult(sql, params);
	}
	
}
