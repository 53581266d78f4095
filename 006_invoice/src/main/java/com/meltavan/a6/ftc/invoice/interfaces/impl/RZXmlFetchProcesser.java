/*
 * Reads an uploaded XML file and turns each row element into a map keyed by import field names.
 * getImportData takes the file from the context's "fileupload" map, and file2Doc parses it into a
 * dom4j Document. The private overload walks the row elements under the root's data element and
 * translates child element names through getTitleMap. It returns the list of row maps, or null
 * when no file was uploaded.
 */
package com.meltavan.a6.ftc.invoice.interfaces.impl;

import com.meltavan.a6.ftc.invoice.interfaces.ImporterFetcher;
import com.meltavan.platform.exception.CodeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RZXmlFetchProcesser implements ImporterFetcher {

	@Override
	public Object getImportData(Map context) {
		Map<String, File> l = (Map<String, File>) context.get("fileupload");
		if (MapUtils.isEmpty(l)) {
			return null;
		}
		File file = null;
		// Every entry is visited but only the last one's file is kept, so with several uploads
		// just one is read.
		Iterator<Map.Entry<String, File>> iter = l.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, File> entry = iter.next();
			file = entry.getValue();
		}
		return getImportData(file2Doc(file), getTitleMap());
	}
	
	/**
	 * Maps the short element names used in the XML to the field names of the import rows; elements
	 * not listed here are ignored.
	 */
	private Map<String, String> getTitleMap() {
		Map<String, String> titleMap = new HashMap<String, String>();
		titleMap.put("dm", "cCode");// 代码
		titleMap.put("hm", "cInvoiceCode");// 号码
		titleMap.put("xf", "cSupTaxNo");// 销方
		titleMap.put("kr", "dInvoiceDate");// 开票日期
		titleMap.put("je", "iNTaxAmount"); // 金额
		titleMap.put("se", "iTaxAmount"); // 税额
		titleMap.put("rq", "iCheckTime");// 认证日期
		titleMap.put("ds", "iDataSource");// 数据来源
		titleMap.put("bc", "cBillCode");// 单据编号
		titleMap.put("mw", "vPassWord");// 密文
		titleMap.put("gd", "FixedAssets");// 固定资产
		return titleMap;
	}

	@SuppressWarnings("unchecked")
	private List<Map> getImportData(Document doc, Map<String, String> titleMap) {
		List<Map> datas = new ArrayList<Map>();
		Element data = doc.getRootElement().element("data");
		// Only row children directly under data are read, and each becomes one map.
		Iterator<Element> t = data.elementIterator("row");
		while (t.hasNext()) {
			Element row = t.next();
			Element field;
			Map m = new HashMap();
			Iterator f = row.elementIterator();
			while (f.hasNext()) {
				field = (Element) f.next();
				if (titleMap.containsKey(field.getName())) {
					m.put(titleMap.get(field.getName()), field.getText());
				}
			}
			// Set after the field loop, so it replaces any value read from a ds element with the
			// integer 4.
			m.put("iDataSource", 4);
			datas.add(m);
		}
		return datas;
	}
	
	private Document file2Doc(File file) {
		InputStreamReader ir = null;
		InputStream ifile = null;
		Document doc = null;
		try {
			ifile = new FileInputStream(file);
			// The file is read as UTF-8 through a Reader, so an encoding declared inside the XML
			// does not change the decoding.
			ir = new InputStreamReader(ifile, "UTF-8");
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = reader.read(ir);
			return doc;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure opening or parsing the file is printed and rethrown as a CodeException
			// with a message key, so callers see one error type.
			throw new CodeException("sdp_exception_decode_dataxml_fail");
		} finally {
			// Closing errors are only printed, so they never replace the parsed document or the
			// CodeException.
			try {
				if (ir !=null ) {
					ir.close();
				}
				if (ifile != null) {
					ifile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
