/*
 * Turns an object into an XML fragment by reflection: toXML reads each field declared on the
 * concrete subclass, not inherited ones, looks up its element name in the shared static map, and
 * writes list, map or plain values as elements. Subclasses register their names in static blocks,
 * and toString returns toXML, so objects held in a list field come out as nested XML.
 */
package com.meltavan.a6.finance.business.autotrans.model;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 基础XML对象
 */
@Deprecated
public abstract class BaseXmlObj {

    /**
     * Keyed by field name alone, so every subclass shares one name space; a field with no entry
     * gets a null tag and is written as <null>.
     */
    public static HashMap map = new HashMap();

    public String toXML(){
        StringBuffer xmlbuf=new StringBuffer();
        Field fields[]=this.getClass().getDeclaredFields();
        AccessibleObject.setAccessible(fields, true);
        for (Field f:fields) {
            Class fieldType=f.getType();
            String fieldName=f.getName();
            String tag=this.getTag(fieldName);
            Object value=null;
            try{
                value=f.get(this);
            }catch(IllegalArgumentException e){
                System.out.println("BaseXmlObj.java by devuser,IllegalArgumentException");
            }catch(IllegalAccessException e){
                System.out.println("BaseXmlObj.java by devuser,IllegalAccessException");
            }
            // True for ArrayList and any supertype of it, such as List or Object; each element
            // goes through its toString inside its own tag, so a BaseXmlObj element arrives as
            // raw, unescaped XML.
            if(fieldType.isAssignableFrom(ArrayList.class)){
                ArrayList al=(ArrayList)value;
                Iterator it=al.iterator();
                while(it.hasNext()){
                    Object obj=it.next();
                    xmlbuf.append("<").append(tag).append(">");
                    xmlbuf.append(obj.toString());
                    xmlbuf.append("</").append(tag).append(">");
                }
            }else if(Map.class.isAssignableFrom(fieldType)){
                Map itemmap=(Map)value;
                xmlbuf.append("<").append(tag).append(">");
                Set<String> itemkeys=itemmap.keySet();
                // Entries come out as <item name="key">value</item> in the map's iteration order;
                // values must be Strings, and a null value is written as the text null.
                for (String k:itemkeys) {
                    String itemvalue=(String)itemmap.get(k);
                    xmlbuf.append("<item name=\"").append(escapeXml(k)).append("\">").append(escapeXml(itemvalue)).append("</item>");
                }
                xmlbuf.append("</").append(tag).append(">");
            }else{
                xmlbuf.append("<").append(tag).append(">");
                // Values are escaped, except text a setter has already wrapped in CDATA (Header's
                // enter and remark); a null field value throws here.
                String text = value.toString();
                xmlbuf.append(text.startsWith("<![CDATA[") ? text : escapeXml(text));
                xmlbuf.append("</").append(tag).append(">");
            }
            
        }
        
        return xmlbuf.toString();
    }

    @Override
    public String toString(){
        return this.toXML();
    }
    protected String getTag(String fieldName){
        return (String)map.get(fieldName);
    }
    protected String escapeXml(String text) {
        // Only the markup characters are replaced, so other text (Chinese too) goes out as it is.
        return StringUtils.replaceEach(text, new String[]{"&", "<", ">", "\""}, new String[]{"&amp;", "&lt;", "&gt;", "&quot;"});
    }
    /**
     * Wraps cont in a CDATA section unless it already starts with one, so calling it twice does
     * not nest; cont must not be null.
     */
    protected String addCDataTag(String cont) {
        if(cont.startsWith("<![CDATA[")) return cont;
        StringBuffer buf = new StringBuffer("<![CDATA[");
        buf.append(cont).append("]]>");
        return buf.toString();
    }
}
