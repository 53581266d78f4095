/*
 * Validates accounting vouchers held as maps before they are saved, temporarily saved or checked,
 * and assigns their voucher numbers. It covers gap detection in numbering per voucher type and
 * period, quick per-line checks (assist fields, settlement number, business number, cash-flow
 * items), the account restriction a voucher type may carry, full save-time validation of the main
 * record and every line, and opposite-account marking. Most checks exist twice: one form reads
 * lookup data from a caller-filled parameter map, the other queries through a DbSvr; the
 * map-driven save path reads lowercase keys such as cvoutypeguid, the DbSvr path mixed-case keys
 * such as cVouTypeGUID. Validators return the first error text, or null when the voucher passes.
 * checkVoucher chains checkVouMain, checkVouLine, checkPzlxLimit, time stamping, setOppAcctInfo
 * and numbering in that order, because each later step reads keys such as iyear, imonth and
 * cacctcode that an earlier step writes into the voucher map.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.SessUtil;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;

/**
 * 凭证校验业务类
 */
public class VoucherValidateService {

  private String saveCashflowSql = "saveVou.saveCashflow";

  private String saveCoRelationSql = "";

  /**
   * When this equals A3 (case ignored), checkSourceBill looks up existing bill relations with the
   * A3-specific Util queries, trying the non-sale query first and the sale query only if it finds
   * nothing.
   */
  private String product_num;

  /**
   * checkSourceBill re-checks whether source bills were changed or deleted only when this is null,
   * empty, or a value other than ET and SC (case ignored); ET and SC skip that check.
   */
  private String module_type;


  /**
   * 检查各类型凭证是否存在断号。
   * @param	iYear	年份
   * @param	iMonth	月份
   * @param	pzlx	凭证类型
   * @return	boolean	true：已断号，false：未断号
   */
  public boolean ifVoucherTypeBreak(String iYear, String iMonth, String pzlx)
  {
    boolean rtnB = false;
    // Util.ifVoucherBreak supplies a voucher count and a highest code for the year, month and
    // type. The numbering is treated as unbroken only when the two are equal: 5 vouchers with
    // highest code 5 gives false, 5 vouchers with highest code 7 gives true.
    Map vouCountM = Util.ifVoucherBreak(iYear, iMonth, pzlx);
    // The count is unboxed straight from the map, so Util.ifVoucherBreak must always put an
    // Integer under voucount; only maxcode is allowed to be absent.
    int voucount = (Integer) vouCountM.get("voucount");
    int maxcode = 0;
    // When maxcode is absent it stays 0, so any nonzero count reports a break while a count of 0
    // reports none.
    if (vouCountM.get("maxcode") != null)
    {
      maxcode = (Integer) vouCountM.get("maxcode");
    }
    if (voucount != maxcode)
    {
      rtnB = true;
    }
    return rtnB;
  }

  /**
   * 检查各类型凭证是否存在断号。
   * @param	iYear	年份
   * @param	iMonth	月份
   * @param	pzlx	凭证类型
   * @return	boolean	true：已断号，false：未断号
   */
  public boolean ifVoucherTypeBreak(DbSvr dbSvr, String iYear, String iMonth, String pzlx)
  {
    boolean rtnB = false;
    // Same comparison as the overload above, but the count and highest code are read through the
    // given DbSvr, so the caller's connection and transaction are used.
    Map vouCountM = Util.ifVoucherBreak(dbSvr, iYear, iMonth, pzlx);
    int voucount = (Integer) vouCountM.get("voucount");
    int maxcode = 0;
    if (vouCountM.get("maxcode") != null)
    {
      maxcode = (Integer) vouCountM.get("maxcode");
    }
    if (voucount != maxcode)
    {
      rtnB = true;
    }
    return rtnB;
  }

  /**
   * 检查各类型凭证是否存在断号。
   * @return	List	存在断号的凭证类型提示信息
   */
  public List<String> ifVouNumOfTPBreak()
  {
    // Builds one message per voucher type whose numbering has a gap in the current period; an
    // empty list means no gaps were found, or there were no valid types or no usable period to
    // check.
    List<String> msgL = new ArrayList<String>();
    List<Map> vouTypeL = Util.getAllValidPzlx();
    if (vouTypeL != null && vouTypeL.size() > 0)
    {
      // The period comes from PeriodUtil.getPeriod; if it is null or lacks iyear or imonth, no
      // type is checked and the empty list is returned.
      Map currPeriodM = PeriodUtil.getPeriod();
      if (currPeriodM != null && currPeriodM.get("iyear") != null && currPeriodM.get("imonth") != null)
      {
        String iYear = currPeriodM.get("iyear").toString();
        String iMonth = currPeriodM.get("imonth").toString();
        for (Map m : vouTypeL)
        {
          // A type without cguid is still checked, with an empty string as the type argument,
          // rather than being skipped.
          String cVouTypeGUID = MapUtils.getString(m, "cguid", "");
          boolean b = ifVoucherTypeBreak(iYear, iMonth, cVouTypeGUID);
          if (b)
          {
            // The message names the type by its ccode, e.g. a type with ccode PZ gives
            // 类型为【PZ】的凭证存在断号！
            msgL.add("类型为【" + MapUtils.getString(m, "ccode", "") + "】的凭证存在断号！");
          }
        }
      }
    }
    return msgL;
  }

