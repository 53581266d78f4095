package com.meltavan.a6.finance.business.util.print;

import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mquery扩展点，用来实现导出多张sheet的Excel
 */
public class MutiSheetExcelExportPlugin extends Plugin implements SubmitListener , ExtendPoint{
	private Object instance;
	public void mountPlugin(Object query) {
		try {
			// Only the class of query is used: a fresh instance is built through its public
			// no-argument constructor. If that fails, the field stays null and every export then
			// fails with ExcelExport.Fail.
			instance = query.getClass().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	public void setValue(String key, String value) {
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		List<Map> dataList = new ArrayList<Map>();
		// Any exception stops the export with ExcelExport.Fail, as MutiSheetExcelExport reports a
		// failed export; no sheets and no title are sent.
		try {
			List list = getList(bus);
			for(Object object : list){
				Map map = prepareData(object, bus);
				if(map == null || map.isEmpty()){
					continue;
				}
				List elements = (List)map.get("data");
				if(CollectionUtil.isEmpty(elements)){
					continue;
				}
				dataList.add(map);
			}
			bus.send("printtitle", getExcelFileName(bus));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodeException("ExcelExport.Fail");
		}
		
		
		if(dataList.isEmpty()){
			// 如果导出的数据为空，则输出一个空标签页
			Map bank = new HashMap();
			List<Map> data = new ArrayList<Map>();
			bank.put("data", data);
			List<Map> grid = new ArrayList<Map>();
			bank.put("grid", grid);
			Map assist = new HashMap();
			bank.put("assist", assist);
			dataList.add(bank);
		}
		bus.send("pt_exportlist", dataList);
	}

	/**
	 * 调用扩展点，为了获取导出的数据
	 * @param bus
	 * @return
	 * @throws Exception
	 */
	public List getList(DataMsgBus bus) throws Exception{
		Class clazz = instance.getClass();
		// getMethod matches parameter types exactly, so the target needs a public getExcelList
		// whose parameter is the bus's own runtime class, not a supertype.
		Method getExcelData = clazz.getMethod("getExcelList", bus.getClass());
		return (List)getExcelData.invoke(instance, new Object[]{bus});
	}
	
	/**
	 * 调用扩展点，为了获取导出的Excel结构数据
	 * @param object 导出Excel格式的原数据
	 * @param bus
	 * @return
	 * @throws Exception
	 */
	public Map prepareData(Object object,DataMsgBus bus) throws Exception {
		Class clazz = instance.getClass();
		// Same exact-type lookup: the parameters must be Object, the form's runtime class and the
		// bus's runtime class.
		Method getExcelData = clazz.getMethod("getExcelDataMap", Object.class,bus.getForm().getClass(),bus.getClass());
		return (Map)getExcelData.invoke(instance, new Object[]{object,bus.getForm(),bus});
	}
	
	public String getExcelFileName(DataMsgBus bus) throws Exception{
		Class clazz = instance.getClass();
		Method getExcelData = clazz.getMethod("getExcelFileName", bus.getClass());
		return (String)getExcelData.invoke(instance, new Object[]{bus});
	}

}
