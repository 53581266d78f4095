/*
 * Builds an XFire client proxy for the IPzWS service interface, points it at a local HTTP
 * endpoint, and submits one hard-coded voucher XML through saveVoucher. It prints whatever string
 * the service returns. The service model is derived from the interface first, and the proxy
 * factory is bound to a fresh XFire instance. The proxy created from both then carries every
 * remote call. Only a malformed endpoint URL is caught, so a failure during the remote call itself
 * propagates out of main.
 */
package com.meltavan.a6.finance.business.voucher.webservice.impl;

import com.meltavan.a6.finance.business.voucher.webservice.inf.IPzWS;

import java.net.MalformedURLException;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class Client {

	public static void main(String[] args) {
		// The service model comes from the IPzWS interface, so the proxy exposes exactly the
		// operations that interface declares.
		Service srvcModel = new ObjectServiceFactory().create(IPzWS.class);
		XFireProxyFactory factory = new XFireProxyFactory(XFireFactory.newInstance().getXFire());
		String URL = "http://127.0.0.1:8080/v/pzWebService.ws";
		try {
			// create throws MalformedURLException for a bad URL, and the returned proxy is cast to
			// the interface so remote calls read as ordinary method calls.
			IPzWS srvc = (IPzWS) factory.create(srvcModel, URL);
			
			String accountID = "0815";
			String userID = "1";
			
			// The voucher has a header listing two source bills and a body of three balanced
			// entries: the first debits 8.00 and the other two credit 4.00 each, so 8.00 = 4.00 +
			// 4.00. Only the first entry links back to the two bills through bill_lines. The value
			// 0E-9 is a zero written with scale nine, and all three voucher_config flags are set
			// to 1.
			String importXML = 	"<PzInfo><voucher><voucher_header><voucher_type>000000000000003</voucher_type><tran_type>50</tran_type>" +
					"<enter>1^admin</enter><date>2012-08-28</date>" +
					"<cashier></cashier><systype>IA</systype>" +
					"<attachment_number></attachment_number><remark>存货核算生成凭证</remark>" +
					"<genTranfVoucher></genTranfVoucher><bills><bill>898526281859810665</bill><bill>898526281859810667</bill></bills>" +
					"</voucher_header><voucher_body><entry><entry_id></entry_id>" +
					"<abstract>其它出库单</abstract><account_code>1410</account_code><currency>25050993204164451</currency>" +
					"<exchange_rate2></exchange_rate2>" +
					"<natural_debit_currency>8.00</natural_debit_currency><natural_credit_currency>0</natural_credit_currency>" +
					"<primary_debit_amount>8.00</primary_debit_amount><primary_credit_amount>0E-9</primary_credit_amount>" +
					"<debit_quantity>8.00</debit_quantity><credit_quantity>0</credit_quantity><price></price><settlement></settlement>" +
					"<document_id></document_id><document_date></document_date><acctcheck_ywh>QC2008120056</acctcheck_ywh><acctcheck_ywrq></acctcheck_ywrq>" +
					"<auxiliary_accounting><item name='cEmpGUID'></item></auxiliary_accounting>" +
					"<bill_lines><bill_line><bill_guid>898526281859810665</bill_guid><bill_line_guid>898526281859810665</bill_line_guid></bill_line>" +
					"<bill_line><bill_guid>898526281859810667</bill_guid><bill_line_guid>898526281859810667</bill_line_guid></bill_line></bill_lines></entry>" +
					"<entry><entry_id></entry_id><abstract>其它出库单</abstract><account_code>1411</account_code>" +
					"<currency>25050993204164451</currency><exchange_rate2></exchange_rate2>" +
					"<natural_debit_currency>0</natural_debit_currency><natural_credit_currency>4.00</natural_credit_currency>" +
					"<primary_debit_amount>0</primary_debit_amount><primary_credit_amount>4.00</primary_credit_amount>" +
					"<debit_quantity>0</debit_quantity><credit_quantity>4.00</credit_quantity>" +
					"<price></price><settlement></settlement><document_id></document_id><document_date></document_date>" +
					"<acctcheck_ywh>QC2008120056</acctcheck_ywh><acctcheck_ywrq></acctcheck_ywrq>" +
					"<auxiliary_accounting><item name='cDeptGUID'></item><item name='cMateGUID'></item>" +
					"<item name='cStorGUID'></item></auxiliary_accounting><bill_lines></bill_lines></entry>" +
					"<entry><entry_id></entry_id><abstract>其它出库单</abstract><account_code>1412</account_code>" +
					"<currency>25050993204164451</currency>" +
					"<exchange_rate2></exchange_rate2>" +
					"<natural_debit_currency>0</natural_debit_currency><natural_credit_currency>4.00</natural_credit_currency>" +
					"<primary_debit_amount>0</primary_debit_amount><primary_credit_amount>4.00</primary_credit_amount>" +
					"<debit_quantity>0</debit_quantity><credit_quantity>4.00</credit_quantity><price></price><settlement></settlement>" +
					"<document_id></document_id><document_date></document_date><acctcheck_ywh>QC2008120056</acctcheck_ywh><acctcheck_ywrq></acctcheck_ywrq>" +
					"<auxiliary_accounting><item name='cDeptGUID'></item><item name='cMateGUID'></item>" +
					"<item name='cStorGUID'></item><item name='cProjectGUID'></item></auxiliary_accounting>" +
					"<bill_lines></bill_lines></entry></voucher_body>" +
					"<voucher_config><bvouchedit>1</bvouchedit><bvouchaddordele>1</bvouchaddordele><curcheck>1</curcheck>" +
					"</voucher_config></voucher></PzInfo>";

			// The account ID and user ID travel as separate arguments alongside the XML, and the
			// reply is printed unchanged.
			String rtn =srvc.saveVoucher(accountID,userID,importXML);
			System.out.println(rtn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
