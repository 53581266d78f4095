/*
 * Validates a formula record before it is saved, in a fixed order: the byte length of the note,
 * the uniqueness of the name, the SQL parameter markers, and then the completeness of the grid
 * rows. The duplicate-name query comes from the SqlInfo that setValue builds under the key
 * "sqlId", so setValue must run before doBeforeAction. Any failed check throws BusinessException
 * and stops the save. When every check passes, fully blank parameter rows are removed from the bus
 * list and true is returned.
 */
package com.meltavan.a6.ftc.tr.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 税额计算公式添加固定参数表到公式表，限制sql语句中必须要有设置好的参数
 */
public class BeforeSaveFormulaPlugin extends SqlPlugin implements IBeforeAction {

	/**
	 * Assigned only by setValue for the "sqlId" key; doBeforeAction calls getEso on it, so it must
	 * be set first.
	 */
	private SqlInfo beforeInfo;

	@Override
	public void setValue(String key, String value) {
		if ("sqlId".equals(key)) {
			beforeInfo = createSqlWithId(value);
		}
	}

	@Override
	public boolean doBeforeAction(DataMsgBus dmb) {
		// 先限制备注长度
		String note = dmb.getString("cNote");
		if(!StringUtils.isBlank(note)){
			// getBytes uses the platform default charset, so the count depends on it; in UTF-8,
			// 101 Chinese characters are 303 bytes and are rejected.
			int noteLen = note.getBytes().length;
			if(noteLen > 300){
				//只能存入主表长度的BYTE长度
				throw new BusinessException("备注必须在300字节以内");
			}
		}
		// 判断公式名是否重复
		Eso eso = beforeInfo.getEso(dmb);
		List<?> list = getDbService().executeQuery(eso);
		if ("insert".equals(dmb.getCurrentAction())) { // 新增
			if (list.size() > 0) {
				throw new BusinessException("公式名已存在!");
			}
		} else if ("update".equals(dmb.getCurrentAction())) { // 修改
			if (list.size() > 0) {
				Object guid;
				Map<?, ?> record;
				// On update, any matching row whose cGUID differs from the edited record means
				// another formula already has the name; a row that matches the edited record
				// itself is allowed.
				for (Object obj : list) {
					record = (Map<?, ?>) obj;
					guid = record.get("cGUID");
					if(!guid.equals(dmb.getString("cGUID"))){
						throw new BusinessException("公式名已存在!");
					}
				}
			}
		}
		// sql中是否有参，确立所有集合中的参数都在sql中和、从sql中抽出参数和集合中不一致的参数
		String sql = dmb.getString("csql");
		if (sql != null && !"".equals(sql)) {
			// 根据公式参数表的英文名检查其是否都在sql中

			List<?> paramList = dmb.getList("formulaparamgrid");
			Set<String> paramSet = new HashSet<String>();

			if (paramList != null) {
				for (Object obj : paramList) {
					Map<?, ?> paramRow = (Map<?, ?>) obj;
					String key=(String) paramRow.get("cEnName");
					if (StringUtils.isBlank(key)) {
						continue;
					}
					if(!paramSet.contains(key)){
						paramSet.add(key);
						
						// A marker that starts exactly at position 0 does not pass this test; the
						// "{key}" form is tried only when "{key:" is not found.
						int index = sql.indexOf("{" + key+":");
						if (index > 0) {
							// The opening "{key" of each "{key:" or "{key}" marker is blanked so that
							// any "{" left after the loop is a parameter with no declared row.
							sql = sql.replace("{" + key + ":", " :").replace("{" + key + "}", " }");
						} else {
							index = sql.indexOf("{" + key+"}");
							if (index>0){
								sql = sql.replace("{" + key + ":", " :").replace("{" + key + "}", " }");
							}
							else throw new BusinessException("sql中并无" + key + "参数");
						}
					}else{
						// The set catches a second row with the same cEnName; blank keys were
						// skipped above, so they never reach it.
						throw new BusinessException("参数标识不能相同");
					}
				}
			}
			// 将为出现在表中参数抽取出来curParam为第一个未匹配定义到参数名
			if (sql.indexOf("{") > 0) {
				String curParam = sql.substring(sql.indexOf("{") + 1,
						sql.indexOf("}", sql.indexOf("{")));
				throw new BusinessException("参数 " + curParam + " 未赋值!");
			}
		} else {
			log.debug("未写sql但是配置了参数");
		}

		// Runs after the SQL check, which skipped rows with a blank cEnName; check throws for
		// partly filled rows, and blank rows are removed in place through the iterator, changing
		// the list that getList returned.
		List<?> gridList = dmb.getList("formulaparamgrid");

		if (gridList != null) {
			Iterator<?> gridIterator = gridList.iterator();
			while (gridIterator.hasNext()) {
				Map<String, String> map = (Map<String, String>) gridIterator.next();
				boolean blankRow = check(map);
				if (blankRow){
					gridIterator.remove();
				}
			}
		}

		return true;
	}
	/**
	 * 校验参数行：整行为空时返回true，部分为空时抛出异常
	 * @param map 参数行
	 * @return 整行为空时为true
	 */
	private boolean check(Map<String, String> map) {
		// A row counts as blank only when cEnName, cName and iType are all blank; otherwise the
		// first blank field, in that order, throws with the row's GRID_ROWID.
		if (StringUtils.isBlank(map.get("cEnName")) && StringUtils.isBlank(map.get("cName")) && StringUtils.isBlank(map.get("iType"))) {
			return true;
		}

		if (StringUtils.isBlank(map.get("cEnName"))) {
			//第GRID_ROWID行 参数标识 不能为空
			throw new BusinessException("第" + map.get("GRID_ROWID") + "行参数标识不能为空");
		}
		if (StringUtils.isBlank(map.get("cName"))) {
			//第GRID_ROWID行 参数名称 不能为空
			throw new BusinessException("第" + map.get("GRID_ROWID") + "行参数名称不能为空");
		}
		if (StringUtils.isBlank(map.get("iType"))) {
			//第GRID_ROWID行 类型 不能为空
			throw new BusinessException("第" + map.get("GRID_ROWID") + "行类型不能为空");
		}
		return false;
	}
}
