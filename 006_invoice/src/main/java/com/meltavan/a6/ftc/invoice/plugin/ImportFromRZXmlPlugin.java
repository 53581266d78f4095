/*
 * Imports records from an uploaded XML file when the form is submitted. It takes the first file
 * the upload put on the bus under "fileupload" and parses it with dom4j. It then passes the
 * document to an ImportService built from the configured table name and the bus value "cover". The
 * service returns a map with "errors", "importOKNum" and "importErrorNum", which becomes
 * JavaScript sent to the form: either a confirm that can open 'ftc_bi_errors' or a plain alert,
 * both closing modal '1'. tableName stays null until setValue receives "table", and the uploaded
 * temporary file is deleted however the import ends.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.ImportService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class ImportFromRZXmlPlugin extends SqlPlugin 
	implements SubmitListener{
	/**
	 * Table handed to ImportService; set only by setValue with the name "table".
	 */
	private String tableName;
	
	/**
	 * Only "table" is recognised and other names are ignored; name must not be null because equals
	 * is called on it.
	 */
	public void setValue(String name, String value) {
		if(name.equals("table")) {
			this.tableName = value;
		}
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		int importOKNum = 0;
		int importErrorNum = 0;

		File file = null;
		Document doc = null;
		
		try {
			@SuppressWarnings("unchecked")
			Map<String, File> fileMap = (Map<String, File>) bus.getValue("fileupload");
			// A missing or empty upload stops here with a coded exception instead of going on with
			// no file.
			if(fileMap == null || fileMap.isEmpty()) 
				throw new CodeException("ftcVaInvoiceException.invoiceRZExportTemplate", new String[0]);
			
			// Only the first value in the map's iteration order is imported; any further uploads
			// are ignored.
			file = fileMap.values().iterator().next();
			doc = file2Doc(file);
			
			
			DbSvr db = this.getDbService();
			
			String cover = bus.getString("cover");
			ImportService importSvr = ImportService.getInstance(this.tableName, cover, db);
			Map errMap = importSvr.importFromDocument(doc);
			List<String> errors = (List<String>)errMap.get("errors");
			// Counts go through toString and parseInt, so a missing key or a non-numeric value
			// throws and ends as the generic import exception below.
			importOKNum = Integer.parseInt(errMap.get("importOKNum").toString());
			importErrorNum = Integer.parseInt(errMap.get("importErrorNum").toString());
			JsCommand js = new JsCommand();
			if(errors != null && errors.size() != 0) {
				StringBuffer errorMessage=new StringBuffer(500);
				for (String error : errors) {
					// Each escaped error is followed by the two characters backslash and n, so the
					// browser reads a newline; errors "a'b" and "c" become a\'b\nc\n in the JS
					// source.
					errorMessage.append(escapeJsString(String.valueOf(error))).append("\\n");
				}
				js.addCommandSentence("PT.putBusValue('errorMessage','"+errorMessage.toString()+"');");//存入到总线上，以便在新窗口中显示
				// The message receives total, successes and failures in that order, e.g. 8
				// imported and 2 failed gives {10, 8, 2}.
				js.addCommandSentence("PT.confirm('"+ 
						CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportMsgReturn", 
								new Object[]{importOKNum + importErrorNum, importOKNum, importErrorNum}) + 
						"',function(){PT.showModalForm ('ftc_bi_errors');PT.closeModal('1');},function(){PT.closeModal('1');})");
			} else {
				js.addCommandSentence("PT.alert('"+ CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportOKMsgReturn", new Object[]{importOKNum + importErrorNum, importOKNum, importErrorNum}) + "',null,null,function(){PT.closeModal('1');});");
			}
			form.sendCommand(js);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Coded exceptions, including the empty-upload one, keep their own message; any other
			// failure is replaced by the generic import exception.
			if(e instanceof CodeException)
				throw (CodeException)e;
			throw new CodeException("ftcVaInvoiceException.invoiceImportException", new String[0]);
		} finally {
			if (file != null && file.exists()) {//如果临时文件没删除，则删除临时文件
				file.delete();
			}
		}
	}

	/**
	 * Rewrites s for use inside a quoted JavaScript string: backslash and both quote marks get a
	 * backslash, CR and LF become their escapes, and angle brackets become hex escapes; s must not
	 * be null, which callers ensure with String.valueOf.
	 */
	static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			default:
				// For control characters the two-digit hex form always has four characters and the
				// code is below 0x100, so char 7 becomes backslash-x07; 0x2028 formats to six
				// characters and takes the four-digit unicode escape instead.
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\x%02x", (int) c).length() == 4 && c < 0x100
							? String.format("\\x%02x", (int) c)
							: "\\" + "u" + String.format("%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the file as UTF-8 through a Reader, so the character decoding comes from the reader
	 * and not the file's own declaration; any read or parse failure becomes the coded decode
	 * exception.
	 */
	private Document file2Doc(File file) {
    	Document document = null;
    	InputStreamReader inputReader = null;
    	InputStream fileStream = null;
    	try {
    		fileStream = new FileInputStream(file);
			inputReader = new InputStreamReader(fileStream,"UTF-8");
			SAXReader reader=new SAXReader();
			// 禁止解析外部实体，防止上传文件读取服务器资源
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		document =  reader.read(inputReader);
		} catch (Exception ex) {
			ex.printStackTrace();
    		throw new CodeException("sdp_exception_decode_dataxml_fail", new String[0]);
		} finally {
			// Close failures are only printed, so they cannot replace the parse result or the
			// exception thrown above.
			try {
				if(inputReader != null)
					inputReader.close();
				if(fileStream != null)
					fileStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
		return document;
    }
}
