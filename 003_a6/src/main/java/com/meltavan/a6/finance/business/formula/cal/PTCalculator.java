/*
 * Evaluates one formula string by building a parser over its bytes, parsing it with
 * CompilationUnit and interpreting the root node. It then converts the root's GenericConst into a
 * Java result. Numbers are rounded half-up to the configured scale, 8 by default. Text and dates
 * are returned as strings, and booleans as 1 or 0.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class PTCalculator {
	private Logger log = Logger.getLogger(PTCalculator.class);
	/**
	 * This field is replaced by every call to calc, so between calls the only state carried over
	 * is scale.
	 */
	private SPLParser parser = null;
	private int scale = 8;
	
	/**
	 * A parse or evaluation failure reaches the caller as an unchecked exception; an unknown
	 * result type yields zero at the configured scale.
	 */
	public Object calc(String formula) {
		parser = new SPLParser(new ByteArrayInputStream(formula.getBytes()));
		try 
        {
            // The formula must be parsed before the tree can be interpreted, and the result can be
            // read only after interpretation.
            parser.CompilationUnit();
            parser.getRootNode().interpret();
            GenericConst gConst = ((RootNode)(parser.getRootNode())).getResult();
            if(gConst.type == NodeConstants.TYPE_NUM){
            	return gConst.getBigDecimal().setScale(scale, BigDecimal.ROUND_HALF_UP);
            }else if(gConst.type == NodeConstants.TYPE_TEXT){
            	return gConst.getString();
            }else if(gConst.type == NodeConstants.TYPE_DATE){
            	return gConst.getString();
            }else if(gConst.type == NodeConstants.TYPE_BOOL){
            	// Booleans become 1 or 0 without the scale applied, so a true result prints as 1,
            	// not 1.00.
            	return gConst.getBigDecimal();
            }
        }catch (ArithmeticException e) {
			// Arithmetic and number-format errors propagate unchanged, while other failures are
			// logged at debug level and wrapped in a RuntimeException.
			throw e;
		}catch (NumberFormatException e) {
			throw e;
        } catch ( Exception e )
        {
        	log.debug("-----公式"+formula+"编译出错!");
            throw new RuntimeException(e);
        } catch ( Throwable e )
        {
            throw new RuntimeException(e);
        }
        // This line is reached only when the result's type code matches none of the four types.
        return new BigDecimal("0").setScale(scale, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * 设置结果的小数位数 默认8位
	 * @param scale
	 */
	public void setScale(int scale){
		this.scale = scale;
	}
	
}
