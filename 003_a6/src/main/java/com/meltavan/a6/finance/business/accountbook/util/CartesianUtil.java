/*
 * Builds every combination of codes taken from several lists, one row map per combination, keyed
 * by the names in the input map. The constructor numbers the keys in the input's iteration order.
 * execute then fills the first row through leftMove and walks the rest through downMove like an
 * odometer, with indexMap holding the current position on each level.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartesianUtil {
	/**
	 * Maps a level number to its value list; keyMap and sizeMap use the same numbering.
	 */
	private Map<Integer,List> dataMap=new HashMap<Integer,List>();
	private Map<Integer,String> keyMap=new HashMap<Integer,String>();
	private Map<Integer,Integer> sizeMap=new HashMap<Integer,Integer>();
	private Map<Integer,Integer> indexMap=new HashMap<Integer,Integer>();
	private Map curRow;
	private int curLevel;
	private boolean hasEmptyItem;
	private List<Map> result;
	
	/**
	 * Map的key 作为每个字段的名称。value是List<Map> 字段值列表。每个Map中应包括code,name
	 * @param data
	 */
	public CartesianUtil(Map<String,List> data){
		int i=0;
		for(String key:data.keySet()){
			List l=data.get(key);
			if(l==null||l.isEmpty()){
				// Any null or empty list means there are no combinations; execute then returns
				// null, because result is never created.
				hasEmptyItem=true;
				break;
			}
			
			dataMap.put(i, l);
			keyMap.put(i, key);
			sizeMap.put(i, l.size());
			i++;
		}
	}
	
	/**
	 * Gives the product of the list sizes, e.g. lists of 2, 3 and 2 codes give 12 rows, as main
	 * prints.
	 */
	public List<Map> execute(){
		if(!hasEmptyItem){
			init();
			leftMove();	
		}
		
		return result;
	}
	
	private void init(){
		result=new ArrayList<Map>();
		curRow=MapUtil.newInstance();
		result.add(curRow);
		curLevel=-1;
	}
	
	
	/**
	 * 在同一层中左侧移动(从左侧移到右侧，竖着移动)
	 */
	public void leftMove(){		
		// The recursion sets index 0 on each level in turn, so the first row takes the first code
		// of every list before downMove starts.
		curLevel++;
		indexMap.put(curLevel, 0);
		setValue();
		if(curLevel<keyMap.size()-1){
			leftMove();
		}else{
			downMove();
		}
	}
	
	/**
	 * 在同一层中下移动(从上侧移到下侧，竖着移动)
	 */
	public void downMove(){
		// Advances the current level if it has values left. Otherwise it steps up one level, and the
		// lower levels are later reset to index 0.
		while(true){
			int curIndex=indexMap.get(curLevel);
			if(curIndex<sizeMap.get(curLevel)-1){
				indexMap.put(curLevel, curIndex+1);
				// A copy is needed so each row keeps its own values; changing the shared map would
				// alter rows already in result.
				Map m=MapUtil.newInstance();
				m.putAll(curRow);
				curRow=m;
				result.add(curRow);
				setValue();
				while(curLevel<keyMap.size()-1){
					curLevel++;
					indexMap.put(curLevel, 0);
					setValue();
				}
			}else{
				if(curLevel==0){
					return ;
				}else{
					curLevel--;
				}
			}
		}
	}
	
	/**
	 * Only the element's "code" is stored, under the level's key; other entries such as name are
	 * not copied.
	 */
	private void setValue(){
		String key=keyMap.get(curLevel);
		Map m=(Map)dataMap.get(curLevel).get(indexMap.get(curLevel));
		curRow.put(key, m.get("code"));
	}
	
	public static void main(String[] args) {
		Map<String,List> data=MapUtil.newInstance();
		List<Map> list=new ArrayList<Map>();
		Map m;
		m=MapUtil.newInstance();
		m.put("code", "a1");
		list.add(m);
		m=MapUtil.newInstance();
		m.put("code", "a2");
		list.add(m);
		data.put("k1", list);
		
		list=new ArrayList<Map>();
		m=MapUtil.newInstance();
		m.put("code", "b1");
		list.add(m);
		m=MapUtil.newInstance();
		m.put("code", "b2");
		list.add(m);
		m=MapUtil.newInstance();
		m.put("code", "b3");
		list.add(m);
		data.put("k2", list);
		
		list=new ArrayList<Map>();
		m=MapUtil.newInstance();
		m.put("code", "c1");
		list.add(m);
		m=MapUtil.newInstance();
		m.put("code", "c2");
		list.add(m);
		data.put("k3", list);
		
		CartesianUtil cu=new CartesianUtil(data);
		List<Map> res=cu.execute();
		for(Map r:res){
			System.out.println(r);
		}
		System.out.println(res.size());
		
	}
}
