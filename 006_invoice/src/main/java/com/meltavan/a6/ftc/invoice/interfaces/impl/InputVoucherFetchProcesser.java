package com.meltavan.a6.ftc.invoice.interfaces.impl;

import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.a6.ftc.invoice.interfaces.ImporterFetcher;

import java.util.Map;

/**
 * 票据凭证查询处理
 */
public class InputVoucherFetchProcesser implements ImportProcess {
    ImporterFetcher imf ;

    public InputVoucherFetchProcesser(ImporterFetcher imf){
        this.imf = imf ;
    }

    @Override
    public Object process(Map context) {
        // Always returns null, whatever the context.
        return null;
    }

}
