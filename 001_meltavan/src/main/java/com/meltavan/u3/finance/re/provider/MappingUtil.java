/*
 * Converts between beans and XML with a Castor mapping file. marshall writes a bean as a full
 * document string declaring GBK, and unmarshall reads a string back into the mapped type. Both
 * print a note and rethrow any failure. main runs unmarshall on two sample files.
 */
package com.meltavan.u3.finance.re.provider;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class MappingUtil {


	
	/*
	 * 将javabean封送出xml
	 */
	public static String marshall(String mappingUri,Object javabean)throws Exception{
		Mapping mapping = new Mapping();
		StringWriter stringWriter = new StringWriter();
		try {
			// The mapping is loaded fresh on every call, from a URI string.
			mapping.loadMapping(mappingUri);
			Marshaller marshaller = new Marshaller(stringWriter);
			marshaller.setMapping(mapping);
			marshaller.setEncoding("GBK");
			// setMarshalAsDocument(true) adds the XML declaration carrying the GBK encoding set
			// above.
			marshaller.setMarshalAsDocument(true);
			marshaller.marshal(javabean);
		} catch (Exception e) {
			System.out.println("MappingUtil.marshall()发生异常");
			throw e;
		} 
		return stringWriter.toString();
	}
	
	/*
	 * 将xml解封为javabean
	 */
	public static Object unmarshall(String mappingUri,String xml)throws Exception{
		Mapping mapping = new Mapping();
		StringWriter stringWriter = new StringWriter();
		try {
			mapping.loadMapping(mappingUri);
			Unmarshaller unmarshaller = new Unmarshaller(mapping);
			// Elements the mapping does not describe are skipped rather than failing the read.
			unmarshaller.setIgnoreExtraElements(true);
			return unmarshaller.unmarshal(new StringReader(xml));
		} catch (Exception e) {
			System.out.println("MappingUtil.unmarshall()发生异常");
			throw e;
		} 
	}
	
	public static void main(String[] args){	
		File t = new File("D:\\work\\platform_workspace\\platform2\\webapp\\nssb" + "\\mapping_nssbcommon.xml");
		// Castor takes the mapping location as a URI, so the local path is first turned into a
		// file URI.
		String mappingUri = t.toURI().toString();
		System.out.println(mappingUri + "  " + "");
			
		SAXReader reader = new SAXReader();
		try {
			Document doc = reader.read(new File("D:\\work\\platform_workspace\\platform2\\webapp\\nssb"+"\\commonnssbtestzcfzb.xml"));
			ZcfzbModel zcmodel = (ZcfzbModel) unmarshall(mappingUri,doc.asXML());
			System.out.println("资产负载表 info ok");
			
			doc = reader.read(new File("D:\\work\\platform_workspace\\platform2\\webapp\\nssb"+"\\commonnssbtestlrb.xml"));
			LrbModel lrbModel = (LrbModel) unmarshall(mappingUri,doc.asXML());
			System.out.println("利润表 info ok");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
