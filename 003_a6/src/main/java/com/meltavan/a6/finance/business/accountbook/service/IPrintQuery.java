package com.meltavan.a6.finance.business.accountbook.service;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * Print queries work in two steps: head data with the page count first, then the rows of one page
 * at a time.
 */
public interface IPrintQuery extends SubmitListener {

    /**
     * 返回报表头信息，及需要打印的数据的页数
     * @param param 参数
     * @return Map
     */
    public Map getHeadData(DataMsgBus param);

    /**
     * 返回指定页的报表数据
     * @param param 参数
     * @return List<List>
     */
    public List<List> getPagedDetailData(DataMsgBus param);
}
