/*
 * Inserts subtotal rows into a list that is already ordered by the group fields. doResult walks
 * the rows, while sumOneRow keeps this plugin's running sum row in the shared globe map under its
 * own id. When the group fields change from the previous row, the finished sum row goes in just
 * before the current row, and the open sum rows follow the last row. A plugin attached through
 * mountPlugin runs after this one on every row, and the NewGroup flag raised here makes it close
 * its group too.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.util.MathUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 求和/分组<br>
 * 针对一个列表的合计求和<br>
 * 要求从数据库流出的记录能确保分组的顺序，因此需要与排序的插件联用<br>
 * groupkey只能用";"隔开
 * <table width='800' border='1' cellspacing='0' cellpadding='0'>
 * <tr><td class='tip'>sum</td><td>list结果集中合计的列<br>可以使用分号";"或者逗号","隔开</td></tr>
 * <tr><td class='tip'>group</td><td>根据该字段的变动分组</td></tr>
 * <tr><td class='tip'>roundkey</td><td>根据该字段的变动确定是否新组</td></tr>
 * <tr><td class='tip'>*</td><td>其它字段任意字段，附加值在合计行时在第一列显示</td></tr>
 * </table>
 */
public class ExSumRowPlugin extends Plugin implements IDoResult, FormCreateListener, SubmitListener, ExtendPoint{
	public static final Log log = LogFactory.getLog("com.meltavan.platform.SumRowPlugin");

    public static final String OmitRow = "OmitRow";
    public static final String RowColor="RowColor";

	/**
	 * LastRowKey, TheEndRow and NewGroup are keys in the per-call globe map that this plugin
	 * shares with any mounted plugins.
	 */
	protected static final String LastRowKey = "sumRowPlugin.lastRow";

	protected static final String TheEndRow = "sumRowPlugin.isTheEnd";

	protected static final String NewGroup = "sumRowPlugin.isNewGroup";

	//合计插件如果多于一个，则会根据原始顺序级联合计，这里对这个顺序进行标记
	private ExSumRowPlugin subSumRowPlugin;

	/**
	 * Per-instance key for this plugin's open sum row in globe, so chained plugins do not
	 * overwrite each other's row.
	 */
	private String id = SimpleKey.getInstance().genKey();

	private String list;

    private boolean round=true;

	/**
	 * Template of extra values from setValue; each new sum row starts as a copy of it.
	 */
	private Map<String, Object> row = null;

	private String[] sumKeys;

	private String groupKeys;

	private String roundKeys=null;

	private String rowColor="#FFFFCC";

	public void mountPlugin(Object o){
		if(o instanceof ExSumRowPlugin){
			subSumRowPlugin = (ExSumRowPlugin)o;
		}
	}

	public void setSumKey(String[] keys){
		this.sumKeys = keys;
	}

	public void setValue(String name, String value){
		if("sum".equalsIgnoreCase(name)){
			// Sum columns may be separated by commas or semicolons; group and roundkey text is
			// kept whole and split on ";" only when rows are compared.
			this.sumKeys = value.split("[,;]"); 
		}else if("group".equalsIgnoreCase(name)){
			this.groupKeys = value;
		}else if("roundkey".equalsIgnoreCase(name)){
			this.roundKeys = value;
        }else if("color".equalsIgnoreCase(name)){
            this.rowColor = value;
		}else if("list".equalsIgnoreCase(name)){
			this.list = value;
		}else{
			if(row==null) row = new HashMap<String, Object>();
			row.put(name, value);
		}
	}

	public List<Map> doResult(DataMsgBus bus, SqlInfo sql, List<Map> result) {
		if(result==null) return null;
		Map<String, Object> globe = new HashMap<String, Object>();
		List<Map> newResult = new ArrayList<Map>();
		int size =result.size();
		boolean isEnd;
		for(int i=0; i<size; i++){
			globe.put(NewGroup, false);
			isEnd = (i==size-1);
			Map m = result.get(i);
			if(isEnd){
				globe.put(TheEndRow, "true");
			}
			// Any sum row that closes before this row was already added to newResult inside
			// onEachRow, so it lands above m.
			List<Map> l = onEachRow(m, globe, newResult);
			if(isEnd){
				// On the last row the still-open sum rows follow it, with the mounted plugins'
				// rows before this plugin's.
				newResult.add(m);
				newResult.addAll(l);
			}else{
				newResult.add(m);
			}
			globe.put(LastRowKey, m);
		}
		return newResult;
	}

	public List<Map> onEachRow(Map row, Map globe, List<Map> newResult){
		Map<String, Object> lastRow = (Map)globe.get(LastRowKey);
		Map[] m = sumOneRow(row, lastRow, globe);
		List<Map> sumRows = new ArrayList();
		if(subSumRowPlugin!=null){
			// Runs after sumOneRow, so the mounted plugin sees any NewGroup flag set here and
			// closes its own group as well; its closing row enters newResult before this plugin's.
			List<Map> subSumRows = subSumRowPlugin.onEachRow(row, globe, newResult);
			if(subSumRows!=null) sumRows.addAll(subSumRows);
		}
		if(m[0]!=null){
			newResult.add(m[0]);
		}
		if(m[1]!=null){
			sumRows.add(m[1]);
		}
		return sumRows;
	}

