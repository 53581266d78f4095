package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.platform.db.DbSvr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VoucherValidateService {

  private String saveCashflowSql = "saveVou.saveCashflow";

  private String saveCoRelationSql = "";

  private String product_num;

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
    Map temp_M = Util.ifVoucherBreak(iYear, iMonth, pzlx);
    // A break is reported when the number of vouchers differs from the highest code; for example,
    // 5 vouchers with a highest code of 7 means two codes are missing. The "voucount" value must
    // be present, or unboxing throws. A missing "maxcode" counts as 0.
    int voucount = (Integer) temp_M.get("voucount");
    int maxcode = 0;
    if (temp_M.get("maxcode") != null)
    {
      maxcode = (Integer) temp_M.get("maxcode");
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
    // This does the same check as the overload above, but runs the query through the given DbSvr.
    Map temp_M = Util.ifVoucherBreak(dbSvr, iYear, iMonth, pzlx);
    int voucount = (Integer) temp_M.get("voucount");
    int maxcode = 0;
    if (temp_M.get("maxcode") != null)
    {
      maxcode = (Integer) temp_M.get("maxcode");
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
    List<String> msgL = new ArrayList<String>();
    List<Map> vouTypeL = Util.getAllValidPzlx();
    // If there are no valid voucher types, or the current period lacks a year or month, the result
    // is an empty list, which reads as "no breaks".
    if (vouTypeL != null && vouTypeL.size() > 0)
    {
      Map currPeriodM = PeriodUtil.getPeriod();
      if (currPeriodM != null && currPeriodM.get("iyear") != null && currPeriodM.get("imonth") != null)
      {
        String iYear = currPeriodM.get("iyear").toString();
        String iMonth = currPeriodM.get("imonth").toString();
        for (Map m : vouTypeL)
        {
          String cVouTypeGUID = MapUtils.getString(m, "cguid", "");
          boolean b = ifVoucherTypeBreak(iYear, iMonth, cVouTypeGUID);
          if (b)
          {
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
    Map vouTypeMap = new HashMap();
    Map acctAssistMap = new HashMap();
    Map acctMap = new HashMap();
    Map csMap = new HashMap();
    // A lookup map missing from p falls back to an empty map. csMap is the exception: it must hold
    // all four GL_ flags below, or toString throws.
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
    // A voucher's own vouTypeMap takes precedence over the shared map keyed by cVouTypeGUID. If
    // neither yields a map, vtM is null, the getters below return their defaults, and the limit
    // check is skipped.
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
      // This stays true only if every line that has an account is a bank or cash line; lines
      // without cAcctGUID are ignored. When it is true, a missing cash flow breakdown is
      // tolerated.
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
        // This is the message prefix for the current line: the account name plus a space, or a
        // single space when the name is absent.
        vouStr = m.get("cAcctName") == null ? " " : m.get("cAcctName").toString() + " ";
        // 检查辅助核算
        if (m.get("assist") != null && m.get("assist").toString().length() > 0)
        {
          // The assist field list is keyed by the line's account GUID, so a line with assist set
          // must carry cAcctGUID.
          List<Map> fzhsList = (List<Map>) acctAssistMap.get(m.get("cAcctGUID").toString());
          if (fzhsList != null && fzhsList.size() > 0)
          {
            for (Map fzhsM : fzhsList)
            {
              String field = fzhsM.get("cIDFieldName").toString();
              if (m.get(field) == null || m.get(field).toString().length() == 0)
              {
                return vouStr + fzhsM.get("cAcctItemTypeName").toString() + " 为空";
              }
            }
          }
        }

        // 检查结算号（银行科目时）
        if (m.get("iBank") != null && "1".equals(m.get("iBank").toString()))
        {
          int iBankR = 0;
          // Entries in acctMap are keyed by "a" plus the account GUID. The settlement number is
          // demanded only when the account record itself is also flagged as a bank account and the
          // setting equals "2".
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
              return vouStr + " 结算号为空";
            }
          }
        }

        //检查往来业务号
        if (m.get("iContact") != null && "1".equals(m.get("iContact").toString()))
        {
          // Flag settings count as on when they are "y" or "true", in any case.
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
          if (m.get("iCashFlow") != null && "1".equals(m.get("iCashFlow").toString()))
          {
            List<Map> xjllList = (List<Map>) m.get("XJLL");
            if (xjllList == null || xjllList.size() == 0)
            {
              // An empty cash flow breakdown fails only if some line uses an account that is
              // neither bank nor cash.
              if (!iCashOrBankAcct) return vouStr + " 现金流量为空";
            }
            else
            {
              for (int i = 0; i < xjllList.size(); i++)
              {
                Map xjllM = xjllList.get(i);
                String cCashItemGUID = MapUtils.getString(xjllM, "cCashItemGUID", "").trim();
                // The main cash item is required whenever either cash flow flag is on. The
                // sub-item is required only when GL_IsCashFAtItemNotNull is on.
                if ("y".equalsIgnoreCase(GL_IsCashFItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFItemNotNull)
                    || "y".equalsIgnoreCase(GL_IsCashFAtItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
                {
                  if (cCashItemGUID.length() == 0)
                  {
                    return vouStr + " 现金流量 主表项目 为空";
                  }
                }
                String cCashSubItemGUID = MapUtils.getString(xjllM, "cCashSubItemGUID", "").trim();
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
    String cAcctLimit = MapUtils.getString(vtM, "cAcctLimit");
    // The limit check runs only when the voucher type defines cAcctLimit. It still runs when the
    // line list is null or empty, and passes VL through unchanged.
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
        return checkPzlxLimitRtn;
      }
    }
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

    Map rtnM = new HashMap();
    boolean passFlag = true;
    List<String> msgs = new ArrayList<String>();
    Map confirms = new HashMap();
    Map tips = new HashMap();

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
          // As above, the account GUID must be present when assist is set.
          List<Map> fzhsList = (List<Map>) acctAssistMap.get(m.get("cAcctGUID").toString());
          if (fzhsList != null && fzhsList.size() > 0)
          {
            for (Map fzhsM : fzhsList)
            {
              String field = fzhsM.get("cIDFieldName").toString();
              if (m.get(field) == null || m.get(field).toString().length() == 0)
              {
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
              // This applies the same tolerance for all-cash-or-bank vouchers, but records a
              // message rather than returning.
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
        msgs.add("【" + voucode + "】:" + checkPzlxLimitRtn);
      }
    }
    //处理是否有错误信息等，设置返回标记passFlag
    if ((msgs != null && msgs.size() > 0)
        || (confirms != null && confirms.keySet() != null && confirms.keySet().size() > 0)
        || (tips != null && tips.keySet() != null && tips.keySet().size() > 0))
    {
      passFlag = false;
    }
    rtnM.put("passFlag", passFlag);
    rtnM.put("confirms", confirms);
    rtnM.put("msgs", msgs);
    rtnM.put("tips", tips);
    return rtnM;
  }
}
