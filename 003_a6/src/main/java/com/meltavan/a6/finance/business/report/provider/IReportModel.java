package com.meltavan.a6.finance.business.report.provider;

//报表模型标记接口
public interface IReportModel {

}
