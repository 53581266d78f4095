/*
 * Moves print template XML between the aos_print_template table and a supantemplate folder under
 * the web root, one file per template named by its code. The import action reads every file in the
 * folder and updates the matching rows in one batch; any other action writes each non-empty
 * template to its own file.
 */
package com.meltavan.a6.account.xprint;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class TemplateXmlPlugin extends Plugin implements SubmitListener {

	public void setValue(String name, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String action = bus.getCurrentAction();
		if("import".equals(action)){
			importXmlTpl();
			form.t("导入模版成功");
		}else{
			exportXmlTpl();
		}
	}
	
	/**
	 * 从文件导入模版
	 */
	private void importXmlTpl(){
		List<Object[]> paramList = new ArrayList<Object[]>();
		String dirPath = ProductInfo.getWebRealPath() + "supantemplate";
		File dir = new File(dirPath);
		if(!dir.exists()){
			throw new RuntimeException("模版目录不存在:" + dirPath);
		}
		// Every entry is read as a template, and a read failure stops the import before any row is
		// updated.
		File[] xmltpls = dir.listFiles();
		for(File f : xmltpls){
			FileInputStream reader = null;
			try{
				reader = new FileInputStream(f);
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				int len = 0;
				byte[] cache = new byte[1024 * 10];
				while((len = reader.read(cache))>=0){
					content.write(cache,0,len);
				}	
				// The row key is the name before the first dot, so INV01.xml updates code INV01; a
				// code matching no row changes nothing.
				paramList.add(new Object[]{content.toString("utf-8"),f.getName().split("[.]")[0]});
			}catch(Exception e){
				throw new RuntimeException("读取模版文件失败:" + f.getName(), e);
			}finally{
				if(reader != null){
					try{reader.close();}catch(Exception e){}
				}
			}
		}
		
		String sql = "update aos_print_template set ctemplate=? where ccode=?";
		DbSvr.getDbService(null).batchUpdate(sql, paramList);
	}
	/**
	 * 将数据库中模版导出到文件中
	 */
	private void exportXmlTpl(){
		String sql = "select ccode,cname,ctemplate from aos_print_template where ctemplate is not null and datalength(ctemplate)>0";
		List<Map> list = DbSvr.getDbService(null).getListResult(sql, new Object[0]);
		String dirPath = ProductInfo.getWebRealPath() + "supantemplate";
		File dir = new File(dirPath);
		if(!dir.exists()){
			// The folder is created when absent, and a file with the same code is overwritten.
			dir.mkdirs();
		}
		if(list!=null){
			for(Map m : list){
				String ctemplate = MapUtils.getString(m, "ctemplate");
				String code = MapUtils.getString(m,"ccode");
				File xf = new File(dirPath,code+".xml");
				FileOutputStream out = null;
				try{
					out = new FileOutputStream(xf);
					out.write(ctemplate.getBytes("utf-8"));
				}catch(Exception e){
					// A failed write is printed and skipped, so the export continues with the
					// remaining templates.
					e.printStackTrace();
				}finally{
					if(out != null){
						try{out.close();}catch(Exception e){}
					}
				}
			}
			
		}
	}
}