	private Map[] sumOneRow(Map curr, Map lastRow, Map globe){
		if(curr==null) return null;
		Map<String, Object> myCacuAddLine = (Map<String, Object>)globe.get(id);
		boolean isNewGroupOrFirst = isAnotherGroup(curr, lastRow);
		boolean isEndRow = isEnd(globe);
		boolean isRoundPoint = isRoundPoint(curr,lastRow);
		Map[] result = new HashMap[2];


		// Example with group g and sum amt over rows A1, A2, B5: A1 opens a line with amt 1 and A2
		// raises it to 3. At B the line holding 3 is emitted, and because B is a round point a new
		// line starts at 5, which is appended after the last row.
		if(isNewGroupOrFirst | (Boolean)globe.get(NewGroup)){
			if(myCacuAddLine==null){
				myCacuAddLine = row==null?new HashMap():new HashMap(row);
				globe.put(id, myCacuAddLine);
                myCacuAddLine.put(RowColor,rowColor);
			}else{
				globe.put(NewGroup, true);
				result[0] = myCacuAddLine;
				globe.remove(id);
                if(isRoundPoint){
                    myCacuAddLine = row==null?new HashMap():new HashMap(row);
                }else{
                    // Without a round point the new line copies the closed one, so its sums keep
                    // running across groups.
                    myCacuAddLine = new HashMap(result[0]);
                }
				
				globe.put(id, myCacuAddLine);
                myCacuAddLine.put(RowColor,rowColor);
			}
		}
		if(!isOmitRow(curr)){
            // At a round point on a break, the sum columns restart from the current row's raw
            // values instead of being added.
            if((Boolean)globe.get(NewGroup) && isRoundPoint ){
                for(String key : sumKeys){
                    myCacuAddLine.put(key, curr.get(key));
                }
            }else{
			    for(String key : sumKeys){
				    myCacuAddLine.put(key, doObjectAdd(curr.get(key), myCacuAddLine.get(key)));
			    }
            }
		}
		if(isEndRow){
			result[1] = myCacuAddLine;
		}
		return result;
	}

	private boolean isAnotherGroup(Map curr, Map lastRow){
		if(lastRow==null) return true;
		return !isEqual(curr, lastRow, groupKeys);
	}
    
    private boolean isRoundPoint(Map curr, Map lastRow){
        if(!round) return false;
        // roundKeys falls back to groupKeys on first use; with round off no row is a round point,
        // so totals never restart.
        if(roundKeys==null) roundKeys=groupKeys;
        if(lastRow==null) return true;
        return !isEqual(curr, lastRow, roundKeys);
    }

	private boolean isEqual(Map m1, Map m2, String keys){
		String[] ks = keys.split(";");
		String value1 = null;
		String value2 = null;
		for(String key : ks){
			value1 = MapUtils.getString(m1, key);
			value2 = MapUtils.getString(m2, key);
			if(value1 == null && value2 == null){
				continue;
			}else if(value1 == null&&value2 != null){
				return false;
			}
			if(!value1.equals(value2)) return false;
		}
		return true;
	}

	private boolean isEnd(Map globe){
		Object isEnd = globe.get(TheEndRow);
		if(isEnd!=null) return true;
		return false;
	}

	private boolean isOmitRow(Map curr){
		Object o = curr.get(OmitRow);
		if(o==null) return false;
		// A string "true" in any case or a Boolean true keeps the row out of the sums, but the row
		// can still start a group.
		if("true".equalsIgnoreCase(o.toString())) return true;
		if(o instanceof Boolean) return (Boolean)o;
		return false;
	}

    private Object doObjectAdd(Object value1, Object value2){
		value1 = getCacuType(value1);
		value2 = getCacuType(value2);
		if(value1==null){
			// Null or non-numeric values count as missing; if both are missing the result is
			// Integer 0, and if one is missing the result is the other as a BigDecimal.
			return value2==null?Integer.valueOf(0):value2;
		}else if(value2==null){
			return value1;
		}else{
			return ((BigDecimal)value1).add((BigDecimal)value2);
		}
	}

	//可能在sql中处理此类型
	private BigDecimal getCacuType(Object o){
		if(o==null) return null;
		try{
			return MathUtil.getBigDecimal(o);
		}catch(IllegalArgumentException e){
			return null;
		}
	}

	public void onFormCreate(AbstractForm form, DataMsgBus bus){
		doSubmitAction(form, bus);
	}

	/**没有form控制此控件的执行*/
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus){
		// Replaces the named list on the bus with the list that includes the sum rows; a null list
		// value is sent back as null.
		if(list==null) return;
		List<Map> l = (List)bus.getValue(list);
		l = doResult(bus, null, l);
		bus.send(list, l);
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

    public boolean isRound() {
        return round;
    }

    public void setRound(boolean round) {
        this.round = round;
    }

	public String getGroupKey() {
		return groupKeys;
	}

	public void setGroupKey(String groupKey) {
		this.groupKeys = groupKey;
	}

	public String getRoundKey() {
		return roundKeys;
	}

	public void setRoundKey(String roundKey) {
		this.roundKeys = roundKey;
	}
}
