/*
 * Forwards a form's submit to BuffaloService. It reads className and funcName from the data bus,
 * passes the parameter map and the debug flag along, and hands the result back to the form. Null
 * values in the parameters and in the result become empty strings first.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ForwardService extends SqlPlugin implements SubmitListener{
    private boolean debug = false;
    
    private BuffaloService buffaloService = new BuffaloService();

    @Override
    public void setValue(String name, String value) {
        // Debug turns on only for name debug with value true, in any case; nothing here turns it
        // off again.
        if("debug".equalsIgnoreCase(name)){
            if("true".equalsIgnoreCase(value)){
                debug = true;
            }
        }
    };

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus dataModel) {
        String className = dataModel.getString("className");
        String funcName = dataModel.getString("funcName");
        Map paramM = dataModel.getParamValues();
        
        //对param做异常处理
        if(paramM!=null && !paramM.isEmpty()){
            paramM = this.nullToStringValue(paramM);
        }else{
            // A null or empty parameter map stops the call, and the form gets an errMsg map
            // instead.
            Map errMsg = new HashMap();
            errMsg.put("errMsg", "参数不能为空");
            form.setReturn(errMsg);
            return ;
        }
        
        //处理
        Map result = buffaloService.submit(className,funcName, paramM,this.debug);
        //for ajaxCall  结果返回
        if(result!=null && !result.isEmpty()){
            result = this.nullToStringValue(result);
        }
        
        form.setReturn(result);
    }
    
    /*
     * 将值为null的项转换为""
     * 
     */
    public static Map nullToStringValue(Map m){
        // Keys are copied to an array and the map is changed in place, so the caller's map itself
        // is modified and returned.
        Set mKeySet = m.keySet();
        Object[] mKey = mKeySet.toArray();
       
        for(Object o:mKey) {
            if(m.get(o)==null){
                m.put(o, "");
            }
        }
        
        return m;
    }

}
