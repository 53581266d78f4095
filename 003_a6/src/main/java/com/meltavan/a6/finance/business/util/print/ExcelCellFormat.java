/*
 * Creates jxl cell formats for the exporter and caches each one in formatMap under a string key.
 * Repeated requests with the same arguments therefore return the same WritableCellFormat object
 * instead of a new one per cell. destory swaps in an empty map, so formats built after it are new
 * objects.
 */
package com.meltavan.a6.finance.business.util.print;

import java.util.HashMap;
import java.util.Map;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;

public class ExcelCellFormat {
	
	private Map<String,WritableCellFormat> formatMap = new HashMap<String,WritableCellFormat>();
	
	/**
	 * Title cells use 14-point bold Times, centred both ways, while memo cells use 10-point plain
	 * Times aligned left.
	 */
	public WritableCellFormat getTitleFormat(){
		WritableCellFormat titleFormat = formatMap.get("titleFormat");
		if(titleFormat == null){
			WritableFont wf =  new WritableFont(WritableFont.TIMES, 14, WritableFont.BOLD,false); 
			titleFormat = new WritableCellFormat(wf);
			try {
				titleFormat.setAlignment(Alignment.CENTRE);
				titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			formatMap.put("titleFormat", titleFormat);
		}
		return titleFormat;
	}
	
	/**
	 * The key joins both arguments, for example "center:y". Only "left", "right" and "center" set
	 * an alignment, and only "y" adds a thin border on all sides; any other value keeps the jxl
	 * default for that part. Vertical centring is always applied.
	 */
	public WritableCellFormat getFormat(String format,String hasboder){
		String key = format+":"+hasboder;
		WritableCellFormat wc=formatMap.get(key);
		if(wc == null){
			wc=new WritableCellFormat();
			try {
				if(format.equals("left")){
					wc.setAlignment(Alignment.LEFT);
				}
				if(format.equals("right")){
					wc.setAlignment(Alignment.RIGHT);
				}
				if(format.equals("center")){
					wc.setAlignment(Alignment.CENTRE);
				}
				if(hasboder.equals("y")){
					wc.setBorder(Border.ALL, BorderLineStyle.THIN);
				}
				wc.setVerticalAlignment(VerticalAlignment.CENTRE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			formatMap.put(key, wc);
		}
		return wc;
	}
	
	public WritableCellFormat getMemoFormat(){
		WritableCellFormat memoFormat = formatMap.get("memoFormat");
		if(memoFormat == null){
			WritableFont wf =  new WritableFont(WritableFont.TIMES, 10, WritableFont.NO_BOLD,false); 
			memoFormat = new WritableCellFormat(wf);
			try {
				memoFormat.setAlignment(Alignment.LEFT);
				memoFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			formatMap.put("memoFormat", memoFormat);
		}
		return memoFormat;
	}
	
	/**
	 * Unlike getFormat, every number format is bordered. numformat is a jxl number pattern such as
	 * "0.00", and format picks the horizontal alignment the same way as in getFormat.
	 */
	public WritableCellFormat getNumFormat(String numformat,String format){
		String key = numformat+":"+format;
		WritableCellFormat wc=formatMap.get(key);
		if(wc == null){
	        NumberFormat nf = new NumberFormat(numformat);  
	        wc = new WritableCellFormat(nf);
			try {
				wc.setBorder(Border.ALL, BorderLineStyle.THIN);
				if(format.equals("left")){
					wc.setAlignment(Alignment.LEFT);
				}
				if(format.equals("right")){
					wc.setAlignment(Alignment.RIGHT);
				}
				if(format.equals("center")){
					wc.setAlignment(Alignment.CENTRE);
				}
				wc.setVerticalAlignment(VerticalAlignment.CENTRE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			formatMap.put(key, wc);
		}
		return wc;
	}
	
	public void destory(){
		this.formatMap = new HashMap<String,WritableCellFormat>();
	}
}
