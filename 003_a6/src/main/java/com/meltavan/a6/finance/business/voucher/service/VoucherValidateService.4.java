package com.meltavan.a6.finance.business.voucher.service;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.platform.db.DbSvr;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VoucherValidateService {
	/**
	 * 凭证保存校验(单笔)
	 * @param vouM 凭证数据, saveWhat 为空时按 "check" 处理
	 * @return 错误信息, 校验通过返回 null
	 */
	@SuppressWarnings("unchecked")
	public String checkVoucher(DbSvr db,Map vouM, Map p)
	{
		String rtnS=null;
		// The values used below are save, check and tempSave. Anything else skips every step tied
		// to saveWhat.
		String saveWhat =(vouM.get("saveWhat")==null?"check":vouM.get("saveWhat").toString());
		int iVoucherLimit=0;
		String cAcctLimit=null;
		//1、校验凭证主表
		rtnS=checkVouMain(db,vouM,saveWhat);
		if(rtnS!=null) return rtnS;                                    //返回错误属性
		String cVouTypeGUID=vouM.get("cVouTypeGUID").toString();
		Map vouTypeM = Util.getVouTypeByGUID(db, cVouTypeGUID);
		// The voucher type must have iVoucherLimit set to an integer, or parseInt throws.
		iVoucherLimit=Integer.parseInt(vouTypeM.get("iVoucherLimit").toString());      //最大明细数量
		cAcctLimit=(vouTypeM.get("cAcctLimit")==null?null : vouTypeM.get("cAcctLimit").toString());
		//凭证日期转为非时间型_
		String dVouDate=vouM.get("dVouDate").toString();
		// Keeps only the day part. Step 9 parses it with yyyy-MM-dd, and step 5 appends a fresh
		// time to it.
		if(dVouDate.split(" ").length>1)	dVouDate = dVouDate.split(" ")[0];

		//3、校验凭证明细行
		rtnS=checkVouLine(db,vouM,saveWhat);
		if(rtnS!=null) return rtnS;                              //返回错误属性
		//4、校验凭证类型限制的科目  在明细校验之后判断,需要科目
		List<Map> VL = (List<Map>) vouM.get("voucherLine");
		// The account limit applies only to save and check, and only when the voucher type sets
		// cAcctLimit.
		if((saveWhat.equals("save")||saveWhat.equals("check")) && cAcctLimit !=null)
		{
			Map pa= new HashMap();
			pa.put("iVoucherLimit",iVoucherLimit);
			pa.put("cAcctLimit",cAcctLimit);
			pa.put("VL",VL);
			pa.put("acctMap", null);
			Map acctIdCodeM =new HashMap();
			Object acctIdo=p.get("acctIdCodeM");
			// With no acctIdCodeM supplied, an empty map is passed.
			if(acctIdo != null)
				acctIdCodeM =(Map)acctIdo;
			pa.put("acctIdCodeM",acctIdCodeM);

			String checkPzlxLimit_rtn = checkPzlxLimit(db, pa);
			if(checkPzlxLimit_rtn!=null) return checkPzlxLimit_rtn;
		}

		//5.凭证日期后加上系统时间(时分秒毫秒)
		if(saveWhat.equals("save") || saveWhat.equals("tempSave"))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
			// The leading space joins the time onto the date part kept at 38. SSSS pads
			// milliseconds to four digits, so 123 ms becomes " 14:05:09.0123".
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
			String codeR=setVouCode(vouM,db);
			if(codeR!=null) return codeR;
		}

		//9. 设置序时控制
		if(saveWhat.equals("save"))
		{
			String GL_VCVoucherControl = Util.getCS(db, "GL_VCVoucherControl");
			// Date-order control is on only for the exact values "y" or "true".
			if(GL_VCVoucherControl != null && (GL_VCVoucherControl.equals("y") || GL_VCVoucherControl.equals("true")))
			{
				SimpleDateFormat sdFormat=new SimpleDateFormat("yyyy-MM-dd");	//日期格式
				String iYear = vouM.get("iyear").toString();
				String iMonth = vouM.get("imonth").toString();
				String ccode = MapUtils.getString(vouM, "ccode","");
				String cGUID = "";
				// An empty string is passed when the voucher has no cguid.
				if(vouM.get("cguid") != null)   cGUID=vouM.get("cguid").toString();
				String preVouDate = Util.getLastDateOfVoucher(db, iYear, iMonth, cVouTypeGUID, ccode, cGUID);
				try
				{
					// If either date fails to parse, the exception is only printed and this bound
					// is not enforced.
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
		if(VL!=null && VL.size()>0)
		{
			for(int i =0;i<VL.size();i++)
			{
				Map m = VL.get(i);
				Map<String,String> oppM = new HashMap<String, String>();
				int jfNum=0,dfNum=0;
				for(int j =0;j<VL.size();j++)
				{
					if(j!=i)
					{
						Map m1 = VL.get(j);
						// Every line must carry non-null idebitamt and icreditamt, or toString
						// throws here.
						Double iDebitAMT=Double.parseDouble(m.get("idebitamt").toString());
						Double iCreditAMT=Double.parseDouble(m.get("icreditamt").toString());
						Double iDebitAMT1=Double.parseDouble(m1.get("idebitamt").toString());
						Double iCreditAMT1=Double.parseDouble(m1.get("icreditamt").toString());
						// A line counts as opposite when it is on the other side of this line.
						// Each account GUID is listed once, in HashMap order, so the list order is
						// unspecified.
						if((iDebitAMT!=0&&iCreditAMT1!=0)||(iCreditAMT!=0&&iDebitAMT1!=0))
						{
							String cAcctGUID = m1.get("cacctguid").toString();
							if(!oppM.containsKey(cAcctGUID))
								oppM.put(cAcctGUID,cAcctGUID);
						}
						if(iCreditAMT1!=0)  dfNum++;
						if(iDebitAMT1!=0)   jfNum++;
					}
				}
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
				// At most 2000 characters are kept, and the cut takes no account of GUID
				// boundaries.
				if(cOppAcctGUID.length() > 2000) cOppAcctGUID = cOppAcctGUID.substring(0,2000);
				m.put("coppacctguid",cOppAcctGUID);
				int iOppSign=-1;
				// Sign 1 marks a one-to-many entry: this debit line faces more than one credit
				// line and no other debit line, or the reverse. For lines D100, C60, C40, the
				// debit row gets dfNum=2 and jfNum=0, so it gets 1. Row C60 gets jfNum=1 and
				// dfNum=1, so it gets -1.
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
		String cSysType=vouM.get("csystype").toString();
		String bwbGUID=MapUtils.getString(p, "bwbGUID", "");
		String dVouDate=vouM.get("dvoudate").toString();
		if (vouM.get("voucherline") == null)
			return "没有凭证行数据";
		List<Map> VL = (List<Map>) vouM.get("voucherline");
		if (VL == null || VL.size() == 0)
			return "没有凭证行数据";
		int iForeignCur = 0; // 是否有一行是外币凭证
		Map allAcctMaps= (Map)p.get("allAcctMaps");
		if(VL != null && VL.size() > 0)
		{
			// Lines with a blank or unknown account are skipped, so the flag stays true when no
			// line has a known account.
			boolean iCashOrBankAcct = true;       //所有科目均为现金或银行科目时为true
			for(Map m :VL)
			{
				if(m.get("cacctguid")==null || m.get("cacctguid").toString().trim().length()<=0) continue;
				// Accounts are keyed by "a" plus the account GUID.
				Map acctM = (Map)allAcctMaps.get("a"+m.get("cacctguid").toString());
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
				String cSummDispName = m.get("csummary")==null ? "" : m.get("csummary").toString();
				String cAcctDispName="";
				Map acctM=null;
				String titleMsg="凭证行 " +m.get("irows") + " ";
				if(m.get("cacctguid")!=null&&m.get("cacctguid").toString().trim().length()>0)
				{
					acctM = (Map)allAcctMaps.get("a"+m.get("cacctguid").toString());
					if(acctM==null) return titleMsg+"科目 不存在";
					/********************** 科目状态检查*********************/
					if(!acctM.get("iStatus").toString().equals("1")) return  titleMsg + "科目" + acctM.get("cCode") + "【" + acctM.get("cName") + "】" + " 已经禁用";
					if(!acctM.get("iLeaf").toString().equals("1"))  return titleMsg +"科目" + acctM.get("cCode") + "【" + acctM.get("cName") + "】"+ " 不是明细节点";
					m.put("cacctcode", acctM.get("cCode").toString());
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
					Map allAcctsFzhsListM=(Map)p.get("allAcctsFzhsListM");
					// Assist items are keyed by "a" plus the account GUID. A missing entry gives
					// null, which skips the 职员 check.
					List<Map> fzhsList=(List<Map>)allAcctsFzhsListM.get("a"+acctM.get("cGUID").toString());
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
					// acctM is the shared entry from allAcctMaps, so later lines using the same
					// account see iBank=1. The cash/bank scan at 206 runs earlier and sees the
					// original flag.
					if(iEmp==1) acctM.put("iBank",1);
				}
				// For save and check, the currency must already be present on the line. tempSave
				// skips this and gets it filled below.
				if((saveWhat.equals("save")||saveWhat.equals("check")) && m.get("ccurguid")==null)
				{
					return titleMsg+"外币 为空";
				}
				else
				{
					if(acctM==null)  //无科目时清空相关字段
					{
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
						// This overwrites any currency already on the line with the account's
						// currency, or with the base currency when the account has none.
						m.put("ccurguid", acctM.get("cCurGUID")==null?bwbGUID:acctM.get("cCurGUID"));
						if(acctM.get("cCurGUID")==null)
						{
							// A base-currency line gets rate 1, and its foreign amounts copy the
							// local amounts.
							m.put("icurrate",1);
							m.put("idebitamt_f", m.get("idebitamt"));
							m.put("icreditamt_f", m.get("icreditamt"));
						}
						else
						{
							// iForeignCur becomes 1 if any line's account has a non-blank
							// currency.
							if(acctM.get("cCurGUID").toString().trim().length()>0) iForeignCur=1;
						}
					}
					rtnS = checkVouLineAmt(m,vouM,acctM,saveWhat);
					if(rtnS!=null) return rtnS;
					m.put("csource",csource);
					rtnS = checkVouLineAssist(m,acctM,dVouDate,cSummDispName,cAcctDispName,saveWhat,p);
					if(rtnS!=null) return rtnS;
					rtnS = checkVouLineCashflow(m,saveWhat,iCashOrBankAcct,p);
					if(rtnS!=null) return rtnS;
				}
			} // loop of voucher line
		}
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
		String rtnS=null;
		String cSysType=vouM.get("cSysType").toString();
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
					// acctM is the shared entry from allAcctMaps, so later lines using the same
					// account see iBank=1. The cash/bank scan at 331 runs earlier and sees the
					// original flag.
					if(iEmp==1) acctM.put("iBank",1);
				}
				// For save and check, the currency must already be present on the line. tempSave
				// skips this and gets it filled below.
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
						// This overwrites any currency already on the line with the account's
						// currency, or with the base currency when the account has none.
						m.put("cCurGUID", acctM.get("cCurGUID")==null?bwbGUID:acctM.get("cCurGUID"));
						if(acctM.get("cCurGUID")==null)
						{
							// A base-currency line gets rate 1, and its foreign amounts copy the
							// local amounts.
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
					rtnS = checkVouLineAssist(db,m,acctM,dVouDate,cSummDispName,cAcctDispName,saveWhat);
					if(rtnS!=null) return rtnS;
					rtnS = checkVouLineCashflow(db,m,saveWhat,iCashOrBankAcct);
					if(rtnS!=null) return rtnS;
				}
			} // loop of voucher line
		}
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
		if((saveWhat.equals("save")||saveWhat.equals("check"))&&m.get("cacctguid")==null)
			return titleMsg+"科目 为空";
		// Only save and check require a summary. Otherwise a null summary is stored as "".
		if((saveWhat.equals("save")||saveWhat.equals("check"))&&(m.get("csummary")==null || m.get("csummary").toString().length()==0))
			return titleMsg+"摘要 为空";
		else if(m.get("csummary") != null)
		{
			String cSummary=m.get("csummary").toString();
			// The length is counted in bytes of the default charset, not characters. Longer
			// summaries are replaced by VouCommonTool.dochar(cSummary, 200).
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

}
