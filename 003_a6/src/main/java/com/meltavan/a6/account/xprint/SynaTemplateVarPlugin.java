/*
 * Copies print-template configuration from a SQL Server source database, whose host and database
 * name come from the form, into the database returned by DbSvr.getDbService(null). doSubmitAction
 * opens the source connection and chooses what to copy from the type4, type3 or type2 field. For
 * type sets it calls doSys, which runs up to four table copies in a fixed order: types, type
 * entities, entity fields, templates. Each copy queues delete Esos for the target rows ahead of
 * insert Esos built from the source rows, then executes that queue before the next copy starts.
 */
package com.meltavan.a6.account.xprint;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class SynaTemplateVarPlugin extends Plugin implements SubmitListener {

	public void setValue(String name, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Collects messages for the user; it is shown only when the try block below completes
		// without an exception, after the success alert.
		StringBuilder info = new StringBuilder();
		JDBCService srcSvr = null;
		DbSvr targetSvr = null;
		try {
			String driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			String server = bus.getString("server");
			if(StringUtil.isBlank(server)){
				throw new BusinessException("源地址为空");
			}
			server = server.replace("(null)", "");
            String[] serverParts = server.split(";");
            String url = "jdbc:sqlserver://" + serverParts[0] + ";databasename=" + serverParts[1];
			srcSvr = new JDBCService(driver,url,"sa","CHANGE_ME");
			targetSvr = DbSvr.getDbService(null);
			// Only the syn action copies data; any other action still opens the source connection
			// and reports success.
			if(bus.isAction("syn")){
				String type4 = bus.getString("type4");
				String type3 = bus.getString("type3");
				String type2 = bus.getString("type2");
				List<Map> srcTypes = null;
				List<Map> targetTypes = null;
				
				// type4 names one template and takes precedence: it is updated directly and
				// srcTypes stays null, so doSys is skipped. type3 is copied as a single leaf type,
				// while type2 expands to all its descendants, walked separately in source and
				// target so descendants found only in the target are cleared too.
				if(StringUtil.isNotBlank(type4)){
					synTemplateById(type4,srcSvr,targetSvr);
				}else{
					if(StringUtil.isNotBlank(type3)){
						srcTypes = new ArrayList<Map>();
						Map m = new HashMap();
						m.put("cguid", type3);
						m.put("ileaf", 1);
						srcTypes.add(m);
						targetTypes = new ArrayList<Map>();
						// Source and target share the same one-entry list, so the deletes hit
						// exactly the type being copied.
						targetTypes.addAll(srcTypes);
					}else if(StringUtil.isNotBlank(type2)){
						srcTypes = new ArrayList<Map>();
						getSubTplTypes(type2,srcTypes,srcSvr);
						targetTypes = new ArrayList<Map>();
						getSubTplTypes(type2,targetTypes,targetSvr);
					}
				}
				// With none of the three fields set, nothing is copied but success is still
				// reported.
				if(srcTypes!=null){
					doSys(srcTypes,targetTypes,srcSvr,targetSvr,info,bus);
				}
			}
			form.alert("同步成功!");
		}catch(Exception e){
			e.printStackTrace();
			// Every failure, including the blank-server check above, is rewrapped here with its
			// message appended.
			throw new BusinessException("同步失败!"+e.getMessage());
		}finally{
			// Only the source connection is closed here; the target service is left as obtained.
			if(srcSvr!=null){
				srcSvr.close();
			}
		}
		if(StringUtil.isNotBlank(info.toString())){
			form.alert(info.toString());
		}
	}

	/**
	 * Each step runs only when its form flag is exactly the string "true", and executes its own
	 * queue before the next step builds one.
	 */
	public void doSys(List<Map> srcTypes,List<Map> targetTypes,JDBCService srcSvr,DbSvr targetSvr,StringBuilder info,DataMsgBus bus)throws Exception{
		
		String select1 = bus.getString("select1");
		String select2 = bus.getString("select2");
		String select3 = bus.getString("select3");
		String select4 = bus.getString("select4");
		if("true".equals(select1)){
			sysType(srcTypes,targetTypes,info,srcSvr,targetSvr);
		}
		if("true".equals(select2)){
			sysTypeEntity(srcTypes,targetTypes,info,srcSvr,targetSvr);
		}
		if("true".equals(select3)){
			sysTypeField(srcTypes,targetTypes,info,srcSvr,targetSvr);
		}
		if("true".equals(select4)){
			sysTemplate(srcTypes,targetTypes,info,srcSvr,targetSvr);
		}
	}
	
	/**
	 * Overwrites the target template whose cguid equals id with every other column of the source
	 * row, as one update; when the source has no such row nothing is written.
	 */
	private void synTemplateById(String id,JDBCService srcSvr,DbSvr targetSvr)throws Exception{
		List<Eso> esoList = new ArrayList<Eso>();
		Map data = srcSvr.getOne("select * from Aos_Print_Template where cguid='"+escapeSql(id)+"'");
		if(data != null&&!data.isEmpty()){
			Crud crud = new Crud("Aos_Print_Template");
			String feild = "";
			
			Object[] param = new Object[data.size()];
			int i = 0 ;
			for(Object key:data.keySet()){
				// cguid is the match key of the update, so it is left out of the SET columns.
				if("cguid".equals(key)){
					continue;
				}
				// Names are joined with ';' in map iteration order and param is filled in the same
				// pass, so each name lines up with its value in crud.define.
				feild += (feild =="" ? key : (";"+key));
				
				param[i++] = data.get(key);
			}
			crud.define(feild, param);
			crud.defineCondition("cguid", new Object[]{id});
			esoList.add(crud.getUpdateEso());
			exeEsoList(esoList, true, targetSvr);
		}
	}

	/**
	 * Clears templates of every target type, then inserts the templates of source leaf types; this
	 * is the only step whose queue is executed in chunks.
	 */
	private void sysTemplate(List<Map> srcTypes, List<Map> targetTypes, StringBuilder info, JDBCService srcSvr, DbSvr targetSvr)throws Exception {
		List<Eso> esoList = new ArrayList<Eso>();
		//删除目标库中面板顶级代码下所有的模板数据
		if(targetTypes != null && !targetTypes.isEmpty()){
			for(Map v : targetTypes){
				Crud crud = new Crud("Aos_Print_Template");
				crud.defineCondition("ctype",  new Object[]{v.get("cguid")});
				esoList.add(crud.getDeleteEso());					
			}
		}

		for(Map m : srcTypes){
			// Only ileaf 1 types have templates read; a missing or non-numeric ileaf reads as 0
			// and is skipped.
			if(1 == MapUtils.getIntValue(m, "ileaf")){
				sysTemplate(MapUtils.getString(m, "cguid"),esoList,srcSvr,targetSvr);
			}
		}
		exeEsoList(esoList, false, targetSvr);
	}
	
	/**
	 * Appends one insert Eso per source row of ctype, copying every column including cguid so keys
	 * match the source.
	 */
	private void sysTemplate(String ctype,List<Eso> esoList,JDBCService srcSvr,DbSvr targetSvr)throws Exception{
		List<Map> dataList = srcSvr.getList("select * from Aos_Print_Template where ctype='"+escapeSql(ctype)+"'");
		if(dataList != null && !dataList.isEmpty()){
			for(Map data : dataList){
				Crud crud = new Crud("Aos_Print_Template");
				String feild = "";
				
				Object[] param = new Object[data.size()];
				int i = 0 ;
				for(Object key:data.keySet()){
					feild += (feild =="" ? key : (";"+key));
					param[i++] = data.get(key);
				}
				crud.define(feild, param);
				esoList.add(crud.getInsertEso());
			}
		}
	}

	/**
	 * Same delete-then-insert pattern for entity field rows, with the whole queue executed in one
	 * call.
	 */
	private void sysTypeField(List<Map> srcTypes, List<Map> targetTypes, StringBuilder info, JDBCService srcSvr, DbSvr targetSvr)throws Exception {
		List<Eso> esoList = new ArrayList<Eso>();
		//删除目标库中面板顶级代码下所有的字段数据
		if(targetTypes != null && !targetTypes.isEmpty()){
			for(Map v : targetTypes){
				Crud crud = new Crud("Aos_Print_Entity_Field");
				crud.defineCondition("ctype",  new Object[]{v.get("cguid")});
				esoList.add(crud.getDeleteEso());					
			}
		}
		for(Map m : srcTypes){
			if(1 == MapUtils.getIntValue(m, "ileaf")){
				sysTypeField(MapUtils.getString(m, "cguid"),esoList,srcSvr,targetSvr);
			}
		}
		exeEsoList(esoList, true, targetSvr);
	}

	private void sysTypeField(String ctype,List<Eso> esoList,JDBCService srcSvr,DbSvr targetSvr)throws Exception{
		List<Map> dataList = srcSvr.getList("select * from Aos_Print_Entity_Field where ctype='"+escapeSql(ctype)+"'");
		if(dataList != null && !dataList.isEmpty()){
			for(Map data : dataList){
				Crud crud = new Crud("Aos_Print_Entity_Field");
				String feild = "";
				
				Object[] param = new Object[data.size()];
				int i = 0 ;
				for(Object key:data.keySet()){
					feild += (feild =="" ? key : (";"+key));
					param[i++] = data.get(key);
				}
				crud.define(feild, param);
				esoList.add(crud.getInsertEso());
			}
		}
	}
	
	/**
	 * Same delete-then-insert pattern for type-entity rows, with the whole queue executed in one
	 * call.
	 */
	private void sysTypeEntity(List<Map> srcTypes, List<Map> targetTypes, StringBuilder info, JDBCService srcSvr, DbSvr targetSvr)throws Exception {
		List<Eso> esoList = new ArrayList<Eso>();
		//删除目标库中面板顶级代码下所有的实体类数据
		if(targetTypes != null && !targetTypes.isEmpty()){
			for(Map v : targetTypes){
				Crud crud = new Crud("Aos_Print_Type_Entity");
				crud.defineCondition("ctype",  new Object[]{v.get("cguid")});
				esoList.add(crud.getDeleteEso());					
			}
		}
		for(Map m : srcTypes){
			if(1 == MapUtils.getIntValue(m, "ileaf")){
				sysTypeEntity(MapUtils.getString(m, "cguid"),esoList,srcSvr,targetSvr);
			}
		}
		exeEsoList(esoList, true, targetSvr);
	}
	
	private void sysTypeEntity(String ctype,List<Eso> esoList,JDBCService srcSvr,DbSvr targetSvr)throws Exception{
		List<Map> dataList = srcSvr.getList("select * from Aos_Print_Type_Entity where ctype='"+escapeSql(ctype)+"'");
		if(dataList != null && !dataList.isEmpty()){
			for(Map data : dataList){
				Crud crud = new Crud("Aos_Print_Type_Entity");
				Object[] param = new Object[data.size()];
				int i = 0 ;
				String feild = "";
				for(Object key:data.keySet()){
					feild += (feild =="" ? key : (";"+key));
					param[i++] = data.get(key);
				}
				crud.define(feild, param);
				esoList.add(crud.getInsertEso());
			}
		}
	}
	
	/**
	 * Unlike the other steps, deletes target types by their own cguid and re-inserts every source
	 * type, leaf or not, so the type rows themselves are rebuilt.
	 */
	private void sysType(List<Map> srcTypes, List<Map> targetTypes, StringBuilder info, JDBCService srcSvr, DbSvr targetSvr)throws Exception {
		List<Eso> esoList = new ArrayList<Eso>();
		//删除目标库中面板顶级代码下所有的面板和子面板数据
		if(targetTypes != null && !targetTypes.isEmpty()){
			for(Map v : targetTypes){
				Crud crud = new Crud("Aos_Print_Type");
				crud.defineCondition("cguid",  new Object[]{v.get("cguid")});
				esoList.add(crud.getDeleteEso());					
			}
		}
		for(Map m : srcTypes){
			sysType(MapUtils.getString(m, "cguid"), esoList, srcSvr, targetSvr);
		}
		exeEsoList(esoList, true,targetSvr);
	}
	private void sysType(String cguid,List<Eso> esoList,JDBCService srcSvr,DbSvr targetSvr)throws Exception{
		Map data = srcSvr.getOne("select * from Aos_Print_Type where cguid='"+escapeSql(cguid)+"'");
		if(data != null&&!data.isEmpty()){
			Crud crud = new Crud("Aos_Print_Type");
			String feild = "";
			
			Object[] param = new Object[data.size()];
			int i = 0 ;
			for(Object key:data.keySet()){
				feild += (feild =="" ? key : (";"+key));
				param[i++] = data.get(key);
			}
			crud.define(feild, param);
			esoList.add(crud.getInsertEso());
		}
	}
	
	/**
	 * With isAll the list goes to one executeAllEso call; otherwise a chunk is flushed once its
	 * size passes 20, so 45 Esos run as 21, 21 and 3.
	 */
	private void exeEsoList(List<Eso> esoList,boolean isAll,DbSvr dbSvr){
		if(isAll){
			dbSvr.executeAllEso(esoList);
			
		}else{
			List<Eso> batch = new ArrayList<Eso>();
			for(Eso e : esoList){
				batch.add(e);
				if(batch.size() > 20){
					dbSvr.executeAllEso(batch);
					batch = new ArrayList<Eso>();
				}
			}
			if(!batch.isEmpty()){
				dbSvr.executeAllEso(batch);
			}
		}
	}
	
	/**
	 * Depth-first walk that adds every descendant of id, but not id itself, each parent before its
	 * children, recursing where ileaf reads as 0. Either service type is accepted because the
	 * source and target use different query methods.
	 */
	private void getSubTplTypes(String id,List<Map> types,Object dbSvr)throws Exception{
		List<Map> list = null;
		if(dbSvr instanceof JDBCService){
			list = ((JDBCService)dbSvr).getList("select cguid,ileaf from aos_print_type where cparentid='"+escapeSql(id)+"'");
		}else if(dbSvr instanceof DbSvr){
			list = ((DbSvr)dbSvr).getListResult("select cguid,ileaf from aos_print_type where cparentid='"+escapeSql(id)+"'", new Object[0]);
		}else{
			throw new RuntimeException("No DbSvr");
		}
		if(list!=null){
			for(Map m : list){
				types.add(m);
				if(0 == MapUtils.getIntValue(m, "ileaf")){
					getSubTplTypes(MapUtils.getString(m, "cguid"),types,dbSvr);
				}
			}
		}
	}
	
	/**
	 * Runs the same syscolumns query on both databases and returns false, with a message in info,
	 * at the first source column absent from the target, or when either side lists no columns;
	 * extra target columns are allowed.
	 */
	public boolean checkTableColumn(String table,JDBCService srcSvr,DbSvr targetSvr,StringBuilder info)throws Exception{
		String sql = "select name from syscolumns where id = (select id from sysobjects where name= '"+escapeSql(table)+"')";
		List<Map> list = srcSvr.getList(sql);
		if(list!=null&&!list.isEmpty()){
			List<String> srcColList = new ArrayList<String>();
			for(Map m : list){
				srcColList.add(m.get("name").toString());
			}
			//目标库
			list = targetSvr.getListResult(sql, new Object[0]);
			if(list!=null&&!list.isEmpty()){
				List<String> targetColList = new ArrayList<String>();
				for(Map m : list){
					targetColList.add(m.get("name").toString());
				}
				for(String col : srcColList){
					if(!targetColList.contains(col)){
						info.append("目标数据库 "+table+"不存在"+col+"列\n");
						return false;
					}
				}
			}else{
				info.append("目标数据库 "+table+"不存在\n");
				return false;
			}
		}else{
			info.append("源数据库 "+table+"不存在\n");
			return false;
		}
		return true;
	}

	// doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(String value){
		// A null value passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
}
