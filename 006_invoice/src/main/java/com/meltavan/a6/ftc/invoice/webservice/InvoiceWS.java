/*
 * Exposes invoice import as an XFire web service. saveXMLInvoice parses an XML body with a
 * head/accid element and data/row elements, checks that the account's database exists, and turns
 * each row into a field map through getTitleMap and getImportData. It then passes the list to
 * saveInvoice, which hands it to WebInvoImportService and returns that service's error strings.
 * getImportData reformats dates, derives year and month from the check date, looks up the supplier
 * GUID by tax number through getCustNoMap, and fills fixed status fields. saveInvoice and getUser
 * both store the account ID in the HTTP session of the current request. Errors come back as
 * numbered error elements joined into one string, so an empty result means none were reported.
 */
package com.meltavan.a6.ftc.invoice.webservice;

import com.meltavan.a6.ftc.invoice.service.WebImportService;
import com.meltavan.a6.ftc.invoice.service.WebInvoImportService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;

import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.codehaus.xfire.transport.http.XFireServletController;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class InvoiceWS implements IInvoiceWS {
	/**
	 * Reads cValue from the first AOS_PREF_VALUE row whose cCode equals the given code; get(0)
	 * fails when no row matches.
	 */
	private String getCSFromDB(String accountID,String A6_TX_TaxAmtDecLen){
		DbSvr db;
		try {
			db = DbSvr.getDbService(accountID);
		} catch (Exception e) {
			// Any failure to open the account's database becomes a CodeException that carries the
			// account ID as its message parameter.
			throw new CodeException("ftcVaInvoiceException.invoiceAccountImport", new String[]{accountID});
		}
		String sql = "select cValue from AOS_PREF_VALUE where cCode='"+A6_TX_TaxAmtDecLen+"'";
		List<Map> l = db.getListResult(sql);
		return l.get(0).get("cValue").toString();
	}
	
	/**
	 * Resolves the account's database, records the account ID in the caller's session, then
	 * delegates the whole list to an importer for TX_InputVATInvoice and returns its error list
	 * unchanged.
	 */
	@SuppressWarnings("unchecked")
	public List<String> saveInvoice(String accountID,List<Map> datas){
		DbSvr db;
		try {
			db = DbSvr.getDbService(accountID);
		} catch (Exception e) {
			throw new CodeException("ftcVaInvoiceException.invoiceAccountImport", new String[]{accountID});
		}
		String cover = "true";
		// Takes the request of the current XFire call, so this method is meant to run inside a
		// service request.
		HttpServletRequest request = XFireServletController.getRequest();
		HttpSession session = request.getSession();
		session.setAttribute("accountID", accountID );
		System.out.println("saveInvoice 请求地址："+request.getRemoteAddr()+",会话创建时间："+session.getCreationTime());		
		WebInvoImportService bean = (WebInvoImportService)Context.getBean("importSvr");
		WebImportService importSvr = WebInvoImportService.getInstance("TX_InputVATInvoice", cover, db);
		List<String> errors = importSvr.serviceimportData(datas,db);
		String rtn = null;
		return errors;
	}
	
	/**
	 * Checks run in a fixed order: parse, head element, accid element, account existence, then
	 * rows. Each failure returns a single error0 element at once, before anything is imported.
	 */
	public String saveXMLInvoice(String XML) {
		String cover = "true";
		File file = null;
		Document doc = null;
		StringBuffer result = new StringBuffer("");
		try {
			// 禁止加载外部实体和外部DTD
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = reader.read(new StringReader(XML));
		} catch (DocumentException | SAXException e) {
			result = result.append("<error0>文件解析出错<error0/>");
			return result.toString();
		}
		String accountID = "";
		int i=0;
		if(null == doc || doc.toString().equals("")){
			result = result.append("<error0>文件无数据<error0/>");
			return result.toString();
		}
		Element data = doc.getRootElement().element("head");
		if(null == data || data.toString().equals("")){
			result = result.append("<error0>文件无数据<error0/>");
			return result.toString();
		}
		
		Element accid = data.element("accid");
		if(accid == null || accid.toString().equals("")){
			result = result.append("<error0>所选帐套ID不能为空<error0/>");
			return result.toString();
		}
		accountID = accid.getText();
		try{
			// Called only to confirm that the account exists; the returned service is discarded,
			// and saveInvoice opens it again.
			DbSvr.getDbService(accountID);			
		}catch(Exception e){
			result = result.append("<error0>你选择的帐套ID是"+accountID+"，该帐套不存在<error0/>");
			return result.toString();
		}
		Map<String, String> titleMap = getTitleMap();
		// The list is empty when the body has no data element or no row children, which gives the
		// row error below.
		List<Map> datas = getImportData(doc, titleMap, accountID);
		if(datas.size()==0){
			result = result.append("<error0>所选帐套row不能为空<error0/>");
			return result.toString();
		}
		List<String> errors = new ArrayList<String>();
		if(errors.size() ==0){
			errors = this.saveInvoice(accountID,datas);
		}
		if(errors.size()>0){
			// The counter starts at 0, so two errors produce error0 followed by error1, in the
			// order saveInvoice returned them.
			for(int j=0;j<errors.size();j++){
				result = result.append("<error"+i+">"+errors.get(j)+"<error"+i+"/>");
				i++;
			}
		}
		return result.toString();
	}

	//XML元素名到字段名的映射
	private Map<String,String> getTitleMap() {
		// Child elements whose names are not keys here are ignored by getImportData.
		Map<String,String> titleMap = new HashMap<String,String>();
		titleMap.put("dm","cCode");
		titleMap.put("hm","cInvoiceCode");
		titleMap.put("xf","cSupTaxNo");
		titleMap.put("kr","dInvoiceDate");
		titleMap.put("je","iNTaxAmount");
		titleMap.put("se","iTaxAmount");
		titleMap.put("rq","iCheckTime");
		titleMap.put("ds","iDataSource");
		titleMap.put("bc","cBillCode");
		titleMap.put("sl","iTaxRate");
		titleMap.put("mw","vPassWord");
		titleMap.put("gd","FixedAssets");
		return titleMap;
	}

	/**
	 * Builds one map per row element, keyed by field name. Any exception while normalising a row
	 * is printed, and the row is still added with only the fields set before the failure.
	 */
	@SuppressWarnings("unchecked")
	private List<Map> getImportData(Document doc, Map<String,String> titleMap,String accountID) {
		List<Map> datas = new ArrayList<Map>();
		
		Element data = doc.getRootElement().element("data");
		if(data == null){
			return datas;
		}
		
		// A single Calendar serves every row; it is reset from each row's check date before year
		// and month are read.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dashDateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
		SimpleDateFormat compactDateFormat = new SimpleDateFormat( "yyyyMMdd" );
		// Supplier lookup is loaded once per import, not once per row.
		Map supNoMap = getCustNoMap("CM_Supplier",accountID);
		
		Iterator t=data.elementIterator( "row" );
		while(t.hasNext()){
			Element row = (Element)t.next();
			Map m = new HashMap();
			Iterator f=row.elementIterator();
			while(f.hasNext()){
				Element field = (Element)f.next();
				if(titleMap.containsKey(field.getName())){
					m.put(titleMap.get(field.getName()), field.getText());
				}
			}
			try {
				if(m.containsKey("dInvoiceDate") && m.get("dInvoiceDate")!=null && !m.get("dInvoiceDate").toString().trim().equals("")){
					// Invoice date goes from compact to dashed form, for example 20080117 to
					// 2008-01-17.
					m.put("dInvoiceDate", dashDateFormat.format(compactDateFormat.parse(m.get("dInvoiceDate").toString())));
				}
				if(m.containsKey("iCheckTime") && m.get("iCheckTime")!=null && !m.get("iCheckTime").toString().trim().equals("")){
				// A check date containing a dash is kept as given and parsed in dashed form;
				// otherwise it is parsed compactly and rewritten. Example: 2008-04-03 gives iYear
				// 2008 and iMonth 4, since Calendar months count from zero.
				if(m.get("iCheckTime").toString().contains("-")){
						m.put("iCheckTime",m.get("iCheckTime"));
						c.setTime(dashDateFormat.parse(m.get("iCheckTime").toString()));
					}else{
						Date iCheckTime = compactDateFormat.parse(m.get("iCheckTime").toString());
						m.put("iCheckTime", dashDateFormat.format(iCheckTime));
						c.setTime(iCheckTime);
					}
					m.put("iDataSource", "1");
					m.put("iYear", c.get(Calendar.YEAR));
					m.put("iMonth", c.get(Calendar.MONTH)+1);
				}else{
					// Without a check date, iYear and iMonth are empty strings rather than
					// numbers.
					m.put("iDataSource", "1");
					m.put("iYear", "");
					m.put("iMonth", "");
				}
				//供应商GUID
				if(m.containsKey("cSupTaxNo")){
					// A tax number not found in CM_Supplier yields a null GUID.
					m.put("cSupGUID", supNoMap.get(m.get("cSupTaxNo")));
				}

				if(m.containsKey("iNTaxAmount") && m.get("iNTaxAmount")!=null && !m.get("iNTaxAmount").toString().trim().equals("") && m.containsKey("iTaxAmount") && m.get("iTaxAmount")!=null && !m.get("iTaxAmount").toString().trim().equals("")){
					BigDecimal iTaxAmount = new BigDecimal(m.get("iTaxAmount").toString());
					// A positive tax amount marks the invoice as not red (0), and zero or negative
					// marks it red (1). For example, 7030.54 gives 0 and -5 gives 1. A non-numeric
					// amount throws, skipping the defaults below.
					if(iTaxAmount.compareTo(BigDecimal.ZERO)>0){
						m.put("iRedInvo", 0);
					}else{
						m.put("iRedInvo", 1);
					}
				}
				
				if(m.containsKey("iTaxAmount") && m.get("iTaxAmount")!=null && !m.get("iTaxAmount").toString().trim().equals("")){
					BigDecimal iTaxAmount = new BigDecimal(m.get("iTaxAmount").toString());
					if(iTaxAmount.compareTo(BigDecimal.ZERO)>0){
						m.put("iRedInvo", 0);
					}else{
						m.put("iRedInvo", 1);
					}
				}
				// Every row that gets this far receives the same status values.
				m.put("iTaxInvoCat", 1);
				m.put("iStatus", 1);
				m.put("iCheckResult", 1);
				m.put("iDeduction", "-1");
				m.put("cGUID", SimpleKey.getInstance().genKey());

				
				//取单据号
				WebInvoImportService webImportService = new WebInvoImportService();
				// Overwrites any value from a bc element with a freshly issued TI bill code.
				m.put("cBillCode", webImportService.getInvBillCode("TI"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			datas.add(m);
		}
		return datas;
	}
	
	//cRegCode到cGUID的映射
	protected Map getCustNoMap(String tableName,String accountID) {
		Map custNoMap = new HashMap();
		DbSvr db;
		try {
			db = DbSvr.getDbService(accountID);
		} catch (Exception e) {
			throw new CodeException("ftcVaInvoiceException.invoiceAccountImport", new String[]{accountID});
		}
		// Supplier rows sharing a cRegCode overwrite one another, so the last one returned wins.
		List<Map> list = db.getListResult("select cRegCode,cGUID from "+tableName);
		for(Map m : list){
			custNoMap.put(m.get("cRegCode"), m.get("cGUID"));
		}
		return custNoMap;
	}

	public String test(String testStr) {
		// Returns null whatever the input.
		return null;
	}
	
	/**
	 * 获取用户信息
	 */
	public String[] getUser(String accountID){
		System.out.println("税务端配置帐套，获取用户信息，链接帐套："+accountID);
		DbSvr dbSvr = null;
		try {
			dbSvr = DbSvr.getDbService(accountID);
		} catch (Exception e) {
			throw new CodeException("ftcVaInvoiceException.invoiceAccountImport", new String[]{accountID});
		}
		// Only users with iENABLE=1 are listed.
		List userList = dbSvr.getListResult("select * from AOS_RMS_USER where iENABLE=1");
		HttpServletRequest request = XFireServletController.getRequest();
		HttpSession session = request.getSession();
		session.setAttribute("accountID", accountID );
		System.out.println("saveInvoice 请求地址："+request.getRemoteAddr()+",会话创建时间："+session.getCreationTime());
		System.out.println(accountID+"_");
		// A null result yields null instead of an empty array.
		if(userList == null)return null;
		String[] rtn = new String[userList.size()];
		for(int i=0;i<userList.size();i++){
			Map m = (Map)userList.get(i);
			// Each entry joins cPKID and cDESCP with '#'; for example U01 and Admin give
			// U01#Admin.
			rtn[i] = m.get("cPKID")+"#"+m.get("cDESCP");
		}
		return rtn;
	}

	/**
	 * Checks eight required fields in each row and appends one error element per missing or empty
	 * field. The counter runs across all rows, so a first row missing cCode and a second missing
	 * iTaxRate give error0 and error1.
	 */
	public String chickDatas(List<Map> datas){
		int i=0;
		StringBuffer result = new StringBuffer("");
		for(Map m:datas){
			if(m.get("cCode")==null || m.get("cCode").toString().equals("")){
				result = result.append("<error"+i+">发票代码不能为空<error"+i+"/>");
				i++;
			}
			if(m.get("cInvoiceCode") == null || m.get("cInvoiceCode").toString().equals("")){
				result = result.append("<error"+i+">发票号码不能为空<error"+i+"/>");
				i++;
			}
			if(m.get("cSupTaxNo") == null || m.get("cSupTaxNo").toString().equals("")){
				result = result.append("<error"+i+">供应商纳税识别号不能为空<error"+i+"/>");
				i++;
			}
			if(m.get("iCheckTime") == null || m.get("iCheckTime").toString().equals("")){
				result = result.append("<error"+i+">认证日期不能为空<error"+i+"/>");
				i++;
			}
			if(m.get("dInvoiceDate") == null || m.get("dInvoiceDate").toString().equals("")){
				result = result.append("<error"+i+">开票日期不能为空<error"+i+"/>");
				i++;
			}
			if(m.get("iTaxAmount") == null || m.get("iTaxAmount").toString().equals("")){
				result = result.append("<error"+i+">发票税额不能为空<error"+i+"/>");
				i++;
			}
			if(m.get("iNTaxAmount") == null || m.get("iNTaxAmount").toString().equals("")){
				result = result.append("<error"+i+">无税金额不能为空<error"+i+"/>");
				i++;
			}
			if(m.get("iTaxRate") == null || m.get("iTaxRate").toString().equals("")){
				result = result.append("<error"+i+">税率不能为空<error"+i+"/>");
				i++;
			}
		}
		return result.toString();
	}
}
