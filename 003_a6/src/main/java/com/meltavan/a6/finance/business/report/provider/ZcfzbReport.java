/*
 * Loads the stored report record for the period given in the request parameters, reads the data
 * file that record points to under the web root, and unmarshals that text into a ZcfzbModel
 * through a mapping file. getXmlString throws CodeException when no record or no file path is
 * found, and returns an empty string when any later step fails; getModel turns that empty string
 * into null.
 */
package com.meltavan.a6.finance.business.report.provider;

import com.meltavan.a6.finance.business.base.util.MappingUtil;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ZcfzbReport extends AbstractReport{
	
	@SuppressWarnings("rawtypes")
	public String getXmlString(Map param) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		Eso eso = getDatasql().getEso(param);
		Map<String, Object> map = dbSvr.getOneRecorder(eso.getSql(),eso.getParams());
		// The error arguments are iRptYear joined by a hyphen to iStartPeriod, then to iEndPeriod,
		// followed by the report name.
		if(map==null){
			throw new CodeException("re.noreportdata",
					new String[]{param.get("iRptYear").toString()+"-"+param.get("iStartPeriod").toString(),param.get("iRptYear").toString()+"-"+param.get("iEndPeriod").toString(),"资产负债表"});
		}
		String cguid = map.get("cguid").toString();
		// The record's cguid selects the stored data map, and its cData entry is passed with the
		// file path to getString.
		Map dataMap = getDataMap(cguid);
		String cPath = (String) map.get("cPath");//存数据数据文件路径
		if(StringUtils.isBlank(cPath)){
			throw new CodeException("re.noreportpath",new String[]{"资产负债表"});
		}
		String realpath = ProductInfo.getWebRealPath();
		String fileName;
		try {
			// cPath is appended to the web root directly, with no separator added between them.
			fileName = realpath + cPath;
			return getString(fileName, dataMap.get("cData").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public ZcfzbModel getModel(Map param) {
		ZcfzbModel info = null;
		String realpath = ProductInfo.getWebRealPath();
		try {
			String data = getXmlString(param);
			if(StringUtils.isBlank(data)){
				return null;
			}
			info = (ZcfzbModel) MappingUtil.unmarshall(realpath + getMappingpath(), data);
		} catch (CodeException e) {
			// CodeException is rethrown so that no-data and no-path errors reach the caller; any
			// other failure is only printed, and null is returned.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
