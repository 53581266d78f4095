/*
 * 用 jxl 读取 .xls 工作簿, 把每个 sheet 读成以行为单位的字符串矩阵, 并保持 sheet 的顺序.
 */
package com.meltavan.a6.ftc.invoice.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/**
 * 读取Excel模板(.xls, jxl)
 */
public class ReadExcelService {

	/**
	 * 每个sheet一个二维数组 String[行][列], 第0行为表头; 各行同宽(sheet的列数), 空单元格为"";
	 * 空sheet为空数组
	 */
	public static List<String[][]> readExcel(File file) {
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(file);
			List<String[][]> result = new ArrayList<String[][]>();
			for (Sheet sheet : wb.getSheets()) {
				int rows = sheet.getRows();
				int cols = sheet.getColumns();
				// 行数和列数取自 sheet 自己报告的范围, 所以矩阵是方形的, 较短的行也补齐到同样宽度.
				String[][] data = new String[rows][cols];
				for (int r = 0; r < rows; r++) {
					for (int c = 0; c < cols; c++) {
						// jxl 的 getCell 先传列再传行; 内容会去掉首尾空白.
						data[r][c] = sheet.getCell(c, r).getContents().trim();
					}
				}
				result.add(data);
			}
			return result;
		} catch (Exception e) {
			// 任何失败都带上文件名重新抛出, 不会返回部分结果.
			throw new IllegalStateException("读取Excel失败: " + file + ": " + e.getMessage(), e);
		} finally {
			// 即使读取中途失败, 工作簿也会被关闭; 打开本身失败时 wb 为 null, 不做关闭.
			if (wb != null) {
				wb.close();
			}
		}
	}
}
