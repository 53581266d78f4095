/*
 * Dispatches on the action name: "setOutPutInvoiceDate" updates the output-invoice month and
 * "setInPutInvoiceDate" updates the input-invoice month. Any other action does nothing.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.InvoiceDateService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class InvoiceDateUpdatePlugin implements SubmitListener{

	/* (non-Javadoc)
	 * @see com.meltavan.platform.view.listener.SubmitListener#doSubmitAction(com.meltavan.platform.view.AbstractForm, com.meltavan.platform.view.DataMsgBus)
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// A new service is created on each submit, so no state is kept between calls.
		InvoiceDateService dateService = new InvoiceDateService();
		if(bus.isAction("setOutPutInvoiceDate")){
			dateService.updateOutputInvoiceMonth();
		}else if(bus.isAction("setInPutInvoiceDate")){
			dateService.updateInputInvoiceMonth();
		}
		
	}

}
