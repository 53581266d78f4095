/*
 * Builds and runs SQL Server queries for the ledger voucher list, for voucher lines and for
 * cash-flow rows, and turns raw line rows into display text. The three list entry points share one
 * pattern. Each fills defaults into the caller's query map and builds a " from ... where ..."
 * fragment from filters, a single id or an id list. It then appends a line-level condition and
 * prefixes the fragment with different select lists for a count, a page, the lines and the browse
 * ids. When pageFlag is 1, the count, voucher-list and browse-id queries each exclude the vouchers
 * returned by the data-right subquery from getAllPzGUIDSbyUserGUID, whose @sys[...] tags unTagSql
 * fills from session variables. Line rows pass through reOrgnizeByParam, which reads display
 * preferences and rewrites each line's summary and account display text.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.a6.finance.business.voucher.service.VouAssistDataService;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Holds only static methods and no fields, so calls share no state. Each method gets the default
 * DbSvr through getDbService(null) unless a DbSvr or an account id is passed in.
 */
public class QueryUtil {

    /**
     * Runs the main filtered voucher list. The method writes defaults back into queryM (period,
     * current, pagesize), and in the unpaged split mode it casts queryM to DataMsgBus, so the
     * caller must pass a DataMsgBus there. A pageFlag of 1 returns list, idMap, paging numbers,
     * optional mxlist lines and the browseArr id array; any other pageFlag returns a flat list
     * with idMap. Every map also carries the bare SQL fragment. It returns null instead of a map
     * when periodValue is currentVouDate and no voucher type exists.
     */
    public static Map getVoucherList(Map queryM, int pageFlag) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String userGUID = SessionHelper.getCurrentUserId();
        boolean assistItemFlag = false;
        Map rtnM = new HashMap();
        List<Map> pzList = new ArrayList<Map>();
        Map<String, String> idMap = new HashMap<String, String>();
        String currentAction = MapUtils.getString(queryM, "currentAction", "");
        // notControlAcctDisp stays true only for the actions search, getGUIDS and pzlistprint,
        // compared without case. reOrgnizeByParam then always shows "code-fullname" plus assist
        // names. When it is false, the GL_ShowFAccount preference decides the account text and the
        // unpaged branch also builds mxlist.
        boolean notControlAcctDisp = true;
        if (!"search".equalsIgnoreCase(currentAction) && !"getGUIDS".equalsIgnoreCase(currentAction) && !"pzlistprint".equalsIgnoreCase(currentAction)) {
            notControlAcctDisp = false;
        }
        // A null account state for GL stops the call with a CodeException before any voucher query
        // runs, so every later step can assume periodM carries iyear and imonth.
        Map periodM = Util.getAccState("GL");
        // 账套状态
        if (periodM == null) {
            throw new CodeException("finance_gl_voucher.common.glsystemnotopen", new String[] { });
        }
        String periodValue = MapUtils.getString(queryM, "periodValue", "");
        // The current-period row is read on every call but is only used when periodValue is
        // currentVouDate, as the fallback year and month.
        Map currPeriodM = dbSvr.queryIdFirstRow("vouInit.getCurrPeriod", new HashMap());
        // 默认设置年月
        if ("currentVouDate".equalsIgnoreCase(periodValue)) {
            String iYear = "";
            String iMonth = "";
            if (currPeriodM != null && currPeriodM.get("iyear") != null && currPeriodM.get("imonth") != null) {
                iYear = currPeriodM.get("iyear").toString();
                iMonth = currPeriodM.get("imonth").toString();
            }
            String vouTypeGUID = "";

            // The first row returned by vouInit.getVouType picks the voucher type whose last
            // voucher dates drive the default date. With no rows, the method returns null at once.
            String sql = dbSvr.getPureSQL("vouInit.getVouType");
            Eso eso = new SqlInfo(sql).getEso(null);
            List<Map> vouTypeL = dbSvr.executeQuery(eso);
            if (vouTypeL == null || vouTypeL.size() == 0)
                return null;
            vouTypeGUID = vouTypeL.get(0).get("cguid").toString();
            String dVouDate = "";
            String loginDate = SessionHelper.getLoginDate();
            String GL_VVoucherDateRegule = Prefer.get("GL_VVoucherDateRegule"); // 默认凭证日期规则。
            // lastDate：该凭证类别本期最大凭证日期；lastVDate：该凭证类别最大凭证日期，没有则取当期第一天；其他：登录日期
            String lastVouDateOfTP = dbSvr.queryIdForString("vouInit.getLastVouDate", new Object[] { iYear, iMonth, vouTypeGUID });
            String firstDateOfPeriod = Util.getFirstDateOfPeriod(iYear, iMonth);
            // Rule lastDate takes this type's latest voucher date in the current period. Rule
            // lastVDate takes its latest date overall and falls back to the first day of the
            // period when getLastVDateOfSsystem returns null. A missing preference or any other
            // value falls to the login date.
            if (GL_VVoucherDateRegule != null && "lastDate".equalsIgnoreCase(GL_VVoucherDateRegule)) {
                dVouDate = lastVouDateOfTP;
            } else if (GL_VVoucherDateRegule != null && "lastVDate".equalsIgnoreCase(GL_VVoucherDateRegule)) {
                String lastVDate = getLastVDateOfSsystem(vouTypeGUID);
                if (lastVDate != null) {
                    dVouDate = lastVDate;
                } else {
                    dVouDate = firstDateOfPeriod;
                }
            } else {
                dVouDate = loginDate;
            }
            // The period derived from the chosen date replaces the current-period year and month.
            // If getPeriod yields no row or no year or month, the current-period values from above
            // stay in force.
            Map periodM2 = Util.getPeriod(dVouDate);
            if (periodM2 != null && periodM2.get("iyear") != null && periodM2.get("imonth") != null) {
                iYear = periodM2.get("iyear").toString();
                iMonth = periodM2.get("imonth").toString();
            }
            queryM.put("sYear", iYear);
            queryM.put("sMonth", iMonth);
            queryM.put("eYear", iYear);
            queryM.put("eMonth", iMonth);

        } else {
            // Outside currentVouDate, only a missing pair is filled, from the open account period.
            // If either sYear or sMonth is null, both are overwritten; the end pair works the same
            // way on its own.
            if (queryM.get("sYear") == null || queryM.get("sMonth") == null) {
                queryM.put("sYear", periodM.get("iyear"));
                queryM.put("sMonth", periodM.get("imonth"));
            }
            if (queryM.get("eYear") == null || queryM.get("eMonth") == null) {
                queryM.put("eYear", periodM.get("iyear"));
                queryM.put("eMonth", periodM.get("imonth"));
            }
        }
        // The defaults current 0 and pagesize 15 are written into queryM because the branches
        // below parse them with Integer.parseInt and the DataMsgBus paging reads them from the
        // same map.
        if (queryM.get("current") == null)
            queryM.put("current", 0);
        if (queryM.get("pagesize") == null)
            queryM.put("pagesize", 15);
        // An empty splitFlag means split (paged through DataMsgBus). The two export actions,
        // printing and getGUIDS force "false", so they receive every matching row in one list.
        String splitFlag = MapUtils.getString(queryM, "splitFlag", "");
        if ("".equals(splitFlag)) {
            splitFlag = "true";
        }
        if ("exportQueryVou".equalsIgnoreCase(currentAction) || "exportListVou".equalsIgnoreCase(currentAction) || "pzlistprint".equalsIgnoreCase(currentAction) || "getGUIDS".equalsIgnoreCase(currentAction)) {
            splitFlag = "false";
        }
        // An orderby of "date" orders by period then voucher date. Any other value, including
        // null, orders by voucher-type number and code first.
        String order = CollectionUtil.getStringFromMap(queryM, "orderby");
        // sql is the shared fragment starting with " from" and ending inside the where clause.
        // Every later query prepends its own select list and may append " and ..." conditions, so
        // anything added to either builder must keep that shape.
        StringBuffer sql = getVouMainSqlByParam(queryM);
        StringBuffer sql_vl = getVouSubSqlByparam(queryM);
        sql.append(sql_vl);
        // 根据数据权限过滤结果！
        String pzGUIDSWithR = getAllPzGUIDSbyUserGUID(userGUID);
        if (pageFlag == 1) {
            int current = Integer.parseInt(queryM.get("current").toString());
            int pagesize = Integer.parseInt(queryM.get("pagesize").toString());
            // Manual paging with count and top N runs only when pagesize is neither -1 nor 15.
            // With the default 15 (or -1), control goes to the derived-table branch, which pages
            // through DataMsgBus or returns everything.
            if (pagesize != -1 && pagesize != 15) {
                String sql_count = "select count(*) as totalnum" + sql.toString();
                sql_count += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
                int totalnum = Integer.parseInt(dbSvr.getOneRecorder(sql_count).get("totalnum").toString());
                // pagenum is the ceiling of totalnum / pagesize. For example, 45 rows with
                // pagesize 20 gives 45 % 20 = 5, which is not zero, so pagenum is 45 / 20 + 1 = 3.
                int pagenum = totalnum % pagesize == 0 ? (totalnum / pagesize) : (totalnum / pagesize + 1);
                //对页码进行修正
                if (current == 0) {
                    current = 1;
                }
                // A page past the end is clamped to the last page. With no matching rows, pagenum
                // is 0, so current drops back to 0 after being raised to 1, and endRowNum becomes
                // 0.
                if (current > pagenum) {
                    current = pagenum;
                }
                // endRowNum counts rows through the end of the requested page, and topnum is the
                // row count of that page. For 45 rows, pagesize 20 and page 3, endRowNum is 60,
                // which exceeds 45. Since 20 * 2 = 40 is not 45, topnum becomes 45 - 40 = 5.
                int endRowNum = pagesize * current;
                int topnum = pagesize;
                if (totalnum > 0) {
                    if (endRowNum > totalnum) {
                        // When the total equals exactly the rows before this page, the page is
                        // empty, so current steps back one page, never below 0, and endRowNum is
                        // recomputed for it.
                        if (totalnum == (pagesize * (current - 1))) {
                            current--;
                            if (current < 0) {
                                current = 0;
                            }
                            endRowNum = pagesize * current;
                        } else {
                            topnum = totalnum - pagesize * (current - 1);
                        }
                    }
                } else {
                    topnum = 0;
                }
                // Selects every voucher whose id is among the first endRowNum visible ids of the
                // fragment. It adds the first line's summary as csummdispname,
                // "typecode-vouchercode" as cvoutypeandcode and the type's inumber. The outer
                // query sorts descending, and the list is reversed in Java afterwards.
                String sql_list = "select top 999999999 vgv2.*,glvcl2.csummary as csummdispname,gvt2.ccode+'-'+vgv2.ccode as cvoutypeandcode,gvt2.inumber from v_gl_voucher vgv2 left join gl_voucherline glvcl2 on vgv2.cGUID=glvcl2.cVouGUID and glvcl2.iRows=1 inner join gl_vouchertype gvt2 on gvt2.cguid=vgv2.cvoutypeguid  where vgv2.cguid in (select top " + endRowNum + " vgva.cguid " + sql.toString();
                sql_list += " and vgva.cguid not in(" + pzGUIDSWithR + "))";

                if ("date".equals(order)) {
                    sql_list += " order by iYear*12+iMonth desc,vgv2.dVouDate desc,gvt2.inumber desc,cast(vgv2.cCode as integer) desc,vgv2.cguid desc";
                } else {
                    sql_list += " order by inumber desc,cast(vgv2.cCode as integer) desc,iYear*12+iMonth desc,vgv2.dVouDate desc,vgv2.cguid desc";
                }
                pzList = dbSvr.getListResult(sql_list);
                if (pzList != null) {
                    // Reversing the descending result gives ascending order for display, with the
                    // same key sequence as the ORDER BY in the other direction.
                    Collections.reverse(pzList);
                }
                if (pzList != null && pzList.size() > 0) {
                    for (Map m : pzList) {
                        // idMap maps "a" plus each voucher id to its ctimestamp string. A missing
                        // id or timestamp becomes an empty string rather than null.
                        idMap.put("a" + MapUtils.getString(m, "cguid", ""), MapUtils.getString(m, "ctimestamp", ""));
                        String itrantype = MapUtils.getString(m, "itrantype", "");
                        String csystype = MapUtils.getString(m, "csystype", "");
                        // The first chain replaces csysname with a fixed label chosen by itrantype
                        // (90 or 107; 903; 901, 902 or 904; 801; 802), or by csystype SC when no
                        // itrantype matches. The second chain runs afterwards, so csystype AR or
                        // AP overrides any label set by the first.
                        if ("90".equals(itrantype) || "107".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "涉税会计");
                        } else if ("903".equals(itrantype)) {
                           	m.remove("csysname");
                        	m.put("csysname", "出口涉税");
                        } else if ("901".equals(itrantype) || "902".equals(itrantype) || "904".equals(itrantype)) {
                        	m.remove("csysname");
                        	m.put("csysname", "发票管理");
                        } else if ("801".equals(itrantype)) {
                        	m.remove("csysname");
                        	m.put("csysname", "防伪开票");
                        } else if ("802".equals(itrantype)) {
                        	m.remove("csysname");
                        	m.put("csysname", "网上认证");
                        } else if ("SC".equalsIgnoreCase(csystype)) {
                        	m.remove("csysname");
                        	m.put("csysname", "财务接口");
                        }
                        if ("AR".equalsIgnoreCase(csystype)) {
                        	m.remove("csysname");
                        	m.put("csysname", "应收管理(销售类)");
                        } else if ("AP".equalsIgnoreCase(csystype)) {
                        	m.remove("csysname");
                        	m.put("csysname", "应付管理(采购类)");
                        }
                    }
                }

                // Three nested levels select one page of lines. The innermost query takes the
                // first endRowNum ids in ascending order, the middle keeps the last topnum of
                // those by sorting descending, and the outer query returns their lines by iRows.
                // With endRowNum 60 and topnum 5, the page holds rows 56 to 60. The cash-flow join
                // takes only one cash-flow row per line for ccashflowitem.
                String sql_list1 = "select vgvl.*,cmm.cSpec,gl_account.iLevel,gcfi.cname as ccashflowitem from v_gl_voucherline vgvl left outer join cm_material cmm on vgvl.cMateGUID=cmm.cGUID left outer join gl_account on gl_account.cGUID=vgvl.cAcctGUID left join gl_voucherlinecashflow gvlc on gvlc.cguid=(select top 1 cguid from gl_voucherlinecashflow where cvoulineguid=vgvl.cguid) left join GL_CashflowItem gcfi on gcfi.cguid=gvlc.cCashItemGUID where vgvl.cvouguid in (select top " + topnum
                        + " vgv2.cguid from v_gl_voucher vgv2 inner join gl_vouchertype gvt3 on gvt3.cguid=vgv2.cvoutypeguid where vgv2.cguid in (select top " + endRowNum + " vgva.cguid " + sql.toString();
                sql_list1 += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
                // This ascending order must match the reverse of the middle level's descending
                // order, or the top topnum of the window would not be the tail of the same
                // sequence.
                sql_list1 += " order by iYear*12+iMonth asc,gvt.inumber asc,cast(vgva.cCode as integer) asc,dVouDate asc,vgva.cguid asc) ";

                sql_list1 += " order by iYear*12+iMonth desc,gvt3.inumber desc,cast(vgv2.cCode as integer) desc,dVouDate desc,vgv2.cguid desc) order by vgvl.iRows";
                List<Map> pzList1 = dbSvr.getListResult(sql_list1);

                // 修改摘要为摘要二次处理之后的摘要。并修改科目名称、助记项等，处理为可阅读状态！
                reOrgnizeByParam(pzList1, notControlAcctDisp);

                // mxlist holds the rewritten lines of the page, list holds the vouchers, and
                // pagenum and current give the clamped page values after the corrections above.
                rtnM.put("mxlist", pzList1);
                rtnM.put("list", pzList);
                rtnM.put("idMap", idMap);
                rtnM.put("pagenum", pagenum);
                rtnM.put("current", current);
            } else {

                // The derived table ts exposes cParent '000000', leaf 0, dorderdate
                // (iYear*12+iMonth) and cordercode (the numeric code) as plain columns, so the
                // outer ORDER BY can use those aliases. For example, year 1 month 12 gives 24 and
                // year 2 month 1 gives 25, so periods sort in time order.
                String sql_list = "select ts.* from (select top 999999999 '000000' as cParent,0 as leaf,(iYear*12+iMonth) as dorderdate,cast(vgva.cCode as integer) as cordercode, vgva.*,glvcl.csummary as csummdispname,gvt.ccode+'-'+vgva.ccode as cvoutypeandcode,gvt.inumber " + sql.toString();
                sql_list += " and vgva.cguid not in(" + pzGUIDSWithR + ")) ts";

                if ("date".equals(order)) {
                    sql_list += " order by ts.dorderdate asc,ts.dVouDate asc,ts.inumber asc,ts.cordercode asc";
                } else {
                    sql_list += " order by ts.dorderdate asc,ts.inumber asc,ts.cordercode asc, ts.dVouDate asc";
                }
                SqlInfo sqlInfo = new SqlInfo(sql_list);
                // Split mode lets DbSvr page the derived-table query using the paging keys in
                // queryM, which is why queryM is cast to DataMsgBus. Non-split mode returns every
                // row.
                if ("true".equalsIgnoreCase(splitFlag)) {
                    pzList = dbSvr.getListResultByPage((DataMsgBus) queryM, sqlInfo);
                } else {
                    pzList = dbSvr.getListResult(sql_list);
                }
                if (pzList != null && pzList.size() > 0) {
                    for (Map m : pzList) {
                        idMap.put("a" + MapUtils.getString(m, "cguid", ""), MapUtils.getString(m, "ctimestamp", ""));

                        // The same label rules as in the paged branch rewrite csysname for each
                        // returned voucher, with AR or AP csystype taking precedence last.
                        String itrantype = MapUtils.getString(m, "itrantype", "");
                        String csystype = MapUtils.getString(m, "csystype", "");
                        if ("90".equals(itrantype) || "107".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "涉税会计");
                        } else if ("903".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "出口涉税");
                        } else if ("901".equals(itrantype) || "902".equals(itrantype) || "904".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "发票管理");
                        } else if ("801".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "防伪开票");
                        } else if ("802".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "网上认证");
                        } else if ("SC".equalsIgnoreCase(csystype)) {
                            m.remove("csysname");
                            m.put("csysname", "财务接口");
                        }
                        if ("AR".equalsIgnoreCase(csystype)) {
                            m.remove("csysname");
                            m.put("csysname", "应收管理(销售类)");
                        } else if ("AP".equalsIgnoreCase(csystype)) {
                            m.remove("csysname");
                            m.put("csysname", "应付管理(采购类)");
                        }
                    }
                }
                rtnM.put("list", pzList);
                rtnM.put("idMap", idMap);

                // The lines are built only when notControlAcctDisp is false. The query covers
                // every voucher matching the fragment, not just the rows of the current DataMsgBus
                // page.
                if (notControlAcctDisp != true) {
                    String sql_list1 = "select vgvla.*,cmm.cSpec,gl_account.iLevel,gcfi.cname as ccashflowitem from v_gl_voucherline vgvla left outer join cm_material cmm on vgvla.cMateGUID=cmm.cGUID left outer join gl_account on gl_account.cGUID=vgvla.cAcctGUID  left join gl_voucherlinecashflow gvlc on gvlc.cguid=(select top 1 cguid from gl_voucherlinecashflow where cvoulineguid=vgvla.cguid) left join GL_CashflowItem gcfi on gcfi.cguid=gvlc.cCashItemGUID where vgvla.cvouguid in (select vgva.cguid " + sql.toString() + ")";
                    List<Map> pzList1 = dbSvr.getListResult(sql_list1);
                    reOrgnizeByParam(pzList1, notControlAcctDisp);
                    rtnM.put("mxlist", pzList1);
                }
                // This branch reports pagenum and current as 0; the page position is carried
                // through queryM rather than through the returned map.
                rtnM.put("pagenum", 0);
                rtnM.put("current", 0);
            }
            // 此SQL存放单据的全部GUID，用于在凭证录入时，实现上一张、下一张功能
            String sql_GUIDlist = "select vgva.cGUID" + sql.toString();
            sql_GUIDlist += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
            // The browse ids always follow period, then voucher-type number, then numeric code,
            // whatever orderby was requested.
            sql_GUIDlist += " order by iYear*12+iMonth asc,gvt.inumber asc,cast(vgva.cCode as integer) asc";
            List<Map> pzGUIDList = dbSvr.getListResult(sql_GUIDlist);
            if (pzGUIDList != null && pzGUIDList.size() > 0) {
                String[] browseArr = new String[pzGUIDList.size()];
                for (int i = 0; i < pzGUIDList.size(); i++) {
                    // Each browse entry is read by the key "cGUID", and toString is called on the
                    // value directly.
                    browseArr[i] = pzGUIDList.get(i).get("cGUID").toString();
                }
                rtnM.put("browseArr", browseArr);
                rtnM.put("test", "test");
            }
        } else { // 获取所有数据！
            // The flat list has no paging. It selects explicit voucher columns, maps csystype VI,
            // VO or VT to one fixed label through the SQL CASE, and otherwise keeps the view's
            // csysname.
            String sql_list = "select '000000' as cParent,0 as leaf, vgva.cauditorguid,vgva.cauditorname,vgva.ccreatorguid,vgva.ccreatorname,vgva.ccashierguid,vgva.ccashiername,vgva.ccode,vgva.cguid,corignalvouguid,vgva.cposterguid,vgva.cpostername,"
                    + "case when vgva.csystype='VI' then '税务会计' when vgva.csystype='VO' then '税务会计' when vgva.csystype='VT' then '税务会计' else vgva.csysname end as csysname,"
                    + "vgva.csystype,vgva.cvoutypecode,vgva.cvoutypename,vgva.cvoutypeguid,gvt.ccode+'-'+vgva.ccode as cvoutypeandcode,vgva.dauditdate,vgva.dpostdate,vgva.dtrandate,vgva.dvoudate,vgva.iaffix,vgva.iauditstatus,vgva.icredittotal,vgva.idebittotal,"
                    + "vgva.icredittotal_f,vgva.idebittotal_f,vgva.iforeigncur,vgva.imonth,vgva.iyear,vgva.ireverse,vgva.istatus,vgva.istatusname,vgva.itaxsign,vgva.itrantype,glvcl.cSummary as csummdispname" + sql.toString();
            sql_list += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
            if ("date".equals(order)) {
                sql_list += " order by iYear*12+iMonth asc,vgva.dvoudate asc,gvt.inumber asc,cast(vgva.cCode as integer) asc";
            } else {
                sql_list += " order by iYear*12+iMonth asc,gvt.inumber asc,cast(vgva.cCode as integer) asc,vgva.dvoudate asc";
            }
            System.out.println(System.currentTimeMillis());
            pzList = dbSvr.getListResult(sql_list);
            System.out.println(System.currentTimeMillis());
            if (pzList != null && pzList.size() > 0) {
                for (Map m : pzList) {
                    idMap.put("a" + MapUtils.getString(m, "cguid", ""), MapUtils.getString(m, "ctimestamp", ""));
                }
            }
            rtnM.put("list", pzList);
            rtnM.put("idMap", idMap);
        }
        // "SQL" holds only the from/where fragment, without a select list and without the
        // data-right exclusion that the queries above append.
        rtnM.put("SQL", sql.toString());
        return rtnM;
    }

    /**
     * 根据凭证GUID获取凭证。
     *
     * @param queryM
     * @param pageFlag
     * @return
     */
    public static Map getVoucherListByCGUID(Map queryM, int pageFlag) {
        DbSvr dbSvr = DbSvr.getDbService(null);

        // The single voucher id is read with MapUtils.getString. A null id is still passed through
        // sqlText, which turns it into the text "null".
        String cguid = MapUtils.getString(queryM, "cguid");

        // userGUID comes from queryM here. An empty value makes getAllPzGUIDSbyUserGUID fall back
        // to the current session user.
        String userGUID = queryM.get("userGUID") == null ? "" : queryM.get("userGUID").toString();

        boolean assistItemFlag = false;
        Map rtnM = new HashMap();
        List<Map> pzList = new ArrayList<Map>();
        String currentAction = MapUtils.getString(queryM, "currentAction", "");
        boolean notControlAcctDisp = true;
        // Unlike getVoucherList, pzlistprint is not in this list, so printing here uses the
        // GL_ShowFAccount-driven account text.
        if (!"search".equalsIgnoreCase(currentAction) && !"getGUIDS".equalsIgnoreCase(currentAction)) {
            notControlAcctDisp = false;
        }
        Map periodM = Util.getAccState("GL");
        // 账套状态
        if (periodM == null) {
            throw new CodeException("finance_gl_voucher.common.glsystemnotopen", new String[] { });
        }
        // 默认设置年月
        if (queryM.get("sYear") == null || queryM.get("sMonth") == null) {
            queryM.put("sYear", periodM.get("iyear"));
            queryM.put("sMonth", periodM.get("imonth"));
        }
        if (queryM.get("eYear") == null || queryM.get("eMonth") == null) {
            queryM.put("eYear", periodM.get("iyear"));
            queryM.put("eMonth", periodM.get("imonth"));
        }
        if (queryM.get("current") == null)
            queryM.put("current", 0);
        if (queryM.get("pagesize") == null)
            queryM.put("pagesize", 15);
        // The fragment pins vgva.cguid to the escaped id. The inner joins to the voucher type and
        // to the creator's user row mean a voucher lacking either one returns no row.
        StringBuffer sql = new StringBuffer(" from V_GL_Voucher vgva inner join GL_VoucherType gvt on vgva.cVouTypeGUID=gvt.cGUID inner join aos_rms_user pus on vgva.cCreatorGUID=pus.cGUID left outer join gl_voucherline glvcl on vgva.cGUID=glvcl.cVouGUID and glvcl.iRows=1 where 0=0 and vgva.cguid='" + sqlText(cguid) + "' ");
        // The line condition requires the voucher to have at least one line in V_GL_VoucherLine.
        StringBuffer sql_vl = new StringBuffer(" and vgva.cGUID in (select DISTINCT VL.cVouGUID from V_GL_VoucherLine VL where 0=0 and VL.cvouguid='" + sqlText(cguid) + "')");
        // 根据凭证GUID查询
        sql.append(sql_vl);
        // 根据数据权限过滤结果！
        String pzGUIDSWithR = getAllPzGUIDSbyUserGUID(userGUID);
        if (pageFlag == 1) {
            int current = Integer.parseInt(queryM.get("current").toString());
            int pagesize = Integer.parseInt(queryM.get("pagesize").toString());
            // Manual paging runs under the same rule as in getVoucherList: only when pagesize is
            // neither -1 nor 15.
            if (pagesize != -1 && pagesize != 15) {
                String sql_count = "select count(*) as totalnum" + sql.toString();
                sql_count += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
                int totalnum = Integer.parseInt(dbSvr.getOneRecorder(sql_count).get("totalnum").toString());
                // pagenum is the ceiling of totalnum / pagesize. With a single id, totalnum is 0
                // or 1, so pagenum is 0 or 1.
                int pagenum = totalnum % pagesize == 0 ? (totalnum / pagesize) : (totalnum / pagesize + 1);
                //对页码进行修正
                if (current == 0) {
                    current = 1;
                }
                if (current > pagenum) {
                    current = pagenum;
                }
                // endRowNum and topnum follow the same page arithmetic as in getVoucherList. With
                // one row and pagesize 20, page 1 gives endRowNum 20 and topnum 1 - 0 = 1.
                int endRowNum = pagesize * current;
                int topnum = pagesize;
                if (totalnum > 0) {
                    if (endRowNum > totalnum) {
                        if (totalnum == (pagesize * (current - 1))) {
                            current--;
                            if (current < 0) {
                                current = 0;
                            }
                            endRowNum = pagesize * current;
                        } else {
                            topnum = totalnum - pagesize * (current - 1);
                        }
                    }
                } else {
                    topnum = 0;
                }
                // This method orders by cVouTypeGUID instead of the type's inumber and offers no
                // orderby choice. The inner window is sorted ascending and the outer query
                // descending, and the Java reverse below restores ascending order.
                String sql_list = "select top 999999999 vgv2.*,glvcl2.csummary as csummdispname,gvt2.ccode+'-'+vgv2.ccode as cvoutypeandcode from v_gl_voucher vgv2 left join gl_voucherline glvcl2 on vgv2.cGUID=glvcl2.cVouGUID and glvcl2.iRows=1 left join gl_vouchertype gvt2 on gvt2.cguid=vgv2.cvoutypeguid  where vgv2.cguid in (select top " + endRowNum + " vgva.cguid " + sql.toString();
                sql_list += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
                sql_list += " order by vgva.iYear*12+vgva.iMonth asc,vgva.cVouTypeGUID asc,cast(vgva.cCode as integer) asc,vgva.dVouDate asc,vgva.cguid asc) ";
                sql_list += "order by iYear*12+iMonth desc,cVouTypeGUID desc,cast(vgv2.cCode as integer) desc,vgv2.dVouDate desc,vgv2.cguid desc";
                pzList = dbSvr.getListResult(sql_list);
                if (pzList != null) {
                    Collections.reverse(pzList);
                }
                // The same three-level window as in getVoucherList picks the page's vouchers and
                // returns their lines by iRows, without the cash-flow item column.
                String sql_list1 = "select vgvl.*,cmm.cSpec,gl_account.iLevel from v_gl_voucherline vgvl left outer join cm_material cmm on vgvl.cMateGUID=cmm.cGUID left outer join gl_account on gl_account.cGUID=vgvl.cAcctGUID where vgvl.cvouguid in (select top " + topnum + " vgv2.cguid from v_gl_voucher vgv2 where vgv2.cguid in (select top " + endRowNum + " vgva.cguid " + sql.toString();
                sql_list1 += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
                sql_list1 += " order by iYear*12+iMonth asc,cVouTypeGUID asc,cast(vgva.cCode as integer) asc,dVouDate asc,vgva.cguid asc) ";
                sql_list1 += " order by iYear*12+iMonth desc,cVouTypeGUID desc,cast(cCode as integer) desc,dVouDate desc,cguid desc) order by iRows";
                List<Map> pzList1 = dbSvr.getListResult(sql_list1);
                reOrgnizeByParam(pzList1, notControlAcctDisp);
                rtnM.put("mxlist", pzList1);
                rtnM.put("list", pzList);
                rtnM.put("pagenum", pagenum);
                rtnM.put("current", current);
            } else {
                // The derived table supplies the dorderdate and cordercode aliases used by the
                // outer ORDER BY.
                String sql_list = "select ts.* from (select top 999999999 '000000' as cParent,0 as leaf,(iYear*12+iMonth) as dorderdate,cast(vgva.cCode as integer) as cordercode, vgva.*,glvcl.csummary as csummdispname,gvt.ccode+'-'+vgva.ccode as cvoutypeandcode " + sql.toString();
                sql_list += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
                sql_list += ") ts";
                sql_list += " order by ts.dorderdate asc, ts.cVouTypeGUID asc,ts.cordercode asc";
                SqlInfo sqlInfo = new SqlInfo(sql_list);
                // The unpaged branch here always goes through DataMsgBus paging; there is no
                // splitFlag, so queryM must be a DataMsgBus.
                pzList = dbSvr.getListResultByPage((DataMsgBus) queryM, sqlInfo);
                rtnM.put("list", pzList);
                // Lines are fetched for the vouchers matching the fragment, and reOrgnizeByParam
                // rewrites them whatever notControlAcctDisp is.
                String sql_list1 = "select vgvla.*,cmm.cSpec,gl_account.iLevel from v_gl_voucherline vgvla left outer join cm_material cmm on vgvla.cMateGUID=cmm.cGUID left outer join gl_account on gl_account.cGUID=vgvla.cAcctGUID  where cvouguid in (select vgva.cguid " + sql.toString() + ")";
                List<Map> pzList1 = dbSvr.getListResult(sql_list1);
                // 修改摘要为摘要二次处理之后的摘要。并修改科目名称、助记项等，处理为可阅读状态！
                reOrgnizeByParam(pzList1, notControlAcctDisp);
                rtnM.put("mxlist", pzList1);
                rtnM.put("pagenum", 0);
                rtnM.put("current", 0);
            }
            // 此SQL存放单据的全部GUID，用于在凭证录入时，实现上一张、下一张功能
            String sql_GUIDlist = "select vgva.cGUID" + sql.toString();
            sql_GUIDlist += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
            sql_GUIDlist += " order by iYear*12+iMonth asc,cVouTypeGUID asc,cast(vgva.cCode as integer) asc";
            List<Map> pzGUIDList = dbSvr.getListResult(sql_GUIDlist);
            if (pzGUIDList != null && pzGUIDList.size() > 0) {
                String[] browseArr = new String[pzGUIDList.size()];
                for (int i = 0; i < pzGUIDList.size(); i++) {
                    browseArr[i] = pzGUIDList.get(i).get("cGUID").toString();
                }
                rtnM.put("browseArr", browseArr);
                rtnM.put("test", "test");
            }
        } else { // 获取所有数据！
            // The flat list keeps the VI/VO/VT label mapping of getVoucherList and orders by
            // period, type id and code.
            String sql_list = "select '000000' as cParent,0 as leaf, vgva.cauditorguid,vgva.cauditorname,vgva.ccreatorguid,vgva.ccreatorname,vgva.ccashierguid,vgva.ccashiername,vgva.ccode,vgva.cguid,corignalvouguid,vgva.cposterguid,vgva.cpostername,"
                    + "case when vgva.csystype='VI' then '税务会计' when vgva.csystype='VO' then '税务会计' when vgva.csystype='VT' then '税务会计' else vgva.csysname end as csysname,"
                    + "vgva.csystype,vgva.cvoutypecode,vgva.cvoutypename,vgva.cvoutypeguid,gvt.ccode+'-'+vgva.ccode as cvoutypeandcode,vgva.dauditdate,vgva.dpostdate,vgva.dtrandate,vgva.dvoudate,vgva.iaffix,vgva.iauditstatus,vgva.icredittotal,vgva.idebittotal,"
                    + "vgva.icredittotal_f,vgva.idebittotal_f,vgva.iforeigncur,vgva.imonth,vgva.iyear,vgva.ireverse,vgva.istatus,vgva.istatusname,vgva.itaxsign,vgva.itrantype,glvcl.cSummary as csummdispname" + sql.toString();
            sql_list += " order by iYear*12+iMonth asc,cVouTypeGUID asc,cast(vgva.cCode as integer) asc";
            pzList = dbSvr.getListResult(sql_list);
            rtnM.put("list", pzList);
        }
        rtnM.put("SQL", sql.toString());
        return rtnM;
    }

    /**
     * 按传入的凭证GUID列表查询凭证数据
     *
     * @param queryM
     * @param pageFlag
     * @return
     */
    public static Map getVoucherListByCoQqury(Map queryM, int pageFlag) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        // userGUID is taken from queryM; an empty value makes the data-right lookup fall back to
        // the session user.
        String userGUID = queryM.get("userGUID") == null ? "" : queryM.get("userGUID").toString();
        boolean assistItemFlag = false;
        Map rtnM = new HashMap();
        List<Map> pzList = new ArrayList<Map>();
        Map<String, String> idMap = new HashMap<String, String>();
        String currentAction = MapUtils.getString(queryM, "currentAction", "");
        boolean notControlAcctDisp = true;
        // As in getVoucherListByCGUID, only search and getGUIDS keep notControlAcctDisp true.
        if (!"search".equalsIgnoreCase(currentAction) && !"getGUIDS".equalsIgnoreCase(currentAction)) {
            notControlAcctDisp = false;
        }
        // An orderby of "date" orders by period and voucher date first. Other values order by
        // voucher type first (by id in the paged query, by inumber in the derived-table query).
        String order = CollectionUtil.getStringFromMap(queryM, "orderby");
        Map periodM = Util.getAccState("GL");
        if (periodM == null) {
            throw new CodeException("finance_gl_voucher.common.glsystemnotopen", new String[] { });
        }
        // The period defaults are written into queryM, but the base fragment used here applies no
        // period filter.
        if (queryM.get("sYear") == null || queryM.get("sMonth") == null) {
            queryM.put("sYear", periodM.get("iyear"));
            queryM.put("sMonth", periodM.get("imonth"));
        }
        if (queryM.get("eYear") == null || queryM.get("eMonth") == null) {
            queryM.put("eYear", periodM.get("iyear"));
            queryM.put("eMonth", periodM.get("imonth"));
        }
        if (queryM.get("current") == null)
            queryM.put("current", 0);
        if (queryM.get("pagesize") == null)
            queryM.put("pagesize", 15);
        // The base fragment carries only the joins and "where 0=0", so the id list and the line
        // condition below are the only filters.
        StringBuffer sql = getVouMainSqlByParamByCoQqury(queryM);
        String pzCGUIDArrS = MapUtils.getString(queryM, "pzCGUIDArrS", "");
        // A non-blank pzCGUIDArrS limits the vouchers to those ids, each quoted and escaped by
        // sqlTextList. A blank value leaves every voucher that passes the joins and the data-right
        // exclusion.
        if (!"".equals(pzCGUIDArrS.trim())) {
            sql.append(" and vgva.cguid in(" + sqlTextList(pzCGUIDArrS) + ")");
        }
        // The line condition only requires that the voucher have at least one line.
        StringBuffer sql_vl = getVouSubSqlByparamByCoQqury(queryM);
        sql.append(sql_vl);
        String pzGUIDSWithR = getAllPzGUIDSbyUserGUID(userGUID);
        if (pageFlag == 1) {
            int current = Integer.parseInt(queryM.get("current").toString());
            int pagesize = Integer.parseInt(queryM.get("pagesize").toString());
            // Manual paging runs under the same rule as in the other list methods: only when
            // pagesize is neither -1 nor 15.
            if (pagesize != -1 && pagesize != 15) {
                String sql_count = "select count(*) as totalnum" + sql.toString();
                sql_count += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
                int totalnum = Integer.parseInt(dbSvr.getOneRecorder(sql_count).get("totalnum").toString());
                int pagenum = totalnum % pagesize == 0 ? (totalnum / pagesize) : (totalnum / pagesize + 1);
                if (current == 0) {
                    current = 1;
                }
                if (current > pagenum) {
                    current = pagenum;
                }
                // endRowNum and topnum follow the same arithmetic as in getVoucherList. For 3 ids,
                // pagesize 2 and page 2, endRowNum is 4, which exceeds 3, and topnum becomes 3 - 2
                // = 1.
                int endRowNum = pagesize * current;
                int topnum = pagesize;
                if (totalnum > 0) {
                    if (endRowNum > totalnum) {
                        if (totalnum == (pagesize * (current - 1))) {
                            current--;
                            if (current < 0) {
                                current = 0;
                            }
                            endRowNum = pagesize * current;
                        } else {
                            topnum = totalnum - pagesize * (current - 1);
                        }
                    }
                } else {
                    topnum = 0;
                }
                // Only the ordering differs from getVoucherList's paged list: type id comes first
                // unless orderby is "date". The result is reversed afterwards into ascending
                // order.
                String sql_list = "select top 999999999 vgv2.*,glvcl2.csummary as csummdispname,gvt2.ccode+'-'+vgv2.ccode as cvoutypeandcode from v_gl_voucher vgv2 left join gl_voucherline glvcl2 on vgv2.cGUID=glvcl2.cVouGUID and glvcl2.iRows=1 left join gl_vouchertype gvt2 on gvt2.cguid=vgv2.cvoutypeguid  where vgv2.cguid in (select top " + endRowNum + " vgva.cguid " + sql.toString();
                sql_list += " and vgva.cguid not in(" + pzGUIDSWithR + "))";
                if ("date".equals(order)) {
                    sql_list += " order by iYear*12+iMonth desc,vgv2.dVouDate desc,cVouTypeGUID desc,cast(vgv2.cCode as integer) desc,vgv2.cguid desc";
                } else {
                    sql_list += " order by cVouTypeGUID desc,cast(vgv2.cCode as integer) desc,iYear*12+iMonth desc,vgv2.dVouDate desc,vgv2.cguid desc";
                }
                pzList = dbSvr.getListResult(sql_list);
                if (pzList != null) {
                    Collections.reverse(pzList);
                }
                // The same three-level window selects the page's lines, including the first
                // cash-flow item name per line.
                String sql_list1 = "select vgvl.*,cmm.cSpec,gl_account.iLevel,gcfi.cname as ccashflowitem from v_gl_voucherline vgvl left outer join cm_material cmm on vgvl.cMateGUID=cmm.cGUID left outer join gl_account on gl_account.cGUID=vgvl.cAcctGUID left join gl_voucherlinecashflow gvlc on gvlc.cguid=(select top 1 cguid from gl_voucherlinecashflow where cvoulineguid=vgvl.cguid) left join GL_CashflowItem gcfi on gcfi.cguid=gvlc.cCashItemGUID where vgvl.cvouguid in (select top " + topnum + " vgv2.cguid from v_gl_voucher vgv2 where vgv2.cguid in (select top " + endRowNum + " vgva.cguid " + sql.toString();
                sql_list1 += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
                sql_list1 += " order by iYear*12+iMonth asc,cVouTypeGUID asc,cast(vgva.cCode as integer) asc,dVouDate asc,vgva.cguid asc) ";
                sql_list1 += " order by iYear*12+iMonth desc,cVouTypeGUID desc,cast(cCode as integer) desc,dVouDate desc,cguid desc) order by vgvl.iRows";
                List<Map> pzList1 = dbSvr.getListResult(sql_list1);
                reOrgnizeByParam(pzList1, notControlAcctDisp);
                // Here idMap is filled after the lines are rewritten, and the paged vouchers get
                // no csysname relabelling.
                if (pzList != null && pzList.size() > 0) {
                    for (Map m : pzList) {
                        idMap.put("a" + MapUtils.getString(m, "cguid", ""), MapUtils.getString(m, "ctimestamp", ""));
                    }
                }
                rtnM.put("mxlist", pzList1);
                rtnM.put("list", pzList);
                rtnM.put("idMap", idMap);
                rtnM.put("pagenum", pagenum);
                rtnM.put("current", current);
            } else {
                String sql_list = "select ts.* from (select top 999999999 '000000' as cParent,0 as leaf,(iYear*12+iMonth) as dorderdate,cast(vgva.cCode as integer) as cordercode, vgva.*,glvcl.csummary as csummdispname,gvt.ccode+'-'+vgva.ccode as cvoutypeandcode,gvt.inumber " + sql.toString();
                sql_list += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
                sql_list += ") ts";
                if ("date".equals(order)) {
                    sql_list += " order by ts.dorderdate asc,ts.dVouDate asc,ts.cVouTypeGUID asc,ts.cordercode asc";
                } else {
                    // The non-date ordering here starts with the voucher-type number, then the
                    // numeric code, then period and voucher date.
                    sql_list += " order by ts.inumber asc,ts.cordercode asc,ts.dorderdate asc,ts.dVouDate asc";
                }
                SqlInfo sqlInfo = new SqlInfo(sql_list);
                // Paging always goes through DataMsgBus, so queryM must be that type.
                pzList = dbSvr.getListResultByPage((DataMsgBus) queryM, sqlInfo);
                if (pzList != null && pzList.size() > 0) {
                    for (Map m : pzList) {
                        idMap.put("a" + MapUtils.getString(m, "cguid", ""), MapUtils.getString(m, "ctimestamp", ""));

                        // The same csysname label rules apply, and AR or AP csystype is checked
                        // last and wins.
                        String itrantype = MapUtils.getString(m, "itrantype", "");
                        String csystype = MapUtils.getString(m, "csystype", "");
                        if ("90".equals(itrantype) || "107".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "涉税会计");
                        } else if ("903".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "出口涉税");
                        } else if ("901".equals(itrantype) || "902".equals(itrantype) || "904".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "发票管理");
                        } else if ("801".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "防伪开票");
                        } else if ("802".equals(itrantype)) {
                            m.remove("csysname");
                            m.put("csysname", "网上认证");
                        } else if ("SC".equalsIgnoreCase(csystype)) {
                            m.remove("csysname");
                            m.put("csysname", "财务接口");
                        }
                        if ("AR".equalsIgnoreCase(csystype)) {
                            m.remove("csysname");
                            m.put("csysname", "应收管理(销售类)");
                        } else if ("AP".equalsIgnoreCase(csystype)) {
                            m.remove("csysname");
                            m.put("csysname", "应付管理(采购类)");
                        }
                    }
                }
                rtnM.put("list", pzList);
                rtnM.put("idMap", idMap);
                // Lines are fetched for all vouchers matching the fragment, with the first
                // cash-flow item name per line.
                String sql_list1 = "select vgvla.*,cmm.cSpec,gl_account.iLevel,gcfi.cname as ccashflowitem from v_gl_voucherline vgvla left outer join cm_material cmm on vgvla.cMateGUID=cmm.cGUID left outer join gl_account on gl_account.cGUID=vgvla.cAcctGUID  left join gl_voucherlinecashflow gvlc on gvlc.cguid=(select top 1 cguid from gl_voucherlinecashflow where cvoulineguid=vgvla.cguid) left join GL_CashflowItem gcfi on gcfi.cguid=gvlc.cCashItemGUID where vgvla.cvouguid in (select vgva.cguid " + sql.toString() + ")";
                List<Map> pzList1 = dbSvr.getListResult(sql_list1);
                reOrgnizeByParam(pzList1, notControlAcctDisp);
                rtnM.put("mxlist", pzList1);
                rtnM.put("pagenum", 0);
                rtnM.put("current", 0);
            }
            String sql_GUIDlist = "select vgva.cGUID" + sql.toString();
            sql_GUIDlist += " and vgva.cguid not in(" + pzGUIDSWithR + ")";
            // The browse ids follow period, voucher-type id and numeric code.
            sql_GUIDlist += " order by iYear*12+iMonth asc,cVouTypeGUID asc,cast(vgva.cCode as integer) asc";
            List<Map> pzGUIDList = dbSvr.getListResult(sql_GUIDlist);
            if (pzGUIDList != null && pzGUIDList.size() > 0) {
                String[] browseArr = new String[pzGUIDList.size()];
                for (int i = 0; i < pzGUIDList.size(); i++) {
                    browseArr[i] = pzGUIDList.get(i).get("cGUID").toString();
                }
                rtnM.put("browseArr", browseArr);
                rtnM.put("test", "test");
            }
        } else {
            // The flat list keeps the orderby choice: date first, or voucher type and code first.
            String sql_list = "select '000000' as cParent,0 as leaf, vgva.cauditorguid,vgva.cauditorname,vgva.ccreatorguid,vgva.ccreatorname,vgva.ccashierguid,vgva.ccashiername,vgva.ccode,vgva.cguid,corignalvouguid,vgva.cposterguid,vgva.cpostername,"
                    + "case when vgva.csystype='VI' then '税务会计' when vgva.csystype='VO' then '税务会计' when vgva.csystype='VT' then '税务会计' else vgva.csysname end as csysname,"
                    + "vgva.csystype,vgva.cvoutypecode,vgva.cvoutypename,vgva.cvoutypeguid,gvt.ccode+'-'+vgva.ccode as cvoutypeandcode,vgva.dauditdate,vgva.dpostdate,vgva.dtrandate,vgva.dvoudate,vgva.iaffix,vgva.iauditstatus,vgva.icredittotal,vgva.idebittotal,"
                    + "vgva.icredittotal_f,vgva.idebittotal_f,vgva.iforeigncur,vgva.imonth,vgva.iyear,vgva.ireverse,vgva.istatus,vgva.istatusname,vgva.itaxsign,vgva.itrantype,glvcl.cSummary as csummdispname" + sql.toString();
            if ("date".equals(order)) {
                sql_list += " order by iYear*12+iMonth asc,vgva.dvoudate asc,cVouTypeGUID asc,cast(vgva.cCode as integer) asc";
            } else {
                sql_list += " order by cVouTypeGUID asc,cast(vgva.cCode as integer) asc,iYear*12+iMonth asc,vgva.dvoudate asc";
            }
            pzList = dbSvr.getListResult(sql_list);
            if (pzList != null && pzList.size() > 0) {
                for (Map m : pzList) {
                    idMap.put("a" + MapUtils.getString(m, "cguid", ""), MapUtils.getString(m, "ctimestamp", ""));
                }
            }
            rtnM.put("list", pzList);
            rtnM.put("idMap", idMap);
        }
        rtnM.put("SQL", sql.toString());
        return rtnM;
    }

    /**
     * Rewrites each line map in place: csummdispname from the summary plus settlement details, and
     * cacctdispname from account code, full name and assist item names. It reads five preferences
     * once per call and loads all accounts, all account-assist links and the assist data for these
     * lines up front, so each line costs only map lookups. The lines are modified in place and
     * nothing is returned.
     */
    private static void reOrgnizeByParam(List<Map> pzList1, boolean notControlAcctDisp) {
        // 获取系统参数中的所有值
        // GL_ShowSettleType 凭证列表和录入凭证界面上是否显示结算方式和结算号
        String GL_ShowSettleType = Util.getCS("GL_ShowSettleType");
        // GL_VouSummDisp 凭证列表和录入凭证界面上摘要显示信息 0：完全显示；1：不显示交易日期；2：不显示结算方式、结算票号、交易日期
        String GL_VouSummDisp = Util.getCS("GL_VouSummDisp");

        // GL_ShowFAccount 凭证列表和录入凭证界面上科目显示方式
        // 1：科目编码+科目全名；2：科目全名，
        // 3：科目编码；4：科目编码+科目全名+所有助记项名称；
        // 5：所有助记项名称；6：科目全名+所有助记项名称
        String GL_ShowFAccount = Util.getCS("GL_ShowFAccount");
        // GL_ShowFAcItem 凭证列表和录入凭证界面上显示的科目辅助项信息，
        // “ccode”：编码，"cname":名称。 "short":编码-简称,"full":编码-全名称
        String GL_ShowFAcItem = Util.getCS("GL_ShowFAcItem");
        // GL_ShowVouMatSpec 凭证列表和录入凭证界面上物料是否显示规格型号，y:显示
        String GL_ShowVouMatSpec = Util.getCS("GL_ShowVouMatSpec");
        // ------------------------------------------------------------------------------------------------------------//
        // 结算方式信息
        Map<String, Map> allSettleTypeM = Util.getAllSettleModeInfo();
        // 所有科目信息
        Map<String, Map> allAcctM = new HashMap<String, Map>();
        // Accounts are indexed under "a" plus the account id. A line whose account is missing from
        // the index gets empty code and name strings.
        List<Map> allAcctLM = Util.getAllAcctDetailInfo();
        if (allAcctLM != null) {
            for (Map m : allAcctLM) {
                String cguid = MapUtils.getString(m, "cguid", "");
                allAcctM.put("a" + cguid, m);
            }
        }
        // 每个科目的所有辅助项信息（每个科目ID下挂载一个List<Map>形式）
        Map<String, List<Map>> allAcctAssistM = new HashMap<String, List<Map>>();
        // The assist types are grouped per account in query order, and that order fixes the order
        // in which assist names are joined for display.
        List<Map> allAcctAssistLM = Util.getAllAcctAssistInfo();
        if (allAcctAssistLM != null) {
            for (Map m : allAcctAssistLM) {
                List<Map> oneAcctAssists = new ArrayList<Map>();
                String cacctguid = MapUtils.getString(m, "cacctguid", "");
                Object o = allAcctAssistM.get("a" + cacctguid);
                if (o != null) {
                    oneAcctAssists = (List<Map>) o;
                } else {
                    allAcctAssistM.put("a" + cacctguid, oneAcctAssists);
                }
                oneAcctAssists.add(m);
            }
        }
        // 一次性取得所有分录涉及的辅助项数据（按辅助项类型分组）
        Map vouM = new HashMap();
        // The lines are passed under the key "voucherLine". The result is read below as a map
        // keyed by the lowercase id field name, each value mapping "a" plus an item id to that
        // item's row.
        vouM.put("voucherLine", pzList1);
        VouAssistDataService vads = new VouAssistDataService();
        Map allAssistM = vads.getAllAssistDatasInVou(vouM);
        // ---------------------------------------------------------------------------------
        if (pzList1 != null && pzList1.size() > 0) {
            for (Map m : pzList1) {
                String cAcctGUID = MapUtils.getString(m, "cacctguid");
                Map acctM = new HashMap();
                Object ao = allAcctM.get("a" + cAcctGUID);
                if (ao != null) {
                    acctM = (Map) ao;
                }
                String cAcctCode = MapUtils.getString(acctM, "ccode", "");
                String cAcctFullName = MapUtils.getString(acctM, "cfullname", "");
                List<Map> acctAssistLM = new ArrayList<Map>();
                Object o1 = allAcctAssistM.get("a" + cAcctGUID);
                if (o1 != null) {
                    acctAssistLM = (List<Map>) o1;
                }
                // 凭证列表和录入凭证界面上是否显示结算方式和结算号，n：不显示
                if ("n".equalsIgnoreCase(GL_ShowSettleType)) {
                    m.remove("csummdispname");
                    m.put("csummdispname", m.get("csummary"));
                } else {
                    String cSettleTypeGUID = MapUtils.getString(m, "csettletypeguid", "");
                    String cSettleNo = MapUtils.getString(m, "csettleno", "");
                    String cTranNo = MapUtils.getString(m, "ctranno", "");
                    String dTranDate = MapUtils.getString(m, "dtrandate", "");

                    // The settlement type name is looked up as a string under "a" plus the line's
                    // settle-type id, and an unknown id yields an empty name.
                    String cSettleTypeName = MapUtils.getString(allSettleTypeM, "a" + cSettleTypeGUID, "");
                    // 摘要按照显示信息进行显示0：完全显示，1：不显示交易日期，2：不显示结算方式、票据号、交易日期。
                    String newSummDispName = MapUtils.getString(m, "csummary", "");
                    boolean needTranDateFlag = true;
                    // The settlement name and number are appended only when the name is non-empty
                    // and GL_VouSummDisp is not "2". The number is added only if present. For
                    // example, summary "Rent", name "Cheque" and number "A12" give
                    // "Rent-Cheque-A12".
                    if ("".equals(cSettleTypeName) || "2".equals(GL_VouSummDisp)) {
                        needTranDateFlag = true;
                    } else {
                        needTranDateFlag = true;
                        newSummDispName += "-" + cSettleTypeName;
                        if (!"".equals(cSettleNo)) {
                            newSummDispName += "-" + cSettleNo;
                        }
                    }
                    // The transaction number is appended unless it is empty or GL_VouSummDisp is
                    // "2". Continuing the example, number "T9" gives "Rent-Cheque-A12-T9".
                    if (!"".equals(cTranNo) && !"2".equals(GL_VouSummDisp)) {
                        needTranDateFlag = true;
                        newSummDispName += "-" + cTranNo;
                    }
                    // The transaction date comes last and is dropped when GL_VouSummDisp is "1" or
                    // "2", so "1" keeps settlement and number but hides the date.
                    if (needTranDateFlag && !"".equals(dTranDate) && !"1".equals(GL_VouSummDisp) && !"2".equals(GL_VouSummDisp)) {
                        newSummDispName += "-" + dTranDate;
                    }
                    m.remove("csummdispname");
                    m.put("csummdispname", newSummDispName);
                }
                // 凭证列表和录入凭证界面上科目显示方式
                String cAcctDispName = "";
                // When notControlAcctDisp is false, GL_ShowFAccount picks the format. With code
                // "1001" and full name "Cash", value 1 gives "1001-Cash", 2 gives "Cash" and 3
                // gives "1001". A value outside 1 to 6 leaves cacctdispname as the row had it.
                if (notControlAcctDisp != true) {
                    if ("1".equals(GL_ShowFAccount)) {// 1：科目编码+科目全名；
                        m.remove("cacctdispname");
                        m.put("cacctdispname", cAcctCode + "-" + cAcctFullName);
                    } else if ("2".equals(GL_ShowFAccount)) {// 2：科目全名，
                        m.remove("cacctdispname");
                        m.put("cacctdispname", cAcctFullName);
                    } else if ("3".equals(GL_ShowFAccount)) {// 3：科目编码；
                        m.remove("cacctdispname");
                        m.put("cacctdispname", cAcctCode);
                    } else if ("5".equals(GL_ShowFAccount) || "6".equals(GL_ShowFAccount) || "4".equals(GL_ShowFAccount)) {
                        // 4：科目编码+科目全名+所有助记项名称；
                        // 5：所有助记项名称；
                        // 6：科目全名+所有助记项名称。
                        m.remove("cacctdispname");
                        String cAssistNames = "";
                        // 是否已拼接过辅助项
                        boolean flag = false;
                        // Walks the account's assist types in order and appends one name per type
                        // that has a value on this line. flag marks whether a "-" separator is
                        // needed before the next name.
                        if (acctAssistLM != null && acctAssistLM.size() > 0) {
                            for (Map am : acctAssistLM) {
                                // 依次取出该科目的每种辅助项类型
                                String cSQLTableName = MapUtils.getString(am, "csqltablename");
                                String cIDFieldName = MapUtils.getString(am, "cidfieldname");

                                // A type counts only when it has a table name and an id field, and
                                // the line holds a non-empty value under that field name in
                                // lowercase, since the row maps use lowercase keys.
                                if (cSQLTableName != null && !"".equals(cSQLTableName) && cIDFieldName != null && !"".equals(cIDFieldName) && m.get(cIDFieldName.toLowerCase()) != null && !"".equals(m.get(cIDFieldName.toLowerCase()))) {
                                    String cAssistItemGUID = MapUtils.getString(m, cIDFieldName.toLowerCase());
                                    // 获取某科目某种辅助项类型ID中的某辅助项ID具体信息
                                    Map assistItem = null;
                                    Object oo = allAssistM.get(cIDFieldName.toLowerCase()); // 从allAssistM中取得某特定辅助项类型的所有辅助项数据
                                    Map oneKindAssistM = new HashMap();
                                    if (oo != null) {
                                        // 如果该辅助项已经删除，则为null，需要进行处理！
                                        oneKindAssistM = (Map) oo;
                                    }
                                    // An id that is missing from the loaded assist data, for
                                    // example a deleted item, leaves assistItem null, and that
                                    // type adds nothing to the names.
                                    Object ooo = oneKindAssistM.get("a" + cAssistItemGUID); // 根据辅助项ID在oneKindAssistM把该辅助项所对应的一条数据信息取出
                                    if (ooo != null) {
                                        assistItem = (Map) ooo;
                                    }
                                    // ___________________________________________________________________

                                    if (assistItem != null) {
                                        String cSpec = "";
                                        if ("cm_material".equalsIgnoreCase(cSQLTableName)) {
                                            // 物料规格型号
                                            cSpec = MapUtils.getString(assistItem, "cspec", "");
                                        }
                                        // GL_ShowFAcItem selects the text per item. "cname" gives
                                        // the name, "short" gives code-short name (falling back to
                                        // the name), "full" gives code-name, and "ccode" gives the
                                        // code. Any other value adds nothing. With "full",
                                        // customer C01 "North" and department D02 "Sales" give
                                        // "C01-North-D02-Sales".
                                        if ("cname".equalsIgnoreCase(GL_ShowFAcItem)) {
                                            // 显示名称
                                            if (!flag) {
                                                cAssistNames += MapUtils.getString(assistItem, "cname", "");
                                                flag = true;
                                            } else {
                                                cAssistNames += "-" + MapUtils.getString(assistItem, "cname", "");
                                            }
                                            // When GL_ShowVouMatSpec is "y", a material item's
                                            // specification is appended in parentheses right after
                                            // that item, except in "ccode" mode.
                                            if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                                cAssistNames += "(" + cSpec + ")";
                                            }
                                        } else if ("short".equalsIgnoreCase(GL_ShowFAcItem)) {
                                            // 显示编码+简称
                                            if (!flag) {
                                                cAssistNames += MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "csname", MapUtils.getString(assistItem, "cname", ""));
                                                flag = true;
                                            } else {
                                                cAssistNames += "-" + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "csname", MapUtils.getString(assistItem, "cname", ""));
                                            }
                                            if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                                cAssistNames += "(" + cSpec + ")";
                                            }
                                        } else if ("full".equalsIgnoreCase(GL_ShowFAcItem)) {
                                            // 显示编码+全名
                                            if (!flag) {
                                                cAssistNames += MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "cname", "");
                                                flag = true;
                                            } else {
                                                cAssistNames += "-" + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "cname", "");
                                            }
                                            if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                                cAssistNames += "(" + cSpec + ")";
                                            }
                                        } else if ("ccode".equalsIgnoreCase(GL_ShowFAcItem)) {
                                            // 显示编码
                                            if (!flag) {
                                                cAssistNames += MapUtils.getString(assistItem, "ccode", "");
                                                flag = true;
                                            } else {
                                                cAssistNames += "-" + MapUtils.getString(assistItem, "ccode", "");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Value 5 shows the assist names alone (possibly empty). Value 6 shows
                        // full name plus "-names", and value 4 shows code-fullname plus "-names".
                        // The "-" joiner is skipped when no names were built, so 4 with none gives
                        // "1001-Cash".
                        if ("5".equals(GL_ShowFAccount)) {
                            m.put("cacctdispname", cAssistNames);
                        } else if ("6".equals(GL_ShowFAccount)) {
                            m.put("cacctdispname", cAcctFullName + ("".equals(cAssistNames) ? "" : "-" + cAssistNames));
                        } else if ("4".equals(GL_ShowFAccount)) {
                            m.put("cacctdispname", cAcctCode + "-" + cAcctFullName + ("".equals(cAssistNames) ? "" : "-" + cAssistNames));
                        }
                    }
                } else {
                    // When notControlAcctDisp is true, the preference is ignored and the text is
                    // always code-fullname followed by any assist names, built with the same
                    // per-type rules as above.
                    cAcctDispName = cAcctCode + "-" + cAcctFullName;
                    String cAssistNames = "";
                    // 是否已拼接过辅助项
                    boolean flag = false;
                    if (acctAssistLM != null && acctAssistLM.size() > 0) {
                        for (Map am : acctAssistLM) {
                            // 依次取出该科目的每种辅助项类型
                            String cSQLTableName = MapUtils.getString(am, "csqltablename");
                            String cIDFieldName = MapUtils.getString(am, "cidfieldname");

                            // 取出来之后有值的时候再进行处理！
                            if (cSQLTableName != null && !"".equals(cSQLTableName) && cIDFieldName != null && !"".equals(cIDFieldName) && m.get(cIDFieldName.toLowerCase()) != null && !"".equals(m.get(cIDFieldName.toLowerCase()))) {
                                String cAssistItemGUID = MapUtils.getString(m, cIDFieldName.toLowerCase());
                                // 获取某科目某种辅助项类型ID中的某辅助项ID具体信息
                                Map assistItem = null;
                                Object oo = allAssistM.get(cIDFieldName.toLowerCase()); // 从allAssistM中取得某特定辅助项类型的所有辅助项数据
                                Map oneKindAssistM = new HashMap();
                                if (oo != null) {
                                    // 如果该辅助项已经删除，则为null，需要进行处理！
                                    oneKindAssistM = (Map) oo;
                                }
                                Object ooo = oneKindAssistM.get("a" + cAssistItemGUID); // 根据辅助项ID在oneKindAssistM把该辅助项所对应的一条数据信息取出
                                if (ooo != null) {
                                    assistItem = (Map) ooo;
                                }
                                // ___________________________________________________________________

                                if (assistItem != null) {
                                    String cSpec = "";
                                    if ("cm_material".equalsIgnoreCase(cSQLTableName)) {
                                        // 物料规格型号
                                        cSpec = MapUtils.getString(assistItem, "cspec", "");
                                    }
                                    // GL_ShowFAcItem selects the item text the same way as in the
                                    // preference-driven branch.
                                    if ("cname".equalsIgnoreCase(GL_ShowFAcItem)) {
                                        // 显示名称
                                        if (!flag) {
                                            cAssistNames += MapUtils.getString(assistItem, "cname", "");
                                            flag = true;
                                        } else {
                                            cAssistNames += "-" + MapUtils.getString(assistItem, "cname", "");
                                        }
                                        if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                            cAssistNames += "(" + cSpec + ")";
                                        }
                                    } else if ("short".equalsIgnoreCase(GL_ShowFAcItem)) {
                                        // 显示编码+简称
                                        if (!flag) {
                                            cAssistNames += MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "csname", MapUtils.getString(assistItem, "cname", ""));
                                            flag = true;
                                        } else {
                                            cAssistNames += "-" + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "csname", MapUtils.getString(assistItem, "cname", ""));
                                        }
                                        if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                            cAssistNames += "(" + cSpec + ")";
                                        }
                                    } else if ("full".equalsIgnoreCase(GL_ShowFAcItem)) {
                                        // 显示编码+全名
                                        if (!flag) {
                                            cAssistNames += MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "cname", "");
                                            flag = true;
                                        } else {
                                            cAssistNames += "-" + MapUtils.getString(assistItem, "ccode", "") + "-" + MapUtils.getString(assistItem, "cname", "");
                                        }
                                        if ("y".equalsIgnoreCase(GL_ShowVouMatSpec) && !"".equals(cSpec)) {
                                            cAssistNames += "(" + cSpec + ")";
                                        }
                                    } else if ("ccode".equalsIgnoreCase(GL_ShowFAcItem)) {
                                        // 显示编码
                                        if (!flag) {
                                            cAssistNames += MapUtils.getString(assistItem, "ccode", "");
                                            flag = true;
                                        } else {
                                            cAssistNames += "-" + MapUtils.getString(assistItem, "ccode", "");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    m.remove("cacctdispname");
                    // For example, "1001-Cash" with names "C01-North" becomes
                    // "1001-Cash-C01-North", and with no names it stays "1001-Cash".
                    m.put("cacctdispname", cAcctDispName + ("".equals(cAssistNames) ? "" : "-" + cAssistNames));
                }
            }
        }// 实现根据不同设置显示列表凭证科目、摘要等！
    }

    /**
     * Turns the query-form keys of queryM into voucher-level conditions appended to a fixed
     * from/where base, starting from "where 0=0" so each filter can begin with " and". Empty or
     * missing keys add nothing. The exception is vouState, where empty means no rows. Unless
     * radio1 is byDate, sYear, sMonth, eYear and eMonth must already be set, as they are parsed
     * without checks.
     */
    private static StringBuffer getVouMainSqlByParam(Map queryM) {
        StringBuffer sql = new StringBuffer();
        sql.append(" from V_GL_Voucher vgva inner join GL_VoucherType gvt on vgva.cVouTypeGUID=gvt.cGUID inner join aos_rms_user pus on vgva.cCreatorGUID=pus.cGUID left outer join gl_voucherline glvcl on vgva.cGUID=glvcl.cVouGUID and glvcl.iRows=1 where 0=0 ");
        String origin = queryM.get("origin") == null ? "" : queryM.get("origin").toString();
        String ftc = MapUtils.getString(queryM,"ftc");
        // ftc "true" limits the list to vouchers with itaxsign 1.
        if("true".equals(ftc)){
        	sql.append(" and vgva.itaxsign=1 ");
        }
        // origin takes priority over ly. "VIVOVT" (compared without case) expands to the three
        // system types VI, VO and VT; any other value is an exact cSysType match.
        if (origin.length() != 0) {
            if ("VIVOVT".equalsIgnoreCase(origin)) {
                sql.append(" and vgva.cSysType in('VI','VO','VT') ");
            } else {
                sql.append(" and vgva.cSysType='").append(sqlText(origin)).append("'");
            }

        } else {
            // 凭证来源
            String ly = queryM.get("ly") == null ? "" : queryM.get("ly").toString();
            if (ly.length() != 0) {
                sql.append(" and vgva.cSysType='").append(sqlText(ly)).append("'");
            }
        }
        // 凭证类别
        String vouType = queryM.get("vouType") == null ? "" : queryM.get("vouType").toString();
        if (vouType.length() != 0) {
            sql.append(" and cVouTypeGUID='").append(sqlText(vouType)).append("' ");
        }
        // 日期：radio1=byDate 按日期范围，否则按期间
        String radio1 = MapUtils.getString(queryM, "radio1", "");
        // byDate filters on dVouDate with inclusive bounds, and either bound may be omitted.
        // Otherwise the period range is compared as iYear*12+iMonth. For example, year 1 month 3
        // to year 1 month 5 gives 15 to 17 inclusive.
        if ("byDate".equalsIgnoreCase(radio1)) {
            String startDate = MapUtils.getString(queryM, "dateRange_from", "");
            String endDate = MapUtils.getString(queryM, "dateRange_to", "");
            if (!"".equals(startDate)) {
                sql.append(" and dVouDate>='").append(sqlText(startDate)).append("'");
            }
            if (!"".equals(endDate)) {
                sql.append(" and dVouDate<='").append(sqlText(endDate)).append("'");
            }
        } else {
            // A missing period key here throws a NullPointerException, and a non-numeric one a
            // NumberFormatException. The callers fill these keys beforehand.
            int sYear = Integer.parseInt(queryM.get("sYear").toString());
            int sMonth = Integer.parseInt(queryM.get("sMonth").toString());
            sql.append(" and iYear*12+iMonth>=").append((sYear * 12 + sMonth));
            int eYear = Integer.parseInt(queryM.get("eYear").toString());
            int eMonth = Integer.parseInt(queryM.get("eMonth").toString());
            sql.append(" and iYear*12+iMonth<=").append((eYear * 12 + eMonth));
        }
        // 凭证制单人
        String Creator = queryM.get("Creator") == null ? "" : queryM.get("Creator").toString();
        if (Creator.length() != 0) {
            sql.append(" and cCreatorGUID='").append(sqlText(Creator)).append("'");
        }
        // 凭证出纳
        String Cashier = queryM.get("Cashier") == null ? "" : queryM.get("Cashier").toString();
        if (Cashier.length() != 0) {
            sql.append(" and cCashierGUID='").append(sqlText(Cashier)).append("'");
        }
        // 凭证审核人
        String Auditor = queryM.get("Auditor") == null ? "" : queryM.get("Auditor").toString();
        if (Auditor.length() != 0) {
            sql.append(" and cAuditorGUID='").append(sqlText(Auditor)).append("'");
        }
        // 凭证编号
        String minCode = queryM.get("minCode") == null ? "" : queryM.get("minCode").toString();
        // The voucher code range compares cCode cast to an integer, so "9" falls below "10"
        // instead of sorting as text.
        if (minCode.length() != 0) {
            sql.append(" and cast(vgva.cCode as integer)>='").append(sqlText(minCode)).append("'");
        }
        String maxCode = queryM.get("maxCode") == null ? "" : queryM.get("maxCode").toString();
        if (maxCode.length() != 0) {
            sql.append(" and cast(vgva.cCode as integer)<='").append(sqlText(maxCode)).append("'");
        }
        // 附件张数
        String affixNum = queryM.get("affixNum") == null ? "" : queryM.get("affixNum").toString();
        // The attachment count must have at most 5 characters after trimming and be at most 32767.
        // Otherwise a CodeException with the same message key is thrown. Text that Long.parseLong
        // cannot read throws a NumberFormatException.
        if (affixNum.length() != 0) {
            if (affixNum.trim().length() > 5) {
                throw new CodeException("finance_gl_voucher.query1", new String[] { });
            }
            if (Long.parseLong(affixNum.trim()) > 32767L) {
                throw new CodeException("finance_gl_voucher.query1", new String[] { });
            }
            sql.append(" and iAffix='").append(affixNum).append("'");
        }
        // 过账状态
        String postState = queryM.get("postState") == null ? "" : queryM.get("postState").toString();
        // Post state uses the presence of cPosterGUID. Values other than unPost and post add no
        // condition.
        if (postState.length() != 0) {
            // cPosterGUID 过账人
            if ("unPost".equalsIgnoreCase(postState)) {
                sql.append(" and cPosterGUID is null");
            } else if ("post".equalsIgnoreCase(postState)) {
                sql.append(" and cPosterGUID is not null");
            }
        }
        // 审核状态
        String auditState = queryM.get("auditState") == null ? "" : queryM.get("auditState").toString();
        // Audit state uses the presence of cAuditorGUID. Values other than unAudit and audit add
        // nothing.
        if (auditState.length() != 0) {
            // cAuditorGUID 审核人GUID
            if ("unAudit".equalsIgnoreCase(auditState)) {
                sql.append(" and cAuditorGUID is null");
            }
            if ("audit".equalsIgnoreCase(auditState)) {
                sql.append(" and cAuditorGUID is not null");
            }
        }
        // 凭证状态
        String vouState = queryM.get("vouState") == null ? "" : queryM.get("vouState").toString();
        // An empty or missing vouState, or "noexist", adds "1=2", so the list is empty. "-1" means
        // any status, and any other value is an exact iStatus match.
        if ("".equals(vouState) || "noexist".equalsIgnoreCase(vouState)) {
            // 无此状态
            sql.append(" and 1=2 ");
        } else if (vouState.length() != 0 && !"-1".equals(vouState)) {
            sql.append(" and vgva.iStatus='").append(sqlText(vouState)).append("' ");
        }
        // 出纳状态
        String cashState = queryM.get("cashState") == null ? "" : queryM.get("cashState").toString();
        // Cashier state uses the presence of cCashierGUID in the same way as the audit state.
        if (cashState.length() != 0) {
            // cCashierGUID 出纳人GUID
            if ("unCash".equalsIgnoreCase(cashState)) {
                sql.append(" and cCashierGUID is null");
            }
            if ("cash".equalsIgnoreCase(cashState)) {
                sql.append(" and cCashierGUID is not null");
            }
        }
        // 凭证是否有现金流量信息
        String hasCF = queryM.get("hasCF") == null ? "" : queryM.get("hasCF").toString();
        // hasCF "has" or "no" keeps vouchers with or without at least one cash-flow row. Other
        // values add nothing.
        if (hasCF.length() != 0) {
            if ("has".equalsIgnoreCase(hasCF)) {
                sql.append(" and exists(select 1 from gl_voucherlinecashflow gvcf where gvcf.cvouguid=vgva.cguid)");
            } else if ("no".equalsIgnoreCase(hasCF)) {
                sql.append(" and not exists(select 1 from gl_voucherlinecashflow gvcf where gvcf.cvouguid=vgva.cguid)");
            }
        }

        return sql;
    }

    /**
     * Returns just the joins and "where 0=0", with no filters, for the id-list query. Its joins
     * match getVouMainSqlByParam, so later fragments can refer to the same aliases vgva, gvt and
     * glvcl.
     */
    private static StringBuffer getVouMainSqlByParamByCoQqury(Map queryM) {
        StringBuffer sql = new StringBuffer();
        sql.append(" from V_GL_Voucher vgva inner join GL_VoucherType gvt on vgva.cVouTypeGUID=gvt.cGUID inner join aos_rms_user pus on vgva.cCreatorGUID=pus.cGUID left outer join gl_voucherline glvcl on vgva.cGUID=glvcl.cVouGUID and glvcl.iRows=1 where 0=0 ");
        return sql;
    }

    /*
     * 按分录拼查询条件
     */
    private static StringBuffer getVouSubSqlByparam(Map queryM) {
        // Every line filter sits inside one EXISTS correlated on the voucher id, so a voucher
        // matches only if a single line meets all line filters together. The fragment opens here
        // and is closed by the ")" appended after the last filter.
        StringBuffer sql_vl = new StringBuffer(" and exists(select 1 from GL_VoucherLine VL  LEFT OUTER JOIN dbo.GL_Account A ON VL.cAcctGUID = A.cGUID LEFT OUTER JOIN dbo.GL_Currency C ON VL.cCurGUID = C.cGUID where vgva.cguid=vl.cvouguid ");
        String customer = queryM.get("customer") == null ? "" : queryM.get("customer").toString();
        if (customer.length() != 0) {
            // The customer, supplier, department, employee, material and storehouse filters each
            // compare one line column to the escaped value.
            sql_vl.append(" and cCustGUID = '").append(sqlText(customer)).append("'");
        }
        String supplier = queryM.get("supplier") == null ? "" : queryM.get("supplier").toString();
        if (supplier.length() != 0) {
            sql_vl.append(" and cSupGUID = '").append(sqlText(supplier)).append("'");
        }
        String department = queryM.get("department") == null ? "" : queryM.get("department").toString();
        if (department.length() != 0) {
            sql_vl.append(" and cDeptGUID = '").append(sqlText(department)).append("'");
        }
        String employee = queryM.get("employee") == null ? "" : queryM.get("employee").toString();
        if (employee.length() != 0) {
            sql_vl.append(" and cEmpGUID = '").append(sqlText(employee)).append("'");
        }
        String material = queryM.get("material") == null ? "" : queryM.get("material").toString();
        if (material.length() != 0) {
            sql_vl.append(" and cMateGUID = '").append(sqlText(material)).append("'");
        }
        String storehouse = queryM.get("storehouse") == null ? "" : queryM.get("storehouse").toString();
        if (storehouse.length() != 0) {
            sql_vl.append(" and cStorGUID = '").append(sqlText(storehouse)).append("'");
        }
        // 自定义辅助核算
        String seldefine = "";
        String item = "";
        String zdyXmLine = "";
        seldefine = queryM.get("seldefine") == null ? "" : queryM.get("seldefine").toString();
        item = queryM.get("item") == null ? "" : queryM.get("item").toString();
        // 根据自定义辅助项确定辅助项GUID:1-10
        if (seldefine.length() > 0) {
            // 自定义辅助核算对应GUID
            if ("000000000000000005".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID1";
            } else if ("000000000000000006".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID2";
            } else if ("000000000000000007".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID3";
            } else if ("000000000000000008".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID4";
            } else if ("000000000000000009".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID5";
            } else if ("000000000000000010".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID6";
            } else if ("000000000000000011".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID7";
            } else if ("000000000000000012".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID8";
            } else if ("000000000000000013".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID9";
            } else if ("000000000000000014".equals(seldefine)) {
                zdyXmLine = "cAccItemGUID10";
            }
        }
        // item "all" only requires that the chosen column be non-null, and any other non-empty
        // item must equal it. For example, seldefine "000000000000000007" with item "all" adds
        // "cAccItemGUID3 is not null".
        if (zdyXmLine.length() > 0 && item.length() > 0 && !"all".equals(item)) {
            sql_vl.append(" and " + zdyXmLine + " = '").append(sqlText(item)).append("'");
        } else if (zdyXmLine.length() > 0 && item.length() > 0 && "all".equals(item)) {
            sql_vl.append(" and " + zdyXmLine + " is not null ");
        }
        String project = queryM.get("project") == null ? "" : queryM.get("project").toString();
        if (project.length() != 0) {
            sql_vl.append(" and cProjectGUID = '").append(sqlText(project)).append("'");
        }
        String cSummary = queryM.get("cSummary") == null ? "" : queryM.get("cSummary").toString().trim();
        // The summary text goes through Util.tranSqlData instead of sqlText before it is placed in
        // a LIKE '%...%' pattern, so it matches anywhere in cSummary.
        cSummary = Util.tranSqlData(cSummary);
        if (cSummary.length() != 0) {
            sql_vl.append(" and cSummary like '%").append(cSummary).append("%'");
        }
        String cAcctGUID = queryM.get("cAcctGUID") == null ? "" : queryM.get("cAcctGUID").toString().trim();
        if (cAcctGUID.length() != 0) {
            // The chosen account is turned into its code and matched as a prefix, so child
            // accounts are included. Code "1002" also matches "100201".
            Map acctM = Util.getAcctInfo(queryM.get("cAcctGUID").toString().trim());
            String cAcctCode = MapUtils.getString(acctM, "ccode", "");
            sql_vl.append(" and A.cCode like '").append(cAcctCode).append("%'");
        }
        // 结算方式
        String cSettleTypeGUID = queryM.get("settmode") == null ? "" : queryM.get("settmode").toString();
        if (cSettleTypeGUID.length() != 0) {
            sql_vl.append(" and cSettleTypeGUID = '").append(sqlText(cSettleTypeGUID)).append("'");
        }
        // 票据号
        String cSettleNo = queryM.get("settno") == null ? "" : queryM.get("settno").toString().trim();
        // The settlement number is trimmed, passed through Util.tranSqlData and then compared for
        // exact equality.
        cSettleNo = Util.tranSqlData(cSettleNo);
        if (cSettleNo.length() != 0) {
            sql_vl.append(" and cSettleNo = '").append(cSettleNo).append("'");
        }
        // 金额
        String je_q = (queryM.get("je_q") == null ? "" : queryM.get("je_q").toString());
        String je_z = (queryM.get("je_z") == null ? "" : queryM.get("je_z").toString());
        // The amount range applies to a non-zero debit or a non-zero credit, with inclusive
        // bounds, and either bound may be omitted. With 100 to 500, a line with debit 0 and credit
        // 300 matches through its credit side. Non-numeric text throws a NumberFormatException.
        if (je_q.length() != 0 && je_z.length() != 0) {
            Double query_je_q = Double.parseDouble(je_q);
            Double query_je_z = Double.parseDouble(je_z);
            sql_vl.append(" and ((iDebitAMT!=0 and iDebitAMT>=").append(query_je_q).append(" and iDebitAMT<=").append(query_je_z).append(") or (iCreditAMT!=0 and iCreditAMT>=").append(query_je_q).append(" and iCreditAMT<=").append(query_je_z).append("))");
        } else if (je_q.length() != 0 && je_z.length() == 0) {
            Double query_je_q = Double.parseDouble(je_q);
            sql_vl.append(" and ((iDebitAMT!=0 and iDebitAMT>=").append(query_je_q).append(") or (iCreditAMT!=0 and iCreditAMT>=").append(query_je_q).append("))");
        } else if (je_q.length() == 0 && je_z.length() != 0) {
            Double query_je_z = Double.parseDouble(je_z);
            sql_vl.append(" and ((iDebitAMT!=0 and iDebitAMT<=").append(query_je_z).append(") or (iCreditAMT!=0 and iCreditAMT<=").append(query_je_z).append("))");
        }
        // 外币金额
        String wbje_q = queryM.get("wbje_q") == null ? "" : queryM.get("wbje_q").toString();
        String wbje_z = queryM.get("wbje_z") == null ? "" : queryM.get("wbje_z").toString();
        // The foreign-currency range follows the same rules on the _F amount columns.
        if (wbje_q.length() != 0 && wbje_z.length() != 0) {
            Double query_wbje_q = Double.parseDouble(wbje_q);
            Double query_wbje_z = Double.parseDouble(wbje_z);
            sql_vl.append(" and ((iDebitAMT_F!=0 and iDebitAMT_F>=").append(query_wbje_q).append(" and iDebitAMT_F<=").append(query_wbje_z).append(") or (iCreditAMT_F!=0 and iCreditAMT_F>=").append(query_wbje_q).append(" and iCreditAMT_F<=").append(query_wbje_z).append("))");
        } else if (wbje_q.length() != 0 && wbje_z.length() == 0) {
            Double query_wbje_q = Double.parseDouble(wbje_q);
            sql_vl.append(" and ((iDebitAMT_F!=0 and iDebitAMT_F>=").append(query_wbje_q).append(") or (iCreditAMT_F!=0 and iCreditAMT_F>=").append(query_wbje_q).append("))");
        } else if (wbje_q.length() == 0 && wbje_z.length() != 0) {
            Double query_wbje_z = Double.parseDouble(wbje_z);
            sql_vl.append(" and ((iDebitAMT_F!=0 and iDebitAMT_F<=").append(query_wbje_z).append(") or (iCreditAMT_F!=0 and iCreditAMT_F<=").append(query_wbje_z).append("))");
        }

        // 币种
        String currency = queryM.get("currency") == null ? "" : queryM.get("currency").toString();
        if (currency.length() != 0) {
            // currency compares the line currency's iNative flag, not a currency id.
            sql_vl.append(" and C.iNative='").append(sqlText(currency)).append("'");
        }
        // showForBidden 默认为1：不显示被封存科目
        String showForBidden = queryM.get("showForBidden") == null ? "1" : queryM.get("showForBidden").toString();
        if ("1".equalsIgnoreCase(showForBidden)) {
            sql_vl.append(" and (A.iStatus!=2 or A.iStatus is null) ");
        }
        // This ")" closes the line EXISTS. Everything after it is a separate voucher-level
        // condition.
        sql_vl.append(")");
        // 现金银行科目凭证
        String cashBankAcctOnly = queryM.get("cashBankAcctOnly") == null ? "" : queryM.get("cashBankAcctOnly").toString();
        // This is a second, independent EXISTS, so the cash or bank line may differ from the line
        // that met the filters above.
        if (cashBankAcctOnly.length() != 0 && "true".equals(cashBankAcctOnly)) {
            sql_vl.append(" and exists(select 1 from GL_VoucherLine VL LEFT OUTER JOIN GL_Account A ON VL.cAcctGUID = A.cGUID where vgva.cGUID=VL.cVouGUID and (A.iCash=1 or A.iBank=1))");
        }
        return sql_vl;
    }

    /*
     * 按分录拼查询条件（无附加条件）
     */
    private static StringBuffer getVouSubSqlByparamByCoQqury(Map queryM) {
        // Requires only that the voucher have at least one line; the "where 0=0" is closed by the
        // appended ")".
        StringBuffer sql_vl = new StringBuffer(" and vgva.cGUID in (select DISTINCT VL.cVouGUID from V_GL_VoucherLine VL where 0=0");
        sql_vl.append(")");
        return sql_vl;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal. For example, a'b
     * becomes a''b. A null becomes the text "null" through String.valueOf.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Splits on commas, trims each part, strips one pair of surrounding single quotes, then
     * re-quotes each part escaped. For example, "'x1', x2" becomes "'x1','x2'". Empty parts become
     * ''.
     */
    private static String sqlTextList(String values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values.split(",")) {
            String t = v.trim();
            if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) {
                t = t.substring(1, t.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(sqlText(t)).append("'");
        }
        return sb.toString();
    }

    /**
     * 根据用户GUID获取该用户不能看见的凭证GUID查询语句
     *
     * @param userGUID
     * @return
     */
    public static String getAllPzGUIDSbyUserGUID(String userGUID) {
        // A null or empty user falls back to the current session user, and the period arguments
        // "-1" mean the exclusion covers all periods.
        if (userGUID == null || "".equals(userGUID)) {
            userGUID = SessionHelper.getCurrentUserId();
        }
        return getAllPzGUIDSbyUserGUID(userGUID, "-1", "-1");// 存放不能看的凭证GUID
    }

    /**
     * 根据用户GUID获取该用户不能看见的凭证GUID查询语句，iYear和iMonth均不为-1时只在该期间内排除，否则为全期间。
     *
     * @param userGUID
     * @param iYear
     * @param iMonth
     * @return
     */
    public static String getAllPzGUIDSbyUserGUID(String userGUID, String iYear, String iMonth) {
        // Builds a one-column SQL select of voucher ids the user must not see, from the enabled
        // data-right rules that are global or assigned to the user. Main-table rules cover
        // accounts, creators and voucher types; assist rules cover line assist columns. Any
        // voucher with at least one offending line is excluded. The result passes through
        // unTagSql, so rule conditions may use @sys[...] tags. Year and month, when both differ
        // from "-1", limit the offending lines to vouchers of that period.
        DbSvr dbSvr = DbSvr.getDbService(null);
        boolean assistItemFlag = false;// 是否存在辅助项的权限条件
        boolean noRightAtAll = false;// 完全没有权限！
        // 取全局规则及分配给该用户的规则
        String sql_R = new StringBuilder().append("select d.cidfieldname cDataItem, c.centityguid tablename, b.cformula condition  " + "from AOS_DR_RULE b  " + "left join aos_dr_item c on c.cguid=b.citemguid  " + "left join gl_acctitemtype d on lower(d.csqltablename)=lower(c.centityguid) " + "where b.ienable=1 and (b.iglobal=1 or b.cguid IN(" + "select a.cruleguid from aos_dr_rule_user a " + "where a.cuserguid='").append(sqlText(userGUID)).append("'").append("))").append(" order by b.iprior desc").toString();
        dbSvr.getListResult(sql_R);

        Map assistItemDataRightM = new HashMap();
        List<Map> assistItemDataRightList = new ArrayList<Map>();
        Map acctDataRightM = new HashMap();
        List<Map> acctDataRightList = new ArrayList<Map>();// 存放可访问科目
        Map operatorM = new HashMap();
        Map cVouTypeM = new HashMap();
        List<Map> dataRightList = dbSvr.getListResult(sql_R);
        Map hasFlagM = new HashMap();
        if (dataRightList != null && dataRightList.size() > 0) {
            for (Map m : dataRightList) {
                // Rules with an empty condition or table are ignored entirely.
                if ("".equals(MapUtils.getString(m, "condition", "")) || "".equals(MapUtils.getString(m, "tablename", ""))) {
                    continue;
                }
                String tablename = MapUtils.getString(m, "tablename");
                String condition = MapUtils.getString(m, "condition");
                String cDataItem = MapUtils.getString(m, "cDataItem");
                // hasFlagM keeps only the first, highest-priority rule per main table (keyed by
                // lowercase table name) or per assist column (keyed by lowercase column). Later
                // duplicates are skipped, so at most one rule per key is used.
                if (cDataItem == null && !"cm_project".equalsIgnoreCase(tablename)) {// 主表！
                    // 过滤相同的权限条件！
                    if ("1".equals(MapUtils.getString(hasFlagM, tablename.toLowerCase(), ""))) {
                        continue;
                    } else {
                        hasFlagM.put(tablename.toLowerCase(), "1");
                    }
                } else {
                    // cm_project rules are treated as assist rules on the line column
                    // cProjectGUID, even though the join gives them no cDataItem.
                    if ("cm_project".equalsIgnoreCase(tablename)) {
                        cDataItem = "cProjectGUID";
                    }
                    // 过滤相同的权限条件！
                    if ("1".equals(MapUtils.getString(hasFlagM, cDataItem.toLowerCase(), ""))) {
                        continue;
                    } else {
                        hasFlagM.put(cDataItem.toLowerCase(), "1");
                    }
                }

                if (cDataItem == null && !"cm_project".equalsIgnoreCase(tablename)) {
                    // 没有辅助项的条件：科目、操作人、凭证类别
                    if (!"".equals(MapUtils.getString(m, "condition", "")) && "gl_account".equalsIgnoreCase(tablename)) {// 科目
                        if (acctDataRightM.get("conditon") == null) {
                            acctDataRightM.put("condition", MapUtils.getString(m, "condition"));
                        } else {
                            if ("".equals(acctDataRightM.get("conditon").toString())) {
                                acctDataRightM.remove("condition");
                                acctDataRightM.put("condition", MapUtils.getString(m, "condition"));
                            } else {
                                String c = acctDataRightM.get("conditon").toString();
                                c += " or " + MapUtils.getString(m, "condition");
                                acctDataRightM.remove("condition");
                                acctDataRightM.put("condition", c);
                            }
                        }
                    } else if ("aos_rms_user".equalsIgnoreCase(tablename)) {// 操作人
                        if (operatorM.get("conditon") == null) {
                            operatorM.put("condition", MapUtils.getString(m, "condition"));
                        } else {
                            if ("".equals(operatorM.get("conditon").toString())) {
                                operatorM.remove("condition");
                                operatorM.put("condition", MapUtils.getString(m, "condition"));
                            } else {
                                String c = operatorM.get("conditon").toString();
                                c += " or " + MapUtils.getString(m, "condition");
                                operatorM.remove("condition");
                                operatorM.put("condition", c);
                            }
                        }
                    } else if ("gl_vouchertype".equalsIgnoreCase(tablename)) {
                        if (cVouTypeM.get("conditon") == null) {
                            cVouTypeM.put("condition", MapUtils.getString(m, "condition"));
                        } else {
                            if ("".equals(cVouTypeM.get("conditon").toString())) {
                                cVouTypeM.remove("condition");
                                cVouTypeM.put("condition", MapUtils.getString(m, "condition"));
                            } else {
                                String c = cVouTypeM.get("conditon").toString();
                                c += " or " + MapUtils.getString(m, "condition");
                                cVouTypeM.remove("condition");
                                cVouTypeM.put("condition", c);
                            }
                        }
                    }
                    continue;
                } else {// 含辅助项的条件，按辅助项字段分组

                    // Assist conditions are grouped per assist column, each with its rule table
                    // and condition, and assistItemFlag records that at least one exists.
                    if (assistItemDataRightM.get(cDataItem) == null) {
                        Map mm = new HashMap();
                        mm.put("tablename", tablename);
                        mm.put("condition", condition);
                        assistItemDataRightM.put(cDataItem, mm);
                    } else {
                        // 合并条件
                        Map mm = (Map) assistItemDataRightM.get(cDataItem);
                        String t = MapUtils.getString(mm, "tablename");
                        String c = MapUtils.getString(mm, "condition");
                        if (t == null) {
                            mm.put("tablename", tablename);
                        } else if ("".equals(t)) {
                            mm.remove("tablename");
                            mm.put("tablename", tablename);
                        }

                        if (c == null) {
                            mm.put("condition", condition);
                        } else if ("".equals(t)) {
                            mm.remove("condition");
                            mm.put("condition", condition);
                        } else {
                            c += " or " + condition;
                            mm.remove("condition");
                            mm.put("condition", c);
                        }
                    }
                    assistItemFlag = true;
                }
            }
        }
        // Flattens the grouped assist rules into a list, dropping any entry whose table or
        // condition ended up empty.
        for (Object o : assistItemDataRightM.keySet()) {
            String key = o.toString();
            if (assistItemDataRightM.get(key) == null)
                continue;
            Map m = (Map) assistItemDataRightM.get(key);
            String t = MapUtils.getString(m, "tablename", "");
            String c = MapUtils.getString(m, "condition", "");
            if ("".equals(t) || "".equals(c))
                continue;
            Map mm = new HashMap();
            mm.put("cDataItem", key);
            mm.put("tablename", t);
            mm.put("condition", c);
            assistItemDataRightList.add(mm);
        }
        // 可参与解析的科目
        Map acctGUIDS_RM = null;
        String acctGUIDS_R = "";
        // The account condition is run against gl_account to get the allowed account ids. If it
        // returns no rows, noRightAtAll is set, and the final result excludes every voucher.
        if (acctDataRightM != null && !"".equals(MapUtils.getString(acctDataRightM, "condition", ""))) {
            String c = MapUtils.getString(acctDataRightM, "condition");
            String sql_acctquery = "select cguid from gl_account where " + c;

            acctDataRightList = dbSvr.getListResult(sql_acctquery);
            if (acctDataRightList != null && acctDataRightList.size() > 0) {
                // Builds the allowed ids as a parenthesised, comma-separated list for "in" and
                // "not in". A trailing comma is trimmed, so two ids g1 and g2 give "(g1,g2)".
                acctGUIDS_R = "(";
                StringBuffer sb = new StringBuffer("");
                for (Map m : acctDataRightList) {
                    if ("".equals(MapUtils.getString(m, "cguid", "")))
                        continue;
                    sb.append(MapUtils.getString(m, "cguid")).append(",");
                }
                acctGUIDS_R += sb.toString();
                if (acctGUIDS_R.endsWith(",")) {
                    acctGUIDS_R = acctGUIDS_R.substring(0, (acctGUIDS_R.length() - 1));
                }
                acctGUIDS_R += ")";
            } else {
                noRightAtAll = true;
            }
        }
        String sql_pzGUIDSWithR = "";// 存放不能看的凭证GUID
        // With allowed accounts, a line offends if its account is outside the list. It also
        // offends if its account is inside the list but an assist column is set to an item outside
        // that rule's allowed rows. A voucher whose creator or type fails its condition offends as
        // well. DISTINCT reduces the offending lines to voucher ids.
        if (acctGUIDS_R != null && !"()".equals(acctGUIDS_R) && !"".equals(acctGUIDS_R)) {
            // 存在可参与解析的科目！
            sql_pzGUIDSWithR = "select DISTINCT cVouGUID cguid from v_gl_voucherline vgvline where 0=0 and ";
            // 限定到某一期间
            if ((!"-1".equals(iYear)) && (!"-1".equals(iMonth))) {
                // The period limit opens a parenthesis that wraps all the "or" terms; the matching
                // ")" is appended after the voucher-type term.
                sql_pzGUIDSWithR += " vgvline.cvouguid in(select cguid from gl_voucher where iYear='" + sqlText(iYear) + "' and iMonth='" + sqlText(iMonth) + "') and (";
            }
            // 科目！

            sql_pzGUIDSWithR += " cAcctGUID not in " + acctGUIDS_R;

            if (assistItemFlag) {// 辅助项有条件！

                // "1=0" seeds the assist group so that each assist rule can be appended as " or
                // (...)". The group is closed by the "))" after the loop.
                sql_pzGUIDSWithR += "or (cAcctGUID in " + acctGUIDS_R + " and (1=0 ";
            }

            // 辅助项！
            if ((assistItemDataRightList != null && assistItemDataRightList.size() > 0)) {
                for (Map m : assistItemDataRightList) {
                    if ("".equals(MapUtils.getString(m, "cDataItem", "")) || "".equals(MapUtils.getString(m, "tablename", "")) || "".equals(MapUtils.getString(m, "condition", "")))
                        continue;
                    String cDataItem = m.get("cDataItem").toString();
                    String t = m.get("tablename").toString();
                    String c = m.get("condition").toString();
                    // For example, column cDeptGUID with table cm_department and condition C adds
                    // "or (cDeptGUID is not null and cDeptGUID not in (select cguid from
                    // cm_department where C))". Lines with no department never offend.
                    sql_pzGUIDSWithR += " or (" + cDataItem + " is not null and " + cDataItem + " not in " + "(select cguid from " + t + " where " + c + ")) ";
                }
            }
            if (assistItemFlag) {
                sql_pzGUIDSWithR += "))";
            }

            // 制单人不满足操作人条件的凭证排除掉
            if (!"".equals(MapUtils.getString(operatorM, "condition", ""))) {
                String c = MapUtils.getString(operatorM, "condition");
                // The creator term excludes every voucher whose creator is not selected by the
                // user condition, tested per line but the same for all lines of a voucher.
                sql_pzGUIDSWithR += " or cVouGUID not in(select a.cguid from gl_voucher a where a.ccreatorguid in(select cguid from aos_rms_user where " + c + "))";

            }
            // 凭证类别,没有值就不管了，有值的排除掉
            if (!"".equals(MapUtils.getString(cVouTypeM, "condition", ""))) {
                String c = MapUtils.getString(cVouTypeM, "condition");
                sql_pzGUIDSWithR += " or cVouGUID not in(select a.cguid from gl_voucher a where a.cvoutypeguid in(select cguid from gl_vouchertype where " + c + "))";

            }
            // 限定到某一期间
            if ((!"-1".equals(iYear)) && (!"-1".equals(iMonth))) {
                sql_pzGUIDSWithR += ")";
            }
        } else if (acctGUIDS_R != null && ("()".equals(acctGUIDS_R) || "".equals(acctGUIDS_R))) {
            // 没有可参与解析的科目
            if (assistItemFlag) {
                // 有辅助项条件
                sql_pzGUIDSWithR = "select DISTINCT cVouGUID cguid from v_gl_voucherline vgvline where 0=0 ";
                if ((!"-1".equals(iYear)) && (!"-1".equals(iMonth))) {
                    sql_pzGUIDSWithR += " and vgvline.cvouguid in(select cguid from gl_voucher where iYear='" + sqlText(iYear) + "' and iMonth='" + sqlText(iMonth) + "') ";
                }
                sql_pzGUIDSWithR += "and (0=1  ";
                if (assistItemDataRightList != null && assistItemDataRightList.size() > 0) {
                    for (Map m : assistItemDataRightList) {
                        if ("".equals(MapUtils.getString(m, "cDataItem", "")) || "".equals(MapUtils.getString(m, "tablename", "")) || "".equals(MapUtils.getString(m, "condition", "")))
                            continue;
                        String cDataItem = m.get("cDataItem").toString();
                        String t = m.get("tablename").toString();
                        String c = m.get("condition").toString();
                        sql_pzGUIDSWithR += " or (" + cDataItem + " is not null and " + cDataItem + " not in " + "(select cguid from " + t + " where " + c + ")) ";
                    }
                }
                // 制单人不满足操作人条件的凭证排除掉
                if (!"".equals(MapUtils.getString(operatorM, "condition", ""))) {
                    String c = MapUtils.getString(operatorM, "condition");
                    sql_pzGUIDSWithR += " or cVouGUID not in(select a.cguid from gl_voucher a where a.ccreatorguid in(select cguid from aos_rms_user where " + c + "))";
                }

                // 凭证类别,没有值就不管了，有值的排除掉
                if (!"".equals(MapUtils.getString(cVouTypeM, "condition", ""))) {
                    String c = MapUtils.getString(cVouTypeM, "condition");
                    sql_pzGUIDSWithR += " or cVouGUID not in(select a.cguid from gl_voucher a where a.cvoutypeguid in(select cguid from gl_vouchertype where " + c + "))";

                }
                sql_pzGUIDSWithR += ")";
            } else {

                // 只有主表条件
                sql_pzGUIDSWithR = "select DISTINCT cVouGUID cguid from v_gl_voucherline vgvline where 0=0 ";
                if ((!"-1".equals(iYear)) && (!"-1".equals(iMonth))) {
                    sql_pzGUIDSWithR += " and vgvline.cvouguid in(select cguid from gl_voucher where iYear='" + sqlText(iYear) + "' and iMonth='" + sqlText(iMonth) + "') ";
                }
                sql_pzGUIDSWithR += "and (0=1  ";
                boolean flag = false;

                if (!"".equals(MapUtils.getString(operatorM, "condition", ""))) {
                    flag = true;
                    String c = MapUtils.getString(operatorM, "condition");
                    sql_pzGUIDSWithR += " or cVouGUID not in(select a.cguid from gl_voucher a where a.ccreatorguid in(select cguid from aos_rms_user where " + c + "))";
                }

                // 凭证类别,没有值就不管了，有值的排除掉
                if (!"".equals(MapUtils.getString(cVouTypeM, "condition", ""))) {
                    flag = true;
                    String c = MapUtils.getString(cVouTypeM, "condition");
                    sql_pzGUIDSWithR += " or cVouGUID not in(select a.cguid from gl_voucher a where a.cvoutypeguid in(select cguid from gl_vouchertype where " + c + "))";

                }
                if (flag == false) {
                    sql_pzGUIDSWithR = "select cguid from gl_voucher gv where 1=2";
                } else {
                    sql_pzGUIDSWithR += ")";
                }
            }
        }
        // An account rule that allows no account overrides everything built above, so every
        // voucher id is returned and the "not in" filters hide all vouchers.
        if (noRightAtAll) {// 科目无权限：所有凭证均不能看
            sql_pzGUIDSWithR = "select cguid from gl_voucher gv";
        }

        return unTagSql(sql_pzGUIDSWithR);
    }

    /**
     * 将sql中的@sys[xxx]标签替换为系统变量值
     *
     * @param s sql语句
     * @return 替换后的sql
     */
    public static String unTagSql(String s) {
        // Replaces each @sys[key] with the quoted session variable value for that key, leaving the
        // rest of the text unchanged. A null input gives "". A string with no tag, or a session
        // with no variable map, is returned as is. For example, "a=@sys[k] and b=1" with k set to
        // 7 gives "a='7' and b=1".
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder("");
        // sql中可含有标签@sys[xxx]
        int indexOfAtSys = s.indexOf("@sys[");
        if (indexOfAtSys == -1) {
            return s;
        }
        // 系统参数值
        Map sysvarm = SessionHelper.getSystemVar();
        if (sysvarm == null) {
            return s;
        }
        while (indexOfAtSys != -1) {
            sb.append(s.substring(0, indexOfAtSys));
            int i = s.indexOf(']', indexOfAtSys);
            // A tag with no closing "]" aborts with a CodeException rather than returning partial
            // SQL.
            if (i == -1) {
                throw new CodeException("finance_gl_voucher.querydararighterr", new String[] { });
            }
            // The key is the text between "@sys[" (5 characters) and the first "]" after it. A key
            // that is not present gives '' through the empty default.
            String key = s.substring(indexOfAtSys + 5, i);
            String value = MapUtils.getString(sysvarm, key, "");
            sb.append("'").append(value).append("'");
            // Processing continues on the text after the "]". When the tag ends the string,
            // nothing remains, and the loop stops with an empty tail.
            if (s.length() > (i + 1)) {
                s = s.substring(i + 1);
            } else {
                s = "";
                break;
            }
            indexOfAtSys = s.indexOf("@sys[");
        }
        sb.append(s);
        return sb.toString();
    }

    /**
     * 根据凭证GUID，获取相关的所有分录
     *
     * @param cGUID,xjllFlag,tempF
     * @return 分录的Map列表
     */
    public static List getVoucherLineByGUID(String cGUID, boolean xjllFlag, String tempF) {
        // Loads every line of one voucher with voucher, account, currency, unit and settlement
        // columns, plus code and name columns for each assist table used by the voucher's
        // accounts. tempF "1" reads the temp tables and adds cbilllines. A true xjllFlag attaches
        // cash-flow rows to cash-flow lines, for real vouchers only. Lines come back ordered by
        // iRows.
        DbSvr dbSvr = DbSvr.getDbService(null);
        String tn = "";
        String stn = "";
        if (!"1".equals(tempF)) {
            tn = "GL_Voucher";
            stn = "GL_VoucherLine";
        } else {
            tn = "GL_Voucher_Temp";
            stn = "GL_VoucherLine_Temp";
        }
        // 首先查询需要进行include处理的辅助项相关的表，用于动态拼接sql
        StringBuffer acctItemTableSql = new StringBuffer().append("select distinct cSQLTableName,cIDFieldName from ").append(tn).append(" v with(nolock) inner join ").append(stn).append(" vl with(nolock) on v.cGUID=vl.cVouGUID ").append("inner join gl_accountline al on vl.cAcctGUID=al.cAcctGUID ").append("inner join gl_acctitemtype ait on al.cAcctItemTypeGUID=ait.cGUID").append(" where vl.cVouGUID='").append(sqlText(cGUID)).append("'");
        List<Map> tables = dbSvr.getListResult(acctItemTableSql.toString());

        // 动态拼接查询凭证及分录的sql
        StringBuffer selectitems = new StringBuffer(" v.iAuditStatus,  VL.cGUID,  VL.cVouGUID,  VL.iRows,  VL.cAcctGUID, VL.cAcctGUID as assist,  ").append("VL.cAcctDispName,  DATEPART([day],  V.dVouDate) AS iDay,  t4.cCode + '-' + V.cCode AS VoucherCode,  ").append("V.cPosterGUID,  VL.cSummary,  VL.cSummDispName, case when A.cCurGUID is null then C2.cguid else A.cCurGUID end as cCurGUID,  VL.iCurRate,  VL.iCheckAMT_F,  VL.iCheckAMT,  ").append("VL.iDebitQTY,  VL.iCreditQTY,  VL.iDebitAMT_F,  VL.iDebitAMT,  VL.iCreditAMT,  VL.iCreditAMT_F,  VL.cUOMGUID,  ").append("VL.iUnitPrice,  VL.cSysType,  VL.cOppAcctGUID,  VL.cSettleTypeGUID,  VL.cSettleNo,  VL.cTranNo,  CONVERT(varchar(10),  ").append("VL.dTranDate,  120) AS dTranDate,  CONVERT(varchar(10),  VL.dExpDate,  120) AS dExpDate,  VL.cCashItemGUID,  ").append("VL.cCashSubItemGUID,  VL.iStatus,  VL.cDefine1,  VL.iDefine2,  VL.iDefine3,  VL.cDefine5,  VL.cDefine4,  VL.iCashFlowAMT,  ").append("VL.iSingle,  VL.cCashAcctOpp,  V.cCode AS cVouCode,  V.dVouDate,  V.iYear,  V.iMonth,  A.cCode AS cAcctCode,  A.cFullName AS cAcctName,  ").append("A.iLevel AS iAcctLevel,  A.iStatus AS iCurStatus,  A.iBalanceDir,A.iCashFlowDir,  A.iCash,  A.iBank,  A.iContact,  A.iCashFlow,  ").append("A.cPrintGatherGUID, S.cName AS cSettleTypeName,  U.cName AS cUomName,  C.cCode AS cCurCode,  C.cName AS cCurName,  C.iNative, C.cOperator, C.iPrecision");
        if ("1".equals(tempF)) {
            selectitems.append(",VL.cbilllines");
        }
        StringBuffer sql = new StringBuffer("SELECT * FROM  ").append(stn).append(" VL with(nolock) INNER  JOIN ").append(tn).append(" V with(nolock) ON VL.cVouGUID = V.cGUID").append("  INNER  JOIN GL_VoucherType t4  ON V.cVouTypeGUID = t4.cGUID").append(" LEFT  JOIN dbo.GL_Account A  ON VL.cAcctGUID = A.cGUID").append(" LEFT  JOIN dbo.GL_Currency C  ON VL.cCurGUID = C.cGUID").append(" LEFT  JOIN dbo.GL_Currency C2 ON C2.iNative=1").append(" LEFT  JOIN dbo.CM_Unit U  ON VL.cUOMGUID = U.cGUID").append(" LEFT  JOIN dbo.CA_SettleMode S  ON VL.cSettleTypeGUID = S.cGUID").append(" LEFT  JOIN(select DISTINCT(cAcctGUID) as cAcctGUID from GL_AccountLine) al  ON VL.cAcctGUID = al.cAcctGUID");
        System.currentTimeMillis();
        // 利用LEFT JOIN特性,动态拼接其他表字段
        // abbLabel作为每个动态表的别名后缀,用于区分同一sql中的多个动态表
        int abbLabel = 0;
        if (tables != null && tables.size() > 0) {
            for (Map m : tables) {
                if (m.get("cSQLTableName") == null) {
                    continue;
                }
                abbLabel++;
                String tablename = m.get("cSQLTableName").toString().toUpperCase();
                // Each assist table is left-joined on its id column. For example, CM_CUSTOMER with
                // id column cCustGUID as the first table becomes alias B1, and the select gains
                // B1.cGUID as cCustGUID, B1.cCode as cCustCode and B1.cName as cCustName.
                sql.append(" LEFT JOIN ").append(tablename).append(" ").append(getAbbreviation(tablename)).append(abbLabel + " on vl.").append(m.get("cIDFieldName")).append("=").append(getAbbreviation(tablename)).append((abbLabel) + ".cGUID");
                // select子句封装
                selectitems.append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cGUID as ").append(m.get("cIDFieldName")).append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cCode as ").append(m.get("cIDFieldName").toString().replace("GUID", "Code")).append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cName as ").append(m.get("cIDFieldName").toString().replace("GUID", "Name"));
                // The table name is upper-cased above, so the case-insensitive check still finds
                // the material table and adds its specification as cspec.
                if ("cm_material".equalsIgnoreCase(tablename)) {
                    selectitems.append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cSpec as cspec");
                }
            }
        }

        sql.append(" where vl.cVouGUID='").append(sqlText(cGUID)).append("'");
        sql.append(" order by vl.iRows");
        List<Map> vlList = dbSvr.getListResult(sql.toString().replace("*", selectitems.toString()));
        // Cash flow is attached only for non-temp vouchers. The rows are grouped by line id under
        // "a" plus the id, and each line whose icashflow is "1" gets its group under "XJLL". Lines
        // without matching rows get no key.
        if (xjllFlag && (!"1".equals(tempF))) {
            List<Map> XJLL = getXjllOfVou(cGUID);
            // 整理为方便引用的形式
            Map xjllm = new HashMap();
            if (XJLL != null && XJLL.size() > 0) {
                for (Map m : XJLL) {
                    String cvoulineguid = MapUtils.getString(m, "cvoulineguid", "");
                    Object o = xjllm.get("a" + cvoulineguid);
                    if (o != null) {
                        List<Map> vlxjll = (List<Map>) o;
                        vlxjll.add(m);
                    } else {
                        List<Map> vlxjll = new ArrayList<Map>();
                        vlxjll.add(m);
                        xjllm.put("a" + cvoulineguid, vlxjll);
                    }
                }
                if (vlList != null && vlList.size() > 0) {
                    for (Map m : vlList) {
                        String icashflow = MapUtils.getString(m, "icashflow");
                        if ("1".equals(icashflow)) {
                            // 取出此分录的现金流量相关信息
                            String vlguid = MapUtils.getString(m, "cGUID", "");
                            Object o = xjllm.get("a" + vlguid);
                            if (o != null) {
                                m.put("XJLL", o);
                            }
                        }
                    }
                }
            }
        }
        return vlList;
    }

    /**
     * 根据凭证GUID，获取相关分录的GUID、时间戳和行号
     *
     * @param cGUID
     * @return 分录的Map列表
     */
    public static List getVoucherLineByGUIDSimple(String cGUID) {
        // Returns only cguid, ctimestamp and irows for the voucher's lines from GL_VoucherLine,
        // ordered by iRows.
        DbSvr dbSvr = DbSvr.getDbService(null);

        String stn = "";

        stn = "GL_VoucherLine";

        StringBuffer selectitems = new StringBuffer("cguid,ctimestamp,irows");

        {
            StringBuffer sql = new StringBuffer("SELECT ").append(selectitems.toString( ))
                    .append(" FROM " ).append(stn)
                    .append(" VL ")
                    .append(" where VL.cVouGUID='").append(sqlText(cGUID)).append("'");
            sql.append(" order by VL.iRows");
            return dbSvr.getListResult(sql.toString());
        }
    }

    /**
     * Does the same work as the other getVoucherLineByGUID but sends every query, including the
     * cash-flow lookup, through the DbSvr passed in rather than the default one. The table hints
     * are left out, and the account-line subquery adds a GROUP BY. Lines with icashflow "1"
     * receive under "XJLL" the cash-flow rows grouped by their cvoulineguid value.
     */
    public static List getVoucherLineByGUID(DbSvr dbSvr, String cGUID, boolean xjllFlag, String tempF) {
        String tn = "";
        String stn = "";
        if (!"1".equals(tempF)) {
            tn = "GL_Voucher";
            stn = "GL_VoucherLine";
        } else {
            tn = "GL_Voucher_Temp";
            stn = "GL_VoucherLine_Temp";
        }
        // 首先查询需要进行include处理的辅助项相关的表，用于动态拼接sql
        StringBuffer acctItemTableSql = new StringBuffer().append("select distinct cSQLTableName,cIDFieldName from ").append(tn).append(" v inner join ").append(stn).append(" vl on v.cGUID=vl.cVouGUID ").append("inner join gl_accountline al on vl.cAcctGUID=al.cAcctGUID ").append("inner join gl_acctitemtype ait on al.cAcctItemTypeGUID=ait.cGUID").append(" where vl.cVouGUID='").append(sqlText(cGUID)).append("'");
        List<Map> tables = dbSvr.getListResult(acctItemTableSql.toString());

        // 动态拼接查询凭证及分录的sql
        StringBuffer selectitems = new StringBuffer(" v.iAuditStatus,  VL.cGUID,  VL.cVouGUID,  VL.iRows,  VL.cAcctGUID, VL.cAcctGUID as assist,  ").append("VL.cAcctDispName,  DATEPART([day],  V.dVouDate) AS iDay,  t4.cCode + '-' + V.cCode AS VoucherCode,  ").append("V.cPosterGUID,  VL.cSummary,  VL.cSummDispName, case when A.cCurGUID is null then C2.cguid else A.cCurGUID end as cCurGUID,  VL.iCurRate,  VL.iCheckAMT_F,  VL.iCheckAMT,  ").append("VL.iDebitQTY,  VL.iCreditQTY,  VL.iDebitAMT_F,  VL.iDebitAMT,  VL.iCreditAMT,  VL.iCreditAMT_F,  VL.cUOMGUID,  ").append("VL.iUnitPrice,  VL.cSysType,  VL.cOppAcctGUID,  VL.cSettleTypeGUID,  VL.cSettleNo,  VL.cTranNo,  CONVERT(varchar(10),  ").append("VL.dTranDate,  120) AS dTranDate,  CONVERT(varchar(10),  VL.dExpDate,  120) AS dExpDate,  VL.cCashItemGUID,  ").append("VL.cCashSubItemGUID,  VL.iStatus,  VL.cDefine1,  VL.iDefine2,  VL.iDefine3,  VL.cDefine5,  VL.cDefine4,  VL.iCashFlowAMT,  ").append("VL.iSingle,  VL.cCashAcctOpp,  V.cCode AS cVouCode,  V.dVouDate,  V.iYear,  V.iMonth,  A.cCode AS cAcctCode,  A.cFullName AS cAcctName,  ").append("A.iLevel AS iAcctLevel,  A.iStatus AS iCurStatus,  A.iBalanceDir,A.iCashFlowDir,  A.iCash,  A.iBank,  A.iContact,  A.iCashFlow,  ").append("A.cPrintGatherGUID, S.cName AS cSettleTypeName,  U.cName AS cUomName,  C.cCode AS cCurCode,  C.cName AS cCurName,  C.iNative, C.cOperator, C.iPrecision");
        if ("1".equals(tempF)) {
            selectitems.append(",VL.cbilllines");
        }
        // The placeholder "*" is again swapped for the select list below, so the same single-"*"
        // rule holds.
        StringBuffer sql = new StringBuffer("SELECT * FROM  ").append(stn).append(" VL INNER  JOIN ").append(tn).append(" V  ON VL.cVouGUID = V.cGUID").append("  INNER  JOIN GL_VoucherType t4  ON V.cVouTypeGUID = t4.cGUID").append(" LEFT  JOIN dbo.GL_Account A  ON VL.cAcctGUID = A.cGUID").append(" LEFT  JOIN dbo.GL_Currency C  ON VL.cCurGUID = C.cGUID").append(" LEFT  JOIN dbo.GL_Currency C2 ON C2.iNative=1").append(" LEFT  JOIN dbo.CM_Unit U  ON VL.cUOMGUID = U.cGUID").append(" LEFT  JOIN dbo.CA_SettleMode S  ON VL.cSettleTypeGUID = S.cGUID").append(" LEFT  JOIN(select DISTINCT(cAcctGUID) as cAcctGUID from GL_AccountLine group by cAcctGUID) al  ON VL.cAcctGUID = al.cAcctGUID");
        System.currentTimeMillis();
        // 利用LEFT JOIN特性,动态拼接其他表字段
        // abbLabel作为每个动态表的别名后缀,用于区分同一sql中的多个动态表
        int abbLabel = 0;
        if (tables != null && tables.size() > 0) {
            for (Map m : tables) {
                if (m.get("cSQLTableName") == null) {
                    continue;
                }
                // Aliases use the same prefix-plus-counter scheme as the other overload.
                abbLabel++;
                String tablename = m.get("cSQLTableName").toString().toUpperCase();
                sql.append(" LEFT JOIN ").append(tablename).append(" ").append(getAbbreviation(tablename)).append(abbLabel + " on vl.").append(m.get("cIDFieldName")).append("=").append(getAbbreviation(tablename)).append((abbLabel) + ".cGUID");
                // select子句封装
                selectitems.append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cGUID as ").append(m.get("cIDFieldName")).append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cCode as ").append(m.get("cIDFieldName").toString().replace("GUID", "Code")).append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cName as ").append(m.get("cIDFieldName").toString().replace("GUID", "Name"));
                if ("cm_material".equalsIgnoreCase(tablename)) {
                    selectitems.append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cSpec as cspec");
                }
            }
        }

        sql.append(" where vl.cVouGUID='").append(sqlText(cGUID)).append("'");
        sql.append(" order by vl.iRows");
        List<Map> vlList = dbSvr.getListResult(sql.toString().replace("*", selectitems.toString()));
        if (xjllFlag && (!"1".equals(tempF))) {
            List<Map> XJLL = getXjllOfVou(cGUID, dbSvr);
            // 整理为方便引用的形式
            Map xjllm = new HashMap();
            if (XJLL != null && XJLL.size() > 0) {
                for (Map m : XJLL) {
                    String cvoulineguid = MapUtils.getString(m, "cvoulineguid", "");
                    Object o = xjllm.get("a" + cvoulineguid);
                    if (o != null) {
                        List<Map> vlxjll = (List<Map>) o;
                        vlxjll.add(m);
                    } else {
                        List<Map> vlxjll = new ArrayList<Map>();
                        vlxjll.add(m);
                        xjllm.put("a" + cvoulineguid, vlxjll);
                    }
                }
                if (vlList != null && vlList.size() > 0) {
                    for (Map m : vlList) {
                        String icashflow = MapUtils.getString(m, "icashflow");
                        if ("1".equals(icashflow)) {
                            // 取出此分录的现金流量相关信息
                            String vlguid = MapUtils.getString(m, "cGUID", "");
                            Object o = xjllm.get("a" + vlguid);
                            if (o != null) {
                                m.put("XJLL", o);
                            }
                        }
                    }
                }
            }
        }
        return vlList;
    }

    /**
     * 根据表名返回其在sql中的别名前缀
     *
     * @param tablename
     * @return
     */
    private static String getAbbreviation(String tablename) {
        // Returns the alias prefix used for each known assist table, matched without case. Any
        // other table gets an empty prefix, and the caller's counter then forms the whole alias.
        if ("CM_Customer".equalsIgnoreCase(tablename)) {
            return "B";
        }
        if ("CM_Department".equalsIgnoreCase(tablename)) {
            return "d";
        }
        if ("CM_Employee".equalsIgnoreCase(tablename)) {
            return "e";
        }
        if ("CM_Supplier".equalsIgnoreCase(tablename)) {
            return "p";
        }
        if ("GL_AcctIItemType00001".equalsIgnoreCase(tablename)) {
            return "ait1";
        }
        if ("GL_AcctIItemType00002".equalsIgnoreCase(tablename)) {
            return "ait2";
        }
        if ("GL_AcctIItemType00003".equalsIgnoreCase(tablename)) {
            return "ait3";
        }
        if ("GL_AcctIItemType00004".equalsIgnoreCase(tablename)) {
            return "ait4";
        }
        if ("GL_AcctIItemType00005".equalsIgnoreCase(tablename)) {
            return "ait5";
        }
        if ("GL_AcctIItemType00006".equalsIgnoreCase(tablename)) {
            return "ait6";
        }
        if ("GL_AcctIItemType00007".equalsIgnoreCase(tablename)) {
            return "ait7";
        }
        if ("GL_AcctIItemType00008".equalsIgnoreCase(tablename)) {
            return "ait8";
        }
        if ("GL_AcctIItemType00009".equalsIgnoreCase(tablename)) {
            return "ait9";
        }
        if ("GL_AcctIItemType00010".equalsIgnoreCase(tablename)) {
            return "ait10";
        }

        if ("CM_Material".equalsIgnoreCase(tablename)) {
            return "aitM";
        }
        if ("CM_Storehouse".equalsIgnoreCase(tablename)) {
            return "aitS";
        }
        if ("GL_REVEOUTACCTTYPE".equalsIgnoreCase(tablename)) {
            return "R";
        }

        if ("CM_Project".equalsIgnoreCase(tablename)) {
            return "pro";
        }
        return "";
    }

    /**
     * 根据某分录明细GUID，获取其相关的现金流量情况。<br>
     * 包括字段有:分录行号，对方科目GUID，现金项目GUID，现金明细项目GUID，对方科目名称，现金项目名称，现金项目代码，现金明细项目名称，现金明细项目代码, 现金流量金额。
     */
    public static List<Map> getXjllOfVouLine(String vouLineGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        // cOppAcctGUID is read as a row number, a "-", then an account id. For "3-G1", iOppRows is
        // "3" and gl_account is joined on "G1". When there is no "-" or it is the first character,
        // iOppRows is null. Sub-item name and code come from separate lookups and are null when
        // there is no sub-item.
        String sql = "select ga.cguid as pureOppAcctGUID, ga.cName as cOppAcctName, gcf.cName as iCashItemName, gcf.cCode as cCashItemCode," + "case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName," + "case when gvc.cCashSubItemGUID is null then null else (select cCode from GL_CashflowItem gcfsubim WHERE  gcfsubim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemCode," + "case when gvc.cOppAcctGUID is null then null " + "when gvc.cOppAcctGUID='' then null " + "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) " + "end as iOppRows," + "gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  " + "from GL_VoucherLineCashflow gvc  left join gl_account ga on ga.cguid=  " + "substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))  " + "left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID  " + "where cVouLineGUID='" + sqlText(vouLineGUID) + "'";
        return dbSvr.getListResult(sql);
    }

    /**
     * 根据凭证GUID，获取其所有分录相关的现金流量情况。<br>
     * 包括字段有:分录GUID，分录行号，对方科目GUID，现金项目GUID，现金明细项目GUID，对方科目名称，现金项目名称，现金项目代码，现金明细项目名称，现金明细项目代码, 现金流量金额。
     */
    public static List<Map> getXjllOfVou(String vouGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        // Uses the same decoding as the per-line query but filters by voucher id and adds
        // cvoulineguid, which getVoucherLineByGUID groups on.
        String sql = "select ga.cguid as pureOppAcctGUID, ga.cName as cOppAcctName, gcf.cName as iCashItemName, gcf.cCode as cCashItemCode,gvc.cvoulineguid," + "case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName," + "case when gvc.cCashSubItemGUID is null then null else (select cCode from GL_CashflowItem gcfsubim WHERE  gcfsubim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemCode," + "case when gvc.cOppAcctGUID is null then null " + "when gvc.cOppAcctGUID='' then null " + "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) " + "end as iOppRows," + "gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  " + "from GL_VoucherLineCashflow gvc  left join gl_account ga on ga.cguid=  " + "substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))  " + "left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID  " + "where cVouGUID='" + sqlText(vouGUID) + "'";
        return dbSvr.getListResult(sql);
    }

    public static List<Map> getXjllOfVou() {
        DbSvr dbSvr = DbSvr.getDbService(null);
        // Has no WHERE clause, so it returns the decoded cash-flow rows for every line in
        // GL_VoucherLineCashflow.
        String sql = "select ga.cguid as pureOppAcctGUID, ga.cName as cOppAcctName, gcf.cName as iCashItemName, gcf.cCode as cCashItemCode,gvc.cvoulineguid," + "case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName," + "case when gvc.cCashSubItemGUID is null then null else (select cCode from GL_CashflowItem gcfsubim WHERE  gcfsubim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemCode," + "case when gvc.cOppAcctGUID is null then null " + "when gvc.cOppAcctGUID='' then null " + "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) " + "end as iOppRows," + "gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  " + "from GL_VoucherLineCashflow gvc  left join gl_account ga on ga.cguid=  " + "substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))  " + "left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID ";
        return dbSvr.getListResult(sql);
    }

    /**
     * 根据凭证GUID，获取其所有分录相关的现金流量情况。<br>
     * 包括字段有:分录行号，对方科目GUID，现金项目GUID，现金明细项目GUID，对方科目名称，现金项目名称，现金项目代码，现金明细项目名称，现金明细项目代码, 现金流量金额。
     */
    public static List<Map> getXjllOfVou(String vouGUID, DbSvr dbSvr) {
        // Filters by voucher id through the DbSvr passed in. Its select list has no cvoulineguid
        // column.
        String sql = "select ga.cguid as pureOppAcctGUID, ga.cName as cOppAcctName, gcf.cName as iCashItemName, gcf.cCode as cCashItemCode," + "case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName," + "case when gvc.cCashSubItemGUID is null then null else (select cCode from GL_CashflowItem gcfsubim WHERE  gcfsubim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemCode," + "case when gvc.cOppAcctGUID is null then null " + "when gvc.cOppAcctGUID='' then null " + "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) " + "end as iOppRows," + "gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  " + "from GL_VoucherLineCashflow gvc  left join gl_account ga on ga.cguid=  " + "substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))  " + "left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID  " + "where cVouGUID='" + sqlText(vouGUID) + "'";
        return dbSvr.getListResult(sql);
    }

    /**
     * 根据某分录明细GUID，在指定账套中获取其相关的现金流量情况。<br>
     * 包括字段有:分录行号，对方科目GUID，现金项目GUID，现金明细项目GUID，对方科目名称，现金项目名称，现金项目代码，现金明细项目名称，现金明细项目代码, 现金流量金额。
     */
    public static List<Map> getXjllOfVouLine(String accountID, String vouLineGUID) {
        // Runs the per-line cash-flow query through the DbSvr for the given account id instead of
        // the default one.
        DbSvr dbSvr = DbSvr.getDbService(accountID);
        String sql = "select ga.cguid as pureOppAcctGUID, ga.cName as cOppAcctName, gcf.cName as iCashItemName, gcf.cCode as cCashItemCode," + "case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName," + "case when gvc.cCashSubItemGUID is null then null else (select cCode from GL_CashflowItem gcfsubim WHERE  gcfsubim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemCode," + "case when gvc.cOppAcctGUID is null then null " + "when gvc.cOppAcctGUID='' then null " + "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) " + "end as iOppRows," + "gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  " + "from GL_VoucherLineCashflow gvc  left join gl_account ga on ga.cguid=  " + "substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))  " + "left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID  " + "where cVouLineGUID='" + sqlText(vouLineGUID) + "'";
        return dbSvr.getListResult(sql);
    }

    /**
     * 通过系统内部某凭证类别ID，取得已经有登记的最大凭证日期。
     */
    public static String getLastVDateOfSsystem(String vouTypeGUID) {
        // Returns the latest dVouDate, formatted by CONVERT style 120 into a 10-character
        // year-month-day string. A null or empty type searches all vouchers. It returns null when
        // no row or no date is found, which getVoucherList handles with the first day of the
        // period.
        String sql = "select convert(varchar(10),max(dVouDate),120) as maxDate from gl_voucher";
        if (vouTypeGUID != null && !"".equals(vouTypeGUID)) {
            sql += " where cvoutypeguid='" + sqlText(vouTypeGUID) + "'";
        }
        Map tempM = DbSvr.getDbService(null).getOneRecorder(sql);
        if (tempM != null && tempM.get("maxDate") != null) {
            return tempM.get("maxDate").toString();
        }
        return null;
    }

    /**
     * 通过系统内部某凭证类别ID，取得已经有登记的最大凭证日期。
     */
    public static String getLastVDateOfSsystem(DbSvr dbSvr, String vouTypeGUID) {
        // Always filters by type, so a null type becomes the text "null" through sqlText and
        // matches no voucher. It returns null in that case.
        String sql = "select convert(varchar(10),max(dVouDate),120) as maxDate from gl_voucher where cvoutypeguid='" + sqlText(vouTypeGUID) + "'";
        Map tempM = dbSvr.getOneRecorder(sql);
        if (tempM != null && tempM.get("maxDate") != null) {
            return tempM.get("maxDate").toString();
        }
        return null;
    }

}
