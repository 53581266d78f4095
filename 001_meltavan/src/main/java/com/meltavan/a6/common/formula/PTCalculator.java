package com.meltavan.a6.common.formula;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.log4j.Logger;

public class PTCalculator {
  private Logger log = Logger.getLogger(PTCalculator.class);
  private SPLParser parser = null;
  private int scale = 8;

  /**
   * The text is read with the platform default charset. A failure (a syntax error, a division by
   * zero, a number that does not parse) reaches the caller as an unchecked exception.
   */
  public Object calc(String content) {
    parser = new SPLParser(new ByteArrayInputStream(content.getBytes()));
    try {
      parser.CompilationUnit();
      parser.getRootNode().interpret();
      GenericConst gv = ((RootNode) parser.getRootNode()).getResult();
      if (gv.type == NodeConstants.TYPE_NUM) {
        // Numbers are rescaled to scale with half-up rounding. The default is 8.
        return gv.getBigDecimal().setScale(scale, RoundingMode.HALF_UP);
      } else if (gv.type == NodeConstants.TYPE_TEXT) {
        return gv.getString();
      } else if (gv.type == NodeConstants.TYPE_DATE) {
        return gv.getString();
      } else if (gv.type == NodeConstants.TYPE_BOOL) {
        // Booleans come back as 1 or 0 without rescaling.
        return gv.getBigDecimal();
      }
    } catch (ArithmeticException ex) {
      throw ex;
    } catch (NumberFormatException ex) {
      throw ex;
    } catch (Exception e) {
      log.debug("-----公式" + content + "编译出错!");
      throw new RuntimeException(e);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
    return new BigDecimal("0").setScale(scale, RoundingMode.HALF_UP);
  }

  public void setScale(int newScale) {
    scale = newScale;
  }
}
