/*
 * Writes byte buffers from the submit bus to numbered files and returns their absolute paths to
 * the form. Plugins mounted through mountPlugin that implement IBeforeAction run first on each
 * submit and may place a "bufList" of maps on the bus. Each map's "strBuf" bytes are written once
 * per configured path, with the row index added to the file name. Without a "bufList", each
 * configured path is passed to createFile once instead. Either way the maps come back under
 * "bufList".
 */
package com.meltavan.u3.finance.re.common;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.finance.re.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 生成文件插件
 */
public class CreateFilePlugin extends Plugin implements ExtendPoint, SubmitListener {
	private List<IBeforeAction> beforeActions = new ArrayList<IBeforeAction>();

	private List<String> pathList = new ArrayList<String>();

	/**
	 * Every non-blank value is kept as a path whatever its name, in configuration order.
	 */
	public void setValue(String name, String value) {
		if(StringUtils.isNotBlank(value))
			pathList.add(value);
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Before-actions run first so they can fill "bufList" before it is read.
		for (IBeforeAction action : beforeActions) {
			action.doBeforeAction(bus);
		}
		List list = bus.getList("bufList");
		if(list!=null){
			for(int i=0;i<list.size();i++){
				Map map = (Map)list.get(i);
				for(String path:pathList){
					int idx = path.indexOf(".");
					// Puts the row index before the first dot, e.g. "rpt.xls" at row 2 becomes
					// "rpt2.xls"; each configured path must contain a dot or substring throws.
					path = path.substring(0,idx)+i+path.substring(idx);
					// "path" and "absPaths" are overwritten for each configured path, so a map
					// ends up holding the last one.
					map.put("path",path);
					FileUtil.writeFile(FileUtil.createFile(path),(byte[])map.get("strBuf"));
					map.put("absPaths",FileUtil.root+path);
				}
			}
		}else{
			list = new ArrayList();
			// With no buffers, each path goes to createFile with no bytes written, and one map
			// holding its absolute path is returned for it.
			for(String path:pathList){
				FileUtil.createFile(path);
				Map m = new HashMap();
				m.put("absPaths",FileUtil.root+path);
				list.add(m);
			}
		}
		Map result = new HashMap();
		result.put("bufList",list);
		form.setReturn(result);
	}

	public void mountPlugin(Object plugin) {
		if (plugin instanceof IBeforeAction) {
			this.beforeActions.add((IBeforeAction) plugin);
		}
	}
}
