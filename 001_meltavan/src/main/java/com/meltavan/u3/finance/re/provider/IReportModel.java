package com.meltavan.u3.finance.re.provider;

/**
 * 所有取数模板（表格模板）的父类，用来收集所有的表格模板的父类。
 */
public interface IReportModel {
}
