/*
 * Supports auxiliary accounting items held as maps. It resolves an item type GUID to the names of
 * its entry and reference windows, classifies items by their chsxmtname, joins or filters the
 * selected items, and builds SQL. The two static maps are filled once in the static block and only
 * read afterwards, so getFetchFormByGUID and getReferFormByGUID find them ready. getMxz2SupMap
 * queries a code table and uses getItemSupCodes to relate each leaf row to the requested codes
 * that sit above it in its cFullCode path.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class AssistUtil {
	/** 辅助核算项目*/
	/**辅助核算项目引用取值窗口*/
	private static final Map<String, String> referMap=new HashMap<String, String>();
	
	/**辅助核算项目取值录入窗口*/
	private static final Map<String, String> fetchMap=new HashMap<String, String>();
	
	static{
		init();
	}
	
	private static void init(){
		fetchMap.put("000000000000000001", "gl_cust");
		fetchMap.put("000000000000000002", "gl_dept");
		fetchMap.put("000000000000000003", "gl_empyee");
		fetchMap.put("000000000000000004", "gl_supplier");
		fetchMap.put("000000000000000005", "gl_acctItem1");
		fetchMap.put("000000000000000006", "gl_acctItem2");
		fetchMap.put("000000000000000007", "gl_acctItem3");
		fetchMap.put("000000000000000008", "gl_acctItem4");
		fetchMap.put("000000000000000009", "gl_acctItem5");
		fetchMap.put("000000000000000010", "gl_acctItem6");
		fetchMap.put("000000000000000011", "gl_acctItem7");
		fetchMap.put("000000000000000012", "gl_acctItem8");
		fetchMap.put("000000000000000013", "gl_acctItem9");
		fetchMap.put("000000000000000014", "gl_acctItem10");
		
		fetchMap.put("000000000000000015", "gl_material");
		fetchMap.put("000000000000000016", "gl_storehouse");
		fetchMap.put("000000000000000017", "gl_revenue");
		fetchMap.put("000000000000000018", "gl_outfunc");
		fetchMap.put("000000000000000023", "gl_project");
		
		referMap.put("000000000000000023", "refer_project_neat");
		
	}
	
	/**
	 * Ignores table and always returns "ccode".
	 */
	public static String getOrderBy(String table) {
		return "ccode";
	}
	
	public static boolean isHasCFullCode(String table) {
		List<String> list = new ArrayList<String>();
		list.add("cm_employee");
		list.add("cm_storehouse");
		list.add("gl_reveoutaccttype");
		// The name is lower-cased before the lookup, so "CM_Employee" also counts as lacking
		// cFullCode; every other table is treated as having one.
		return !list.contains(table.toLowerCase());
	}
	
	public static boolean isMaterial(Map item){
		return "CM_Material".equalsIgnoreCase(MapUtils.getString(item, "chsxmtname"));
	}
	
	/**
	 * True when contact is "cust" and the item is a customer, or when contact is "sup" and the
	 * item is a supplier; any other contact value gives false.
	 */
	public static boolean isContactItem(String contact,Map item){
		return isContactCust(contact,item)||isContactSup(contact,item);
	}
	
	public static boolean isContactCust(String contact,Map item){
		return "cust".equals(contact)&&isCustomer(item);
	}

	public static boolean isContactSup(String contact,Map item){
		return "sup".equals(contact)&&isSupplier(item);
	}
	
	
	public static boolean isCustomer(Map item){
		return "CM_Customer".equalsIgnoreCase(MapUtils.getString(item, "chsxmtname"));
	}

	public static boolean isSupplier(Map item){
		return "CM_Supplier".equalsIgnoreCase(MapUtils.getString(item, "chsxmtname"));
	}
	
	public static boolean isProject(Map item){
		return "CM_Project".equalsIgnoreCase(MapUtils.getString(item, "chsxmtname"));
	}
	
	/**
	 * The result maps each leaf cCode found under any requested code to the requested codes that
	 * appear among its ancestors; a leaf whose cFullCode has no "!" maps to null. A null or empty
	 * cCodeList skips the query.
	 */
	public static Map<String,List> getMxz2SupMap(List<String> cCodeList,String tableName){
		Map<String,List> mxz2SupMap=MapUtil.newInstance();
		if(CollectionUtil.isNotEmpty(cCodeList)){
	        String sql="select cCode,cFullCode  from "+tableName+" where ileaf=1 and (";
	        boolean isF=true;
	        for(String cCode:cCodeList){
	        	// Adds one subquery and one ? per code, joined by or, so the array bound below
	        	// matches the placeholders in list order; + concatenates strings inside the
	        	// database's SQL.
	        	sql+=(isF?"":" or ")+" cFullCode like (select cFullCode+'%' from "+tableName+" where ccode=?) ";
	        	isF=false;
	        }
	        sql+=")";
	        List<Map> itemInfoList=DbSvr.getDbService(null).getListResult(sql, cCodeList.toArray());
	        if(itemInfoList!=null){
	        	for(Map item:itemInfoList){
	        		String cCode=MapUtils.getString(item, "ccode");
	        		String[] sups=getItemSupCodes(MapUtils.getString(item, "cfullcode"));
	        		List<String> sList=null;
	        		if(sups!=null){
	        			sList=new ArrayList<String>();
	        			for(String sup:sups){
	        				// Keeps only the ancestors that were requested, e.g. ancestors [01,
	        				// 0101] with cCodeList [01] give [01].
	        				if(cCodeList.contains(sup))
	        					sList.add(sup);
	        			}
	        		}
	        		mxz2SupMap.put(cCode, sList);
	        	}
	        }
		}
		return mxz2SupMap;
	}
	
	/**
	 * Treats cFullCode as a "!"-separated path that ends with the row's own code; the last segment
	 * is cut off and the rest is split, e.g. "01!0101!010101" gives ["01","0101"].
	 */
	public static String[] getItemSupCodes(String cFullCode){
		if(cFullCode.contains("!")){
			cFullCode=cFullCode.substring(0, cFullCode.lastIndexOf("!"));
			return cFullCode.split("!");
		}
		return null;
	}
	
	/**是否具有上下级关系*/
	public static boolean hasSupRelation(String cAcctItemTypeGUID){
		List<String> cGUIDs=new ArrayList<String>();
		cGUIDs.add("000000000000000002");
		
		cGUIDs.add("000000000000000005");
		cGUIDs.add("000000000000000006");
		cGUIDs.add("000000000000000007");
		cGUIDs.add("000000000000000008");
		cGUIDs.add("000000000000000009");
		cGUIDs.add("000000000000000010");
		cGUIDs.add("000000000000000011");
		cGUIDs.add("000000000000000012");
		cGUIDs.add("000000000000000013");
		cGUIDs.add("000000000000000014");
		cGUIDs.add("000000000000000023");
		if(cGUIDs.contains(cAcctItemTypeGUID)){
			return true;
		}
		return false;
	}
	
	/**
	 * Picks the first name available: the referMap entry for the GUID, then a non-blank referForm,
	 * then cSearchUIName read from gl_acctitemtype.
	 */
	public static String getReferFormByGUID(String cGUID,String referForm){
		if(referMap.keySet().contains(cGUID)){
			return referMap.get(cGUID);
		}
		if(StringUtil.isNotBlank(referForm))
			return referForm;
		
		return DbSvr.getDbService(null).getStringResult("select t.cSearchUIName from gl_acctitemtype t where t.cguid=?",new Object[]{cGUID});
	}

	public static String getFetchFormByGUID(String cGUID){
		return fetchMap.get(cGUID);
	}
	
	/**
	 * Each item must hold non-null chsxmlxguid and chsxmuiname, because toString is called on
	 * both; chsxmviid becomes null for types that are absent from fetchMap.
	 */
	public static void addFactchToHsxm(List<Map> hsxm){
		if(hsxm!=null){
			for(Map item:hsxm){
				String chsxmlxguid=item.get("chsxmlxguid").toString();
				item.put("chsxmviid", getFetchFormByGUID(chsxmlxguid));
				item.put("chsxmuiname",getReferFormByGUID(chsxmlxguid,item.get("chsxmuiname").toString()));
			}
		}
	}
	
	/**
	 * Joins the GUIDs of the selected items with commas, e.g. selected A and B build ",A,B", and
	 * removing the first comma gives "A,B"; a null list or no selection gives "".
	 */
	public static String getHxsmGuidStr(List<Map> hsxm) {
		String str = "";
		if (hsxm != null) {
			for (Map item : hsxm) {
				if (isHsxmSelected(item)) {
					str += "," + item.get("chsxmlxguid").toString();
				}
			}
			str = str.replaceFirst(",", "");
		}
		return str;
	}
	
	/**
	 * Builds a filter that keeps the rows of alias whose cGUID has account lines for the
	 * comma-separated types; blank input gives "".
	 */
	public static String getAcctItemTypeCondition(String acctItemType,String alias){
		if(StringUtil.isNotBlank(acctItemType)){
			StringBuilder condi=new StringBuilder(" and "+alias+".cGUID in (select a.cAcctGUID from (select cAcctGUID from gl_accountline where ");
			String[] items=acctItemType.split(",");
			for(String item:items){
				// Single quotes are doubled so each type stays inside its SQL literal.
				condi=condi.append(" or cAcctItemTypeGUID='").append(item.replace("'", "''")).append("'");
			}
			// Requires count(*) to equal the number of types, so "A,B" keeps an account only when
			// it has exactly two matching lines.
			condi=condi.append(") a group by a.cAcctGUID having count(*)=").append(items.length);
			// replaceFirst drops the first "or" in the text, which removes the connective before
			// the first type.
			return condi.append(") ").toString().replaceFirst("or", "");
			
		}
		return "";
	}
	
	public static String getHsxmKeys(List<Map> hsxm){
		return null;
	}
	
	/**
	 * An item counts as selected when assisttype's string form is "1"; a missing value counts as
	 * not selected.
	 */
	public static boolean isHsxmSelected(Map item){
		Object assisttype=item.get("assisttype");
		if(assisttype!=null&&"1".equals(assisttype.toString())){
			return true;
		}
		return false;
	}
}
