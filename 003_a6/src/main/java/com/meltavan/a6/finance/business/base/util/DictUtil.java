/*
 * Loads dictionary definitions and turns list values into string arrays. getTable reads the shared
 * dict/Mapping.xml and the per-dictionary dict/<dict>.xml from the classpath and unmarshals them
 * through MappingUtil into a Table. The array helpers convert List values and replace null entries
 * with "".
 */
package com.meltavan.a6.finance.business.base.util;

import com.meltavan.platform.util.RsUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.core.io.Resource;

public class DictUtil {
	
	public static Table getTable(String path,String dict) throws Exception{
		HashMap<String, Table> xmlMap=new HashMap<String, Table>();
		Table table=new Table();
		if(xmlMap.containsKey(dict)){
			table=(Table)BeanUtils.cloneBean(xmlMap.get(dict));
		}else{
			
			String filePattern1 = "classpath*:dict/Mapping.xml";
			
			Resource[] rArr1 = RsUtil.findFiles(filePattern1);
			
			// Only the first matching resource is used; if nothing matches, indexing [0] throws.
			URL url1 = rArr1[0].getURL();
			
			String filePattern2 = "classpath*:dict/"+dict+".xml";
			
			Resource[] rArr2 = RsUtil.findFiles(filePattern2);
			
			URL url2 = rArr2[0].getURL();
			table=(Table)MappingUtil.unmarshall(url1,url2);
			xmlMap.put(dict, table);
		}
		return table;
	}
	@SuppressWarnings("unchecked")
	public static String[] listToArray(Object o){
		String[] arrayTemp = null;
		List listTemp = null;
		if(o!=null){
			if(o instanceof List){
				listTemp = ((List)o);
			}
			else if(o instanceof String[]){
				arrayTemp = (String[])o;
				return arrayTemp;
			}
			if(listTemp!=null && !listTemp.isEmpty()){
				arrayTemp = (String[])listTemp.toArray(new String[listTemp.size()]);
				if(arrayTemp!=null && arrayTemp.length > 0){
					for(int i=0;i < arrayTemp.length;i++){
						if(arrayTemp[i]==null)
							arrayTemp[i] = "";
					}
				}
			}
		}
		
		return arrayTemp;
	}
	@SuppressWarnings("unchecked")
	public static String[][] listToArrays(Object o){
		String[][] arraysTemp = null;
		if (o != null) {
			List<List> listTemp = ((List) o);
			if (!listTemp.isEmpty()) {
				List<String>[] lTemp = (List<String>[]) listTemp.toArray(new List[listTemp.size()]);
				arraysTemp = new String[lTemp.length][];
				for (int i = 0; i < lTemp.length; i++) {
					String[] sTemp =listToArray(lTemp[i]);
					arraysTemp[i] = sTemp;
				}
			}
		}
		return arraysTemp;
	}
	
	
}
