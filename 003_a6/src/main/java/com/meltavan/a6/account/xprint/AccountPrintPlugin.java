/*
 * Serves the print screen: it answers submitted actions by finding print templates, pulling data
 * from the parent form, formatting numeric columns and returning the results. For paged printing,
 * the parent form is resubmitted with its own action so it fills HEAD and DETAIL on a copy of the
 * bus. Each page's rows are then formatted and written as a numbered JSON file in a per-user cache
 * folder. An index map is returned holding page ranges per book, the template XML and the system
 * variables. Later "getPageData" requests read those page files back, but only from a folder of
 * the current user. Each time print data is collected, that user's cache folders older than one
 * day are deleted on a background thread.
 */
package com.meltavan.a6.account.xprint;

import com.meltavan.a6.finance.business.accountbook.util.Key;
import com.meltavan.a6.finance.business.accountbook.util.MapUtil;
import com.meltavan.a6.finance.business.accountbook.util.MathUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.aos.xprint.common.ExcelExportUtil;
import com.meltavan.aos.xprint.common.TemplatePrintUtils;
import com.meltavan.aos.xprint.vo.Entity;
import com.meltavan.aos.xprint.vo.Template;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 打印插件，打印显示入口
 * 
 */
public class AccountPrintPlugin extends Plugin implements SubmitListener {

	public static final String TEMPLATE_ID = "templateId";
	public static final String TEMPLATE_CODE = "templateCode";
	public static final String TYPE_CODE = "typeCode";
	public static final String TYPE_ID = "typeId";
	/**
	 * Bus key whose value "simpleprint" selects single-list printing; any other value, including
	 * none, takes the multi-book path driven by "printAssistList".
	 */
	public static final String PRINT_TYPE_ID = "sp_printype";
	
	/**
	 * Each print run writes into its own subfolder here, named "<userId>_<generated key>"; cleanup
	 * and the read check both rely on that prefix.
	 */
	public static final String PRINT_CACHE_DIR = ProductInfo.getWebRealPath() + "printtempdir" + File.separator ;
	/**
	 * Cache lifetime in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, one day.
	 */
	public static final long PRINT_CACHE_LIVETIME = 24*60*60*1000l ; 
	// 父表单ID， Form参数
	private static final String PARENT_FORMID = "parentFormid";
	// 父表单动作ID， Form参数
	private static final String PARENT_ACTION = "action";

