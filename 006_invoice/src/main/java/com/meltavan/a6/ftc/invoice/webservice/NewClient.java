/*
 * Command-line client that builds an XFire proxy for IInvoiceWS, sends a sample two-row XML import
 * to saveXMLInvoice and prints either the returned error string or a success message.
 */
package com.meltavan.a6.ftc.invoice.webservice;

import java.net.MalformedURLException;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.transport.http.XFireServletController;

public class NewClient {

	/**
	 * 客户端调用
	 * @param args
	 */
	public static void main(String[] args) {
		// The service model is built from the interface, so proxy calls map onto the same
		// operations the server exposes.
		Service srvcModel = new ObjectServiceFactory().create(IInvoiceWS.class);
		XFireProxyFactory factory = new XFireProxyFactory(XFireFactory.newInstance().getXFire());
		String URL = "http://invoice-server.example:8080/inv/invoiceWebService.ws";
		try {
			IInvoiceWS srvc = (IInvoiceWS)factory.create(srvcModel, URL);
			String accountID = "002";
			String userID = "002";
			XFireServletController.getRequest();
			// The head/accid element selects the account, and the row child names are the keys
			// that the server's title map translates into invoice fields.
			String importXML = "<body>"
					+"<head><accid>11</accid></head>"
					+"<data>"
					+"<row id='1'>"
					+"<dm>3100073140</dm>"//发票代码
					+"<hm>12743656</hm>"//发票号码
					+"<xf>562222880003333444</xf>"//供应商
					+"<kr>20080117</kr>"//签发日期
					+"<je>70305.47</je>"//无税金额
					+"<se>7030.54</se>"              //税额
					+"<rq>2008-04-03</rq>"//认证日期
					+"<sl>0.1</sl>"//税率
					+"<mw>ciphertext</mw>"
					+"<gd>1</gd>"//是否固定资产
					+"</row>"
					+"<row id='2'>"
					+"<dm>3100073141</dm>"//发票代码
					+"<hm>12743657</hm>"//发票号码
					+"<xf>1</xf>"//供应商
					+"<kr>20080117</kr>"//签发日期
					+"<je>70305.47</je>"//无税金额
					+"<se>7030.54</se>"              //税额
					+"<rq>2008-04-03</rq>"//认证日期
					+"<sl>0.1</sl>"//税率
					+"<mw>ciphertext</mw>"
					+"<gd>1</gd>"//是否固定资产
					+"</row>"
					+"</data>"
					+"</body>\t";
			String result = srvc.saveXMLInvoice(importXML);
			// Any non-empty result holds error elements, so it is printed as it is.
			if(result.length()>0){
				
				System.out.println(result);
				
			}else{
				System.out.println("导入成功!");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
