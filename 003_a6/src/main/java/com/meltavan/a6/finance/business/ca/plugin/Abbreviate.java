/*
 * Hides form widgets and layouts when a form is created, based on the data version read from
 * CO_VersionInfo and the account-set abbreviation from AccountsUtil. setValue fills the id lists
 * and flag from plugin configuration. onFormCreate then hands the form to doSubmitAction, which
 * decides what to hide and calls hidBasicLay with "0" for widgets or "1" for layouts. hidBasicLay
 * splits comma-separated id lists and hides each id.
 */
package com.meltavan.a6.finance.business.ca.plugin;

import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import org.apache.commons.lang.ObjectUtils;

/**
 * 根据数据版本和帐套简称隐藏表单中的控件和布局
 */
public class Abbreviate extends SqlPlugin implements FormCreateListener {
    public String dateField = "";
    public String dateLayout = "";
    /**
     * 帐套简称列表，逗号分隔
     */
    public String flag = "";
    /**
     * 需要隐藏的widget id
     */
    public String bField = "";
    public String bLayout = "";

    /**
     * Keys other than the five handled here are ignored. bLayout is matched without regard to
     * case; the other keys must match exactly.
     */
    @Override
    public void setValue(String key, String value) {
        if("dateField".equals(key)){
            this.dateField = value;
        }else if("dateLayout".equals(key)){
            this.dateLayout = value;
        }else if("flag".equals(key)){
        	this.flag = value;
        }
        
        if("bField".equals(key)){
            this.bField = value;                
        }
        else if("bLayout".equalsIgnoreCase(key)){
        	this.bLayout = value;
        }
    }

    public void doSubmitAction(AbstractForm hdl, DataMsgBus bus) {
        // ObjectUtils.toString turns a null abbreviation into "", so the equalsIgnoreCase calls
        // below never run on null.
        String sysAbbreviate = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cabbreviate"));
        //当前数据版本
        String dbVersion = getVersion();
        //A3 版本下隐藏 dateField 和 dateLayout
        if("A3".equals(dbVersion)){
	        if("".equals(flag)){
	        	hidBasicLay(dateField, hdl, "0");
	            hidBasicLay(dateLayout, hdl, "1");
	        }else if(flag.indexOf(",") > 0){//多值
                String flagArray[] = flag.split(",");
                for(String str : flagArray){
                    if(sysAbbreviate.equalsIgnoreCase(str)){
                    	hidBasicLay(dateField, hdl, "0");
                        hidBasicLay(dateLayout, hdl, "1");
                    }
                }
	        }else{
	        	hidBasicLay(dateField, hdl, "0");
                hidBasicLay(dateLayout, hdl, "1");
	        }
        }
        if (sysAbbreviate.equalsIgnoreCase("G")){

        }
        // This check runs on any data version, unlike the A3 block above.
        if ("B".equalsIgnoreCase(sysAbbreviate)){
            hidBasicLay(bField, hdl, "0");
            hidBasicLay(bLayout, hdl, "1");            
        }
    }


    /**
     * 隐藏布局或者窗口 
     * @param fields 隐藏fields
     * @param the_hdl	模块
     * @param flag	是widget还是layout
     */
    public void hidBasicLay(String fields, AbstractForm the_hdl, String flag){

        // Splitting happens only when a comma appears after the first character. A list such as
        // "w1,w2" hides w1 and w2, while a single id is passed whole.
        if (fields.indexOf(",") > 0) {
            String fieldArray[] = fields.split(",");
            for (String str : fieldArray) {

                if("0".equalsIgnoreCase(flag)){
                	the_hdl.hideWidget(str);
                }
                else if("1".equalsIgnoreCase(flag)){
                	the_hdl.hideLayout(str);
                }
                
            }
        } else {// 单值时
            if("0".equalsIgnoreCase(flag)){
            	the_hdl.hideWidget(fields);
			}
			else if("1".equalsIgnoreCase(flag)){
				the_hdl.hideLayout(fields);
			}
            
        }
    }

    public void onFormCreate(AbstractForm hdl, DataMsgBus bus) {
        doSubmitAction(hdl, bus);
    }

    /**
	 * 获取当前版本A3版本还是A6版本
	 * @return A3或者A6
	 */
	public static String getVersion(){
		String sql="select top 1 cDataVersion from CO_VersionInfo";
		String cDataVersion=DbSvr.getDbService(null).getStringResult(sql, new Object[0]);
		// A6 is tested first, so a version string containing both marks yields A6. One containing
		// neither also falls back to A6.
		if(cDataVersion.indexOf("A6") != -1){
			return "A6";
		}else if(cDataVersion.indexOf("A3") != -1){
			return "A3";
		}
		return "A6";
	}
}
