/*
 * Calls the service's getAccount operation over plain HTTP and prints each returned string. The
 * proxy is built the same way as in the other clients: a service model from IPzWS and a proxy
 * factory over a new XFire instance.
 */
package com.meltavan.a6.finance.business.voucher.webservice.impl;

import com.meltavan.a6.finance.business.voucher.webservice.inf.IPzWS;

import java.net.MalformedURLException;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class NewClient {

	public static void main(String[] args) {
		Service srvcModel = new ObjectServiceFactory().create(IPzWS.class);
		XFireProxyFactory factory = new XFireProxyFactory(XFireFactory.newInstance().getXFire());
		String URL = "http://localhost:8080/AcctBook/pzWebService.ws";
		try {
			IPzWS srvc = (IPzWS) factory.create(srvcModel, URL);
			
			String accountID = "072" ;
			String userID = "1";
			
			String[] accountArr=srvc.getAccount();
			// Both a null reply and an empty array skip printing.
			if(accountArr!=null &&accountArr.length>0){
				for(String s:accountArr){
					System.out.println(s);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