  /**
   * 简单检查单张凭证
   */
  public String simpleCheckVou(Map vouM, Map p)
  {
    // Each lookup map defaults to an empty map when p lacks it, so the get calls below return null
    // instead of failing on a missing map.
    Map vouTypeMap = new HashMap();
    Map acctAssistMap = new HashMap();
    Map acctMap = new HashMap();
    Map csMap = new HashMap();
    Object vo = p.get("vouTypeMap");
    if (vo != null)
    {
      vouTypeMap = (Map) vo;
    }
    Object aco = p.get("acctAssistMap");
    if (aco != null)
    {
      acctAssistMap = (Map) aco;
    }
    Object accto = p.get("acctMap");
    if (accto != null)
    {
      acctMap = (Map) accto;
    }
    Object co = p.get("csMap");
    if (co != null)
    {
      csMap = (Map) co;
    }

    // The four control settings are read with toString, so csMap must hold all four keys; unlike
    // the lookup maps, an empty default csMap fails here.
    String GL_IsSettleTypeNotNull = csMap.get("GL_IsSettleTypeNotNull").toString();
    String GL_IsCheckCodeNotNull = csMap.get("GL_IsCheckCodeNotNull").toString();
    String GL_IsCashFItemNotNull = csMap.get("GL_IsCashFItemNotNull").toString();
    String GL_IsCashFAtItemNotNull = csMap.get("GL_IsCashFAtItemNotNull").toString();

    // voucherLine may be absent: the voucher map is then printed and all line checks are skipped,
    // leaving only the voucher-type restriction check.
    List<Map> vouLineList = (List<Map>) vouM.get("voucherLine");
    if (vouLineList == null)
    {
      System.out.println(vouM);
    }
    // A vouTypeMap carried on the voucher itself takes precedence; otherwise the type is looked up
    // in p's vouTypeMap by cVouTypeGUID, which must then be present.
    Map vtM = new HashMap();
    if (vouM.get("vouTypeMap") != null)
    {
      vtM = (Map) vouM.get("vouTypeMap");
    }
    else
    {
      vtM = (Map) vouTypeMap.get(vouM.get("cVouTypeGUID").toString());
    }
    String vouStr = "";
    if (vouLineList != null && vouLineList.size() > 0)
    {
      // The flag turns false at the first line that has an account and is neither bank (iBank 1)
      // nor cash (iCash 1); lines without cAcctGUID are ignored. It only relaxes the empty
      // cash-flow rule further down.
      boolean iCashOrBankAcct = true;
      for (Map m : vouLineList)
      {
        if (!"".equals(MapUtils.getString(m, "cAcctGUID", "")))
        {
          if (!"1".equals(MapUtils.getString(m, "iBank", "")) && !"1".equals(MapUtils.getString(m, "iCash", "")))
          {
            iCashOrBankAcct = false;
            break;
          }
        }
      }
      for (Map m : vouLineList)
      {
        // The account name plus a space prefixes every message for this line; a line without
        // cAcctName uses a single space.
        vouStr = m.get("cAcctName") == null ? " " : m.get("cAcctName").toString() + " ";
        // 检查辅助核算
        if (m.get("assist") != null && m.get("assist").toString().length() > 0)
        {
          // Assist requirements are keyed by the bare account GUID, while acctMap below is keyed
          // by 'a' plus the GUID. Each requirement names the line field (cIDFieldName) that must
          // be non-empty; cAcctGUID must be set on any line marked assist.
          List<Map> fzhsList = (List<Map>) acctAssistMap.get(m.get("cAcctGUID").toString());
          if (fzhsList != null && fzhsList.size() > 0)
          {
            for (Map fzhsM : fzhsList)
            {
              String field = fzhsM.get("cIDFieldName").toString();
              if (m.get(field) == null || m.get(field).toString().length() == 0)
              {
                // The first empty assist field ends the whole check with its type name, so later
                // lines and rules are not examined.
                return vouStr + fzhsM.get("cAcctItemTypeName").toString() + " 为空";
              }
            }
          }
        }

        // 检查结算号（银行科目时）
        if (m.get("iBank") != null && "1".equals(m.get("iBank").toString()))
        {
          // iBankR is 1 only when acctMap holds the account under 'a' plus its GUID with a cGUID
          // and an iBank of '1'; the line's own iBank flag alone only opens this block.
          int iBankR = 0;
          if (m.get("cAcctGUID") != null && acctMap.get("a" + m.get("cAcctGUID")) != null &&
              ((Map) acctMap.get("a" + m.get("cAcctGUID"))).get("cGUID") != null &&
              ((Map) acctMap.get("a" + m.get("cAcctGUID"))).get("iBank") != null &&
              "1".equals(((Map) acctMap.get("a" + m.get("cAcctGUID"))).get("iBank").toString()))
          {
            iBankR = 1;
          }
          // A settlement number is demanded only when GL_IsSettleTypeNotNull is exactly '2' and
          // the account table confirms the bank flag.
          if ("2".equals(GL_IsSettleTypeNotNull) && iBankR == 1)
          {//控制结算号为空
            if (m.get("cSettleNo") == null || m.get("cSettleNo").toString().length() == 0)
            {
              return vouStr + " 结算号为空";
            }
          }
        }

        //检查往来业务号
        if (m.get("iContact") != null && "1".equals(m.get("iContact").toString()))
        {
          // The setting switches the business-number check on when it is 'y' or 'true' in any
          // letter case.
          if ("y".equalsIgnoreCase(GL_IsCheckCodeNotNull) || "true".equalsIgnoreCase(GL_IsCheckCodeNotNull))
          {//控制往来业务号为空
            if (m.get("cTranNo") == null || m.get("cTranNo").toString().length() == 0)
            {
              return vouStr + " 往来业务号为空";
            }
          }
        }
        //检查现金流量是否为空
        if ("y".equalsIgnoreCase(GL_IsCashFItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFItemNotNull)
            || "y".equalsIgnoreCase(GL_IsCashFAtItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
        {
          // Cash-flow entries are checked only when either cash-flow setting is on and the line's
          // own iCashFlow is '1'.
          if (m.get("iCashFlow") != null && "1".equals(m.get("iCashFlow").toString()))
          {
            List<Map> xjllList = (List<Map>) m.get("XJLL");
            // A line with no XJLL entries is accepted when every account line on the voucher is
            // bank or cash; otherwise it fails with 现金流量为空.
            if (xjllList == null || xjllList.size() == 0)
            {
              if (!iCashOrBankAcct) return vouStr + " 现金流量为空";
            }
            else
            {
              for (int i = 0; i < xjllList.size(); i++)
              {
                Map xjllM = xjllList.get(i);
                String cCashItemGUID = MapUtils.getString(xjllM, "cCashItemGUID", "").trim();
                // Since the enclosing test already required one of the two settings, every entry
                // here needs a non-blank main item GUID; trimming makes a blank-only GUID count as
                // empty.
                if ("y".equalsIgnoreCase(GL_IsCashFItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFItemNotNull)
                    || "y".equalsIgnoreCase(GL_IsCashFAtItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
                {
                  if (cCashItemGUID.length() == 0)
                  {
                    return vouStr + " 现金流量 主表项目 为空";
                  }
                }
                String cCashSubItemGUID = MapUtils.getString(xjllM, "cCashSubItemGUID", "").trim();
                // The sub item is demanded only when GL_IsCashFAtItemNotNull is on; with only the
                // main-item setting on, a missing sub item passes.
                if ("y".equalsIgnoreCase(GL_IsCashFAtItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
                {
                  if (cCashSubItemGUID.length() == 0)
                  {
                    return vouStr + " 现金流量 附表项目 为空";
                  }
                }

              }
            }
          }
        }
      }
    }
//检查会计科目(借或贷)使用凭证限制
    int iVoucherLimit = MapUtils.getIntValue(vtM, "iVoucherLimit", 0);
    // Any non-null cAcctLimit, even an empty one, sends the lines to checkPzlxLimit; iVoucherLimit
    // defaults to 0, which that method treats as no rule and answers with null.
    String cAcctLimit = MapUtils.getString(vtM, "cAcctLimit");
    if (cAcctLimit != null)
    {//凭证类型设置了限制
      Map pa = new HashMap();
      pa.put("iVoucherLimit", iVoucherLimit);
      pa.put("cAcctLimit", cAcctLimit);
      pa.put("VL", vouLineList);
      pa.put("acctMap", acctMap);
      Map acctIdCodeM = new HashMap();
      // acctIdCodeM is forwarded so checkPzlxLimit can map restricted GUIDs to codes when acctMap
      // lacks them; it defaults to an empty map.
      Object acctIdo = p.get("acctIdCodeM");
      if (acctIdo != null)
      {
        acctIdCodeM = (Map) acctIdo;
      }
      pa.put("acctIdCodeM", acctIdCodeM);
      String checkPzlxLimitRtn = checkPzlxLimit(pa);
      if (checkPzlxLimitRtn != null)
      {
        return checkPzlxLimitRtn;
      }
    }
    // null means the voucher passed every quick check.
    return null;
  }

  /**
   * 简单检查单张凭证 返回详细结果集Map
   * <p>
   * passFlag：是否通过检查
   * confirms：需要前台确认内容
   * msgs：提示内容/错误内容
   */
  public Map simpleCheckVouRM(Map vouM, Map p)
  {
    // Reads p exactly like simpleCheckVou(Map, Map) and runs the same rules, but collects every
    // failure in msgs instead of returning the first, so one call reports all problems of the
    // voucher.
    Map vouTypeMap = new HashMap();
    Map acctAssistMap = new HashMap();
    Map acctMap = new HashMap();
    Map csMap = new HashMap();
    Object vo = p.get("vouTypeMap");
    if (vo != null)
    {
      vouTypeMap = (Map) vo;
    }
    Object aco = p.get("acctAssistMap");
    if (aco != null)
    {
      acctAssistMap = (Map) aco;
    }
    Object accto = p.get("acctMap");
    if (accto != null)
    {
      acctMap = (Map) accto;
    }
    Object co = p.get("csMap");
    if (co != null)
    {
      csMap = (Map) co;
    }

    // Result keys: passFlag (Boolean), confirms and tips (maps) and msgs (list of strings).
    Map rtnM = new HashMap();
    boolean passFlag = true;
    List<String> msgs = new ArrayList<String>();
    // confirms and tips are created empty and not filled in this method, so passFlag is decided by
    // msgs.
    Map confirms = new HashMap();
    Map tips = new HashMap();

    // Each message is prefixed with the type code and voucher code joined by '-': type code PZ and
    // code 12 give 【PZ-12】: in front of the line text.
    String voucode = MapUtils.getString(vouM, "cVouTypeCode", "") + "-" + MapUtils.getString(vouM, "cCode", "");
    String GL_IsSettleTypeNotNull = csMap.get("GL_IsSettleTypeNotNull").toString();
    String GL_IsCheckCodeNotNull = csMap.get("GL_IsCheckCodeNotNull").toString();
    String GL_IsCashFItemNotNull = csMap.get("GL_IsCashFItemNotNull").toString();
    String GL_IsCashFAtItemNotNull = csMap.get("GL_IsCashFAtItemNotNull").toString();

    List<Map> vouLineList = (List<Map>) vouM.get("voucherLine");
    if (vouLineList == null)
    {
      System.out.println(vouM);
    }
    Map vtM = new HashMap();
    if (vouM.get("vouTypeMap") != null)
    {
      vtM = (Map) vouM.get("vouTypeMap");
    }
    else
    {
      vtM = (Map) vouTypeMap.get(vouM.get("cVouTypeGUID").toString());
    }
    String vouStr = "";
    if (vouLineList != null && vouLineList.size() > 0)
    {
      boolean iCashOrBankAcct = true;
      for (Map m : vouLineList)
      {
        if (!"".equals(MapUtils.getString(m, "cAcctGUID", "")))
        {
          if (!"1".equals(MapUtils.getString(m, "iBank", "")) && !"1".equals(MapUtils.getString(m, "iCash", "")))
          {
            iCashOrBankAcct = false;
            break;
          }
        }
      }
      for (Map m : vouLineList)
      {
        vouStr = m.get("cAcctName") == null ? " " : m.get("cAcctName").toString() + " ";
        // 检查辅助核算
        if (m.get("assist") != null && m.get("assist").toString().length() > 0)
        {
          List<Map> fzhsList = (List<Map>) acctAssistMap.get(m.get("cAcctGUID").toString());
          if (fzhsList != null && fzhsList.size() > 0)
          {
            for (Map fzhsM : fzhsList)
            {
              String field = fzhsM.get("cIDFieldName").toString();
              if (m.get(field) == null || m.get(field).toString().length() == 0)
              {
                // Unlike simpleCheckVou, every empty assist field of every line is reported, one
                // message each, and checking continues with the next field.
                msgs.add("【" + voucode + "】:" + vouStr + fzhsM.get("cAcctItemTypeName").toString() + " 为空");
              }
            }
          }
        }

        // 检查结算号（银行科目时）
        if (m.get("iBank") != null && "1".equals(m.get("iBank").toString()))
        {
          int iBankR = 0;
          if (m.get("cAcctGUID") != null && acctMap.get("a" + m.get("cAcctGUID")) != null &&
              ((Map) acctMap.get("a" + m.get("cAcctGUID"))).get("cGUID") != null &&
              ((Map) acctMap.get("a" + m.get("cAcctGUID"))).get("iBank") != null &&
              "1".equals(((Map) acctMap.get("a" + m.get("cAcctGUID"))).get("iBank").toString()))
          {
            iBankR = 1;
          }
          if ("2".equals(GL_IsSettleTypeNotNull) && iBankR == 1)
          {//控制结算号为空
            if (m.get("cSettleNo") == null || m.get("cSettleNo").toString().length() == 0)
            {
              msgs.add("【" + voucode + "】:" + vouStr + " 结算号为空");
            }
          }
        }

        //检查往来业务号
        if (m.get("iContact") != null && "1".equals(m.get("iContact").toString()))
        {
          if ("y".equalsIgnoreCase(GL_IsCheckCodeNotNull) || "true".equalsIgnoreCase(GL_IsCheckCodeNotNull))
          {//控制往来业务号为空
            if (m.get("cTranNo") == null || m.get("cTranNo").toString().length() == 0)
            {
              msgs.add("【" + voucode + "】:" + vouStr + " 往来业务号为空");
            }
          }
        }
        //检查现金流量是否为空
        if ("y".equalsIgnoreCase(GL_IsCashFItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFItemNotNull)
            || "y".equalsIgnoreCase(GL_IsCashFAtItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
        {
          if (m.get("iCashFlow") != null && "1".equals(m.get("iCashFlow").toString()))
          {
            List<Map> xjllList = (List<Map>) m.get("XJLL");
            if (xjllList == null || xjllList.size() == 0)
            {
              // The empty cash-flow message is still suppressed when all account lines are bank or
              // cash.
              if (!iCashOrBankAcct) msgs.add("【" + voucode + "】:" + vouStr + " 现金流量为空");
            }
            else
            {
              for (int i = 0; i < xjllList.size(); i++)
              {
                Map xjllM = xjllList.get(i);
                String cCashItemGUID = MapUtils.getString(xjllM, "cCashItemGUID", "").trim();
                if ("y".equalsIgnoreCase(GL_IsCashFItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFItemNotNull)
                    || "y".equalsIgnoreCase(GL_IsCashFAtItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
                {
                  if (cCashItemGUID.length() == 0)
                  {
                    msgs.add("【" + voucode + "】:" + vouStr + " 现金流量 主表项目 为空");
                  }
                }
                String cCashSubItemGUID = MapUtils.getString(xjllM, "cCashSubItemGUID", "").trim();
                if ("y".equalsIgnoreCase(GL_IsCashFAtItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
                {
                  if (cCashSubItemGUID.length() == 0)
                  {
                    msgs.add("【" + voucode + "】:" + vouStr + " 现金流量 附表项目 为空");
                  }
                }

              }
            }
          }
        }
      }
    }
//检查会计科目(借或贷)使用凭证限制
    int iVoucherLimit = MapUtils.getIntValue(vtM, "iVoucherLimit", 0);
    String cAcctLimit = MapUtils.getString(vtM, "cAcctLimit");
    if (cAcctLimit != null)
    {//凭证类型设置了限制
      Map pa = new HashMap();
      pa.put("iVoucherLimit", iVoucherLimit);
      pa.put("cAcctLimit", cAcctLimit);
      pa.put("VL", vouLineList);
      pa.put("acctMap", acctMap);
      Map acctIdCodeM = new HashMap();
      Object acctIdo = p.get("acctIdCodeM");
      if (acctIdo != null)
      {
        acctIdCodeM = (Map) acctIdo;
      }
      pa.put("acctIdCodeM", acctIdCodeM);
      String checkPzlxLimitRtn = checkPzlxLimit(pa);
      if (checkPzlxLimitRtn != null)
      {
        // The restriction message gets the same voucher prefix as the line messages.
        msgs.add("【" + voucode + "】:" + checkPzlxLimitRtn);
      }
    }
    //处理是否有错误信息等，设置返回标记passFlag
    if ((msgs != null && msgs.size() > 0)
        || (confirms != null && confirms.keySet() != null && confirms.keySet().size() > 0)
        || (tips != null && tips.keySet() != null && tips.keySet().size() > 0))
    {
      // Any message, confirmation or tip turns passFlag false; an empty voucher with no
      // restriction therefore passes.
      passFlag = false;
    }
    rtnM.put("passFlag", passFlag);
    rtnM.put("confirms", confirms);
    rtnM.put("msgs", msgs);
    rtnM.put("tips", tips);
    return rtnM;
  }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String simpleCheckVou(DbSvr dbSvr, Map vouM, Map p) {
		// Same checks as simpleCheckVou(Map, Map), with nested conditions merged into single if
		// statements; the only difference in effect is that the type restriction is checked
		// through checkPzlxLimit(dbSvr, pa).
		Map vouTypeMap = new HashMap();
		Map acctAssistMap = new HashMap();
		Map acctMap = new HashMap();
		Map csMap = new HashMap();
		Object vo = p.get("vouTypeMap");
		if (vo != null) {
			vouTypeMap = (Map) vo;
		}
		Object aco = p.get("acctAssistMap");
		if (aco != null) {
			acctAssistMap = (Map) aco;
		}
		Object accto = p.get("acctMap");
		if (accto != null) {
			acctMap = (Map) accto;
		}
		Object co = p.get("csMap");
		if (co != null) {
			csMap = (Map) co;
		}
		String GL_IsSettleTypeNotNull = csMap.get("GL_IsSettleTypeNotNull")
				.toString();
		String GL_IsCheckCodeNotNull = csMap.get("GL_IsCheckCodeNotNull")
				.toString();
		String GL_IsCashFItemNotNull = csMap.get("GL_IsCashFItemNotNull")
				.toString();
		String GL_IsCashFAtItemNotNull = csMap.get("GL_IsCashFAtItemNotNull")
				.toString();
		List<Map> vouLineList = (List<Map>) vouM.get("voucherLine");// 分录
		if (vouLineList == null) {
			System.out.println(vouM);
		}
		Map vtM = new HashMap();
		if (vouM.get("vouTypeMap") != null) {
			vtM = (Map) vouM.get("vouTypeMap");
		} else {
			vtM = (Map) vouTypeMap.get(vouM.get("cVouTypeGUID").toString());
		}
		String vouStr = "";
		if (vouLineList != null && vouLineList.size() > 0) {
			boolean iCashOrBankAcct = true;// 是否都是现金或银行科目
			for (Map m : vouLineList) {
				// This loop sets the flag true for lines without account or with iBank or iCash
				// '1' and stops at the first other line with false, which gives the same result as
				// the loops in the other two versions.
				if ("".equals(MapUtils.getString(m, "cAcctGUID", ""))
						|| "1".equals(
								MapUtils.getString(m, "iBank", ""))
						|| "1".equals(
								MapUtils.getString(m, "iCash", ""))) {
					iCashOrBankAcct = true;
				} else {
					iCashOrBankAcct = false;
					break;
				}
			}
			// Lines are checked in list order and the first failure is returned, so the message
			// always names the first offending line.
			for (Map m : vouLineList) {// 分录
				vouStr = (m.get("cAcctName") == null) ? (" ") : (m.get(
						"cAcctName").toString() + " ");
				if (m.get("assist") != null && m.get("assist").toString().length() > 0) {
					List<Map> fzhsList = (List<Map>) acctAssistMap.get(m.get("cAcctGUID")
							.toString());
					if (fzhsList != null && fzhsList.size() > 0) {
						for (Map fzhsM : fzhsList) {
							String field = fzhsM.get("cIDFieldName")
									.toString();
							if (m.get(field) == null
									|| m.get(field).toString().length() == 0) {
								return vouStr
										+ fzhsM.get("cAcctItemTypeName")
												.toString() + " 为空";
							}
						}
					}
				}
				if (m.get("iBank") != null
						&& "1".equals(m.get("iBank").toString())) {
					int iBankR = 0;
					if (m.get("cAcctGUID") != null
							&& acctMap.get("a" + m.get("cAcctGUID")) != null
							&& ((Map) acctMap.get("a" + m.get("cAcctGUID")))
									.get("cGUID") != null
							&& ((Map) acctMap.get("a" + m.get("cAcctGUID")))
									.get("iBank") != null
							&& "1".equals(
									((Map) acctMap.get("a"
											+ m.get("cAcctGUID")))
											.get("iBank").toString())) {
						iBankR = 1;
					}
					// Settlement number required only when the setting is '2', the account table
					// confirms the bank flag, and the line's cSettleNo is missing or empty.
					if ("2".equals(GL_IsSettleTypeNotNull)
							&& iBankR == 1
							&& (m.get("cSettleNo") == null || m
									.get("cSettleNo").toString().length() == 0)) {
						return vouStr + " 结算号为空";
					}
				}

				// Business number required only for lines with iContact '1' while
				// GL_IsCheckCodeNotNull is 'y' or 'true' in any case.
				if (m.get("iContact") != null
						&& "1".equals(m.get("iContact").toString())
						&& ("y".equalsIgnoreCase(GL_IsCheckCodeNotNull) || "true".equalsIgnoreCase(GL_IsCheckCodeNotNull))
						&& (m.get("cTranNo") == null || m.get("cTranNo")
								.toString().length() == 0)) {
					return vouStr + " 往来业务号为空";
				}

				// Cash-flow entries are examined only when a cash-flow setting is on and the
				// line's iCashFlow is '1'.
				if (("y".equalsIgnoreCase(GL_IsCashFItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFItemNotNull)
						|| "y".equalsIgnoreCase(GL_IsCashFAtItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
						&& m.get("iCashFlow") != null
						&& "1".equals(m.get("iCashFlow").toString())) {
					List<Map> xjllList = (List<Map>) m.get("XJLL");
					if (xjllList == null || xjllList.size() == 0) {
						if(!iCashOrBankAcct){
							return vouStr + " 现金流量为空";
						}
						 
					} else {
						for (int i = 0; i < xjllList.size(); i++) {
							Map xjllM = xjllList.get(i);
							String cCashItemGUID = MapUtils.getString(xjllM,
									"cCashItemGUID", "").trim();//现金流量 项目
							if (("y".equalsIgnoreCase(GL_IsCashFItemNotNull)
									|| "true".equalsIgnoreCase(GL_IsCashFItemNotNull)
									|| "y".equalsIgnoreCase(GL_IsCashFAtItemNotNull)
									|| "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
									&& cCashItemGUID.length() == 0) {
								return vouStr + " 现金流量 主表项目 为空";
							}
							String cCashSubItemGUID = MapUtils.getString(xjllM,
									"cCashSubItemGUID", "").trim();
							if (("y".equalsIgnoreCase(GL_IsCashFAtItemNotNull)||"true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
									&& cCashSubItemGUID.length() == 0) {
								return vouStr + " 现金流量 附表项目 为空";
							}
						}
					}
				}
			}
		}

		// 凭证类型的科目限制
		int iVoucherLimit = MapUtils.getIntValue(vtM, "iVoucherLimit", 0);
		String cAcctLimit = MapUtils.getString(vtM, "cAcctLimit");
		if (cAcctLimit != null) {
			Map pa = new HashMap();
			pa.put("iVoucherLimit", iVoucherLimit);
			pa.put("cAcctLimit", cAcctLimit);
			pa.put("VL", vouLineList);
			pa.put("acctMap", acctMap);
			Map acctIdCodeM = new HashMap();
			Object acctIdo = p.get("acctIdCodeM");
			if (acctIdo != null) {
				acctIdCodeM = (Map) acctIdo;
			}
			pa.put("acctIdCodeM", acctIdCodeM);
			// The DbSvr form of the restriction check always reads full account codes through
			// Util.getAcctCodeFullM.
			String checkPzlxLimitRtn = checkPzlxLimit(dbSvr, pa);
			if (checkPzlxLimitRtn != null) {
				return checkPzlxLimitRtn;
			}
		}

		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String checkPzlxLimit(Map p) {
		// -1 stays when iVoucherLimit is missing or empty; it matches no case of the switch, so
		// the method returns null.
		int iVoucherLimit = -1;
		String cAcctLimit = "";
		List<Map> VL = new ArrayList();
		Map acctMap = null;
		Map acctIdCodeM = new HashMap();

		String voucherLimitStr = MapUtils.getString(p, "iVoucherLimit", "");
		if (!"".equals(voucherLimitStr)) {
			// Integer.parseInt throws on a non-numeric iVoucherLimit, so callers must pass a
			// number or nothing.
			iVoucherLimit = Integer.parseInt(voucherLimitStr);
		}
		cAcctLimit = MapUtils.getString(p, "cAcctLimit", "");
		Object vo = p.get("VL");
		if (vo != null) {
			VL = (List<Map>) vo;
		}

		Object ao = p.get("acctMap");
		if (ao != null) {
			acctMap = (Map) ao;
		}
		Object acctIdo = p.get("acctIdCodeM");
		if (acctIdo != null) {
			acctIdCodeM = (Map) acctIdo;
		}
		List<Map> VLL = new ArrayList();
		List<String> cAcctLimitCode = new ArrayList();// 只取科目
		// cAcctLimit is a comma-separated list of account GUIDs; a value of one character or less
		// after trimming produces no restricted codes.
		if (cAcctLimit != null && cAcctLimit.trim().length() > 1) {
			// With acctMap, each GUID is looked up under 'a' plus the GUID and its ccode kept;
			// unknown GUIDs and empty codes are dropped from the list.
			if(acctMap != null){
				String cAcctLimitGUID[] = cAcctLimit.split(",");
				if (cAcctLimitGUID != null && cAcctLimitGUID.length > 0) {
					for (int i = 0; i < cAcctLimitGUID.length; i++) {
						Object o = null;
						if (cAcctLimitGUID[i] != null) {
							o = acctMap.get("a"
									+ cAcctLimitGUID[i].toString());
							if (o != null) {
								Map m = (Map) o;
								String cAcctCode_temp = MapUtils
										.getString(m, "ccode", "");
								if (!"".equals(cAcctCode_temp)) {
									cAcctLimitCode.add(cAcctCode_temp);
								}
							}
						}
					}
				}
			}else{
				// Without acctMap, codes come from acctIdCodeM under 'a' plus the GUID, and a GUID
				// with no entry adds an empty string to the list.
				String cAcctLimitGUID[] = cAcctLimit.split(",");
				if (cAcctLimitGUID != null && cAcctLimitGUID.length > 0) {
					for (int i = 0; i < cAcctLimitGUID.length; i++) {
						String guid = cAcctLimitGUID[i];
						cAcctLimitCode.add(MapUtils.getString(acctIdCodeM,
								"a" + guid, ""));
					}
				}
			}
		}
		// Full account codes may be passed in as allAcctCodeFullM; otherwise Util.getAcctCodeFullM
		// is called on every check.
		Map allAccts = (Map) p.get("allAcctCodeFullM");
		if (allAccts == null) {
			allAccts = Util.getAcctCodeFullM();
		}
// 1 借方必有  2 贷方必有  3 借贷必有  4 借方必无  5 贷方必无  6 借贷必无
		String km_cCode = "";
		Double jfje = 0.00;
		Double dfje = 0.00;
		boolean pzlbFlag = false;
		boolean jf_flag;
		boolean df_flag;
		// Debit and credit amounts are read as Double with 0 as the default, so a line without
		// idebitamt or icreditamt counts as having no amount on that side.
		switch (iVoucherLimit) {
			case 1:
				pzlbFlag = false;
				if (VL == null || VL.size() == 0) {
					return "借方必有：此类凭证借方至少有一个限制科目有发生";
				} else {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						jfje = MapUtils.getDouble(m, "idebitamt", 0.00);
						// jfje unboxes for the comparison, so a zero debit skips the line and only
						// lines with a debit are matched against the restriction.
						if (jfje == 0.00) {
							continue;
						} else {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									// A line matches when its full code (allAccts under 'a' plus
									// cacctcode) starts with the full code of a restricted
									// account: a restriction whose full code is 1002 also covers a
									// line whose full code is 100201.
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								pzlbFlag = true;
								break;
							}
						}
					}
					// Case 1 passes as soon as one debit line matches; with no matching debit
					// line, or no lines at all, it fails.
					if (!pzlbFlag) {
						return "借方必有：此类凭证借方至少有一个限制科目有发生";
					}
				}
				return null;
			case 2:
				pzlbFlag = false;
				if (VL == null || VL.size() == 0) {
					return "贷方必有：此类凭证贷方至少有一个限制科目有发生";
				} else {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						dfje = MapUtils.getDouble(m, "icreditamt", 0.00);
						// Case 2 mirrors case 1 on the credit side, testing only lines with a
						// nonzero icreditamt.
						if (dfje == 0.00) {
							continue;
						} else {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								pzlbFlag = true;
								break;
							}
						}
					}
					if (!pzlbFlag) {
						return "贷方必有：此类凭证贷方至少有一个限制科目有发生";
					}
				}
				return null;
			case 3:
				jf_flag = false;
				df_flag = false;
				// Case 3 fails on an empty line list; otherwise it passes when any line matches on
				// either side.
				if (VL != null && VL.size() != 0) {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
						dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
						// A line with a nonzero debit is judged on its debit alone; only lines
						// whose debit is zero are tested on the credit side.
						if (jfje != 0) {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								jf_flag = true;
							}
						} else if (dfje != 0) {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								df_flag = true;
							}
						}
					}
					// Either flag set means some restricted account occurs, so only both false
					// fails case 3.
					if (!jf_flag && !df_flag) {
						return "借贷必有：此类凭证无论借方还是贷方至少有一个限制科目有发生";
					}
				} else {
					return "借贷必有：此类凭证无论借方还是贷方至少有一个限制科目有发生";
				}
				return null;
			case 4:
				// Case 4 starts as passing and fails on the first debit line that matches; an
				// empty line list passes.
				pzlbFlag = true;
				if (VL == null || VL.size() == 0) {
					return null;
				} else {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						jfje = MapUtils.getDouble(m, "idebitamt", 0.00);
						if (jfje == 0.00) {
							continue;
						} else {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								pzlbFlag = false;
								break;
							}
						}
					}
					if (!pzlbFlag) {
						return "借方必无：此类凭证借方不可有限制科目有发生";
					}
				}
				return null;
			case 5:
				// Case 5 is case 4 on the credit side: any matching line with a nonzero credit
				// fails it.
				pzlbFlag = true;
				if (VL == null || VL.size() == 0) {
					return null;
				} else {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						dfje = MapUtils.getDouble(m, "icreditamt", 0.00);
						if (dfje == 0.00) {
							continue;
						} else {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								pzlbFlag = false;
								break;
							}
						}
					}
					if (!pzlbFlag) {
						return "贷方必无：此类凭证贷方不可有限制科目有发生";
					}
				}
				return null;
			case 6:
				// Case 6 starts with both flags true; a matching debit clears jf_flag and a
				// matching credit clears df_flag, and a line with both amounts is tested on both
				// sides.
				jf_flag = true;
				df_flag = true;
				if (VL != null && VL.size() != 0) {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
						dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
						if (jfje != 0) {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								jf_flag = false;
							}
						}
						if (dfje != 0) {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								df_flag = false;
							}
						}

					}
					// When no flag was cleared, control falls through into case 0 and returns
					// null.
					if (!(jf_flag && df_flag)) {
						return "借贷必无：此类凭证无论借方还是贷方都不可有限制科目发生";
					}
				} else {
					return null;
				}
			case 0:
				return null;
		}
		return null;
	}


	/**
	 * Same rules as checkPzlxLimit(Map), written with break statements; full codes always come
	 * from Util.getAcctCodeFullM rather than from p.
	 */
	public String checkPzlxLimit(DbSvr dbSvr, Map p){
		//凭证限制类型
		int iVoucherLimit=-1;
		//凭证限制科目
		String cAcctLimit = "";
		List<Map> VL = new ArrayList<Map>();
		Object o = null;
		Map acctMap = null;
		Map acctIdCodeM = new HashMap();
		// As in the Map version, an absent iVoucherLimit leaves -1, which reaches the default
		// branch and returns null.
		String voucherLimitStr = MapUtils.getString(p,"iVoucherLimit","");
		if(!"".equals(voucherLimitStr)){
			iVoucherLimit = Integer.parseInt(voucherLimitStr);
		}
		cAcctLimit = MapUtils.getString(p, "cAcctLimit", "");
		o = p.get("VL");
		if(o!=null)
			VL = (List)o;
		o = p.get("acctMap");
		if(o!=null)
			acctMap = (Map)o;
		o = p.get("acctIdCodeM");
		if(o!=null){
			acctIdCodeM = (Map)o;
		}
		
		List<Map> orperationL = new ArrayList<Map>();
		List<String> cAcctLimitCode = new ArrayList<String>();
		// GUIDs map to codes through acctMap when given, otherwise through acctIdCodeM, where an
		// unknown GUID adds an empty code.
		if(cAcctLimit!=null && cAcctLimit.trim().length()>1){
			//先通过科目guid找到科目编号
			if(acctMap!=null){
				String [] cAcctLimitGUID = cAcctLimit.split(",");
				if(cAcctLimitGUID!=null && cAcctLimitGUID.length>0){
					for(int i=0;i<cAcctLimitGUID.length;i++){
						if(cAcctLimitGUID[i]!=null && acctMap.get("a"+cAcctLimitGUID[i].toString())!=null){
							Map m = (Map) acctMap.get("a"+cAcctLimitGUID[i].toString());
							String cAcctCode_temp = MapUtils.getString(m, "ccode", "");
							if(!"".equals(cAcctCode_temp)){
								cAcctLimitCode.add(cAcctCode_temp);
							}
						}
					}
				}
			}else{
				String [] cAcctLimitGUID = cAcctLimit.split(",");
				if(cAcctLimitGUID!=null && cAcctLimitGUID.length>0){
					for(int i=0;i<cAcctLimitGUID.length;i++){
						String guid = cAcctLimitGUID[i];
						cAcctLimitCode.add(MapUtils.getString(acctIdCodeM,"a"+guid,""));
					}
				}
			}
		}

		Map allAccts = Util.getAcctCodeFullM();
		
		//1.借方必有；2.贷方必有；3.借贷必有；4.借方必无；5.贷方必无；6.借贷必无；
		boolean pzlbFlag = false;
		Double jfje = null;
		Double dfje = null;
		boolean jf_flag = false;
		boolean df_flag = false;
		// Every case ends in null unless its rule is broken, so callers can treat any non-null
		// result as the message to show.
		switch (iVoucherLimit) {
		case 0:
			break;
		case 1:	// 借方必有
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
					if(jfje==0.0){
						continue;
					}
					boolean flag_temp = false;
					if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
						for(String s:cAcctLimitCode){
							if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
								flag_temp = true;
								break;
							}
						}
					}
					if(flag_temp){
						pzlbFlag = true;
						break;
					}
				}
				if(!pzlbFlag){
					return "借方必有：此类凭证借方至少有一个限制科目有发生";
				}
			}else{
				return "借方必有：此类凭证借方至少有一个限制科目有发生";
			}
			
			break;
		case 2:		// 贷方必有
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
					if(dfje==0.0){
						continue;
					}
					boolean flag_temp = false;
					if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
						for(String s:cAcctLimitCode){
							if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
								flag_temp = true;
								break;
							}
						}
					}
					if(flag_temp){
						pzlbFlag = true;
						break;
					}
				}
				if(!pzlbFlag){
					return "贷方必有：此类凭证贷方至少有一个限制科目有发生";
				}
			}else{
				return "贷方必有：此类凭证贷方至少有一个限制科目有发生";
			}
			
			break;
		case 3:		// 借贷必有 无论借方还是贷方，出现限制科目即可
			jf_flag = false;
			df_flag = false;
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
					dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
					
					// A matching debit sets jf_flag and continues, so the credit side of that same
					// line is not tested; non-matching debits still let the credit be tested.
					if(jfje!=0.0){
						boolean flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s:cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							jf_flag = true;
							continue;
						}
					}
					
					if(dfje!=0.0){
						boolean flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s:cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							df_flag = true;
						}
					}
					
				}
				// Case 3 passes when any line matched on either side.
				if(!jf_flag && !df_flag){
					return "借贷必有：此类凭证无论借方还是贷方至少有一个限制科目有发生";
				}
			}else{
				return "借贷必有：此类凭证无论借方还是贷方至少有一个限制科目有发生";
			}
			
			break;
		case 4:		// 借方必无
			pzlbFlag = true;
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
					if(jfje==0.0){
						continue;
					}
					boolean flag_temp = false;
					if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
						for(String s:cAcctLimitCode){
							if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
								flag_temp = true;
								break;
							}
						}
					}
					if(flag_temp){
						pzlbFlag = false;
						break;
					}
				}
				if(!pzlbFlag){
					return "借方必无：此类凭证借方不可有限制科目有发生";
				}
			}else{
				return null;
			}
			
			break;
		case 5:		// 贷方必无
			pzlbFlag = true;
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
					if(dfje==0.0){
						continue;
					}
					boolean flag_temp = false;
					if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
						for(String s:cAcctLimitCode){
							if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
								flag_temp = true;
								break;
							}
						}
					}
					if(flag_temp){
						pzlbFlag = false;
						break;
					}
				}
				if(!pzlbFlag){
					return "贷方必无：此类凭证贷方不可有限制科目有发生";
				}
			}else{
				return null;
			}
			
			break;
		case 6:		// 借贷必无 无论借方还是贷方，出现限制科目即不可
			// Case 6 begins true on both sides and fails once either side finds a restricted
			// account.
			jf_flag = true;
			df_flag = true;
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
					dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
					
					if(jfje!=0.0){
						boolean flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s:cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						// After a matching debit the loop moves on without testing that line's
						// credit, since jf_flag alone already fails the rule.
						if(flag_temp){
							jf_flag = false;
							continue;
						}
					}
					
					if(dfje!=0.0){
						boolean flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s:cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							df_flag = false;
						}
					}
					
				}
				// Either cleared flag fails case 6; an empty line list returns null.
				if(!jf_flag || !df_flag){
					return "借贷必无：此类凭证无论借方还是贷方都不可有限制科目发生";
				}
			}else{
				return null;
			}
			
			break;
		default:
			break;
		}
		
		return null;
	}

	/**
	 * Reports whether any line of the voucher carries a nonzero iCheckAMT or iCheckAMT_F; lines
	 * come from Util.getVoucherLineByGUID and the values must parse as doubles.
	 */
	public boolean isVouCheck(String cGUID){
		boolean hxFlag = false;
		List voucherLine = Util.getVoucherLineByGUID(cGUID,false);
		if(voucherLine!=null && voucherLine.size()>0){
			for (int i=0;i<voucherLine.size();i++){
				Map vMap = (Map)voucherLine.get(i);
				// Null fields are skipped; '0' or '0.00' compare equal to 0.0, while a value such
				// as '12.5' in either field makes the result true and stops the scan.
				if((vMap.get("iCheckAMT")!=null&&Double.parseDouble(vMap.get("iCheckAMT").toString())!=Double.parseDouble("0.0"))||(vMap.get("iCheckAMT_F")!=null&&Double.parseDouble(vMap.get("iCheckAMT_F").toString())!=Double.parseDouble("0.0"))){
					hxFlag = true;
					break;
				}
			}
		}
		
		return hxFlag;
	}

	public boolean isVouCheck(DbSvr dbSvr, String cGUID){
		boolean hxFlag = false;
		// Same test with the lines read through the given DbSvr.
		List voucherLine = Util.getVoucherLineByGUID(dbSvr,cGUID,false);
		if(voucherLine!=null && voucherLine.size()>0){
			for (int i=0;i<voucherLine.size();i++){
				Map vMap = (Map)voucherLine.get(i);
				if((vMap.get("iCheckAMT")!=null&&Double.parseDouble(vMap.get("iCheckAMT").toString())!=Double.parseDouble("0.0"))||(vMap.get("iCheckAMT_F")!=null&&Double.parseDouble(vMap.get("iCheckAMT_F").toString())!=Double.parseDouble("0.0"))){
					hxFlag = true;
					break;
				}
			}
		}
		
		return hxFlag;
	}
	/**
	 * 将凭证明细和凭证类型挂到对应的凭证上
	 * @param vouList
	 * @param vouLineList
	 */
	public void getCanDoList(List<Map> vouList,List<Map> vouLineList){
		// Lines are grouped by cVouGUID in one pass, keeping input order within each voucher, so
		// each voucher then needs one map lookup instead of a scan; cVouGUID must be set on every
		// line.
		Map<String, List> VL_Map = new HashMap<String, List>();
		if(vouLineList!=null && vouLineList.size()>0){
			for(Map m1:vouLineList){
				String cVouGUID = m1.get("cVouGUID").toString();
				if(VL_Map.get(cVouGUID)==null){
					List<Map> tempL = new ArrayList<Map>();
					tempL.add(m1);
					VL_Map.put(cVouGUID, tempL);
				}else{
					VL_Map.get(cVouGUID).add(m1);
				}
			}
		}
		// Voucher types from Util.getAllPzlx are indexed by cGUID for the per-voucher lookup
		// below.
		List<Map> vouTypeList = Util.getAllPzlx();
		Map<String, Map> VT_Map = new HashMap<String, Map>();
		if(vouTypeList!=null && vouTypeList.size()>0){
			for(Map m1:vouTypeList){
				VT_Map.put(m1.get("cGUID").toString(), m1);
			}
		}
		if(vouList!=null && vouList.size()>0){
			for(Map m:vouList){
				String cGUID = m.get("cGUID").toString();
				// A voucher with no lines receives null under voucherLine, and one whose type is
				// not found receives null under vouType; cGUID and cVouTypeGUID must be set on
				// every voucher.
				m.put("voucherLine", VL_Map.get(cGUID));
				m.put("vouType", VT_Map.get(m.get("cVouTypeGUID").toString()));	
			}
		}
	}

	/**
	 * Full validation for the map-driven path: returns the first error message or null, and on
	 * success leaves the voucher map completed with period, date-time, opposite accounts and
	 * voucher code.
	 */
	public String checkVoucher(Map vouM, Map p){
		String rtnS = null;
		// saveWhat comes from the lowercase key savewhat and defaults to 'check'; the branches
		// below distinguish save, tempSave and check.
		String saveWhat = vouM.get("savewhat")==null?"check":vouM.get("savewhat").toString();
		int iVoucherLimit=0;
		String cAcctLimit=null;
		// checkVouMain writes iyear and imonth into the voucher map, and setVouCode and the order
		// control below read them, so it must run first.
		rtnS = checkVouMain(vouM, saveWhat, p);
		if(rtnS!=null)return rtnS;
		String cVouTypeGUID = vouM.get("cvoutypeguid").toString();
		Map allVouTypeMM = (Map)p.get("allVouTypeMM");
		// p must carry allVouTypeMM with this type; checkVouMain has already rejected unknown
		// types for save, tempSave and check.
		Map vouTypeM = (Map)allVouTypeMM.get(cVouTypeGUID);
		//凭证限制类型
		iVoucherLimit = Integer.parseInt(vouTypeM.get("iVoucherLimit").toString());
		//凭证限制科目
		cAcctLimit = vouTypeM.get("cAcctLimit")==null?null:vouTypeM.get("cAcctLimit").toString();
		// The voucher date is cut at the first space so only the yyyy-MM-dd part is kept for the
		// comparisons below.
		String dVouDate = vouM.get("dvoudate").toString();
		if(dVouDate.split(" ").length>1){
			dVouDate = dVouDate.split(" ")[0];
		}
		
		// checkVouLine must run before the restriction check, because it writes cacctcode onto
		// each line, which checkPzlxLimit matches against.
		rtnS = checkVouLine(vouM, saveWhat, p);
		if(rtnS!=null)return rtnS;
		List<Map> VL = (List<Map>) vouM.get("voucherline");
		
		// Account rows are read from acctM in p and handed to checkPzlxLimit as acctMap; an absent
		// acctM becomes an empty map.
		Object o = p.get("acctM");
		Map acctMap = new HashMap();
		if(o!=null){
			acctMap = (Map)o;
		}

		// The restriction is enforced on save and check, never on tempSave, and only when the type
		// has a cAcctLimit.
		if((saveWhat.equals("save")||saveWhat.equals("check")) && cAcctLimit!=null){
			Map pa = new HashMap();
			pa.put("iVoucherLimit", iVoucherLimit);
			pa.put("cAcctLimit", cAcctLimit);
			pa.put("VL", VL);
			pa.put("acctMap", acctMap);
			Map acctIdCodeM = new HashMap();
			Object acctIdo = p.get("acctIdCodeM");
			if(acctIdo!=null){
				acctIdCodeM = (Map)acctIdo;
			}
			pa.put("acctIdCodeM", acctIdCodeM);
			String checkPzlxLimit_rtn = checkPzlxLimit(pa);
			if(checkPzlxLimit_rtn!=null){
				return checkPzlxLimit_rtn;
			}
		}
		
		if(saveWhat.equals("save")||saveWhat.equals("tempSave")){
			// For save and tempSave the current clock time is appended; the pattern starts with a
			// space and SSSS pads milliseconds to four digits, so 09:05:07 and 45 ms give the date
			// followed by ' 09:05:07.0045'.
			SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
			sdf.applyPattern(" HH:mm:ss.SSSS");
			vouM.put("dvoudate", dVouDate+ sdf.format(new Date()));
		}
		
		// An empty corignalvouguid is stored as null on save, so an empty string never reaches the
		// saved record.
		if(saveWhat.equals("save")&& vouM.get("corignalvouguid")!=null && vouM.get("corignalvouguid").toString().length()==0){
			vouM.put("corignalvouguid", null);
		}
		
		if(saveWhat.equals("save")){
			// Opposite accounts are computed only on save, after the restriction check has passed.
			setOppAcctInfo(VL);
		}
		// A voucher carrying kp_redvoucher returns here, before numbering and the order control,
		// so it keeps whatever ccode it came with.
		if(vouM.get("kp_redvoucher")!=null){
			return null;
		}
		// noAutoCodeCheck '0' (the default) numbers with setVouCode, '1' with
		// setVouCodeWithNoAutoCode; any other value leaves ccode as it is.
		String noAutoCodeCheck = MapUtils.getString(vouM, "noAutoCodeCheck", "0");
		if(saveWhat.equals("save")){
			String codeR = null;
			if("0".equals(noAutoCodeCheck)){
				codeR = setVouCode(vouM);
			}else if("1".equals(noAutoCodeCheck)){
				codeR = setVouCodeWithNoAutoCode(vouM);
			}
			if(codeR!=null){
				return codeR;
			}
		}
		if(saveWhat.equals("save")){
			// Order control is on when GL_VCVoucherControl in p is exactly 'y' or 'true'.
			String GL_VCVoucherControl = MapUtils.getString(p, "GL_VCVoucherControl");
			if(GL_VCVoucherControl!=null&&(GL_VCVoucherControl.equals("y")||GL_VCVoucherControl.equals("true"))){
				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
				String iYear = vouM.get("iyear").toString();
				String iMonth = vouM.get("imonth").toString();
				String ccode = MapUtils.getString(vouM, "ccode", "");
				String cGUID = "";
				if(vouM.get("cguid")!=null){
					cGUID = vouM.get("cguid").toString();
				}
				// The neighbouring voucher dates bound this one; the comparison uses the date-only
				// string kept before the time was appended to the map.
				String preVouDate = Util.getLastDateOfVoucher(iYear, iMonth, cVouTypeGUID, ccode, cGUID);
				try {
					if(preVouDate!=null){
						// A voucher dated before the nearest earlier-numbered voucher fails;
						// substring(0, 10) shows the yyyy-MM-dd part of the bound.
						if(sdFormat.parse(dVouDate).compareTo(sdFormat.parse(preVouDate))<0){
							return "设置了序时控制,凭证日期不能早于"+preVouDate.substring(0, 10);
						}
					}
				} catch (ParseException e) {
					// An unparsable date is printed and that bound is skipped rather than
					// reported, so validation continues.
					e.printStackTrace();
				}
				String sufVouDate = Util.getSufDateOfVoucher(iYear, iMonth, cVouTypeGUID, ccode, cGUID);
				try {
					if(sufVouDate!=null){
						if(sdFormat.parse(dVouDate).compareTo(sdFormat.parse(sufVouDate))>0){
							return "设置了序时控制,凭证日期不能晚于"+sufVouDate.substring(0, 10);
						}	
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	

	/**
	 * 凭证保存校验(单笔)
	 * @param vouM 凭证数据, saveWhat 为空时按 "check" 处理
	 * @return 错误信息, 校验通过返回 null
	 */
	@SuppressWarnings("unchecked")
	public String checkVoucher(DbSvr db,Map vouM, Map p)
	{
		String rtnS=null;
		// This path reads the mixed-case key saveWhat, which defaults to 'check'.
		String saveWhat =(vouM.get("saveWhat")==null?"check":vouM.get("saveWhat").toString());
		int iVoucherLimit=0;
		String cAcctLimit=null;
		//1、校验凭证主表
		rtnS=checkVouMain(db,vouM,saveWhat);
		if(rtnS!=null) return rtnS;                                    //返回错误属性
		String cVouTypeGUID=vouM.get("cVouTypeGUID").toString();
		// The voucher type row is read through db here instead of from a preloaded map.
		Map vouTypeM = Util.getVouTypeByGUID(db, cVouTypeGUID);
		iVoucherLimit=Integer.parseInt(vouTypeM.get("iVoucherLimit").toString());      //最大明细数量
		cAcctLimit=(vouTypeM.get("cAcctLimit")==null?null : vouTypeM.get("cAcctLimit").toString());
		//凭证日期转为非时间型_
		String dVouDate=vouM.get("dVouDate").toString();
		// Only the part before the first space is kept for the order comparisons further down.
		if(dVouDate.split(" ").length>1)	dVouDate = dVouDate.split(" ")[0];

		//3、校验凭证明细行
		rtnS=checkVouLine(db,vouM,saveWhat);
		if(rtnS!=null) return rtnS;                              //返回错误属性
		//4、校验凭证类型限制的科目  在明细校验之后判断,需要科目
		List<Map> VL = (List<Map>) vouM.get("voucherLine");
		// Restriction applies on save and check only, with codes taken from acctIdCodeM because
		// acctMap is passed as null.
		if((saveWhat.equals("save")||saveWhat.equals("check")) && cAcctLimit !=null)
		{
			Map pa= new HashMap();
			pa.put("iVoucherLimit",iVoucherLimit);
			pa.put("cAcctLimit",cAcctLimit);
			pa.put("VL",VL);
			// With acctMap null, checkPzlxLimit maps each restricted GUID to its code through
			// acctIdCodeM.
			pa.put("acctMap", null);
			Map acctIdCodeM =new HashMap();
			Object acctIdo=p.get("acctIdCodeM");
			// With no acctIdCodeM supplied, the account codes are read through db.
			if(acctIdo != null)
				acctIdCodeM =(Map)acctIdo;
			else
				acctIdCodeM =new VouAcctService().getAcctIdCodeM(db);
			pa.put("acctIdCodeM",acctIdCodeM);

			// Any message returned here ends validation before the time stamp and numbering steps
			// change the map.
			String checkPzlxLimit_rtn = checkPzlxLimit(db, pa);
			if(checkPzlxLimit_rtn!=null) return checkPzlxLimit_rtn;
		}

		//5.凭证日期后加上系统时间(时分秒毫秒)
		if(saveWhat.equals("save") || saveWhat.equals("tempSave"))
		{
			// Same time suffix as the map path: a space, then HH:mm:ss and four-digit
			// milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
			sdf.applyPattern(" HH:mm:ss.SSSS");
			vouM.put("dVouDate", dVouDate + sdf.format(new Date()));
		}

		//6.冲销的原凭证GUID为空串时设置为null
		if(saveWhat.equals("save") && vouM.get("cOrignalVouGUID")!=null
				&& vouM.get("cOrignalVouGUID").toString().length() == 0)
			vouM.put("cOrignalVouGUID", null);

		//7.保存的数据标识对冲科目
		if(saveWhat.equals("save"))
			setOppAcctInfo(VL);

		//7. 有kp_redvoucher标识时直接返回
		if(vouM.get("kp_redvoucher")!=null) return null;

		//8.凭证编号设置
		if(saveWhat.equals("save"))
		{
			// Numbering here always goes through setVouCode(vouM, db); the noAutoCodeCheck switch
			// of the map path is not consulted.
			String codeR=setVouCode(vouM,db);
			if(codeR!=null) return codeR;
		}

		//9. 设置序时控制
		if(saveWhat.equals("save"))
		{
			// The order-control setting is read from system settings through db, not from p.
			String GL_VCVoucherControl = Util.getCS(db, "GL_VCVoucherControl");
			if(GL_VCVoucherControl != null && (GL_VCVoucherControl.equals("y") || GL_VCVoucherControl.equals("true")))
			{
				SimpleDateFormat sdFormat=new SimpleDateFormat("yyyy-MM-dd");	//日期格式
				String iYear = vouM.get("iyear").toString();
				String iMonth = vouM.get("imonth").toString();
				String ccode = MapUtils.getString(vouM, "ccode","");
				String cGUID = "";
				if(vouM.get("cguid") != null)   cGUID=vouM.get("cguid").toString();
				// The earlier bound is fetched through db with the voucher's own code and GUID, so
				// the voucher can be compared with its neighbours.
				String preVouDate = Util.getLastDateOfVoucher(db, iYear, iMonth, cVouTypeGUID, ccode, cGUID);
				try
				{
					if(preVouDate != null && sdFormat.parse(dVouDate).compareTo(sdFormat.parse(preVouDate)) < 0)
						return "设置了序时控制,凭证日期不能早于" + preVouDate.substring(0, 10);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				//后续期间存在的日期
				String sufVouDate = Util.getSufDateOfVoucher(db, iYear, iMonth, cVouTypeGUID, ccode, cGUID);
				try
				{
					if(sufVouDate != null && sdFormat.parse(dVouDate).compareTo(sdFormat.parse(sufVouDate)) > 0)
						return "设置了序时控制,凭证日期不能晚于" + sufVouDate.substring(0, 10);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 *  设置明细行对方科目信息
	 * @param VL 凭证行 (设置 coppacctguid: 对方科目GUID，以逗号分割; ioppsign: 1 或 -1)
	 */
	@SuppressWarnings("unchecked")
	private void setOppAcctInfo(List<Map> VL)
	{
		// Every line is compared with every other line, so the work grows with the square of the
		// line count.
		if(VL!=null && VL.size()>0)
		{
			for(int i =0;i<VL.size();i++)
			{
				Map m = VL.get(i);
				Map<String,String> oppM = new HashMap<String, String>();
				int jfNum=0,dfNum=0;
				// Another line counts as opposite when one side has a nonzero debit and the other
				// a nonzero credit; its account GUID is collected once.
				for(int j =0;j<VL.size();j++)
				{
					if(j!=i)
					{
						Map otherLine = VL.get(j);
						// Amounts are reparsed for every pair, so idebitamt and icreditamt must be
						// present and numeric on every line.
						Double iDebitAMT=Double.parseDouble(m.get("idebitamt").toString());
						Double iCreditAMT=Double.parseDouble(m.get("icreditamt").toString());
						Double iOtherDebitAMT=Double.parseDouble(otherLine.get("idebitamt").toString());
						Double iOtherCreditAMT=Double.parseDouble(otherLine.get("icreditamt").toString());
						if((iDebitAMT!=0&&iOtherCreditAMT!=0)||(iCreditAMT!=0&&iOtherDebitAMT!=0))
						{
							String cAcctGUID = otherLine.get("cacctguid").toString();
							if(!oppM.containsKey(cAcctGUID))
								oppM.put(cAcctGUID,cAcctGUID);
						}
						// dfNum and jfNum count the other lines with a nonzero credit and a
						// nonzero debit, used to decide ioppsign.
						if(iOtherCreditAMT!=0)  dfNum++;
						if(iOtherDebitAMT!=0)   jfNum++;
					}
				}
				// The GUIDs follow HashMap key order, so coppacctguid need not list them in line
				// order.
				StringBuffer cOppAcctGUID_SB=new StringBuffer();
				if(oppM != null && oppM.keySet() != null)
				{
					for(String k : oppM.keySet())
					{
						cOppAcctGUID_SB.append(k).append(",");
					}
				}
				String cOppAcctGUID=cOppAcctGUID_SB.toString();
				if(cOppAcctGUID.length()>0) cOppAcctGUID=cOppAcctGUID.substring(0,cOppAcctGUID.length()-1);
				// The trailing comma is removed first, then the text is capped at 2000 characters,
				// which can cut the last GUID short.
				if(cOppAcctGUID.length() > 2000) cOppAcctGUID = cOppAcctGUID.substring(0,2000);
				m.put("coppacctguid",cOppAcctGUID);
				// ioppsign is 1 only in a one-against-many shape: one debit line against two
				// credit lines gives the debit line dfNum 2 and jfNum 0, so 1, while each credit
				// line sees one debit and one credit and keeps -1.
				int iOppSign=-1;
				if(Double.parseDouble(m.get("idebitamt").toString())!=0 && dfNum>1 && jfNum==0)
					iOppSign=1;
				else if(Double.parseDouble(m.get("icreditamt").toString())!=0 && jfNum>1 && dfNum==0)
					iOppSign=1;
				m.put("ioppsign",iOppSign);
			}
		}
	}
	/**
	 * 凭证明细行校验
	 * @param vouM 凭证数据
	 * @param saveWhat
	 * @param p (bwbGUID 本位币GUID, allAcctMaps 科目, allAcctsFzhsListM 科目辅助核算）
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String checkVouLine(Map vouM, String saveWhat,Map p)
	{
		String rtnS=null;
		String csource=MapUtils.getString(vouM, "csource","");
		// csystype must be present; it decides below whether controlled accounts may be used.
		String cSysType=vouM.get("csystype").toString();
		String bwbGUID=MapUtils.getString(p, "bwbGUID", "");
		String dVouDate=vouM.get("dvoudate").toString();
		// Both a missing and an empty line list give 没有凭证行数据.
		if (vouM.get("voucherline") == null)
			return "没有凭证行数据";
		List<Map> VL = (List<Map>) vouM.get("voucherline");
		if (VL == null || VL.size() == 0)
			return "没有凭证行数据";
		int iForeignCur = 0; // 是否有一行是外币凭证
		// allAcctMaps in p holds account rows under 'a' plus the account GUID.
		Map allAcctMaps= (Map)p.get("allAcctMaps");
		if(VL != null && VL.size() > 0)
		{
			boolean iCashOrBankAcct = true;       //所有科目均为现金或银行科目时为true
			for(Map m :VL)
			{
				// Lines without an account are skipped, and so are accounts missing from
				// allAcctMaps, so neither can turn the flag false.
				if(m.get("cacctguid")==null || m.get("cacctguid").toString().trim().length()<=0) continue;
				Map acctM = (Map)allAcctMaps.get("a"+m.get("cacctguid").toString());
				if(acctM!=null && (!"1".equals(MapUtils.getString(acctM, "iBank","")) && !"1".equals(MapUtils.getString(acctM, "iCash",""))))
				{
					iCashOrBankAcct = false;
					break;
				}
			}
			for(Map m : VL) //--凭证行数
			{
				// Required-field checks run first, so irows is known to be an integer before it is
				// used in messages.
				rtnS = checkVouLineNullCol(m,saveWhat);
				if(rtnS!=null)   return rtnS;
				String cSummDispName = m.get("csummary")==null ? "" : m.get("csummary").toString();
				String cAcctDispName="";
				Map acctM=null;
				String titleMsg="凭证行 " +m.get("irows") + " ";
				if(m.get("cacctguid")!=null&&m.get("cacctguid").toString().trim().length()>0)
				{
					acctM = (Map)allAcctMaps.get("a"+m.get("cacctguid").toString());
					// Account checks run in order: it must exist, have iStatus '1' and be a leaf
					// (iLeaf '1'); the first failure names the account's code and name.
					if(acctM==null) return titleMsg+"科目 不存在";
					/********************** 科目状态检查*********************/
					if(!acctM.get("iStatus").toString().equals("1")) return  titleMsg + "科目" + acctM.get("cCode") + "【" + acctM.get("cName") + "】" + " 已经禁用";
					if(!acctM.get("iLeaf").toString().equals("1"))  return titleMsg +"科目" + acctM.get("cCode") + "【" + acctM.get("cName") + "】"+ " 不是明细节点";
					// The account code is written back as cacctcode, which checkPzlxLimit reads
					// later in checkVoucher.
					m.put("cacctcode", acctM.get("cCode").toString());
					cAcctDispName=acctM.get("cCode").toString()+"-"+acctM.get("cFullName").toString();
					//非系统默认类型凭证,不允许使用系统类型科目(新增受控科目判断  ---cSysType=应收/应付/预收/预付/工资/固定资产/正常科目null)
					{
						// An account with cCtrlAcct set may be used only on a voucher whose
						// csystype equals that value; an empty csystype lets it through.
						if(acctM.get("cCtrlAcct")!=null && acctM.get("cCtrlAcct").toString().length()>0)
						{
							String cCtrlAcct=acctM.get("cCtrlAcct").toString().trim();
							if(cSysType!=null && cSysType.length()>0  &&!cSysType.equals(cCtrlAcct))
								return titleMsg + "科目"+acctM.get("cCode")+"【"+acctM.get("cName")+"】"+" 是受控科目";
						}
					}
					Map allAcctsFzhsListM=(Map)p.get("allAcctsFzhsListM");
					// allAcctsFzhsListM in p holds each account's assist types under 'a' plus the
					// account GUID.
					List<Map> fzhsList=(List<Map>)allAcctsFzhsListM.get("a"+acctM.get("cGUID").toString());
					//判断科目是否银行科目
					if(acctM.get("iBank")!=null && "1".equals(acctM.get("iBank").toString()))
					{
						// iBankR records the account's own bank flag before iBank may be forced to
						// 1; checkVouLineAssist enters its settlement block on iBank but demands
						// settlement data only when iBankR is 1.
						acctM.put("iBankR",1);
					}
					else
					{
						acctM.put("iBankR",0);
					}
					int iEmp=0; //辅助核算含有一个为职员
					if(fzhsList!=null && fzhsList.size()>0)
					{
						for(Object o1 : fzhsList)
						{
							// The assist type name is compared with the literal 职员; one match is
							// enough.
							if(((Map)o1).get("cAcctItemTypeName")!=null && "职员".equals(((Map)o1).get("cAcctItemTypeName")))  iEmp=1;
						}
					}
					// This changes the row held in allAcctMaps itself, so later lines and later
					// calls that share that map also see iBank 1 for this account.
					if(iEmp==1) acctM.put("iBank",1);
				}
				// On save or check a line with no ccurguid fails at once; on tempSave the currency
				// is filled in from the account below.
				if((saveWhat.equals("save")||saveWhat.equals("check")) && m.get("ccurguid")==null)
				{
					return titleMsg+"外币 为空";
				}
				else
				{
					if(acctM==null)  //无科目时清空相关字段
					{
						// A line without an account loses currency, unit, settlement and contact
						// fields, so no values remain that no account backs.
						m.put("ccurguid", null);
						m.put("icurrate", null);
						m.put("cuomguid", null);
						m.put("iunitprice", null);
						m.put("csettletypeguid", null);
						m.put("csettleno", null);
						m.put("dtrandate", null);
						m.put("icontact", null);
					}
					if(acctM!=null)
					{
						// The account's currency wins; without one the line gets bwbGUID, rate 1
						// and foreign amounts copied from the local amounts.
						m.put("ccurguid", acctM.get("cCurGUID")==null?bwbGUID:acctM.get("cCurGUID"));
						if(acctM.get("cCurGUID")==null)
						{
							m.put("icurrate",1);
							m.put("idebitamt_f", m.get("idebitamt"));
							m.put("icreditamt_f", m.get("icreditamt"));
						}
						else
						{
							// Any line whose account has a non-blank currency makes the voucher
							// foreign-currency.
							if(acctM.get("cCurGUID").toString().trim().length()>0) iForeignCur=1;
						}
					}
					rtnS = checkVouLineAmt(m,vouM,acctM,saveWhat);
					if(rtnS!=null) return rtnS;
					// csource is copied onto the line because checkVouLineAssist reads it from the
					// line, not from the voucher.
					m.put("csource",csource);
					rtnS = checkVouLineAssist(m,acctM,dVouDate,cSummDispName,cAcctDispName,saveWhat,p);
					if(rtnS!=null) return rtnS;
					rtnS = checkVouLineCashflow(m,saveWhat,iCashOrBankAcct,p);
					if(rtnS!=null) return rtnS;
				}
			} // loop of voucher line
		}
		// iforeigncur is written only after every line passed; it is 1 when at least one line's
		// account has a currency.
		vouM.put("iforeigncur", iForeignCur);
		return rtnS;
	}

	/**
	 * 凭证明细行校验
	 * @param vouM 凭证数据
	 * @param saveWhat
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String checkVouLine(DbSvr db,Map vouM, String saveWhat)
	{
		// Same flow as the map version, with lookups through db: the base currency from
		// Util.getOneBwb, accounts from Util.getAllKm_Map and assist types per account from
		// Util.getFzhsByKmGUID.
		String rtnS=null;
		String cSysType=vouM.get("cSysType").toString();
		// Util.getOneBwb must return a row with cGUID; its value is used as the currency of lines
		// whose account has none.
		String bwbGUID=Util.getOneBwb(db).get("cGUID").toString();
		String dVouDate=vouM.get("dVouDate").toString();
		if (vouM.get("voucherLine") == null)
			return "没有凭证行数据";
		List<Map> VL = (List<Map>) vouM.get("voucherLine");
		if (VL == null || VL.size() == 0)
			return "没有凭证行数据";
		int iForeignCur = 0; // 是否有一行是外币凭证
		if(VL != null && VL.size() > 0)
		{
			// Account rows come from Util.getAllKm_Map under 'a' plus the GUID, the same key form
			// as the map path.
			Map allAcctMaps=Util.getAllKm_Map();	//科目处理
			boolean iCashOrBankAcct = true;       //所有科目均为现金或银行科目时为true
			for(Map m :VL)
			{
				if(m.get("cAcctGUID")==null || m.get("cAcctGUID").toString().trim().length()<=0) continue;
				Map acctM = (Map)allAcctMaps.get("a"+m.get("cAcctGUID").toString());
				if(acctM!=null && (!"1".equals(MapUtils.getString(acctM, "iBank","")) && !"1".equals(MapUtils.getString(acctM, "iCash",""))))
				{
					iCashOrBankAcct = false;
					break;
				}
			}
			for(Map m : VL) //--凭证行数
			{
				rtnS = checkVouLineNullCol(m,saveWhat);
				if(rtnS!=null)   return rtnS;
				String cSummDispName = m.get("cSummary")==null ? "" : m.get("cSummary").toString();
				String cAcctDispName="";
				Map acctM=null;
				String titleMsg="凭证行 " +m.get("iRows") + " ";
				if(m.get("cAcctGUID")!=null&&m.get("cAcctGUID").toString().trim().length()>0)
				{
					acctM = (Map)allAcctMaps.get("a"+m.get("cAcctGUID").toString());
					if(acctM==null) return titleMsg+"科目 不存在";
					/********************** 科目状态检查*********************/
					if(!acctM.get("iStatus").toString().equals("1")) return  titleMsg + "科目" + acctM.get("cCode") + "【" + acctM.get("cName") + "】" + " 已经禁用";
					if(!acctM.get("iLeaf").toString().equals("1"))  return titleMsg +"科目" + acctM.get("cCode") + "【" + acctM.get("cName") + "】"+ " 不是明细节点";
					m.put("cAcctCode", acctM.get("cCode").toString());
					cAcctDispName=acctM.get("cCode").toString()+"-"+acctM.get("cFullName").toString();
					//非系统默认类型凭证,不允许使用系统类型科目(新增受控科目判断  ---cSysType=应收/应付/预收/预付/工资/固定资产/正常科目null)
					{
						if(acctM.get("cCtrlAcct")!=null && acctM.get("cCtrlAcct").toString().length()>0)
						{
							String cCtrlAcct=acctM.get("cCtrlAcct").toString().trim();
							if(cSysType!=null && cSysType.length()>0  &&!cSysType.equals(cCtrlAcct))
								return titleMsg + "科目"+acctM.get("cCode")+"【"+acctM.get("cName")+"】"+" 是受控科目";
						}
					}
					// Assist types are queried per line through db, so a voucher with many lines
					// makes one query per line.
					List<Map> fzhsList=Util.getFzhsByKmGUID(db, acctM.get("cGUID").toString());
					//判断科目是否银行科目
					if(acctM.get("iBank")!=null && "1".equals(acctM.get("iBank").toString()))
					{
						acctM.put("iBankR",1);
					}
					else
					{
						acctM.put("iBankR",0);
					}
					int iEmp=0; //辅助核算含有一个为职员
					if(fzhsList!=null && fzhsList.size()>0)
					{
						for(Object o1 : fzhsList)
						{
							if(((Map)o1).get("cAcctItemTypeName")!=null && "职员".equals(((Map)o1).get("cAcctItemTypeName")))  iEmp=1;
						}
					}
					if(iEmp==1) acctM.put("iBank",1);
				}
				if((saveWhat.equals("save")||saveWhat.equals("check")) && m.get("cCurGUID")==null)
				{
					return titleMsg+"外币 为空";
				}
				else
				{
					if(acctM==null)  //无科目时清空相关字段
					{
						m.put("cCurGUID", null);
						m.put("iCurRate", null);
						m.put("cUOMGUID", null);
						m.put("iUnitPrice", null);
						m.put("cSettleTypeGUID", null);
						m.put("cSettleNo", null);
						m.put("dTranDate", null);
						m.put("iContact", null);
					}
					if(acctM!=null)
					{
						m.put("cCurGUID", acctM.get("cCurGUID")==null?bwbGUID:acctM.get("cCurGUID"));
						if(acctM.get("cCurGUID")==null)
						{
							m.put("iCurRate",1);
							m.put("iDebitAMT_F", m.get("iDebitAMT"));
							m.put("iCreditAMT_F", m.get("iCreditAMT"));
						}
						else
						{
							if(acctM.get("cCurGUID").toString().trim().length()>0) iForeignCur=1;
						}
					}
					rtnS = checkVouLineAmt(m,vouM,acctM,saveWhat);
					if(rtnS!=null) return rtnS;
					// The DbSvr assist check reads its settings from the database and has no
					// csource, so it never fills in defaults for data-transfer sources.
					rtnS = checkVouLineAssist(db,m,acctM,dVouDate,cSummDispName,cAcctDispName,saveWhat);
					if(rtnS!=null) return rtnS;
					rtnS = checkVouLineCashflow(db,m,saveWhat,iCashOrBankAcct);
					if(rtnS!=null) return rtnS;
				}
			} // loop of voucher line
		}
		// Written under the mixed-case key iForeignCur on this path.
		vouM.put("iForeignCur", iForeignCur);
		return rtnS;
	}

	/**
	 * 凭证的明细行校验非空
	 * @param m
	 * @param saveWhat
	 * @return
	 */
	private String checkVouLineNullCol(Map m,String saveWhat)
	{
		String rtnS = null;
		// irows must be present and integral; every later message uses it as the line label.
		if(m.get("irows")==null)
		{
			return "凭证行号为空";
		}
		else if(!VouCommonTool.isInt(m.get("irows").toString()))
		{
			return "凭证行号不合法";
		}
		String titleMsg="凭证行 " +m.get("irows") + " ";
		//凭证明细科目必填
		if((saveWhat.equals("save")||saveWhat.equals("check"))&&MapUtils.getString(m,"cacctguid","").trim().length()==0)
			return titleMsg+"科目 为空";
		// A summary is required on save and check; on tempSave a null summary becomes an empty
		// string.
		if((saveWhat.equals("save")||saveWhat.equals("check"))&&(m.get("csummary")==null || m.get("csummary").toString().length()==0))
			return titleMsg+"摘要 为空";
		else if(m.get("csummary") != null)
		{
			String cSummary=m.get("csummary").toString();
			// getBytes uses the platform's default charset, so the 200 limit counts bytes, and
			// text with multibyte characters reaches it with fewer characters.
			if(cSummary.getBytes().length>200)
			{
				cSummary=VouCommonTool.dochar(cSummary, 200);
				m.put("csummary", cSummary);
			}
		}
		else
			m.put("csummary","");

		return rtnS;
	}


	
	/**
	 * 检查分录行的金额
	 */
	private String checkVouLineAmt(Map lineM, Map vouM, Map acctM, String saveWhat){
		String rtnS = null;
		String titleMsg = "凭证行 "+lineM.get("irows")+" ";
		
		// itrantype must be an integer; the value 102 is the only one that lets idebitamt_f or
		// icreditamt_f be absent.
		int iTranType = Integer.parseInt(vouM.get("itrantype").toString());
		Double iDebitAMT = 0.0;
		if(lineM.get("idebitamt")!=null){	
			// VouCommonTool.checkNum must accept the amount before it is parsed, so parseDouble
			// only sees vetted text.
			if(!VouCommonTool.checkNum(lineM.get("idebitamt").toString())) return titleMsg+"借方金额 不合法或过大";
			iDebitAMT = Double.parseDouble(lineM.get("idebitamt").toString());

			// With a local debit present, a missing foreign debit fails unless itrantype is 102; a
			// present one must also pass checkNum.
			if (iTranType != 102 && lineM.get("idebitamt_f")== null) {
				return titleMsg+"外币金额 为空";
			}
			
			if (lineM.get("idebitamt_f") != null && !VouCommonTool.checkNum(lineM.get("idebitamt_f").toString())) {
				return titleMsg+"外币金额 不合法或过大";
			}
			
			
		}
		Double iCreditAMT = 0.0;
		if(lineM.get("icreditamt")!=null){	
			if(!VouCommonTool.checkNum(lineM.get("icreditamt").toString())) return titleMsg+"贷方金额 不合法或过大";
			iCreditAMT = Double.parseDouble(lineM.get("icreditamt").toString());

			if (iTranType != 102 && lineM.get("icreditamt_f")== null) {
				return titleMsg+"外币金额 为空";
			}

			if (lineM.get("icreditamt_f") != null && !VouCommonTool.checkNum(lineM.get("icreditamt_f").toString())) {
				return titleMsg+"外币金额 不合法或过大";
			}
		}
		// On save and check a line needs a nonzero amount on at least one side; a missing amount
		// counts as zero.
		if((saveWhat.equals("save") || saveWhat.equals("check")) && iDebitAMT==0 && iCreditAMT==0){
			return titleMsg+"借贷方金额 不能同时为空";
		}

		
		// Quantities are only format-checked here; an account without a unit later zeroes them.
		if(lineM.get("idebitqty")!=null){	
			if(!VouCommonTool.checkNum(lineM.get("idebitqty").toString())) return titleMsg+"借方数量 不合法或过大";
		}
		if(lineM.get("icreditqty")!=null){	
			if(!VouCommonTool.checkNum(lineM.get("icreditqty").toString())) return titleMsg+"贷方数量 不合法或过大";
		}
		
		
		
		
		
		//如果科目有数量金额辅助核算，则要记录分录行的单位
		if(acctM!=null){
			// The unit always comes from the account and replaces the line's; an account without a
			// unit zeroes price and both quantities.
			lineM.put("cuomguid",acctM.get("cUOMGUID"));
			if(acctM.get("cUOMGUID")==null){
				lineM.put("iunitprice", 0);
				lineM.put("idebitqty", 0);
				lineM.put("icreditqty", 0);
			}
		}
		
		
		//检查分录行的单位信息
		if(lineM.get("cuomguid")!=null && lineM.get("cuomguid").toString().length()>0){
			// With a unit, the unit price is required on save and check and must pass checkNum
			// whenever it is given.
			if((saveWhat.equals("save") || saveWhat.equals("check")) && (lineM.get("iunitprice")==null || lineM.get("iunitprice").toString().length()==0)){
				return titleMsg+"单价 为空";
			}
			if(lineM.get("iunitprice")!=null && lineM.get("iunitprice").toString().length()>0){
				String iUnitPrice = lineM.get("iunitprice").toString();
				if(!VouCommonTool.checkNum(iUnitPrice)) return titleMsg+"单价 不合法或过大";
			}
		}
		
		
		return rtnS;
	}
	

	
	
	/**
	 * 检查分录行的结算、对应、辅助信息
	 * 辅助项取值：1、从明细获取，取用户选择的，
	 * 			  2、数据来源为datatrans且明细为空时，取默认辅助项
	 * 			  3、科目未设置的辅助项，设置为空，主动去掉用户可能“误添加”的值   
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	private String checkVouLineAssist(Map lineM, Map acctM, String dVouDate, String cSummDispName, String cAcctDispName, String saveWhat, Map  paramM){
		//参数
		String rtnS = null;
		// csource decides whether missing transaction dates and assist values are filled in
		// (datatrans, case ignored) or reported as errors.
		String csource = MapUtils.getString(lineM, "csource","");//数据来源
		// Both settings are read from paramM and used with equals, so they must be present
		// whenever a bank or contact line reaches them.
		String GL_IsSettleTypeNotNull = MapUtils.getString(paramM, "GL_IsSettleTypeNotNull");
		String GL_IsCheckCodeNotNull = MapUtils.getString(paramM, "GL_IsCheckCodeNotNull");
		
		String titleMsg = "凭证行 "+lineM.get("irows")+" ";
		
		//检查分录行的结算信息
		if(acctM!=null && acctM.get("iBank").toString().equals("1")){//银行科目
			// The block is entered for accounts whose iBank is '1', including those forced to 1 by
			// checkVouLine.
			if(saveWhat.equals("save") || saveWhat.equals("check")){
				// Settlement type, number and transaction date are demanded only when the setting
				// is '2' and iBankR is 1; a datatrans source gets the voucher date instead of an
				// error for a missing transaction date.
				if(GL_IsSettleTypeNotNull.equals("2") && acctM.get("iBankR")!=null&&"1".equals(acctM.get("iBankR").toString())){
					if(lineM.get("csettletypeguid")==null||lineM.get("csettletypeguid").toString().length()==0)
						return titleMsg+"结算方式 为空";
					if(lineM.get("csettleno")==null||lineM.get("csettleno").toString().length()==0)
						return titleMsg+"结算号 为空";
					if(lineM.get("dtrandate")==null||lineM.get("dtrandate").toString().length()==0){
						if (!"datatrans".equalsIgnoreCase(csource)) {
							return titleMsg+"业务日期 为空";
						} else {
							lineM.put("dtrandate",dVouDate);
						}
					}
					
				}
				// String compareTo orders yyyy-MM-dd values by date, so a transaction date later
				// than the voucher date fails.
				if(lineM.get("dtrandate")!=null && lineM.get("dtrandate").toString().length()>0){
					String  dTranDate = lineM.get("dtrandate").toString();
					if(dTranDate.compareTo(dVouDate)>0){
						return titleMsg+"结算业务日期不能大于凭证日期";
					}
				}
			}
			if(lineM.get("csettletypeguid")!=null && lineM.get("csettletypeguid").toString().length()>0){
				
				//检查结算方式是否存在，是否启用
				Map allJsfsM =(Map) paramM.get("allJsfsM");
				// allJsfsM is keyed by the bare settlement type GUID; the type must exist and have
				// iStatus '1'.
				Map jsfsM = (Map) allJsfsM.get(lineM.get("csettletypeguid").toString());
				if(jsfsM==null){
					return titleMsg+"结算方式 不存在";
				}
				if(!jsfsM.get("iStatus").toString().equals("1")){
					return titleMsg+"结算方式 已经禁用";
				}
				
				//拼接摘要
				cSummDispName += "-"+jsfsM.get("cName");
				// The display summary grows as summary-type name-number-date; 'Rent' with type
				// 'Cheque' and number 88 gives 'Rent-Cheque-88' followed by '-' and the
				// transaction date when there is one.
				if(lineM.get("csettleno")!=null) cSummDispName += "-"+lineM.get("csettleno");
				if(lineM.get("dtrandate")!=null) cSummDispName += "-"+lineM.get("dtrandate");
			}
		}
		// The 50-byte limit on the settlement number applies to every line, bank account or not.
		if(lineM.get("csettleno")!=null && lineM.get("csettleno").toString().getBytes().length>50){
			return titleMsg+"结算号 长度超长";
		}
		
		//检查分录行的对应信息
		if((saveWhat.equals("save") || saveWhat.equals("check")) && acctM.get("iContact").toString().equals("1")){
		
			// Business number and date are demanded when the setting is exactly 'y' or 'true',
			// case-sensitive here; a datatrans source gets the voucher date for a missing
			// transaction date.
			if(GL_IsCheckCodeNotNull.equals("y")||GL_IsCheckCodeNotNull.equals("true")){
				if(lineM.get("ctranno")==null||lineM.get("ctranno").toString().length()==0)
					return titleMsg+"往来业务号 为空";
				if(lineM.get("dtrandate")==null||lineM.get("dtrandate").toString().length()==0){
					if (!"datatrans".equalsIgnoreCase(csource)) {
						return titleMsg+"业务日期 为空";
					} else {
						lineM.put("dtrandate",dVouDate);
					}
				}
				
			}
			
			// A contact line's transaction date may not be later than the voucher date, by the
			// same string comparison as for bank lines.
			if(lineM.get("dtrandate")!=null && lineM.get("dtrandate").toString().length()!=0){
				String dTranDate = lineM.get("dtrandate").toString();
				if(dTranDate.compareTo(dVouDate)>0){
					return titleMsg+"往来业务日期不能大于凭证日期";
				}
			}
				
			
			// The business number and date are appended to the display summary after any
			// settlement parts.
			if(lineM.get("ctranno")!=null && lineM.get("ctranno").toString().length()>0){
				cSummDispName += "-"+lineM.get("ctranno").toString();
			}
			if(lineM.get("dtrandate")!=null && lineM.get("dtrandate").toString().length()>0){
				cSummDispName += "-"+lineM.get("dtrandate").toString();
			}
			
		}
		// The 50-byte limit on the business number applies to every line.
		if(lineM.get("ctranno")!=null && lineM.get("ctranno").toString().getBytes().length>50){
			return titleMsg+"往来业务号 长度超长";
		}	
		
		
		
		//检查分录行的辅助项信息
		if(acctM!=null){

			// Assist types for the account come from allAcctsFzhsListM under 'a' plus the account
			// GUID.
			Map allAcctsFzhsListM = (Map)paramM.get("allAcctsFzhsListM");
			@SuppressWarnings("unchecked")
			List<Map> fzhsList = (List<Map>)allAcctsFzhsListM.get("a"+acctM.get("cGUID").toString());
			if(fzhsList!=null && fzhsList.size()>0){
				for(Map fzhsM:fzhsList){
					// Field names are lowercased to match the lowercase line keys used on this
					// path.
					String field = fzhsM.get("cIDFieldName").toString().toLowerCase();
					String fieldName = fzhsM.get("cAcctItemTypeName").toString();
					String cSQLTableName = fzhsM.get("cSQLTableName").toString();
					

					if(saveWhat.equals("save") || saveWhat.equals("check")){
						if(lineM.get(field.toLowerCase())==null||lineM.get(field.toLowerCase()).toString().length()==0){

							// A missing assist value fails unless the source is datatrans; then
							// defaultAssitInfoM must hold a non-empty default for the field, which
							// is written onto the line.
							if(! "datatrans".equalsIgnoreCase(csource)) {	
								return titleMsg+fieldName+" 为空";
							} else {
								// defaultAssitInfoM is looked up by the lowercased field name.
								Map  defaultAssitInfoM = (Map)paramM.get("defaultAssitInfoM");
								String cguid = MapUtils.getString(defaultAssitInfoM,field);
								if(cguid==null || "".equals(cguid)) {
									return titleMsg+fieldName+" 默认值为空";
								} else {
									lineM.put(field,cguid);
								}
							}
						}
					}
					if(lineM.get(field)!=null && lineM.get(field).toString().length()>0){
			
						//检查辅助核算项目是否存在，是否启用，是否为明细节点
						Map allAssistDatas =(Map) paramM.get("allAssistDatas");
						// allAssistDatas holds one map per field name, each keyed by 'a' plus the
						// item GUID; the field's map must exist, or the cast chain fails.
						Map fzhsItemM = (Map)((Map)allAssistDatas.get(field)).get("a"+lineM.get(field).toString());
						if(fzhsItemM==null){
							return titleMsg+fieldName+" 不存在";
						}
						if(!fzhsItemM.get("iStatus").toString().equals("1")){
							return titleMsg+fieldName+" 已禁用";
						}
						// iLeaf is checked only when present, so items without it are accepted as
						// leaves.
						if(fzhsItemM.get("iLeaf")!=null && !fzhsItemM.get("iLeaf").toString().equals("1")){
							return titleMsg+fieldName+" 不是明细节点";
						}
						
						//补齐科目显示名称
						if("short".equals(paramM.get("GL_ShowFAcItem")) && fzhsItemM.get("cSName")!=null){
							// GL_ShowFAcItem 'short' with a short name appends code and short
							// name, 'full' appends code and full name, anything else just the
							// name; item code 01 named Sales under 'full' adds '-01-Sales'.
							cAcctDispName += "-"+fzhsItemM.get("cCode")+"-"+fzhsItemM.get("cSName");
						}else if("full".equals(paramM.get("GL_ShowFAcItem"))){
							cAcctDispName += "-"+fzhsItemM.get("cCode")+"-"+fzhsItemM.get("cName");
						}else{
							cAcctDispName += "-"+fzhsItemM.get("cName");
						}
					}
				}
			}
			// Every assist type not configured for the account has its line column cleared on save
			// and check, so values for other assist types are not stored with the line.
			@SuppressWarnings("unchecked")
			List<Map> allFzhsList = (List<Map>) paramM.get("allFzhsList");
			if(allFzhsList!=null && allFzhsList.size()>0){
				for(Map fzhsTypeM:allFzhsList){
					
					String cGUID_fzhsType = fzhsTypeM.get("cGUID").toString();
					String cIDFieldName = fzhsTypeM.get("cIDFieldName").toString();
					boolean haveThisFzhs = false;
					// The labelled break leaves the search as soon as the account is found to use
					// this assist type.
					out: if(fzhsList!=null && fzhsList.size()>0){
						Iterator iter = fzhsList.iterator();
						while(iter.hasNext()){
							Map fzhsM = (Map)iter.next();
							if(fzhsM.get("cAcctItemTypeGUID").toString().equals(cGUID_fzhsType)){
								haveThisFzhs = true;
								break out;
							}
						}
					}
					// Only non-blank values are cleared, and only on save and check.
					if(!haveThisFzhs && (saveWhat.equals("save") || saveWhat.equals("check")) && lineM.get(cIDFieldName.toLowerCase())!=null && lineM.get(cIDFieldName.toLowerCase()).toString().trim().length()>0){
						lineM.put(cIDFieldName.toLowerCase(), null);
					}
					
				}
			}
		}else{
			// A tempSave line without an account has every assist column cleared.
			if(saveWhat.equals("tempSave")){
				@SuppressWarnings("unchecked")
				List<Map> allFzhsList = (List<Map>) paramM.get("allFzhsList");
				if(allFzhsList!=null && allFzhsList.size()>0){
					for(Map fzhsM:allFzhsList){
						String cIDFieldName = fzhsM.get("cIDFieldName").toString();
						lineM.put(cIDFieldName.toLowerCase(), null);
					}
				}
			}
		}
		// Both display strings are capped by bytes, the summary at 400 and the account name at
		// 200, before being written onto the line.
		if(cSummDispName.getBytes().length>400) cSummDispName = VouCommonTool.dochar(cSummDispName, 400);
		lineM.put("csummdispname", cSummDispName);
		if(cAcctDispName.getBytes().length>200) cAcctDispName = VouCommonTool.dochar(cAcctDispName, 200);
		lineM.put("cacctdispname", cAcctDispName);
		
		return rtnS;
	}



/**
 * 检查分录行的结算、对应、辅助项信息
 * 辅助项取值：1、从明细获取，取用户选择的，
 * 			   2、科目未设置的辅助项，设置为空，主动去掉用户可能“误添加”的值   
 */
@SuppressWarnings({ "unused", "unchecked","rawtypes" })
private String checkVouLineAssist(DbSvr dbSvr, Map lineM, Map acctM, String dVouDate, String cSummDispName, String cAcctDispName, String saveWhat){
	// DbSvr version: settings come from Util.getCS, and the settlement type, assist items and
	// assist type list are read through dbSvr; field names are used as stored, not lowercased, and
	// there is no datatrans defaulting.
	String rtnS = null;
	
	//参数
	String GL_IsSettleTypeNotNull = Util.getCS(dbSvr,"GL_IsSettleTypeNotNull");
	String GL_IsCheckCodeNotNull = Util.getCS(dbSvr,"GL_IsCheckCodeNotNull");
	
	String titleMsg = "凭证行 "+lineM.get("iRows")+" ";
	
	//检查分录行的结算信息
	if(acctM!=null && acctM.get("iBank").toString().equals("1")){//银行科目
		if(saveWhat.equals("save") || saveWhat.equals("check")){
			if(GL_IsSettleTypeNotNull.equals("2") && acctM.get("iBankR")!=null&&"1".equals(acctM.get("iBankR").toString())){
				if(lineM.get("cSettleTypeGUID")==null||lineM.get("cSettleTypeGUID").toString().length()==0)
					return titleMsg+"结算方式 为空";
				if(lineM.get("cSettleNo")==null||lineM.get("cSettleNo").toString().length()==0)
					return titleMsg+"结算号 为空";
				// On this path a missing transaction date always fails when settlement data is
				// demanded.
				if(lineM.get("dTranDate")==null||lineM.get("dTranDate").toString().length()==0)
					return titleMsg+"业务日期 为空";
			}
			if(lineM.get("dTranDate")!=null && lineM.get("dTranDate").toString().length()>0){
				String  dTranDate = lineM.get("dTranDate").toString();
				if(dTranDate.compareTo(dVouDate)>0){
					return titleMsg+"结算业务日期不能大于凭证日期";
				}
			}
		}
		if(lineM.get("cSettleTypeGUID")!=null && lineM.get("cSettleTypeGUID").toString().length()>0){
			
			//检查结算方式是否存在，是否启用
			Map jsfsM = Util.getJsfsByGUID(dbSvr,lineM.get("cSettleTypeGUID").toString());
			if(jsfsM==null){
				return titleMsg+"结算方式 不存在";
			}
			if(!jsfsM.get("iStatus").toString().equals("1")){
				return titleMsg+"结算方式 已经禁用";
			}
			
			//拼接摘要
			cSummDispName += "-"+jsfsM.get("cName");
			if(lineM.get("cSettleNo")!=null) cSummDispName += "-"+lineM.get("cSettleNo");
			if(lineM.get("dTranDate")!=null) cSummDispName += "-"+lineM.get("dTranDate");
		}
	}
	if(lineM.get("cSettleNo")!=null && lineM.get("cSettleNo").toString().getBytes().length>50){
		return titleMsg+"结算号 长度超长";
	}
	
	//检查分录行的对应信息
	if((saveWhat.equals("save") || saveWhat.equals("check")) && acctM.get("iContact").toString().equals("1")){
	
		// The business number and date are required when GL_IsCheckCodeNotNull is exactly 'y' or
		// 'true'.
		if(GL_IsCheckCodeNotNull.equals("y")||GL_IsCheckCodeNotNull.equals("true")){
			if(lineM.get("cTranNo")==null||lineM.get("cTranNo").toString().length()==0)
				return titleMsg+"往来业务号 为空";
			if(lineM.get("dTranDate")==null||lineM.get("dTranDate").toString().length()==0)
				return titleMsg+"业务日期 为空";
			
		}
		
		if(lineM.get("dTranDate")!=null && lineM.get("dTranDate").toString().length()!=0){
			String dTranDate = lineM.get("dTranDate").toString();
			if(dTranDate.compareTo(dVouDate)>0){
				return titleMsg+"往来业务日期不能大于凭证日期";
			}
		}
			
		
		if(lineM.get("cTranNo")!=null && lineM.get("cTranNo").toString().length()>0){
			cSummDispName += "-"+lineM.get("cTranNo").toString();
		}
		if(lineM.get("dTranDate")!=null && lineM.get("dTranDate").toString().length()>0){
			cSummDispName += "-"+lineM.get("dTranDate").toString();
		}
		
	}
	if(lineM.get("cTranNo")!=null && lineM.get("cTranNo").toString().getBytes().length>50){
		return titleMsg+"往来业务号 长度超长";
	}	
	
	
	
	//检查分录行的辅助项信息
	if(acctM!=null){
		// Assist types are queried for the account through dbSvr on every call.
		List<Map> fzhsList = Util.getFzhsByKmGUID(dbSvr, acctM.get("cGUID").toString());
		if(fzhsList!=null && fzhsList.size()>0){
			for(Map fzhsM:fzhsList){
				String field = fzhsM.get("cIDFieldName").toString();
				String fieldName = fzhsM.get("cAcctItemTypeName").toString();
				String cSQLTableName = fzhsM.get("cSQLTableName").toString();
				

				if(saveWhat.equals("save") || saveWhat.equals("check")){
					if(lineM.get(field)==null||lineM.get(field).toString().length()==0)
						return titleMsg+fieldName+" 为空";
				}
				if(lineM.get(field)!=null && lineM.get(field).toString().length()>0){
		
					//检查辅助核算项目是否存在，是否启用，是否为明细节点
					Map fzhsItemM = Util.getOneFzhsItemByGUID(dbSvr,cSQLTableName,lineM.get(field).toString());
					// Each assist value is looked up in its own table (cSQLTableName) through
					// dbSvr and must exist, have iStatus '1' and, when iLeaf is present, be a
					// leaf.
					if(fzhsItemM==null){
						return titleMsg+fieldName+" 不存在";
					}
					if(!fzhsItemM.get("iStatus").toString().equals("1")){
						return titleMsg+fieldName+" 已禁用";
					}
					if(fzhsItemM.get("iLeaf")!=null && !fzhsItemM.get("iLeaf").toString().equals("1")){
						return titleMsg+fieldName+" 不是明细节点";
					}
					
					//补齐科目显示名称
					if(Util.getCS(dbSvr,"GL_ShowFAcItem").equals("short") && fzhsItemM.get("cSName")!=null){
						// GL_ShowFAcItem is read through Util.getCS for every item and compared
						// with equals, so the setting must exist.
						cAcctDispName += "-"+fzhsItemM.get("cCode")+"-"+fzhsItemM.get("cSName");
					}else if(Util.getCS(dbSvr,"GL_ShowFAcItem").equals("full")){
						cAcctDispName += "-"+fzhsItemM.get("cCode")+"-"+fzhsItemM.get("cName");
					}else{
						cAcctDispName += "-"+fzhsItemM.get("cName");
					}
				}
			}
		}
		// All assist types are read through dbSvr so columns of types the account does not use can
		// be cleared on save and check.
		List<Map> allFzhsList = Util.getAllFzhs(dbSvr);
		if(allFzhsList!=null && allFzhsList.size()>0){
			for(Map fzhsTypeM:allFzhsList){
				
				String cGUID_fzhsType = fzhsTypeM.get("cGUID").toString();
				String cIDFieldName = fzhsTypeM.get("cIDFieldName").toString();
				boolean haveThisFzhs = false;
				out: if(fzhsList!=null && fzhsList.size()>0){
					Iterator iter = fzhsList.iterator();
					while(iter.hasNext()){
						Map fzhsM = (Map)iter.next();
						if(fzhsM.get("cAcctItemTypeGUID").toString().equals(cGUID_fzhsType)){
							haveThisFzhs = true;
							break out;
						}
					}
				}
				// Clearing touches only non-blank values under the field name as stored.
				if(!haveThisFzhs && (saveWhat.equals("save") || saveWhat.equals("check")) && lineM.get(cIDFieldName)!=null && lineM.get(cIDFieldName).toString().trim().length()>0){
					lineM.put(cIDFieldName, null);
				}
				
			}
		}
	}else{
		// A tempSave line without an account has every assist column cleared.
		if(saveWhat.equals("tempSave")){
			List<Map> allFzhsList = Util.getAllFzhs(dbSvr);
			if(allFzhsList!=null && allFzhsList.size()>0){
				for(Map fzhsM:allFzhsList){
					String cIDFieldName = fzhsM.get("cIDFieldName").toString();
					lineM.put(cIDFieldName, null);
				}
			}
		}
	}
	if(cSummDispName.getBytes().length>400) cSummDispName = VouCommonTool.dochar(cSummDispName, 400);
	lineM.put("cSummDispName", cSummDispName);
	if(cAcctDispName.getBytes().length>200) cAcctDispName = VouCommonTool.dochar(cAcctDispName, 200);
	lineM.put("cAcctDispName", cAcctDispName);
	
	return rtnS;
}


    /**
     * Validates one line's cash-flow entries (key xjll) against the items in allXjllXm, returning
     * the first problem or null.
     */
    private String checkVouLineCashflow(Map m, String saveWhat,
            boolean iCashOrBankAcct, Map p) {
        // Both settings come from p and are used with equals, so they must be present.
        String GL_IsCashFItemNotNull = MapUtils.getString(p, "GL_IsCashFItemNotNull");
        String GL_IsCashFAtItemNotNull = MapUtils.getString(p, "GL_IsCashFAtItemNotNull");

        Map allAcctsM = (Map) p.get("allAcctsM");
        // allAcctsM must be in p whenever the line has cacctguid; a line without one gets a null
        // account row.
        Map acctM = m.get("cacctguid") == null ? null : (Map) allAcctsM.get("a" + m.get("cacctguid").toString());

        String titleMsg = "凭证行 " + m.get("irows") + " ";

        // 检查现金流量
        if (!((saveWhat.equals("save") || saveWhat.equals("check")))
                || !(GL_IsCashFItemNotNull.equals("y")
                        || GL_IsCashFItemNotNull.equals("true")
                        || GL_IsCashFAtItemNotNull.equals("y")
                        || GL_IsCashFAtItemNotNull.equals("true"))
                || !(acctM.get("iCashFlow").equals("1")) || m.get("xjll") != null
                || iCashOrBankAcct) { // 保存、审核时只有必输才要求填写；已有 xjll 时也要检查
            // The condition before this block is false only when all hold: save or check, a
            // cash-flow setting on, the account's iCashFlow equal to the string '1', no xjll, and
            // not all accounts bank or cash; that case reports 现金流量 为空. Every other case comes
            // here, and without xjll there is nothing to check.
            if (m.get("xjll") == null) { // 没有现金流量就不检查
                return null;
            }

            String rtnS = null;
            List<Map> xjllList = (List<Map>) m.get("xjll");
            if (xjllList != null && xjllList.size() > 0) {
                for (int i = 0; i < xjllList.size(); i++) {
                    Map xjllM = xjllList.get(i);
                    String cCashItemGUID = xjllM.get("cCashItemGUID") == null ? ""
                            : xjllM.get("cCashItemGUID").toString().trim();

                    if ((GL_IsCashFItemNotNull.equals("y")
                            || GL_IsCashFItemNotNull.equals("true")
                            || GL_IsCashFAtItemNotNull.equals("y")
                            || GL_IsCashFAtItemNotNull.equals("true"))
                            && cCashItemGUID.length() == 0) {
                        // Inside this block the main item is required whenever either setting is
                        // on; a blank after trimming counts as empty.
                        return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不能为空";
                    }

                    // A given main item must exist in allXjllXm, have iStatus '1', iAppend '0' and
                    // iLeaf '1'.
                    if (cCashItemGUID.length() > 0) { // 只有填了才检查
                        Map allXjllXm = (Map) p.get("allXjllXm");
                        Map zbM = (Map) allXjllXm.get(cCashItemGUID);
                        if (zbM == null) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不存在";
                        } else {
                            if (!zbM.get("iStatus").toString().equals("1")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 已经禁用";
                            }
                            // iAppend separates the two kinds of items: main items need '0' here,
                            // sub items need '1'.
                            if (!zbM.get("iAppend").toString().equals("0")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不属于主表项目";
                            }
                            if (!zbM.get("iLeaf").toString().equals("1")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不是明细节点";
                            }
                        }
                    }

                    // 附表项目
                    String cCashSubItemGUID = null;
                    // The sub item is read only when GL_IsCashFAtItemNotNull is on, so a sub item
                    // given while that setting is off is not validated.
                    if (GL_IsCashFAtItemNotNull.equals("y")
                            || GL_IsCashFAtItemNotNull.equals("true")) {
                        if (xjllM.get("cCashSubItemGUID") == null
                                || xjllM.get("cCashSubItemGUID").toString().trim().toString().length() == 0) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不能为空";
                        }
                        cCashSubItemGUID = xjllM.get("cCashSubItemGUID").toString().trim();
                    }

                    // Without a sub item to check, the loop moves to the next entry.
                    if (cCashSubItemGUID == null || cCashSubItemGUID.length() <= 0) {
                        continue;
                    }

                    Map allXjllXm = (Map) p.get("allXjllXm");
                    Map fbM = (Map) allXjllXm.get(cCashSubItemGUID);
                    if (fbM == null) {
                        return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不存在";
                    } else {
                        if (!fbM.get("iStatus").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 已经禁用";
                        }
                        // A sub item must exist in allXjllXm, have iStatus '1', iAppend '1' and
                        // iLeaf '1'.
                        if (!fbM.get("iAppend").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不属于附表项目";
                        }
                        if (!fbM.get("iLeaf").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不是明细节点";
                        }
                    }

                }
            }
            return rtnS;
        } else {
            // Reached only in the single case described above: cash flow required, the account
            // flagged, no entries, and not all accounts bank or cash.
            return titleMsg + "现金流量 为空";
        }
    }

    // 检查现金流量
    private String checkVouLineCashflow(DbSvr dbSvr, Map m, String saveWhat,
            boolean iCashOrBankAcct) {
        // DbSvr version: settings via Util.getCS, the account row via Util.getKmByGUID_Map and
        // items via Util.getXjllXm; entries are read from the uppercase key XJLL.
        String GL_IsCashFItemNotNull = Util.getCS(dbSvr, "GL_IsCashFItemNotNull");
        String GL_IsCashFAtItemNotNull = Util.getCS(dbSvr, "GL_IsCashFAtItemNotNull");

        // The account row is fetched through dbSvr for lines with cAcctGUID; lines without it get
        // null.
        Map acctM = m.get("cAcctGUID") == null ? null : Util.getKmByGUID_Map(dbSvr, m.get("cAcctGUID").toString());

        String titleMsg = "凭证行 " + m.get("iRows") + " ";

        // 检查现金流量
        if (!((saveWhat.equals("save") || saveWhat.equals("check")))
                || !(GL_IsCashFItemNotNull.equals("y") || GL_IsCashFItemNotNull.equals("true")
                        || GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true"))
                || !"1".equals(acctM.get("iCashFlow")) || m.get("XJLL") != null || iCashOrBankAcct) { // 保存、审核时只有必输才要求填写；已有 XJLL 时也要检查
            // With no XJLL entries on the line, nothing is checked and the line passes.
            if (m.get("XJLL") == null) { // 没有现金流量就不检查
                return null;
            }

            String rtnS = null;
            List<Map> xjllList = (List<Map>) m.get("XJLL");
            if (xjllList != null && xjllList.size() > 0) {
                for (int i = 0; i < xjllList.size(); i++) {
                    Map xjllM = xjllList.get(i);
                    String cCashItemGUID = xjllM.get("cCashItemGUID") == null ? ""
                            : xjllM.get("cCashItemGUID").toString().trim();

                    if ((GL_IsCashFItemNotNull.equals("y") || GL_IsCashFItemNotNull.equals("true")
                            || GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true"))
                            && cCashItemGUID.length() == 0) {
                        return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不能为空";
                    }

                    if (cCashItemGUID.length() > 0) { // 只有填了才检查
                        // The main item is fetched through dbSvr and must exist, have iStatus '1',
                        // iAppend '0' and iLeaf '1'.
                        Map zbM = Util.getXjllXm(dbSvr, cCashItemGUID);
                        if (zbM == null) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不存在";
                        } else {
                            if (!zbM.get("iStatus").toString().equals("1")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 已经禁用";
                            }
                            if (!zbM.get("iAppend").toString().equals("0")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不属于主表项目";
                            }
                            if (!zbM.get("iLeaf").toString().equals("1")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不是明细节点";
                            }
                        }
                    }

                    // 附表项目
                    String cCashSubItemGUID = null;
                    if (GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true")) {
                        if (xjllM.get("cCashSubItemGUID") == null
                                || xjllM.get("cCashSubItemGUID").toString().trim().toString().length() == 0) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不能为空";
                        }
                        cCashSubItemGUID = xjllM.get("cCashSubItemGUID").toString().trim();
                    }

                    if (cCashSubItemGUID == null || cCashSubItemGUID.length() <= 0) {
                        continue;
                    }

                    Map fbM = Util.getXjllXm(dbSvr, cCashSubItemGUID);
                    if (fbM == null) {
                        return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不存在";
                    } else {
                        if (!fbM.get("iStatus").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 已经禁用";
                        }
                        if (!fbM.get("iAppend").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不属于附表项目";
                        }
                        if (!fbM.get("iLeaf").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不是明细节点";
                        }
                    }

                }
            }
            return rtnS;
        } else {
            // Same single failing case as the map version: required, flagged, empty, and not all
            // bank or cash.
            return titleMsg + "现金流量 为空";
        }
    }

    // 检查凭证主表规则
    private String checkVouMain(Map vouM, String saveWhat, Map p) {
        // Main-record checks for the map-driven path; they return the first failure and, as a side
        // effect, fill iyear, imonth and dtrandate and clear ccode on tempSave.
        String rtnS = null;

        // GLVoucherControl defaults to 'n' when p lacks it.
        String GLVoucherControl = MapUtils.getString(p, "GL_VCVoucherControl", "n");

        String cGUID = "";
        if (vouM.get("cguid") != null) {
            cGUID = vouM.get("cguid").toString();
        }

        // 检查原始单据
        if (saveWhat.equals("save") || saveWhat.equals("tempSave")) {
            // Source bills are checked on save and tempSave only, and before the date, so a
            // repeated generation fails first.
            rtnS = this.checkSourceBill((List<Map>) vouM.get("billlist"));
            if (rtnS != null) {
                return rtnS;
            }
        }

        String dVouDate = "";
        // The date is required; a time part after the first space is dropped locally and the rest
        // must be yyyy-MM-dd.
        if (vouM.get("dvoudate") == null || vouM.get("dvoudate").toString().length() == 0) {
            return "凭证日期为空";
        } else {
            dVouDate = vouM.get("dvoudate").toString();
            if (dVouDate.split(" ").length > 1) { // 去掉时间部分，只留 yyyy-MM-dd
                dVouDate = dVouDate.split(" ")[0];
            }
            if (!VouCommonTool.isDate(dVouDate, "yyyy-MM-dd")) {
                return "凭证日期格式不正确";
            }
        }

        String iYear = "", iMonth = "";
        // Only the presence of initM is tested here to see whether the ledger is started; its
        // contents are read further down.
        Map<String, String> initM = (Map<String, String>) p.get("initM");
        if (initM == null) {
            return "总账尚未启用";
        }
        // Util.getPeriodM maps the date to a period, whose iYear and iMonth are copied onto the
        // lowercase keys iyear and imonth.
        Map periodM = Util.getPeriodM(dVouDate);
        if (periodM == null) {
            return "凭证日期对应的期间没有初始化，请先维护会计期间！";
        }

        vouM.put("iyear", periodM.get("iYear"));
        vouM.put("imonth", periodM.get("iMonth"));

        String cVouTypeGUID = "";
        // Period and voucher type are checked on save, tempSave and check; any other saveWhat
        // skips straight to the date and total checks.
        if (saveWhat.equals("save") || saveWhat.equals("tempSave") || saveWhat.equals("check")) { // 保存、暂存、审核时检查期间和凭证字

            // 检查会计期间
            if (vouM.get("iyear") == null || vouM.get("iyear").toString().length() == 0) {
                return "会计期间-年为空";
            }

            if (vouM.get("imonth") == null || vouM.get("imonth").toString().length() == 0) {
                return "会计期间-月为空";
            }

            iYear = vouM.get("iyear").toString();
            iMonth = vouM.get("imonth").toString();

            Boolean yjFlag = false; // 预结标志 标识 当前期间 之前
            Map currentPeriodM = (Map) p.get("currentPeriodM"); // 当前期间
            // currentPeriodM must be in p with iyear and imonth; unboxing a missing value to int
            // throws.
            int currentYear = MapUtils.getInteger(currentPeriodM, "iyear");
            int currentMonth = MapUtils.getInteger(currentPeriodM, "imonth");
            // Periods compare as year*12+month: year 10 month 12 gives 132, earlier than year 11
            // month 1 at 133.
            if ((Integer.parseInt(iYear) * 12 + Integer.parseInt(iMonth)) < (currentYear * 12 + currentMonth)) { // 预结期间
                yjFlag = true;
            }

            // 保存时凭证期间不能早于当前期间
            if (yjFlag && (saveWhat.equals("save"))) {
                // A period before the current one blocks save but not tempSave or check.
                return iYear + "." + iMonth + " 期间已经月结";
            }

            // 保存时凭证期间不能小于建账期间
            Map initMap = (Map) p.get("initM");
            if (initMap != null) {
                // A period before the initial year and month also blocks save only, naming
                // firstDate from initM.
                int iInitYear = Integer.parseInt(initMap.get("iInitYear").toString());
                int iInitMonth = Integer.parseInt(initMap.get("iInitMonth").toString());
                if (Integer.parseInt(iYear) < iInitYear
                        || (Integer.parseInt(iYear) == iInitYear && Integer.parseInt(iMonth) < iInitMonth)) {
                    if (saveWhat.equals("save")) {
                        String firstDate = MapUtils.getString(initMap, "firstDate", "");
                        return "凭证日期不能小于建账日期 " + firstDate;
                    }
                }
            }

            // 凭证字
            if (vouM.get("cvoutypeguid") == null || vouM.get("cvoutypeguid").toString().length() == 0) {
                return "凭证字为空";
            }

            cVouTypeGUID = vouM.get("cvoutypeguid").toString();
            Map allVouTypeMM = (Map) p.get("allVouTypeMM");
            Map vouTypeM = (Map) allVouTypeMM.get(cVouTypeGUID);
            if (vouTypeM == null) {
                return "凭证字不存在";
            }
            if (!vouTypeM.get("iStatus").toString().equals("1")) {
                return "凭证字已经禁用";
            }

        }

        // 暂存时清空凭证号
        if (saveWhat.equals("tempSave")) {
            // tempSave clears ccode so a temporary voucher holds no number.
            vouM.put("ccode", "");

        }

        // 检查业务日期
        if (vouM.get("dtrandate") == null || vouM.get("dtrandate").toString().length() <= 0) { // 如果没输入业务日期，就与凭证日期一样
            // A missing transaction date takes the voucher date as given, time part included; a
            // given one must be yyyy-MM-dd.
            vouM.put("dtrandate", vouM.get("dvoudate"));
        } else {
            String dTranDate = vouM.get("dtrandate").toString();
            if (!VouCommonTool.isDate(dTranDate, "yyyy-MM-dd")) {
                return "凭证业务日期格式不正确";
            }
        }

        // 检查备注
        if (vouM.get("cremark") != null && vouM.get("cremark").toString().getBytes().length > 200) {
            // The remark limit is 200 bytes in the platform's default charset.
            return "备注超长";
        }

        // 检查附件
        if (vouM.get("iaffix") != null && vouM.get("iaffix").toString().length() > 0) {
            if (!VouCommonTool.isInt(vouM.get("iaffix").toString())) {
                return "附件数不合法";
            }
            int iAffix = Integer.parseInt(vouM.get("iaffix").toString());
            // The attachment count must be an integer from 0 to 9999.
            if (iAffix > 9999 || iAffix < 0) {
                return "附件数不合法";
            }
        }


        // 合计数
        if (vouM.get("idebittotal") == null || vouM.get("icredittotal") == null) {
            return "合计数为空";
        } else {
            if (!(VouCommonTool.checkNum(vouM.get("idebittotal").toString()) // 检查长度
                    && VouCommonTool.checkNum(vouM.get("icredittotal").toString()))) {
                return "借贷方金额合计数不合法或过大";
            }

            if (saveWhat.equals("save") || saveWhat.equals("check")) { // 临时文件不做校验
                // 借贷方平
                BigDecimal iDebitTotal = new BigDecimal(vouM.get("idebittotal").toString());
                BigDecimal iCreditTotal = new BigDecimal(vouM.get("icredittotal").toString());
                // BigDecimal compareTo ignores scale, so totals '100.0' and '100.00' count as
                // equal on save and check.
                if (iDebitTotal.compareTo(iCreditTotal) != 0) {
                    return "借贷方金额合计数不等";
                }

            }

            // 外币合计数须合法
            if (vouM.get("idebittotal_f") != null && !VouCommonTool.checkNum(vouM.get("idebittotal_f").toString())) {
                // Foreign-currency totals are optional but must pass checkNum when present.
                return "借方外币金额合计数不合法或过大";
            }
            if (vouM.get("icredittotal_f") != null && !VouCommonTool.checkNum(vouM.get("icredittotal_f").toString())) {
                return "贷方外币金额合计数不合法或过大";
            }

            // 制单人
            if (vouM.get("ccreatorguid") == null) {
                return "制单人为空";
            }
            Map allUserM = (Map) p.get("allUserM");
            if (allUserM == null) {
                return "制单人不存在";
            }
            // The creator must be in allUserM under its GUID, and an iENABLE of 'N' blocks the
            // voucher.
            Map userM = (Map) allUserM.get(vouM.get("ccreatorguid").toString());
            if (userM == null) {
                return "制单人不存在";
            }
            if (userM.get("iENABLE").toString().equals("N")) {
                return "制单人被禁用";
            }

            // Reaching here means every main-record check passed.
            return rtnS;

        }
    }


