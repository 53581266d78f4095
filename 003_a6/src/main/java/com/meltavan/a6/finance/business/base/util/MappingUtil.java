/*
 * Castor-based conversion between objects and XML, driven by a mapping file. marshall turns an
 * object into an XML string, and the unmarshall overloads read an object back from XML text or
 * from a URL. Each method prints a notice on failure and rethrows, so callers get the original
 * exception.
 */
package com.meltavan.a6.finance.business.base.util;

import java.io.StringWriter;
import java.net.URL;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class MappingUtil {
	public static String marshall(String mapFileName, Object obj) throws Exception {
		Mapping mapping = new Mapping();
		StringWriter sw = new StringWriter();
		try {
			mapping.loadMapping(mapFileName);
			Marshaller marshaller = new Marshaller(sw);
			marshaller.setMapping(mapping);
			marshaller.setEncoding("GBK");
			// Marshalling as a document starts the output with an XML declaration that carries the
			// GBK encoding set above; the result itself is a Java String.
			marshaller.setMarshalAsDocument(true);
			marshaller.marshal(obj);
		} catch (Exception e) {
			
			System.out.println("MappingUtil.marshall()出错");
			throw e;
		}

		return sw.toString();

	}
	public static Object unmarshall(String mapFileName, String xmlFileName) throws Exception {
		Mapping mapping = new Mapping();
		try {
			mapping.loadMapping(mapFileName);
			Unmarshaller unmar = new Unmarshaller(mapping);
			// Its callers (the statement reports) hand over the filled template's text, not a file.
			return unmar.unmarshal(new java.io.StringReader(xmlFileName));
		} catch (Exception e) {
			
			System.out.println("MappingUtil.unmarshall()\ufffd\ufffd\ufffd\ufffd\ufffd\u51fa\u9519");
			e.printStackTrace();
			throw e;
		}
	}
	
	public static Object unmarshall(URL mapurl, URL url) throws Exception {
		Mapping mapping = new Mapping();
		try {
			mapping.loadMapping(mapurl.toExternalForm());
			Unmarshaller unmar = new Unmarshaller(mapping);
			// The data is located by the URL's external form as a system id, so the parser fetches
			// it itself; the result is an Object the caller must cast.
			InputSource is = new InputSource(url.toExternalForm());
			return unmar.unmarshal(is);
		} catch (Exception e) {
			
			System.out.println("MappingUtil.unmarshall()\ufffd\ufffd\ufffd\ufffd\ufffd\u51fa\u9519");
			e.printStackTrace();
			throw e;
		}
	}
}