	/**
	 * Dispatches on the bus action name; an action not listed here leaves the form's return value
	 * unset.
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		if (bus.isAction("getTemplateId")) {
			form.setReturn(getTemplateId(form, bus));
		}else if (bus.isAction("initPage")) {
			initPage(form, bus);
		} else if (bus.isAction("getSysVar")) {
			getSysVarData(form, bus);
		} else if (bus.isAction("getPrintList")) {
			getPrintList(form, bus);
		}else if (bus.isAction("getData")) {
			getPrintData(form, bus);
		}else if (bus.isAction("getPrintList2")) {
			getPrintList2(form, bus);
		}else if (bus.isAction("getPageData")) {
			// 获取对应页码信息
			String filename = bus.getString("filename");
			int curPage = MapUtils.getInteger(bus,"curpage", 0);
			int pagenum = MapUtils.getInteger(bus,"pagenum", 0);
			String pageData = getJsonData(bus.getString("path"), filename);
			// The saved page JSON holds the literal text "PrintPageInfo();", replaced here by
			// "pagenum-curpage", so pagenum 12 and curpage 3 give "12-3". A rejected or missing
			// file yields "", and the replace then changes nothing.
			pageData = pageData.replace("PrintPageInfo();", pagenum + "-" + curPage);
			form.setReturn(pageData);
		} else if (bus.isAction("getTemplate")) {
			String templateId = bus.getString("templateId");
			if (StringUtil.isBlank(templateId)) {
				return;
			}
			Template template = TemplatePrintUtils.getTemplateById(templateId);
			// Returns the template content with nested parts included, the same form that
			// setReturn sends for paged printing.
			form.setReturn(template.getCtemplateWithNested());
		} else if (bus.isAction("getBankTemplate")) {
			getBankTemplate(form, bus);
		}
	}

	private  void getBankTemplate(AbstractForm form, DataMsgBus bus)
	{
		// Setting the code lets getTemplateId look the template up by code, but only when the bus
		// carries no templateId, because an id always takes precedence over a code.
		bus.send(TEMPLATE_CODE, "banktemplate");
		Template[] templates = getTemplate(form,bus);
		if (templates == null) {
			form.setReturn("no_template");
			return;
		}
		Template template = templates[0];
		// Only the first template is used, and its plain content is returned rather than the
		// nested form.
		form.setReturn(template.getCtemplate());
	}

	/**
	 * 清除原有请求遗留文件
	 * @param bus
	 */
	private void clearCachePrintData(DataMsgBus bus){
		// Captured as a final local so the anonymous filter and the cleanup thread can read it.
		final String userId = SessionHelper.getCurrentUserId();
		File cachePrintDir = new File(PRINT_CACHE_DIR);
		// 过滤，只找当前用户的缓存文件
		final File[] allDetailDirs = cachePrintDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// 非当前用户的，保留
				if(!file.getName().startsWith(userId + "_")){
					return false ;
				}
				// 未超时清理时间，保留
				if(file.lastModified() + PRINT_CACHE_LIVETIME > System.currentTimeMillis()){
					return false ;
				}
				return true ;
			}
		});
		// listFiles returns null when the cache folder does not exist yet, so that case is
		// skipped. Deletion runs on a new thread so the print request does not wait for it.
		if(allDetailDirs != null && allDetailDirs.length > 0){
			new Thread(){
				@Override
				public void run() {
					// 删除超时的缓存文件
					for (File dir : allDetailDirs) {
						deleteFile(dir);
					}
				}
				// Recurses into children first, because File.delete removes a directory only when
				// it is empty.
				private void deleteFile(File file) {
					if(file.isDirectory()){
						File[] files = file.listFiles();
						if(files != null && files.length > 0){
							for (File f : files) {
								deleteFile(f);
							}
						}
					}
					file.delete();
				}
			}.start();
		}
	}

	public void getPrintList2(AbstractForm form, DataMsgBus bus) {
		Template[] templates = getTemplate(form, bus);
		if (templates == null) {
			form.setReturn("no_template");
			return;
		}
		// The first template's line count and nested flag go on the bus; handlerRow callers and
		// the isfull flags compare page sizes against iLineNum.
		bus.send("iLineNum", templates[0].getIlinenum());
		bus.send("iNestedFlag", templates[0].getInestedflag());

		if (!"simpleprint".equals(bus.getString(PRINT_TYPE_ID))) {
			// For multi-book printing, the parent form is asked to put the list of books to print
			// into "printAssistList" before the data is collected.
			bus.setNewAction("getPrintList2");
			AbstractForm.doFormSubmit(bus.getString(PARENT_FORMID), bus);
		}
		Map result =getAllPrintData(bus);
		setReturn(form, templates, result);
	}

	/**
	 * Returns null when multi-book printing has no "printAssistList". Otherwise each call writes
	 * to a fresh folder under a newly generated key.
	 */
	private Map getAllPrintData(DataMsgBus bus){
		Map result = null ;

		// 清理文件
		clearCachePrintData(bus);

		//获取打印数据
		List<Map> printList = (List<Map>) bus.get("printAssistList");

		if (!"simpleprint".equals(bus.getString(PRINT_TYPE_ID)) && printList==null) {
			return null ;
		}

		// For user "u1" and key "k" this is PRINT_CACHE_DIR + "u1_k", the shape that
		// isInPrintCacheDir and clearCachePrintData expect.
		String path = PRINT_CACHE_DIR + SessionHelper.getCurrentUserId() + "_" + SimpleKey.getInstance().genKey() ;

		if (!"simpleprint".equals(bus.getString(PRINT_TYPE_ID))) {
			result = saveAllAccountPrintData(printList, path, bus);
		}else{
			result = saveAllSimplePrintDate(path, bus);
		}

		return result ;
	}

	/**
	 * 保存全部打印数据(多账簿，年初查询，期初查询)
	 * @param printList
	 * @param path
	 * @param bus
	 * @return
	 */
	private Map saveAllAccountPrintData(List<Map> printList, String path, DataMsgBus bus){
		List<Map> newPrintList = new ArrayList<Map>();
		// Names the select fields that identify a book, taken from the first item only, e.g.
		// "account_select:acct_cdefine1_select"; it is null for an empty list.
		String keyStr = printList.isEmpty() ? null : getKey(printList.get(0),bus.getString("assistitems"));
		// Page numbers run on across all books, so the files are numbered 1..N for the whole run.
		int pageNum = 1 ;
		// The result mixes book entries, page entries keyed by Integer page number, and the "path"
		// and "pagenum" entries.
		Map result = MapUtil.newInstance();
		result.put("path", path);
		for (Map m :printList) {
			// Each book gets its own copy of the bus, so the parent's output for one book stays
			// off the caller's bus.
			DataMsgBus newBus = new DataMsgBus();
			newBus.putAll(bus);
			// 特殊数据处理
			String parentAction = newBus.getString(PARENT_ACTION);
			if(StringUtils.isNotBlank(parentAction)){
				newBus.setNewAction(parentAction);
				newBus.putAll(m);
				AbstractForm.doFormSubmit(newBus.getString(PARENT_FORMID), newBus);
			}
			Map head = newBus.getMapObject("HEAD");
			List<List> pagedList = (List<List>) newBus.get("DETAIL");
			// Books without pages are skipped and are not added to newPrintList, so they drop out
			// of the list sent back.
			if(CollectionUtil.isEmpty( pagedList)){
				continue;
			}
			String key = Key.getKeyValue(m, keyStr) ;
			Map info = new HashMap();
			info.put("startpage", pageNum) ;
			// Starting at page 4 with 3 pages gives startpage 4, endpage 6 and pagenum 3.
			info.put("endpage", pageNum + pagedList.size() - 1);
			info.put("pagenum", pagedList.size());
			// 账簿页码信息
			if(result.containsKey(key)){
				Map existingInfo = (Map) result.get(key);
				existingInfo.putAll(info);
			}else{
				result.put(key, info);
			}
			// 子页码信息
			Map data = new NoCaseMap();
			if(head != null){
				data.putAll(head);
			}
			if(pagedList != null && !pagedList.isEmpty()){
				for (List page : pagedList) {
					page = handlerList(page, newBus);
					data.put("DETAIL", page);
					String str = CsUtil.serializeToJson(data);
					// 保存打印数据
					saveJsonData(str, path,pageNum + "");
					Map indexInfo = new HashMap();
					indexInfo.put("kv", key);
					// A page counts as full when its row count equals the template's line count.
					indexInfo.put("isfull", MapUtils.getInteger(newBus, "iLineNum") == page.size());
					if(result.containsKey(pageNum)){
						Map existingIndexInfo = (Map) result.get(pageNum);
						existingIndexInfo.putAll(indexInfo);
					}else{
						result.put(pageNum, indexInfo);
					}
					pageNum ++;
				}
			}
			newPrintList.add(m);
		}
		// pageNum is one past the last page written, so the total is pageNum - 1; with no pages
		// written this is 0.
		result.put("pagenum", pageNum -1);
		// The filtered list goes back on the caller's bus, where initPage uses it to prune the
		// dropdown options.
		bus.send("printAssistList", newPrintList);
		if(newPrintList.isEmpty()){
			// Null when no book had pages, and setReturn then returns null without adding
			// templates.
			return null;
		}
		return result;
	}

	/**
	 * 保存全部打印数据(简单打印)
	 * @param path
	 * @param bus
	 * @return
	 */
	private Map saveAllSimplePrintDate(String path, DataMsgBus bus){
		DataMsgBus newBus = new DataMsgBus();
		newBus.putAll(bus);// 特殊数据处理
		String parentAction = newBus.getString(PARENT_ACTION);
		if(StringUtils.isNotBlank(parentAction)){
			newBus.setNewAction(parentAction);
			// The parent action is expected to fill HEAD and DETAIL on the copied bus.
			AbstractForm.doFormSubmit(newBus.getString(PARENT_FORMID), newBus);
		}
		Map head = newBus.getMapObject("HEAD");
		// HEAD and DETAIL are taken off the copy, so the later getPage submit gets them only under
		// "head" and "pagedList".
		newBus.remove("HEAD");
		List<List> pagedList =  (List<List>) newBus.get("DETAIL");
		if(CollectionUtil.isEmpty(pagedList)){
			return null;
		}
		newBus.remove("DETAIL");
		Map result = null ;
		int pageNum = 1;
		// More than one comma-separated template id means the parent form's getPage action must
		// build the per-page data and the index map itself.
		String templateId =  getTemplateId(null, bus);
		if (templateId.split(",").length>1) {
			//格式化每页数据
			for (List page : pagedList) {
				// The returned list is not needed here: handlerRow formats each row map in place,
				// so the rows inside pagedList are already changed.
				handlerList(page, newBus);
			}
			newBus.put("pagedList", pagedList);
			newBus.put("head", head);

			newBus.setNewAction("getPage");
			AbstractForm.doFormSubmit(newBus.getString(PARENT_FORMID), newBus);

			//保存
			List<Map> dataList = (List<Map>) newBus.get("dataList");
			if(dataList != null && !dataList.isEmpty()){
				for (Map data : dataList) {
					String str = CsUtil.serializeToJson(data);
					// 保存打印数据
					saveJsonData(str, path,pageNum + "");
					pageNum ++ ;
				}
			}
			result = newBus.getMapObject("result");

		}else {
			// A single template gives one book keyed "NULL" that covers every page; 5 pages give
			// startpage 1, endpage 5 and pagenum 5.
			result = MapUtil.newInstance();
			Map info = new HashMap();
			info.put("startpage", pageNum) ;
			info.put("endpage", pagedList.size());
			info.put("pagenum", pagedList.size());
			result.put("NULL", info);
			result.put("pagenum", pagedList.size());
			// 子页码信息
			Map data = new NoCaseMap();
			if(head != null){
				data.putAll(head);
			}
			if(pagedList != null && !pagedList.isEmpty()){
				for (List page : pagedList) {
					//格式化分页表体
					page = handlerList(page, newBus);
					data.put("DETAIL", page);
					String str = CsUtil.serializeToJson(data);
					// 保存打印数据
					saveJsonData(str, path,pageNum + "");
					Map indexInfo = MapUtil.newInstance();
					indexInfo.put("kv", "NULL");
					indexInfo.put("tpindex", 0); // 打印页类型0表明为普通打印
					indexInfo.put("isfull", MapUtils.getInteger(newBus, "iLineNum") == page.size());
					result.put(pageNum, indexInfo);
					pageNum ++;
				}
			}
		}
		// The folder is added last so the reader can find the page files whichever branch built
		// the result.
		result.put("path", path);
		return result ;
	}

	/**
	 * Joins the names of the select fields present on the item with ":". With assistitems "a,b,c",
	 * fields acct_cdefine1..3_select are checked. If account_select and acct_cdefine2_select are
	 * set, this gives "account_select:acct_cdefine2_select". It returns null if none is set.
	 */
	private String getKey(Map item,String assistitems){
		String key = null ;
		if(item.get("account_select") != null){
			key = "account_select" ;
		}
		if(StringUtil.isNotBlank(assistitems)){
			int assistNumber = assistitems.split(",").length;
			for (int i = 1; i <= assistNumber; i++) {
				if(item.get("acct_cdefine" + i + "_select") != null){
					if(key != null){
						key += ":" ;
					}
					key = (key == null ? "" : key) + "acct_cdefine" + i + "_select";
				}
			}
		}
		return key ;
	}

	/**
	 * Writes the text as UTF-8 to "<filename>.json", creating the folder first. Errors are printed
	 * and not thrown, so a failed page reads back later as empty.
	 */
	private void saveJsonData(String str,String path,String filename){
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}

		File xf = new File(dir, filename + ".json");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(xf);
			out.write(str.getBytes("utf-8"));
		} catch (Exception e) {
			// 文件写入出异常了
			e.printStackTrace();
		} finally{
			if(out != null){
				try {
					out.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Lines are joined without line breaks, which leaves JSON intact; on any read error it returns
	 * null.
	 */
	private String readFile(File file){
		BufferedReader reader = null;
		try {
			StringBuilder sb = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "utf-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {}
			}
		}
		return null ;
	}

	/**
	 * 获取打印json数据
	 * @param path
	 * @param filename
	 * @return
	 */
	private String getJsonData(String path, String filename) {
		File file = new File(path,filename + ".json");
		// Returns an empty string for files outside the current user's cache subfolder or for missing files.
		if(!isInPrintCacheDir(file) || !file.exists()){
			return "";
		}
		return readFile(file);
	}

	/**
	 * Accepts a file only if its parent is a direct subfolder of the print cache directory whose
	 * name begins with the current user's "userId_" prefix.
	 * Appending "x" and then dropping it keeps the trailing separator on the canonical base, so a
	 * sibling folder whose name merely begins with the same text does not match. For a path nested
	 * two levels deep, or one sitting right in the cache root, the remainder is empty or holds a
	 * separator, so the file is rejected.
	 */
	private boolean isInPrintCacheDir(File file) {
		try {
			String probe = new File(PRINT_CACHE_DIR + "x").getCanonicalPath();
			String base = probe.substring(0, probe.length() - 1);
			// Canonical paths resolve "..", "." and links before the prefix check, so a filename
			// such as "../x" is judged by where it really points.
			String dir = file.getCanonicalFile().getParent();
			if (dir == null || !dir.startsWith(base)) {
				return false;
			}
			String rest = dir.substring(base.length());
			return rest.length() > 0 && rest.indexOf(File.separatorChar) < 0
					&& rest.startsWith(SessionHelper.getCurrentUserId() + "_");
		} catch (IOException e) {
			return false;
		}
	}

	public void getPrintList(AbstractForm form, DataMsgBus bus) {
		// Forwards the request to the parent form under the same action; the parent's reply is the
		// response.
		bus.setNewAction("getPrintList");
		AbstractForm.doFormSubmit(bus.getString(PARENT_FORMID), bus);
	}

	/**
	 * 根据模板Id和模板编码获取模板，可能是多个
	 * @param form
	 * @param bus
	 * @return
	 */
	private Template[] getTemplate(AbstractForm form, DataMsgBus bus){

		// Every id must resolve to a template with nested content. If any fails, "no_template" is
		// returned and the result is null. A blank id also yields null, without setting a return.
		String templateId = getTemplateId(form, bus);

		if (StringUtil.isNotBlank(templateId)) {
			String[] ids = templateId.split(",");
			Template[] tpls = new Template[ids.length];
			for (int i = 0; i < ids.length; i++) {
				tpls[i] = TemplatePrintUtils.getTemplateById(ids[i]);
				if (tpls[i] == null || StringUtil.isBlank(tpls[i].getCtemplateWithNested())) {
					form.setReturn("no_template");
					return null;
				}
			}
			return tpls;
		}
		return null;

	}

	/**
	 *
	 * 获取模板Id
	 * @param form
	 * @param bus
	 * @return
	 */
	private String getTemplateId(AbstractForm form, DataMsgBus bus){
		// A template id on the bus wins; codes are looked up only when the id is blank.
		String templateId = bus.getString(TEMPLATE_ID);
		String templateCode = bus.getString(TEMPLATE_CODE);

		DbSvr db = DbSvr.getDbService(null);

		if(StringUtils.isBlank(templateId) && StringUtils.isNotBlank(templateCode)){
			templateId = "";
			String[] tpCodes = templateCode.split(",");
			for(String tpCode : tpCodes){
				// For each code, the query prefers the default template (idefault descending),
				// then non-system ones (isystem ascending), counting null or blank flags as 0.
				List<Map> tpls = db.getListResult("select a.cguid,a.idefault,a.isystem from (select t.cguid,case when t.idefault is null or t.idefault='' then 0 else t.idefault end as idefault,case when t.isystem is null or t.isystem='' then 0 else t.isystem end as isystem from aos_print_template t where t.ccode=? ) a order by a.idefault desc,a.isystem asc"
						, new Object[] { tpCode });
				if (CollectionUtils.isNotEmpty(tpls)) {
					Map tpl = tpls.get(0);
					templateId +=",";
					templateId += CollectionUtil.getStringFromMap(tpl, "cguid");
				}else{
					// 一个找不到就算找不到
					templateId = "";
					break;
				}
			}
			// Codes "a,b" build ",id1,id2", and removing the first comma gives "id1,id2".
			templateId = templateId.replaceFirst(",", "");	//去掉开头的逗号
		}
		return templateId;
	}

	private void initPage(AbstractForm form, DataMsgBus bus) {
		// Unlike getTemplate, this needs an explicit templateId; template codes are not looked up
		// here.
		String templateId = bus.getString(TEMPLATE_ID);
		if (StringUtil.isBlank(templateId)) {
			return;
		}

		String[] templateIds = templateId.split(",");

		Template[] templates = new Template[templateIds.length];
		for(int i=0;i<templateIds.length;i++){
			templates[i] = TemplatePrintUtils.getTemplateById(templateIds[i]);
			if (templates[i] == null || StringUtil.isBlank(templates[i].getCtemplateWithNested())) {
				form.setReturn("no_template");
				return;
			}
		}
		bus.send("iLineNum", templates[0].getIlinenum());
		bus.send("iNestedFlag", templates[0].getInestedflag());

		if (!"simpleprint".equals(bus.getString(PRINT_TYPE_ID))) {
			String parentAction = bus.getString(PARENT_ACTION);
			if(StringUtils.isNotBlank(parentAction)){
				bus.setNewAction(parentAction);
				// The "assist_param" control flag is set only for this parent submit and removed
				// afterwards, so the later submits made while collecting data do not carry it.
				bus.setControlInfo("assist_param", true);
				AbstractForm.doFormSubmit(bus.getString(PARENT_FORMID), bus);
				bus.removeControlInfo("assist_param");
			}
		}

		Map result = getAllPrintData(bus);

		if (!"simpleprint".equals(bus.getString(PRINT_TYPE_ID))) {
			List<Map> printList = (List<Map>) bus.get("printAssistList");
			if (printList == null || printList.isEmpty()) {
				return;
			}
			List account_select = (List) bus.get("account_select");
			if (CollectionUtil.isNotEmpty(account_select)) {
				//去除无数据的option项
				account_select = filterNoDataItem(account_select,printList,"account_select");
				form.updateWidgetLocalData("account_select", account_select);
				form.updateWidgetValue("account_select",account_select.get(0));
			}
			String assistitems = bus.getString("assistitems");
			if (StringUtil.isNotBlank(assistitems)) {
				int assistNumber = assistitems.split(",").length;
				for (int i = 1; i <= assistNumber; i++) {
					List assistList = (List) bus.get("acct_cdefine" + i + "_select");
					//去除无数据的option项
					assistList = assistList == null ? null : filterNoDataItem(assistList,printList,"acct_cdefine" + i + "_select");
					if (CollectionUtil.isNotEmpty(assistList)) {
						form.updateWidgetLocalData("acct_cdefine" + i + "_select",assistList);
						form.updateWidgetValue("acct_cdefine" + i + "_select",assistList.get(0));
					}
				}
			}
		}
		setReturn(form, templates, result);
	}

	private void setReturn(AbstractForm form,Template[] templates,Map result){
		// A null result is returned as is; otherwise the template XML is added as an array in the
		// same order as the template ids.
		if(result != null){
			String[] templatexmls = new String[templates.length];
			for (int i=0;i<templates.length;i++) {
				templatexmls[i] = templates[i].getCtemplateWithNested();
			}
			result.put("template", templatexmls);
			result.put("sysVar", CsUtil.serializeToJson(SessionHelper.getSystemVar()));
		}
		form.setReturn(result);
	}

	/**
	 * Keeps the option maps whose "code" appears among the print items' values for the key, in the
	 * original option order.
	 */
	public List filterNoDataItem(List<Map> list,List<Map> printList,String key){
		List newList = new ArrayList();
		List<String> dataKeyList = new ArrayList<String>();
		for(Map m:printList){
			dataKeyList.add(MapUtils.getString(m, key));
		}
		for (Map m:list) {
			if(dataKeyList.contains(MapUtils.getString(m, "code"))){
				newList.add(m);
			}
		}
		return newList;
	}

	private void getSysVarData(AbstractForm controller, DataMsgBus bus) {
		controller.clearFeedback(bus);
		controller.setReturn(CsUtil.serializeToJson(SessionHelper.getSystemVar()));
	}

	/**
	 * 打印
	 * @param form
	 * @param bus
	 */
	private void getPrintData(AbstractForm form, DataMsgBus bus) {
		String templateTypeId = bus.getString(TYPE_ID);
		//通过模板获取实体
		if(StringUtil.isBlank(templateTypeId)){
			// Without a type id, the type and the line count come from the template named by
			// templateId.
			Template template = TemplatePrintUtils.getTemplateById(bus.getString(TEMPLATE_ID));
			templateTypeId = template.getCtype();
			bus.put("iLineNum", template.getIlinenum());
		}
		List<Entity> entitys = TemplatePrintUtils.getTypeEntityById(templateTypeId);

		// 特殊数据处理
		String parentAction = bus.getString(PARENT_ACTION);
		if(StringUtils.isNotBlank(parentAction)){
			bus.setNewAction(parentAction);
			// 移除打印控制参数
			bus.removeControlInfo("print_param");
			bus.removeControlInfo("assist_param");
			AbstractForm.doFormSubmit(bus.getString(PARENT_FORMID), bus);
		}

		Map data = new NoCaseMap();
		for (Entity type : entitys) {
			// Entity type "1" is a detail list stored under its list id; type "0" is a head map
			// merged into the top level of the result.
			if ("1".equals(type.getCentitytype())) {
				String listId = type.getClistid();
				List printData = handlerList((List) bus.get(listId), bus);
				// A list is added only if the bus holds its key, even though the formatting above
				// already ran.
				if(bus.contain(listId)){
					//预览处理
					if(bus.getBoolean("pt_control_preview", false) && !bus.getBoolean("getAllData", false)){
						data.put(listId, dealPreviewData(printData,bus,form));
					}else{
						data.put(listId, printData);
					}
				}
			} else if ("0".equals(type.getCentitytype())) {
				Object head = bus.get(type.getClistid());
				if( head != null && head instanceof Map ){
					data.putAll((Map)head);
				}
			}
		}
		form.setReturn(CsUtil.serializeToJson(data));
	}

	/**
	 * 处理预览数据
	 * @param data
	 * @param bus
	 * @param form
	 * @return
	 */
	private List<Map> dealPreviewData(List<Map> data,DataMsgBus bus,AbstractForm form){
		if(CollectionUtil.isEmpty(data)){
			return null;
		}
		List<Map> result = new ArrayList<Map>();
		int iLineNum = bus.getInteger("iLineNum");
		//计算合计页码
		form.updateWidgetValue("printpages", data.size() / iLineNum + (data.size() % iLineNum == 0 ? 0 : 1));

		int currentPage = 1;
		if(StringUtil.isNotBlank(bus.getString("printcurpage"))){
			currentPage = bus.getInteger("printcurpage");
		}
		int end = currentPage * iLineNum - 1;
		if(end > data.size()-1){
			end = data.size()-1;
		}
		// Page 3 at 10 lines with 23 rows copies indices 20..22; a page past the end gives an
		// empty list, since its start exceeds end.
		for(int i=(currentPage-1)*iLineNum;i<=end;i++){
			result.add(data.get(i));
		}

		return result;
	}

	/**
	 * 处理打印数据
	 * @param list
	 * @param bus
	 * @return
	 */
	private List handlerList(List<Map> list, DataMsgBus bus){
		if(CollectionUtil.isEmpty(list)){
			return null ;
		}
		// The accuracy string is parsed into a map from column name to either a digit count or a
		// preference key.
		String accuracy = bus.getString("accuracy");
		Map accuracyMap = null;
		if(StringUtil.isNotBlank(accuracy)){
			accuracyMap = CsUtil.buildAttributeMap(accuracy);
		}
		// The preference cache lives for one list, so each preference key is read at most once per
		// list.
		Map<String, String> preferCache = new HashMap<String, String>();
		List result = new ArrayList();
		for (Map map : list) {
			result.add(handlerRow(map, accuracyMap, preferCache));
		}
		return result;
	}

	/**
	 * 处理打印行数据
	 * @param row
	 * @return
	 */
	private Map handlerRow(Map row, Map<String, String> accuracyMap, Map<String, String> preferCache){
		// One formatter serves the whole row, and its pattern is reset for each column.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		for (Object rowKey : row.keySet()) {
			String key = (String) rowKey;
			Object obj = row.get(key);
			if(obj == null){
				continue;
			}
			int iAccuracy = 0 ;
			try {
				// Precision is chosen in order: the column's own accuracy entry, then a name
				// ending in "amt" or "amt_f" (currency), "qty" (quantity) or "up" (price). Other
				// columns are left as they are.
				if (accuracyMap != null && accuracyMap.keySet().contains(key)) {    // 优先取栏目精度
					String accuracyValue = MapUtils.getString(accuracyMap,key);
					// "\\d*" also matches "", which then fails in parseInt; the catch below skips
					// that column.
					if (accuracyValue.matches("\\d*")) {
						iAccuracy = Integer.parseInt(accuracyValue);
					} else {
						iAccuracy = Integer.parseInt(getPeferValue(preferCache, accuracyValue));
					}
				} else if (key.toLowerCase().endsWith("amt") || key.toLowerCase().endsWith("amt_f")) {    // 取 系统 金额精度
					iAccuracy = Integer.parseInt(getPeferValue(preferCache, "gl_param_currdeclen"));
				} else if (key.toLowerCase().endsWith("qty")) {    // 取 系统 数量精度
					iAccuracy = Integer.parseInt(getPeferValue(preferCache, "gl_param_qtydeclen"));
				} else if (key.toLowerCase().endsWith("up")) {    // 取 系统 单价精度
					iAccuracy = Integer.parseInt(getPeferValue(preferCache, "gl_param_pricedeclen"));
				} else {
					continue;
				}
			} catch (Exception e) {
				continue;// 精度取不到时跳过该栏目
			}
			// Precision is resolved before the type check, so non-numeric values are left
			// unchanged only after that step.
			if (!Number.class.isInstance(obj)) {
				continue;
			}
			if (MathUtil.compareToZero(row, key) == 0) {
				// 零值不显示
				row.put(key, null);
			} else {
				try {
					// If the pattern or the formatting fails, the column keeps its original
					// number.
					df.applyPattern(ExcelExportUtil.getDataFormat(iAccuracy, "#,##0.00"));
					row.put(key, df.format(obj));
				} catch (Exception ex) {
					//如果设置了错误的精度，为防止导致整个流程崩溃必须捕获一下
				}
			}
		}
		return row;
	}

	/**
	 * 精度处理
	 * @param preferCache
	 * @param key
	 * @return
	 */
	private String getPeferValue(Map<String, String> preferCache, String key) {
		// preferCache caches preference lookups for one list, so each key is read from Prefer at most
		// once per list.
		if (!preferCache.keySet().contains(key)) {
			// A null preference is cached too, so a missing preference is not read again.
			preferCache.put(key, Prefer.get(key));
		}
		return preferCache.get(key);
	}

	public void setValue(String name, String value) {

	}
}