/**
 * Checks voucher main data, source bills and voucher numbers before they are saved.
 */

	
    private String checkVouMain(DbSvr db, Map vouM, String saveWhat) {

        // Besides validating, this fills iYear, iMonth and dTranDate on the voucher map and clears
        // cCode on tempSave.
        String rtnS = null;

        // 读取系统参数 GL_VCVoucherControl（结果未使用）
        Util.getCS(db, "GL_VCVoucherControl");

        // Unlike the map path, this version accepts yyyy/MM/dd dates as well and reads period
        // state through db.
        String cGUID = "";
        if (vouM.get("cGUID") != null) {
            cGUID = vouM.get("cGUID").toString();
        }

        // 检查业务单据生成信息
        if (saveWhat.equals("save") || saveWhat.equals("tempSave")) {
            // Source bills are checked on save and tempSave before anything else.
            rtnS = this.checkSourceBill(
                    db, (List<Map>) vouM.get("billList"));
            if (rtnS != null) {
                return rtnS;
            }
        }

        String dVouDate = "";

        //判断凭证日期是否为空
        if (vouM.get("dVouDate") != null && vouM.get("dVouDate").toString().length() != 0) {
            //凭证日期不为空
            dVouDate = vouM.get("dVouDate").toString();

            // 去掉时间部分
            if (dVouDate.split(" ").length > 1) {
                dVouDate = dVouDate.split(" ")[0];
            }
            //判断时间格式是否 yyyy-MM-dd
            if (!VouCommonTool.isDate(dVouDate, "yyyy-MM-dd")) {
                //判断时间格式是否 yyyy/MM/dd
                if (!VouCommonTool.isDate(dVouDate, "yyyy/MM/dd")) {
                    // A date in neither yyyy-MM-dd nor yyyy/MM/dd form fails here.
                    return "凭证日期格式不正确";
                }
                //新建老的时间格式
                vouM.remove("dVouDate");
                // A yyyy/MM/dd date is parsed and stored back into the voucher map as yyyy-MM-dd.
                SimpleDateFormat sdfnew = new SimpleDateFormat("yyyy/MM/dd");
                SimpleDateFormat sdfold = new SimpleDateFormat("yyyy-MM-dd");
                //格式化
                try {
                    String newVouDate = sdfold.format(sdfnew.parse(dVouDate));
                    //格式化后的时间覆盖之前的凭证日期
                    vouM.put("dVouDate", newVouDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String iYear = "";
            String iMonth = "";

            // 获取总账初始化信息
            Map<String, String> initM = PeriodUtil.getPeriod(db);
            // A null result from PeriodUtil.getPeriod(db) is reported as the ledger not being
            // started.
            if (initM == null) {
                return "总账尚未启用";
            }

            //确定会计期间
            Map periodM = Util.getPeriodM(db, dVouDate);
            // The period found for the date is written under iYear and iMonth for the checks below
            // and for later steps.
            if (periodM == null) {
                return "凭证日期对应的期间没有初始化，请先维护会计期间！";
            } else {
                vouM.put("iYear", periodM.get("iYear"));
                vouM.put("iMonth", periodM.get("iMonth"));
            }

            String cVouTypeGUID = "";

            // 检查会计期间时间
            if (saveWhat.equals("save") || saveWhat.equals("tempSave") || saveWhat.equals("check")) {

                if (vouM.get("iYear") == null || vouM.get("iYear").toString().length() == 0) {
                    return "会计期间-年为空";
                }
                if (vouM.get("iMonth") == null || vouM.get("iMonth").toString().length() == 0) {
                    return "会计期间-月为空";
                }

                iYear = vouM.get("iYear").toString();
                iMonth = vouM.get("iMonth").toString();

                Boolean yjFlag = false;
                // Here a period counts as closed when Util.getAccCloseState finds a GL close
                // record for it, instead of being compared with the current period.
                Map jzMap = Util.getAccCloseState(db, iYear, iMonth, "GL");
                if (jzMap != null) {
                    yjFlag = true;
                }
                // A closed period blocks save but not tempSave or check.
                if (yjFlag && saveWhat.equals("save")) {
                    return iYear + "." + iMonth + " 期间已经月结";
                }

                Map initMap = Util.getAccState(db, "GL");
                if (initMap != null) {
                    int iInitYear = Integer.parseInt(initMap.get("iInitYear").toString());
                    int iInitMonth = Integer.parseInt(initMap.get("iInitMonth").toString());
                    if (Integer.parseInt(iYear) < iInitYear
                            || (Integer.parseInt(iYear) == iInitYear && Integer.parseInt(iMonth) < iInitMonth)) {
                        if (saveWhat.equals("save")) {
                            // The initial date comes from Util.getFirstDateOfPeriod and shows as
                            // empty text when that returns null.
                            String firstDate = Util.getFirstDateOfPeriod(iInitYear + "", iInitMonth + "");
                            if (firstDate == null) {
                                firstDate = "";
                            }
                            return "凭证日期不能小于建账日期 " + firstDate;
                        }
                    }
                }
                // 检查凭证字
                if (vouM.get("cVouTypeGUID") == null || vouM.get("cVouTypeGUID").toString().length() == 0) {
                    return "凭证字为空";
                }
                // The voucher type is read through db and must exist with iStatus '1'.
                cVouTypeGUID = vouM.get("cVouTypeGUID").toString();
                Map vouTypeM = Util.getVouTypeByGUID(db, cVouTypeGUID);
                if (vouTypeM == null) {
                    return "凭证字不存在";
                }
                if (!vouTypeM.get("iStatus").toString().equals("1")) {
                    return "凭证字已经禁用";
                }
            }

            // 临时保存不保存凭证号
            if (saveWhat.equals("tempSave")) {
                // tempSave clears cCode so a temporary voucher holds no number.
                vouM.put("cCode", "");
            }

            // 检查业务日期格式
            if (vouM.get("dTranDate") != null && vouM.get("dTranDate").toString().length() > 0) {
                String dTranDate = vouM.get("dTranDate").toString();
                if (!VouCommonTool.isDate(dTranDate, "yyyy-MM-dd")) {
                    return "凭证业务日期格式不正确";
                }
            } else {
                // A missing transaction date takes the voucher date stored in the map.
                vouM.put("dTranDate", vouM.get("dVouDate"));
            }

            // 检查备注长度
            if (vouM.get("cRemark") != null && vouM.get("cRemark").toString().getBytes().length > 200) {
                return "备注超长";
            }

            // 检查附件数
            int iAffix = 0;
            // The attachment count must be an integer from 0 to 9999.
            if (vouM.get("iAffix") != null && vouM.get("iAffix").toString().length() > 0) {
                if (!VouCommonTool.isInt(vouM.get("iAffix").toString())) {
                    return "附件数不合法";
                }
                iAffix = Integer.parseInt(vouM.get("iAffix").toString());
                if (iAffix > 9999 || iAffix < 0) {
                    return "附件数不合法";
                }
            }

            // 检查借贷方合计数
            if (vouM.get("iDebitTotal") == null || vouM.get("iCreditTotal") == null) {
                return "合计数为空";
            }
            // Both totals must pass checkNum before they reach BigDecimal, which throws on text it
            // cannot parse.
            if (!VouCommonTool.checkNum(vouM.get("iDebitTotal").toString())
                    || !VouCommonTool.checkNum(vouM.get("iCreditTotal").toString())) {
                return "借贷方金额合计数不合法或过大";
            }

            if (saveWhat.equals("save") || saveWhat.equals("check")) {
                BigDecimal iDebitTotal
                        = new BigDecimal(vouM.get("iDebitTotal").toString());
                BigDecimal iCreditTotal
                        = new BigDecimal(vouM.get("iCreditTotal").toString());
                // Debit and credit totals must be equal by value on save and check; tempSave may
                // be unbalanced.
                if (iDebitTotal.compareTo(iCreditTotal) != 0) {
                    return "借贷方金额合计数不等";
                }
            }

            // 检查外币金额借方合计数
            if (vouM.get("iDebitTotal_F") != null
                    && !VouCommonTool.checkNum(vouM.get("iDebitTotal_F").toString())) {
                return "借方外币金额合计数不合法或过大";
            }
            // 检查外币金额贷方合计数
            if (vouM.get("iCreditTotal_F") != null
                    && !VouCommonTool.checkNum(vouM.get("iCreditTotal_F").toString())) {
                return "贷方外币金额合计数不合法或过大";
            }

            // 检查制单人
            if (vouM.get("cCreatorGUID") == null) {
                return "制单人为空";
            }
            // The creator is read through db and must exist with iENABLE other than 'N'.
            Map userM = Util.getUserByGUID(db, vouM.get("cCreatorGUID").toString());
            if (userM == null) {
                return "制单人不存在";
            }
            if (userM.get("iENABLE").toString().equals("N")) {
                return "制单人被禁用";
            }
        } else {
            // A missing or empty voucher date is reported only after the source-bill check has
            // passed.
            return "凭证日期为空";
        }

        return rtnS;
    }

    /**
     * Checks the bills a voucher is generated from in chunks of 200: first for an existing voucher
     * relation, then, depending on module_type, for bills changed or deleted since; returns the
     * first failure or null.
     */
    private String checkSourceBill(List<Map> billList) {

        if (billList == null || billList.size() == 0) {
            return null;
        }

        /*根据传过来的业务单据与凭证的对应关系，判断业务凭证是否已经生成，以及该业务单据是否被删除或修改
        如果业务单据被删除或修改
        那么连续保存或再次保存则会报出“业务数据被删除或修改，请重新生成”*/

        List haveList = null;

        // The first bill alone decides whether anything is checked: a null billGUID or the value
        // '00' on it skips every chunk.
        if (billList.get(0).get("billGUID") != null
                && !"00".equals(billList.get(0).get("billGUID"))) {

            // 每 200 条一组检查
            int listSize = billList.size();
            // 200 bills give one full chunk and no remainder; 250 give one chunk of 200 and a
            // remainder of 50.
            int groupSize = listSize / 200;
            int i = 0;
            int restNum = listSize % 200;
            for (i = 0; i < groupSize; i++) {
                // subList returns a view of billList, so no bills are copied for each chunk.
                List<Map> billList_temp = billList.subList(i * 200, (i + 1) * 200);
                // For product A3 the sale relation query runs only when the non-sale query finds
                // nothing.
                if ("A3".equalsIgnoreCase(this.product_num)) {
                    haveList = Util.inRelationMainExceptSaleA3(billList_temp);
                    if ((haveList == null || haveList.size() == 0)) {
                        haveList = Util.inRelationMainSaleA3(billList_temp);
                    }
                } else {
                    haveList = Util.inRelationMain(billList_temp);
                }

                // Any relation found for a chunk fails at once, before its bills are checked for
                // changes.
                if (haveList != null && haveList.size() > 0) {
                    return "业务凭证已经生成，不能再次生成";
                } else {
                    // module_type 为空时校验业务数据
                    if(module_type == null || "".equals(module_type)){
                        // The count returned by Util.isYwModifyOrDelete must equal the chunk size,
                        // or the chunk fails.
                        int unchangedBillNum = Util.isYwModifyOrDelete(billList_temp);
                        if (unchangedBillNum != billList_temp.size()) {
                            return "业务数据被删除或修改，请重新生成";
                        }
                    }else{
                        // module_type 不是 ET、SC 时校验业务数据
                        if(!("".equals(module_type)) && module_type !=null && !"ET".equalsIgnoreCase(module_type) && !"SC".equalsIgnoreCase(module_type)) {
                            // The same count test runs for any module_type other than ET and SC.
                            int unchangedBillNum = Util.isYwModifyOrDelete(billList_temp);
                            if (unchangedBillNum != billList_temp.size()) {
                                return "业务数据被删除或修改，请重新生成";
                            }
                        }
                    }
                }
            }

            if (restNum > 0) {
                // The remainder starts where the full chunks ended, at groupSize*200, and runs to
                // the end of the list.
                List<Map> billList_temp = billList.subList(i * 200, i * 200 + restNum);
                if ("A3".equalsIgnoreCase(this.product_num)) {
                    haveList = Util.inRelationMainExceptSaleA3(billList_temp);
                    if ((haveList == null || haveList.size() == 0)) {
                        haveList = Util.inRelationMainSaleA3(billList_temp);
                    }
                } else {
                    haveList = Util.inRelationMain(billList_temp);
                }

                if (haveList != null && haveList.size() > 0) {
                    return "业务凭证已经生成，不能再次生成";
                } else {
                    // module_type 为空时校验业务数据
                    if(module_type == null || "".equals(module_type)){
                        int unchangedBillNum = Util.isYwModifyOrDelete(billList_temp);
                        if (unchangedBillNum != billList_temp.size()) {
                            return "业务数据被删除或修改，请重新生成";
                        }
                    }else{
                        // module_type 不是 ET、SC 时校验业务数据
                        if(!("".equals(module_type)) && module_type !=null && !"ET".equalsIgnoreCase(module_type) && !"SC".equalsIgnoreCase(module_type)) {
                            int unchangedBillNum = Util.isYwModifyOrDelete(billList_temp);
                            if (unchangedBillNum != billList_temp.size()) {
                                return "业务数据被删除或修改，请重新生成";
                            }
                        }
                    }
                }
            }

        }

        // null means no relation was found and every checked chunk passed.
        return null;
    }
    
    /**
     * Same chunked checks as the list-only version but without the first-bill gate, so every
     * non-empty list is checked; only the A3 relation queries take db.
     */
    private String checkSourceBill(DbSvr db, List<Map> billList) {

        if (billList == null || billList.size() == 0) {
            return null;
        }

        /*根据传过来的业务单据与凭证的对应关系，判断业务凭证是否已经生成，以及该业务单据是否被删除或修改
        如果业务单据被删除或修改
        那么连续保存或再次保存则会报出“业务数据被删除或修改，请重新生成”*/

        List haveList = null;

        // 每 200 条一组检查
        int listSize = billList.size();
        int groupSize = listSize / 200;
        int i = 0;
        int restNum = listSize % 200;
        // 450 bills give groupSize 2 and restNum 50: the groups are [0,200) and [200,400), then the
        // remainder is [400,450). After the loop, i equals groupSize, which is where the remainder
        // starts.
        for (i = 0; i < groupSize; i++) {
            // Each full chunk is a subList view of 200 bills.
            List<Map> billList_temp = billList.subList(i * 200, (i + 1) * 200);
            if ("A3".equalsIgnoreCase(this.product_num)) {
                haveList = Util.inRelationMainExceptSaleA3(db, billList_temp);
                if ((haveList == null || haveList.size() == 0)) {
                    haveList = Util.inRelationMainSaleA3(db, billList_temp);
                }
            } else {
                // Outside A3 the relation query is made without db.
                haveList = Util.inRelationMain(billList_temp);
            }

            if (haveList != null && haveList.size() > 0) {
                return "业务凭证已经生成，不能再次生成";
            } else {
                // module_type 为空时校验业务数据
                if("".equals(module_type) || module_type == null){
                    int unchangedBillNum = Util.isYwModifyOrDelete(billList_temp);
                    if (unchangedBillNum != billList_temp.size()) {
                        return "业务数据被删除或修改，请重新生成";
                    }
                }else{
                    // module_type 不是 ET、SC 时校验业务数据
                    if(!("".equals(module_type)) && module_type !=null && !"ET".equalsIgnoreCase(module_type) && !"SC".equalsIgnoreCase(module_type)) {
                        int unchangedBillNum = Util.isYwModifyOrDelete(billList_temp);
                        if (unchangedBillNum != billList_temp.size()) {
                            return "业务数据被删除或修改，请重新生成";
                        }
                    }
                }
            }
        }

        if (restNum > 0) {
            // The remainder chunk covers the bills left after the full chunks.
            List<Map> billList_temp = billList.subList(i * 200, i * 200 + restNum);
            if ("A3".equalsIgnoreCase(this.product_num)) {
                haveList = Util.inRelationMainExceptSaleA3(db, billList_temp);
                if ((haveList == null || haveList.size() == 0)) {
                    haveList = Util.inRelationMainSaleA3(db, billList_temp);
                }
            } else {
                haveList = Util.inRelationMain(billList_temp);
            }

            if (haveList != null && haveList.size() > 0) {
                return "业务凭证已经生成，不能再次生成";
            } else {
                // module_type 为空时校验业务数据
                if("".equals(module_type) || module_type == null){
                    int unchangedBillNum = Util.isYwModifyOrDelete(billList_temp);
                    if (unchangedBillNum != billList_temp.size()) {
                        return "业务数据被删除或修改，请重新生成";
                    }
                }else{
                    // module_type 不是 ET、SC 时校验业务数据
                    if(!("".equals(module_type)) && module_type !=null && !"ET".equalsIgnoreCase(module_type) && !"SC".equalsIgnoreCase(module_type)) {
                        int unchangedBillNum = Util.isYwModifyOrDelete(billList_temp);
                        if (unchangedBillNum != billList_temp.size()) {
                            return "业务数据被删除或修改，请重新生成";
                        }
                    }
                }
            }
        }

        // null means every chunk passed.
        return null;
    }

    /**
     * Fixes the ccode of a voucher being saved: an entered code is checked for length and for
     * duplicates within type and period, or replaced through getPzCode when U3_GL_AutoMark is 'y';
     * with no code, one is drawn, reused or taken from ino_id. Returns an error text or null.
     */
    public String setVouCode(Map vouM) {

        // 取出凭证的关键字段
        Object cGUID = vouM.get("cguid");
        // cvoutypeguid, iyear and imonth must be on the map; checkVouMain writes iyear and imonth
        // before this runs.
        String cVouTypeGUID = vouM.get("cvoutypeguid").toString();
        String iYear = vouM.get("iyear").toString();
        String iMonth = vouM.get("imonth").toString();

        // U3_GL_AutoMark is compared with equals further down, so the setting must exist.
        String U3_GL_AutoMark = Util.getCS("U3_GL_AutoMark");

        // 判断是否手工输入凭证号
        if (vouM.get("ccode") != null && vouM.get("ccode").toString().length() > 0) {

            // 获取输入的凭证号
            String cCode = vouM.get("ccode").toString();

            // 检查凭证号长度
            if (cCode.getBytes().length > 10) {
                // The limit counts bytes, so up to 10 single-byte characters are allowed.
                return "凭证号不能超长10位";
            }

            // A voucher with a GUID and no act is compared with its stored copy to decide whether
            // its code may stay.
            if (vouM.get("cguid") != null && vouM.get("cguid").toString().length() > 0
                    && vouM.get("act") == null) {

                // 检查原单据是否存在
                Map oldVou = Util.getVoucherByGUID(vouM.get("cguid").toString(), null);

                // 有效凭证的判断，用于检查凭证号重复的问题
                Map yxVouM = Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode);

                // 新凭证
                if (oldVou == null) {
                    // No stored copy: auto mode replaces the entered code, manual mode rejects a
                    // code already used in the type and period.
                    if (U3_GL_AutoMark.equals("y")) {
                        cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                    } else {
                        if (yxVouM != null) {
                            return "凭证号重复";
                        }
                    }
                } else {

                    // 凭证字和期间未改变
                    if ((oldVou.get("cVouTypeGUID").toString().equals(cVouTypeGUID)
                            && oldVou.get("iYear").toString().equals(iYear)
                            && oldVou.get("iMonth").toString().equals(iMonth))) {

                        // 如果原有凭证没有编号，按新凭证处理
                        if (oldVou.get("cCode") == null || oldVou.get("cCode").toString().length() == 0) {
                            if (U3_GL_AutoMark.equals("y")) {
                                cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                            } else {
                                if (yxVouM != null) {
                                    return "凭证号重复";
                                }
                            }
                        } else {
                            // Same type and period with a stored code: a clash matters only when
                            // the code belongs to another voucher (different cGUID); with no
                            // clash, auto mode still draws a fresh code.
                            if (yxVouM != null) {
                                if (!yxVouM.get("cGUID").equals(cGUID)) {
                                    if (U3_GL_AutoMark.equals("y")) {
                                        cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                                    } else {
                                        if (yxVouM != null) {
                                            return "凭证号重复";
                                        }
                                    }
                                }
                            } else {
                                if (U3_GL_AutoMark.equals("y")) {
                                    cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                                }
                            }
                        }

                        // 凭证字或期间改变，按新凭证处理
                    } else {
                        // A changed type or period is treated like a new voucher: auto mode draws
                        // a new code, manual mode checks for duplicates.
                        if (U3_GL_AutoMark.equals("y")) {
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        } else {
                            if (yxVouM != null) {
                                return "凭证号重复";
                            }
                        }
                    }
                }
            } else if (vouM.get("insertvouflag") == null || !vouM.get("insertvouflag").toString().equals("true")) {

                // 检查凭证号是否重复
                if (vouM.get("nosetcode") != null) {
                    // With nosetcode the code must be an integer, and a duplicate is rejected only
                    // when act is 'insert'.
                    if (!VouCommonTool.isInt(cCode)) {
                        return "凭证号" + cCode + "必须是数字";
                    } else {
                        //检查凭证号是否重复
                        Map repVou = null;
                        repVou = Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode);
                        if (repVou != null && vouM.get("act") != null && "insert".equalsIgnoreCase(vouM.get("act").toString())) {
                            return "凭证号" + cCode + "重复";
                        }
                    }
                } else {
                    // 凭证号重复
                    if (Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode) != null) {
                        // A duplicate is replaced by a drawn code in auto mode and rejected in
                        // manual mode.
                        if (U3_GL_AutoMark.equals("y")) {
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        } else {
                            return "凭证号重复";
                        }
                    } else {
                        // 没有重复时，自动编号则重新取号
                        if (U3_GL_AutoMark.equals("y") && vouM.get("act") == null) {
                            // In auto mode without act, even an unused entered code is replaced by
                            // a drawn one.
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        }
                    }
                }
            }

            // With GL_BreakNumAutoFillUp 'y' and GL_VCVoucherControl 'n', ccode is overwritten
            // only when the entered code is already taken in the period; otherwise the entered
            // code stays.
            if (Util.getCS("GL_BreakNumAutoFillUp") != null
                    && "y".equalsIgnoreCase(Util.getCS("GL_BreakNumAutoFillUp"))
                    && Util.getCS("GL_VCVoucherControl") != null
                    && "n".equalsIgnoreCase(Util.getCS("GL_VCVoucherControl"))) {

                // 只有输入的凭证号已存在时才写回新凭证号
                if (vouM.get("ccode") != null
                        && Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, vouM.get("ccode").toString()) != null) {
                    vouM.put("ccode", cCode);
                }

            } else {
                // In every other setting the computed code is always written back.
                vouM.put("ccode", cCode);
            }

        } else {

            // Without an entered code, insertvouflag 'true' requires one; auto mode draws or
            // reuses a code, and manual mode takes ino_id.
            if (vouM.get("insertvouflag") != null && vouM.get("insertvouflag").toString().equals("true")) {
                return "凭证号不能为空！";
            } else if (U3_GL_AutoMark.equals("y")) {

                String cCode = "";
                if (vouM.get("cguid") != null && vouM.get("cguid").toString().length() > 0) {

                    Map oldVou = Util.getVoucherByGUID(vouM.get("cguid").toString(), null);

                    if (oldVou != null) {
                        // 原凭证状态为 0
                        if (oldVou.get("iStatus").toString().equals("0")) {
                            // A stored voucher with iStatus '0' gets a fresh code; others keep
                            // their stored code unless type or period changed.
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        } else {

                            // 凭证字和期间未改变时沿用原凭证号
                            if ((oldVou.get("cVouTypeGUID").toString().equals(cVouTypeGUID)
                                    && oldVou.get("iYear").toString().equals(iYear)
                                    && oldVou.get("iMonth").toString().equals(iMonth))) {
                                // The stored code is reused only when type, year and month all
                                // match the stored voucher.
                                cCode = oldVou.get("cCode").toString();
                            } else {
                                cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                            }
                        }

                    } else {
                        cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                    }
                } else {
                    cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                }
                vouM.put("ccode", cCode);
            } else {
                // Manual mode with no code falls back to ino_id and fails when that is empty.
                if("".equals(MapUtils.getString(vouM,"ino_id",""))){
                    return "凭证号不能为空！";
                } else {
                    String cCode = MapUtils.getString(vouM,"ino_id");
                    vouM.put("ccode", cCode);
                }
            }
        }

        return null;
    }



	/**
	 * Same decisions as setVouCode(Map); the numbering setting, the stored voucher and the first
	 * duplicate lookup go through dbSvr, while later lookups use the default Util calls.
	 */
	public String setVouCode(Map vouM, DbSvr dbSvr) {
		// 取凭证信息
		Object cGUID = vouM.get("cguid");
		String cVouTypeGUID = vouM.get("cvoutypeguid").toString();
		String iYear = vouM.get("iyear").toString();
		String iMonth = vouM.get("imonth").toString();
		// U3_GL_AutoMark is read through dbSvr and must exist, since it is compared with equals.
		String U3_GL_AutoMark = Util.getCS(dbSvr, "U3_GL_AutoMark");
		if (vouM.get("ccode") != null
				&& vouM.get("ccode").toString().length() > 0) {
			String cCode = vouM.get("ccode").toString();
			if (cCode.getBytes().length > 10) {
				return "凭证号不能超长10位";
			}
			if (vouM.get("cguid") != null
					&& vouM.get("cguid").toString().length() > 0
					&& vouM.get("act") == null) {
				// The stored copy and the duplicate with the same code are fetched through dbSvr.
				Map oldVou = Util.getVoucherByGUID(dbSvr, vouM.get("cguid")
						.toString(), null);
				Map yxVouM = null;
				yxVouM = Util.getVoucherCode(dbSvr, cVouTypeGUID, iYear,
						iMonth, cCode);
				if (oldVou == null) {// 新增凭证
					if (U3_GL_AutoMark.equals("y")) {// 自动生成凭证号
						cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
					} else {
						// 手工输入凭证号，校验是否重复
						if (yxVouM != null) {
							return "凭证号重复";
						}
					}
				} else {// oldVou != null
					if (oldVou.get("cVouTypeGUID").toString().equals(
							cVouTypeGUID)
							&& oldVou.get("iYear").toString().equals(iYear)
							&& oldVou.get("iMonth").toString().equals(iMonth)) {
						if (oldVou.get("cCode") == null
								|| oldVou.get("cCode").toString().length() == 0) {
							if (U3_GL_AutoMark.equals("y")) {
								cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
							} else {
								if (yxVouM != null) {
									return "凭证号重复";
								}
							}
						} else {
							if (yxVouM != null) {
								if (!yxVouM.get("cGUID").equals(cGUID)) {
									if (U3_GL_AutoMark.equals("y")) {
										cCode = getPzCode(cVouTypeGUID, iYear,
												iMonth);
									} else {
										if (yxVouM != null) {
											return "凭证号重复";
										}
									}
								}
							} else {
								if (U3_GL_AutoMark.equals("y")) {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						}
					} else {// 凭证类型/年/月份 不一致
						if (U3_GL_AutoMark.equals("y")) {
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						} else {
							if (yxVouM != null) {
								return "凭证号重复";
							}
						}
					}
				}
			} else {
				// This branch covers new vouchers and those with act set, unless insertvouflag is
				// 'true'.
				if (vouM.get("insertvouflag") == null
						|| !vouM.get("insertvouflag").toString().equals("true")) {
					if (vouM.get("nosetcode") != null) {
						if (!VouCommonTool.isInt(cCode)) {
							return "凭证号" + cCode + "必须是数字";
						}
						if (Util.getVoucherCode(cVouTypeGUID, iYear,
								iMonth, cCode) != null) {
							if (vouM.get("act") != null
									&& "insert".equalsIgnoreCase(vouM.get("act")
											.toString())) {
								return "凭证号" + cCode + "重复";
							}
						}
					} else {
						if (Util.getVoucherCode(cVouTypeGUID, iYear,
								iMonth, cCode) != null) {
							// A duplicate fails in manual mode and is replaced by a drawn code in
							// auto mode.
							if (!U3_GL_AutoMark.equals("y")) {
								return "凭证号重复";
							}
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						} else {
							if (U3_GL_AutoMark.equals("y")) {
								if (vouM.get("act") == null) {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						}
					}
				}
			}
			// ccode is overwritten in fill-up mode only when the entered code is taken; otherwise
			// always.
			if (Util.getCS("GL_BreakNumAutoFillUp") != null
					&& "y".equalsIgnoreCase(Util.getCS("GL_BreakNumAutoFillUp"))
					&& Util.getCS("GL_VCVoucherControl") != null
					&& "n".equalsIgnoreCase(Util.getCS("GL_VCVoucherControl"))) {
				if (vouM.get("ccode") != null
						&& Util.getVoucherCode(cVouTypeGUID, iYear,
								iMonth, vouM.get("ccode").toString()) != null) {
					vouM.put("ccode", cCode);
				}
			} else {
				vouM.put("ccode", cCode);
			}
		} else {
			if (vouM.get("insertvouflag") != null
					&& vouM.get("insertvouflag").toString().equals("true")) {
				return "凭证号不能为空！";
			} else {
				if (U3_GL_AutoMark.equals("y")) {
					String cCode = "";
					if (vouM.get("cguid") != null
							&& vouM.get("cguid").toString().length() > 0) {
						// With no entered code, the stored voucher is read without dbSvr.
						Map oldVou = Util.getVoucherByGUID(vouM.get("cguid")
								.toString(), null);
						if (oldVou != null) {
							if (oldVou.get("iStatus").toString().equals("0")) {
								cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
							} else {
								if (oldVou.get("cVouTypeGUID").toString()
										.equals(cVouTypeGUID)
										&& oldVou.get("iYear").toString()
												.equals(iYear)
										&& oldVou.get("iMonth").toString()
												.equals(iMonth)) {
									cCode = oldVou.get("cCode").toString();
								} else {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						} else {// 新增
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						}
					} else {// 新增
						cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
					}
					vouM.put("ccode", cCode);
				} else {
					// 未自动编号时使用 ino_id 作为凭证号
					if ("".equals(MapUtils.getString(vouM, "ino_id", ""))) {
						// Manual mode without a code needs ino_id, which becomes the code.
						return "凭证号不能为空！";
					} else {
						String cCode = MapUtils.getString(vouM, "ino_id");
						vouM.put("ccode", cCode);
					}

				}
			}
		}
		return null;
	}

	/**
	 * 与 setVouCode 相同的校验，但不启用自动编号。
	 */
	public String setVouCodeWithNoAutoCode(Map vouM) {
		// 取凭证信息
		Object cGUID = vouM.get("cguid");
		String cVouTypeGUID = vouM.get("cvoutypeguid").toString();
		String iYear = vouM.get("iyear").toString();
		String iMonth = vouM.get("imonth").toString();
		// With the setting fixed to 'n', no branch draws a code: an entered code must be unique,
		// and a missing code fails rather than falling back to ino_id.
		String U3_GL_AutoMark = "n";
		if (vouM.get("ccode") != null
				&& vouM.get("ccode").toString().length() > 0) {
			String cCode = vouM.get("ccode").toString();
			if (cCode.getBytes().length > 10) {
				return "凭证号不能超长10位";
			}
			if (vouM.get("cguid") != null
					&& vouM.get("cguid").toString().length() > 0
					&& vouM.get("act") == null) {
				Map oldVou = Util
						.getVoucherByGUID(vouM.get("cguid").toString(), null);
				Map yxVouM = null;
				yxVouM = Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode);
				if (oldVou == null) {// 新增凭证
					if (U3_GL_AutoMark.equals("y")) {// 自动生成凭证号
						cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
					} else {
						// 手工输入凭证号，校验是否重复
						if (yxVouM != null) {
							return "凭证号重复";
						}
					}
				} else {// oldVou != null
					if (oldVou.get("cVouTypeGUID").toString().equals(
							cVouTypeGUID)
							&& oldVou.get("iYear").toString().equals(iYear)
							&& oldVou.get("iMonth").toString().equals(iMonth)) {
						if (oldVou.get("cCode") == null
								|| oldVou.get("cCode").toString().length() == 0) {
							if (U3_GL_AutoMark.equals("y")) {
								cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
							} else {
								if (yxVouM != null) {
									return "凭证号重复";
								}
							}
						} else {
							if (yxVouM != null) {
								if (!yxVouM.get("cGUID").equals(cGUID)) {
									if (U3_GL_AutoMark.equals("y")) {
										cCode = getPzCode(cVouTypeGUID, iYear,
												iMonth);
									} else {
										if (yxVouM != null) {
											return "凭证号重复";
										}
									}
								}
							} else {
								if (U3_GL_AutoMark.equals("y")) {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						}
					} else {// 凭证类型/年/月份 不一致
						if (U3_GL_AutoMark.equals("y")) {
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						} else {
							if (yxVouM != null) {
								return "凭证号重复";
							}
						}
					}
				}
			} else {
				if (vouM.get("insertvouflag") == null
						|| !vouM.get("insertvouflag").toString().equals("true")) {
					if (vouM.get("nosetcode") != null) {
						if (!VouCommonTool.isInt(cCode)) {
							return "凭证号" + cCode + "必须是数字";
						}
						if (Util.getVoucherCode(cVouTypeGUID, iYear, iMonth,
								cCode) != null) {
							if (vouM.get("act") != null
									&& "insert".equalsIgnoreCase(vouM.get("act")
											.toString())) {
								return "凭证号" + cCode + "重复";
							}
						}
					} else {
						if (Util.getVoucherCode(cVouTypeGUID, iYear, iMonth,
								cCode) != null) {
							if (!U3_GL_AutoMark.equals("y")) {
								return "凭证号重复";
							}
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						} else {
							if (U3_GL_AutoMark.equals("y")) {
								if (vouM.get("act") == null) {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						}
					}
				}
			}
			if (Util.getCS("GL_BreakNumAutoFillUp") != null
					&& "y".equalsIgnoreCase(Util.getCS("GL_BreakNumAutoFillUp"))
					&& Util.getCS("GL_VCVoucherControl") != null
					&& "n".equalsIgnoreCase(Util.getCS("GL_VCVoucherControl"))) {
				if (vouM.get("ccode") != null
						&& Util.getVoucherCode(cVouTypeGUID, iYear, iMonth,
								vouM.get("ccode").toString()) != null) {
					vouM.put("ccode", cCode);
				}
			} else {
				vouM.put("ccode", cCode);
			}
		} else {
			if (vouM.get("insertvouflag") != null
					&& vouM.get("insertvouflag").toString().equals("true")) {
				return "凭证号不能为空！";
			} else {
				if (U3_GL_AutoMark.equals("y")) {
					String cCode = "";
					if (vouM.get("cguid") != null
							&& vouM.get("cguid").toString().length() > 0) {
						Map oldVou = Util.getVoucherByGUID(vouM.get("cguid")
								.toString(), null);
						if (oldVou != null) {
							if (oldVou.get("iStatus").toString().equals("0")) {
								cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
							} else {
								if (oldVou.get("cVouTypeGUID").toString()
										.equals(cVouTypeGUID)
										&& oldVou.get("iYear").toString()
												.equals(iYear)
										&& oldVou.get("iMonth").toString()
												.equals(iMonth)) {
									cCode = oldVou.get("cCode").toString();
								} else {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						} else {// 新增
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						}
					} else {// 新增
						cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
					}
					vouM.put("ccode", cCode);
				} else {
					// Without an entered code this version always fails, since it never draws one
					// and does not read ino_id.
					return "凭证号不能为空！";
				}
			}
		}
		return null;
	}

	// 获取凭证号
	private String getPzCode(String cVouTypeGUID, String iYear, String iMonth) {
		// A number is drawn from a BusinessKey sequence named pzcode_ followed by type, year and
		// month; its last 9 characters are parsed as an integer, so a key ending in 000000017
		// yields '17'.
		boolean genKFlag = false;
		String cCode = null;
		// 会话中存在 dbSvr_pz 时直接生成凭证号
		HttpSession session = SessUtil.getSession();
		// With a dbSvr_pz session attribute the key is generated directly; otherwise the current
		// code from Util.getCurrPzCode is read first and, when present, passed to Util.setVouCode
		// after the key is generated.
		if (session != null && session.getAttribute("dbSvr_pz") != null) {
			BusinessKey bk = BusinessKey.initAsStaticPrefixKey("pzcode_"
					+ cVouTypeGUID + "_" + iYear + iMonth, 9);
			cCode = bk.genKey(null);
			genKFlag = true;
			cCode = cCode.substring(cCode.length() - 9, cCode.length());
			// Integer.parseInt drops leading zeros and throws if the last 9 characters are not all
			// digits.
			cCode = String.valueOf(Integer.parseInt(cCode));
		} else {
			// The current code is read before generating so it can be passed on after generation.
			Map ccode_oldm = Util.getCurrPzCode(iYear, iMonth, cVouTypeGUID);
			String ccode_old = "";
			if (ccode_oldm != null) {
				ccode_old = MapUtils.getString(ccode_oldm, "ccode", "");
			}
			BusinessKey kg = BusinessKey.initAsStaticPrefixKey("pzcode_"
					+ cVouTypeGUID + "_" + iYear + iMonth, 9);
			cCode = kg.genKey(null);
			if (!"".equals(ccode_old)) {
				Util.setVouCode(iYear, iMonth, cVouTypeGUID, ccode_old);
			}
			genKFlag = true;
			cCode = cCode.substring(cCode.length() - 9, cCode.length());
			cCode = String.valueOf(Integer.parseInt(cCode));
		}

		// Both settings are read again here, independently of the caller's reads.
		String U3_GL_AutoMark = Util.getCS("U3_GL_AutoMark");
		String GL_BreakNumAutoFillUp = Util.getCS("GL_BreakNumAutoFillUp");
		if (U3_GL_AutoMark.equals("y")) {
			String nextMinCode = "1";
			// 传入iYear, iMonth, cVouTypeGUID, cCode 获取最小的可用凭证号
			Map pzcodeM = Util.getNextMinVouCode(iYear, iMonth, cVouTypeGUID,
					cCode);
			// In auto mode, a cCode returned by Util.getNextMinVouCode for the drawn code replaces
			// it; otherwise the drawn code is kept.
			if (pzcodeM != null && pzcodeM.get("cCode") != null) {
				nextMinCode = pzcodeM.get("cCode").toString();
				cCode = nextMinCode;
			}
			if (GL_BreakNumAutoFillUp != null
					&& !"".equals("GL_BreakNumAutoFillUp")
					&& "y".equalsIgnoreCase(GL_BreakNumAutoFillUp)) {
				// 如果参数开启，则获取当前凭证号
				int curMaxPzCode = 0;
				Map currentPzCodeM = Util.getCurrPzCode(iYear, iMonth,
						cVouTypeGUID);
				if (currentPzCodeM != null
						&& currentPzCodeM.get("cCode") != null
						&& currentPzCodeM.get("cCode").toString().trim()
								.length() != 0) {
					curMaxPzCode = Integer.parseInt(currentPzCodeM.get("cCode")
							.toString());
				} else {
					curMaxPzCode = 1;
				}
			}
		}
		// The result is the code as text without leading zeros.
		return cCode;

	}

	/**
	 * Gathers what a caller needs for one account: the settlement type list, three settings under
	 * CS, a fresh key from SimpleKey under ywh, and the account map with its assist types under
	 * FZHS.
	 */
	public Map getAcctAssistInfo(Map paramM) {
		Map rtnM = new HashMap();
		List jsfsList = Util.getJsfsList();
		rtnM.put("jsfsList", jsfsList);

		// 返回系统参数
		Map<String, Object> csMap = new HashMap<String, Object>();
		csMap.put("GL_IsAutoCheckCode", Util.getCS("GL_IsAutoCheckCode"));
		csMap.put("GL_IsCheckCodeNotNull", Util.getCS("GL_IsCheckCodeNotNull"));
		csMap.put("GL_IsSettleTypeNotNull", Util
				.getCS(("GL_IsSettleTypeNotNull")));
		rtnM.put("CS", csMap);

		// A new key is generated on every call.
		String ywh = SimpleKey.getInstance().genKey();
		rtnM.put("ywh", ywh);
		// cGUID must be in paramM, and Util.getKmByGUID_Map must return a map for it.
		String cGUID = paramM.get("cGUID").toString();
		// 取科目信息
		Map KM = Util.getKmByGUID_Map(cGUID);
		// 取辅助项
		List fzhsList = Util.getFzhsByKmGUID(cGUID);
		// Same bank rule as checkVouLine: iBankR keeps the account's own flag, and iBank becomes 1
		// when an assist type is named 职员.
		if (KM.get("iBank") != null && "1".equals(KM.get("iBank").toString())) {
			KM.put("iBankR", 1);
		} else {
			KM.put("iBankR", 0);
		}
		int iEmp = 0;
		if (fzhsList != null && fzhsList.size() > 0) {
			for (Object m : fzhsList) {
				if ((((Map) m).get("cAcctItemTypeName") != null)
						&& "职员".equals(((Map) m).get("cAcctItemTypeName"))) {
					iEmp = 1;
				}
			}
		}
		if (iEmp == 1) {
			KM.put("iBank", 1);
		}
		// The assist list is attached as FZHS, so callers get the account and its assist types in
		// one map.
		KM.put("FZHS", fzhsList);
		rtnM.put("KM", KM);
		return rtnM;
	}

	/**
	 * Looks up an account by cGUID when given, otherwise by kmCode, and lets doKmOper shape the
	 * answer.
	 */
	public Map getKmById(Map paramM) {
		String cGUID = paramM.get("cGUID") == null ? "" : paramM.get("cGUID")
				.toString();
		String kmCode = MapUtils.getString(paramM, "kmCode", "");
		// dVouDate defaults to an empty string, so from this caller doKmOper always takes its
		// exchange-rate branch.
		String dVouDate = MapUtils.getString(paramM, "dVouDate", "");
		String ftc = paramM.get("ftc") == null ? "false" : paramM.get("ftc")
				.toString();
		List kmList = new ArrayList();
		// cGUID不空时按cGUID取
		if (cGUID != null && cGUID.trim().length() > 0) {
			// ftc 'false', the default, searches with Util.getKmById; any other value uses
			// Util.getSsKmById.
			kmList = Util.getKmByGUID(cGUID);
		} else {
			if ("false".equals(ftc)) {
				kmList = Util.getKmById(kmCode);
			} else {
				kmList = Util.getSsKmById(kmCode);
			}
		}
		return doKmOper(kmList, dVouDate, ftc);
	}

	private Map doKmOper(List kmList, String dVouDate, String ftc) {
		Map rtnMap = new HashMap();
		// msg is '' on success; any other text is the reason, and KM is then absent from the map.
		rtnMap.put("msg", "");
		if (kmList != null) {

			// No match gives 无此涉税科目 when ftc is 'true', otherwise 无此科目.
			if (kmList.size() == 0) {
				if ("true".equals(ftc)) {
					rtnMap.put("msg", "无此涉税科目");
				} else {
					rtnMap.put("msg", "无此科目");
				}
				return rtnMap;
			}
			// More than one match is reported as an ambiguous code instead of picking one.
			if (kmList.size() > 1) {
				rtnMap.put("msg", "该代码对应了多个科目,请先进行维护");
				return rtnMap;
			}
			if (kmList.size() >= 1) {
				// 取第一个科目
				Map KM = (Map) kmList.get(0);
				// iLeaf and iStatus are parsed as integers, so both must be present and numeric; a
				// non-leaf or disabled account is refused.
				if (Integer.parseInt(KM.get("iLeaf").toString()) != 1) {
					rtnMap.put("msg", "该科目不是明细科目，不能引用");
					return rtnMap;
				}
				if (Integer.parseInt(KM.get("iStatus").toString()) != 1) {
					rtnMap.put("msg", KM.get("cName") + " 是禁用科目，不能引用");
					return rtnMap;
				}
				if (dVouDate != null) {
					// 取汇率
					System.out.println("test");
					// Only accounts with a non-empty cCurGUID look up a rate; others keep no
					// iCurRate in this branch.
					if (KM.get("cCurGUID") != null
							&& KM.get("cCurGUID").toString().length() > 0) {
						String cCurGUID = KM.get("cCurGUID").toString();
						int iFix = -1;
						// Cur_iFix defaults to -1 when absent and is passed with the currency and
						// date to Util.getDqhl.
						if (KM.get("Cur_iFix") != null) {
							iFix = Integer.parseInt(KM.get("Cur_iFix")
									.toString());
						}
						Double iCurRate = Util.getDqhl(cCurGUID, iFix, dVouDate);
						// A null rate blocks the account with a message asking for the rate to be
						// maintained.
						if (iCurRate == null
								|| "".equals(iCurRate.toString())) {
							rtnMap.put("msg", "该科目有外币核算,目前没有汇率,请先进行维护");
							return rtnMap;
						}
						KM.put("iCurRate", iCurRate);
						String cCurName = "";
						Map curM = Util.getCurMapByGUID(cCurGUID);
						if (curM != null && curM.get("cName") != null) {
							cCurName = curM.get("cName").toString().trim();
						}
						KM.put("cCurName", cCurName);
					}
				} else {
					// A null dVouDate skips the rate lookup and sets iCurRate to 1.
					KM.put("iCurRate", 1);
				}

				// 取辅助项
				List fzhsList = Util.getFzhsByKmGUID((String) KM.get("cGUID"));
				KM.put("FZHS", fzhsList);
				if (KM.get("iBank") != null && "1".equals(KM.get("iBank").toString())) {
					KM.put("iBankR", 1);
				} else {
					KM.put("iBankR", 0);
				}

				int iEmp = 0;
				if (fzhsList != null && fzhsList.size() > 0) {
					for (Object m : fzhsList) {
						if ((((Map) m).get("cAcctItemTypeName") != null)
								&& "职员".equals(((Map) m)
										.get("cAcctItemTypeName"))) {
							iEmp = 1;
						}
					}
				}
				// Same bank rule as in getAcctAssistInfo: an assist type named 职员 forces iBank to
				// 1 after iBankR was taken.
				if (iEmp == 1) {
					KM.put("iBank", 1);
				}
				rtnMap.put("KM", KM);
				return rtnMap;
			}
		} else {
			// A null list from the lookup is treated like no match.
			rtnMap.put("msg", "无此科目");
			return rtnMap;
		}
		return rtnMap;
	}

}
