/*
 * Sends the file named by the bus's filePath as a download, both on form creation and on submit.
 * It does so only if the file exists and resolves under the web root; otherwise it shows an alert.
 */
package com.meltavan.a6.common.corporation;

import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;
import java.io.IOException;

public class DownLoadPlugin  extends SqlPlugin implements  SubmitListener,FormCreateListener  {

	public void setValue(String property, String sql) {

	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		this.doSubmitAction(form, bus);
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try{
			String path = bus.getString("filePath");
			File f = new File(path);
			if(f.exists() && isInside(new File(ProductInfo.getWebRealPath()), f)){
				bus.send("download", f);
			}else{
				form.executeJs("alert('文件不存在!');");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve links and .. segments first; the appended separator stops a sibling
	 * such as /root2 from matching base /root.
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String b = base.getCanonicalPath();
		String p = f.getCanonicalPath();
		String prefix = b.endsWith(File.separator) ? b : b + File.separator;
		return p.equals(b) || p.startsWith(prefix);
	}

}
