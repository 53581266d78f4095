/*
 * Makes the iqtyp and iamtp percentage columns of the query result add up to exactly 100. It does
 * this by giving the last row 100 minus the sum of all earlier rows. Earlier rows are left
 * unchanged, and a null cell counts as zero.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IAfterQuery;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

@Deprecated
public class StructIAfterQueryPlugin implements IAfterQuery {

	public List<Map> doAfterQuery(DataMsgBus bus, SqlInfo querySql,
			List<Map> result) {
		BigDecimal iQTYP = new BigDecimal("0") ;
		BigDecimal iAMTP = new BigDecimal("0");
		if(result != null && result.size()>0){
			for(int i=0;i<result.size();i++){
				Map m = result.get(i);
				String iqtyp = "0";
				String iamtp = "0";
				if(m.get("iqtyp")!=null)
					iqtyp = m.get("iqtyp").toString();
				if(m.get("iamtp")!=null)
					iamtp = m.get("iamtp").toString();
				// Example: earlier iqtyp values of 33.33 and 33.33 sum to 66.66, so the last row
				// gets 33.34. A result with a single row gets 100 in both columns.
				if(i==(result.size()-1)){
					//最后一行占比取100减去前面各行占比之和
					m.put("iqtyp", new BigDecimal("100").subtract(iQTYP));
					m.put("iamtp", new BigDecimal("100").subtract(iAMTP));
					
				}else {
					iQTYP = new BigDecimal(iqtyp).add(iQTYP);
					iAMTP = new BigDecimal(iamtp).add(iAMTP);
				}
			}
		}
		return result;
	}

}
