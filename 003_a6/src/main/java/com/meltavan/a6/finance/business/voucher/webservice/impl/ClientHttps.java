/*
 * Calls the service's getUser operation over HTTPS with a client certificate and prints each
 * returned string. It first replaces the global https protocol handler and sets JVM-wide SSL key
 * store and trust store properties, then builds the XFire proxy and calls it. That order matters,
 * because these settings must be in place before the first secure connection is opened.
 */
package com.meltavan.a6.finance.business.voucher.webservice.impl;

import com.meltavan.a6.finance.business.voucher.webservice.inf.IPzWS;

import java.net.MalformedURLException;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.transport.http.EasySSLProtocolSocketFactory;

public class ClientHttps {
    public static void main(String[] args) {
    	ProtocolSocketFactory easy = new SSLProtocolSocketFactory();
         // Registration is static, so every commons-httpclient https connection in this JVM uses
         // this socket factory, with 8443 as the port when a URL names none.
         Protocol protocol = new Protocol("https",  easy, 8443);
         Protocol.registerProtocol("https", protocol);
         
	   	System.setProperty("javax.net.ssl.keyStore","D:\\tomcatCA\\p12\\client.p12");
	    System.setProperty("javax.net.ssl.keyStorePassword","<KEYSTORE_PASSWORD>");
	    System.setProperty("javax.net.ssl.trustStore","D:\\tomcatCA\\p12\\client.cer");
	    System.setProperty("javax.net.ssl.trustStorePassword","<TRUSTSTORE_PASSWORD>");
    	
    	
    	Service srvcModel = new ObjectServiceFactory().create(IPzWS.class);
        
        XFireProxyFactory factory = new XFireProxyFactory(XFireFactory.newInstance().getXFire());
        String URL = "https://192.168.5.61:8443/jcsj2/pzWebService.ws";
        try {
        	IPzWS srvc = (IPzWS)factory.create(srvcModel, URL);
        	String accountID="0011";
        	// A null reply or an empty array prints nothing.
        	String[] rtnArr=srvc.getUser(accountID);
			if(rtnArr!=null &&rtnArr.length>0){
				for(String s:rtnArr){
					System.out.println(s);
				}
			}
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
