/*
 * Web-service contract for importing input VAT invoices, either as field maps or XML, and for
 * listing an account's enabled users.
 */
package com.meltavan.a6.ftc.invoice.webservice;

import java.util.List;
import java.util.Map;

public interface IInvoiceWS {
	public List<String> saveInvoice(String accountID,List<Map> datas);
	public String saveXMLInvoice(String XML);
	public String test(String testStr);
	public String[] getUser(String accountID);
}
