/*
 * Converts between objects and XML with Castor, loading the mapping file from the given path on
 * every call. marshall writes an object as a full GBK-labelled document into a string. unmarshall
 * reads report XML, such as the text ZcfzbReport.getModel passes, into the mapped class. Both
 * print a notice and rethrow on failure, so callers see the original exception.
 */
package com.meltavan.u3.finance.re.util;

import com.meltavan.u3.finance.re.provider.LrbModel;
import com.meltavan.u3.finance.re.provider.ZcfzbModel;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.io.SAXReader;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class MappingUtil {

    public static String marshall(String path , Object obj) throws Exception{

        Mapping mapping = new Mapping();
        StringWriter strWriter = new StringWriter();

        try {
            // loadMapping takes the location as a URL string, which is why main converts its file
            // path to a URI.
            mapping.loadMapping(path);
            Marshaller marshaller = new Marshaller(strWriter);
            marshaller.setMapping(mapping);
            marshaller.setEncoding("GBK");
            // Writes a complete document with an XML declaration rather than a fragment.
            marshaller.setMarshalAsDocument(true);
            marshaller.marshal(obj);
        }
        catch (Exception e) {
            System.out.println("MappingUtil.marshall()发生异常");
            throw e;
        }
        return strWriter.toString();
    }

    public static Object unmarshall(String path, String rptInfo) throws Exception{
        Mapping mapping = new Mapping();
        StringWriter strWriter = new StringWriter();
        try {
            mapping.loadMapping(path);
            Unmarshaller unmarshaller = new Unmarshaller(mapping);
            // Without this, any element the mapping does not describe would fail the unmarshal.
            unmarshaller.setIgnoreExtraElements(true);
            // Callers cast the returned object to the model they expect.
            return unmarshaller.unmarshal(new StringReader(rptInfo));
        }
        catch (Exception e) {
            System.out.println("MappingUtil.unmarshall()发生异常");
             throw e;
        }
    }

    public static void main(String[] args) {

        String rptMappingPath = new File("D:\\work\\platform_workspace\\platform2\\webapp\\nssb\\mapping_nssbcommon.xml").toURI().toString();
        System.out.println(rptMappingPath+"  "+"");


  		SAXReader reader =new SAXReader();
  		try {
            ZcfzbModel zcfzbModel =(ZcfzbModel) MappingUtil.
                                unmarshall(rptMappingPath, reader.
                                           read(new File("D:\\work\\platform_workspace\\platform2\\webapp\\nssb\\commonnssbtestzcfzb.xml")).asXML());
            System.out.println("资产负载表 info ok");

            LrbModel lrbModel =(LrbModel) MappingUtil.
                                unmarshall(rptMappingPath, reader.
                                           read(new File("D:\\work\\platform_workspace\\platform2\\webapp\\nssb\\commonnssbtestlrb.xml")).asXML());
            System.out.println("利润表 info ok");
        } catch (Exception e) {

				e.printStackTrace();
		}



    }

}
