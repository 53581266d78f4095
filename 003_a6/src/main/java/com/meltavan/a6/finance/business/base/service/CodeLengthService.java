/*
 * Keeps the account code length of each level in codeLengthMap, read from the database.
 * loadCodeLength rebuilds the map on every call, either from the stored level rows or, when there
 * are none, by taking level 1's length from an existing top-level account code and saving it.
 * getCodeLength and getCodeRealLength reload before answering. saveCodeLength replaces both the
 * stored rows for a class and the cached map.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CodeLengthService {
	private DbSvr db=DbSvr.getDbService(null);
	private Map<String,String> codeLengthMap;
	/**
	 * 加载编码长度
	 */
	public void loadCodeLength()
	{		
		List<Map> l = db.queryIdForList("account_search.queryCodeLength");
		codeLengthMap=new HashMap<String, String>();
		if(l==null || l.size()==0)
		{
			// With no stored lengths, the first level-1 account decides level 1: code "1001"
			// stores length 4. With no such account, the map stays empty.
			String code=db.getStringResult("select top 1 ccode from gl_account where ilevel=1");
			if(StringUtils.isNotBlank(code))
			{				
				Map param=new HashMap();
				param.put("cguid", SimpleKey.getInstance().genKey());
				param.put("ilength", code.length());
				db.executeId("account_search.initCodeLength", param);
				codeLengthMap.put("1", String.valueOf(code.length()));
			}
			
		}
		else
		{			
			for(Map m:l)
			{
				codeLengthMap.put(m.get("iLevel").toString(), m.get("iLength").toString());
			}
		}
	}
	/**
	 * 获取某级编码的长度
	 */
	public int getCodeLength(int level)
	{
		loadCodeLength();
		System.out.print(codeLengthMap);
		if(codeLengthMap.containsKey(level+""))
		{
			return Integer.parseInt(codeLengthMap.get(level+"").toString());
		}
		else
		{			
			// Levels without a stored length default to 2.
			return 2;
		}
	}
	
	public int getCodeRealLength(int iLevel)
	{
		int i=0;
		loadCodeLength();
		// Sums the lengths of levels 1 to iLevel: lengths 4, 2, 2 give 8 for level 3. A missing
		// level anywhere in that range returns 49, and an iLevel below 1 returns 0.
		for(int j=1;j<=iLevel;j++)
		{
			if(!codeLengthMap.containsKey(j+""))
			{
				i=49;
				break;
			}
			i+=Integer.parseInt(codeLengthMap.get(j+"").toString());
		}
		return i;
	}
	
	public void saveCodeLength(List<Map> list,String name)
	{
		// The existing length rows for the named class are deleted before the inserts, so the list
		// must contain every level.
		String cClassDataGUID=db.getStringResult("select cGUID from CO_ClassData where cName = ?",new Object[]{name});
		db.executeId("account_delete.deleteAccountCodeLength", new Object[]{cClassDataGUID});
		Crud crud=new Crud("CO_ClassDataCodeLength");
		String insertFields="cGUID;cClassDataGUID;iLevel;iLength;iStatus";
		List<Eso> esos=new ArrayList<Eso>();
		codeLengthMap=new HashMap<String, String>();
		for(Map m:list)
		{
			Object[] values= new Object[5];
			values[0]=SimpleKey.getInstance().genKey();
			values[1]=cClassDataGUID;
			values[2]=m.get("iLevel");
			values[3]=m.get("iLength");
			values[4]=1;
			crud.define(insertFields, values);
			esos.add( crud.getInsertEso());
			codeLengthMap.put(m.get("iLevel").toString(), m.get("iLength").toString());
		}
		// All inserts are sent together after the loop.
		db.executeAllEso(esos);
		
	}
}
