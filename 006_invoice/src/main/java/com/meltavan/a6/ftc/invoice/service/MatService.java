/*
 * Creates material records for the rows returned by the needCreate query and links them back to
 * invoice lines. doCreate first gets or creates the single material class, drops rows without a
 * name, and fills in each remaining map in place. It then inserts all the maps in one call. After
 * the insert it runs the write-back statement and then the cleanup statement, and that order
 * matters because the write-back needs the new materials to exist. decrypt runs its statement
 * between the encryption service's before and after calls.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.finance.business.invoice.service.EncryptService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MatService {
	private DbSvr dbSvr = DbSvr.getDbService(null);
	private EncryptService encryptService = new EncryptService();
	
	public void decrypt() {
		
		encryptService.beforeQuery(dbSvr);
		dbSvr.executeId("outputBasicInformationSys.decrypt", new HashMap());
		encryptService.afterQuery(dbSvr);
	}
	
	public List<Map> getNeedCreate(){
		return dbSvr.queryIdForList("outputBasicInformationSys.needCreate");
	}
	
	
	/**
	 * Reuses the cguid from the first row of hasMatClass when there is one; otherwise it inserts a
	 * new class row with a fresh key and returns that key.
	 */
	public String doCreateClass(){
		Map m = dbSvr.queryIdFirstRow("outputBasicInformationSys.hasMatClass");
		
		if (m!=null&&!m.isEmpty()){
			return m.get("cguid").toString();
		} else  {
			Map map = new HashMap();
			String s = SimpleKey.getInstance().genKey();
			map.put("cguid", s);
			map.put("ccode", "kpfl");
			map.put("cname", "开票系统物品分类");
			map.put("istatus", 1);
			map.put("cparentid", "000000");
			map.put("ileaf", 1);
			map.put("ilevel", 1);
			map.put("cfullcode", "kpfl");
			map.put("cinnercode", "kpfl");
			dbSvr.insertRow("CM_MatClass", map);
			return s;
		}
	}
	
	public void doCreate(List<Map> list){
		String classid = doCreateClass();
		ClearNullMatName(list);
		for (Map map : list) {
			String id = SimpleKey.getInstance().genKey();
			map.put("cguid",id);
			map.put("cmatcguid",classid);
			// A new code is generated for each row and stored both as cmatcode and ccode, while
			// cname is copied from cmatname.
			String code = BusinessKey.initAsStaticPrefixKey("kfwp", 6).genKey(null);
			map.put("cmatcode",code);
			map.put("istatus", 1);
			map.put("ccode",code);
			map.put("cname",map.get("cmatname"));
		}
		dbSvr.insertAll("cm_material",list);
		doReturnToInvoice();
		cleanVarMatField();
	}   
	public void ClearNullMatName(List list){
		Iterator<Map> sListIterator = list.iterator();   
		while(sListIterator.hasNext()){  
		
		    Map m= sListIterator.next();  
		  
		    // Rows whose cmatname is null or empty are removed from the caller's list before any
		    // key is generated.
		    if(null!=m.get("cmatname")&&!"".equals(m.get("cmatname"))){
		    	continue;
		    } else {
		    	sListIterator.remove();  
		    }
		    } 
		}
	
	public void doReturnToInvoice(){
		//执行回写工作
		dbSvr.executeId("outputBasicInformationSys.updateInvoiceLineMatId");
	}
	
	public void cleanVarMatField(){
		//清理相关变量
		dbSvr.executeId("outputBasicInformationSys.cleanVarMat");
	}
	
	/**
	 * Runs the whole creation flow against the default database.
	 */
	public static void main(String[] args) {
		MatService service = new MatService();
		List<Map> list = service.getNeedCreate();
		System.out.println(list);
		service.doCreate(list);
	}
	

}
