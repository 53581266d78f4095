package com.meltavan.a6.ftc.invoice.interfaces.impl;

import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.a6.ftc.invoice.interfaces.ImporterFetcher;

import java.util.Map;

/**
 * 对外接口文件处理类
 */
public class OutputVoucherFetchProcesser implements ImportProcess {
    ImporterFetcher imf;

    public OutputVoucherFetchProcesser(ImporterFetcher imf) {
        this.imf = imf;
    }

    /**
     * This returns null for every context and never calls the stored fetcher.
     */
    @Override
    public Object process(Map context) {
        return null;
    }
}
