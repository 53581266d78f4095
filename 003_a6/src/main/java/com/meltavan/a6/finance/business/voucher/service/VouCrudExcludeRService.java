/*
 * Adds, changes, deletes and red-reverses vouchers, and imports vouchers sent as XML by outside
 * systems. Every save goes through saveVouMap. That method stores saveWhat in the voucher map and
 * runs VoucherValidateService.checkVoucher; when no message comes back, it hands the map to
 * VouSaveDirectService. The voucher map comes from one of three builders: toVouMap from a Voucher
 * bean, redVoucher from an existing voucher, and parseWbVoucher from XML. The modify and delete
 * pre-checks share checkChangeVoucher.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.model.Voucher;
import com.meltavan.a6.finance.business.voucher.model.VoucherLine;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.XMLUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.NoCaseMap;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.MapUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 凭证的增、删、改操作集合的聚合服务(只读操作在 VouCrudOnlyRService)
 *
 */
public class VouCrudExcludeRService {

    /** 红冲凭证取反的金额、数量字段 */
    private static final String[] RED_LINE_FIELDS = { "iDebitAMT", "iCreditAMT", "iDebitAMT_F", "iCreditAMT_F",
            "iDebitQTY", "iCreditQTY", "iCashFlowAMT" };

    /**
     * 保存凭证: 校验、设置凭证号后写入凭证主表、分录和现金流量
     *
     * @param voucher  凭证
     * @param saveWhat save 保存 / tempSave 暂存
     * @return msg: 错误信息(成功时为空), cVouGUID: 新凭证GUID
     */
    public Map saveVou(Voucher voucher, String saveWhat) {
        // The bean becomes a map, and the save uses the database service returned for a null
        // argument.
        return saveVouMap(DbSvr.getDbService(null), toVouMap(voucher), saveWhat);
    }

    /**
     * 凭证修改前检查
     *
     * @param paramM cGUID: 凭证GUID, userId: 操作员(为空时取当前用户)
     * @return msg: 不能修改的原因, 可以修改时为空串
     */
    public Map modifyVoucherPre(Map paramM) {
        Map rtnM = new HashMap();
        String cGUID = paramM.get("cGUID").toString();
        // An absent userId falls back to the session's current user, so ownership is checked
        // against whoever is logged in.
        String userId = MapUtils.getString(paramM, "userId", SessionHelper.getCurrentUserId());
        // A null database is passed on. Only the journal-import lookup inside checkChangeVoucher
        // picks a different overload for null; the other calls receive null as it is.
        rtnM.put("msg", checkChangeVoucher(null, cGUID, userId, "修改"));
        return rtnM;
    }

    /**
     * 凭证删除前检查
     *
     * @param dbSvr  账套数据库
     * @param userId 操作员
     * @param pzGUID 凭证GUID
     * @param from   调用来源, WS 为外部系统(web service)
     * @return 不能删除的原因, 可以删除时为空串
     */
    public String deleteVoucherPre(DbSvr dbSvr, String userId, String pzGUID, String from) {
        String msg = checkChangeVoucher(dbSvr, pzGUID, userId, "删除");
        // A voucher that fails the common checks returns that reason at once. Web-service callers
        // ("WS") skip the source-system test below. For example, a WS delete of an
        // invoicing-generated voucher passes with an empty message.
        if (!"".equals(msg) || "WS".equals(from)) {
            return msg;
        }
        // 开票、网上认证生成的凭证只能从其系统删除(同红冲检查)
        String cSysType = MapUtils.getString(Util.getVoucherByGUID(dbSvr, pzGUID, null), "cSysType", "");
        if ("TI".equals(cSysType)) {
            msg = "开票生成的凭证只能从开票系统删除";
        } else if ("RZ".equals(cSysType)) {
            msg = "网上认证生成的凭证只能从认证系统删除";
        }
        return msg;
    }

    /**
     * 红冲凭证: 生成一张金额取反、冲销源为原凭证的凭证
     *
     * @param dbSvr  账套数据库
     * @param userID 制单人
     * @param pzGUID 被冲销的凭证GUID
     * @return 红字凭证GUID; 不能冲销或保存失败时抛出异常, 信息为原因
     */
    public String redVoucher(DbSvr dbSvr, String userID, String pzGUID) {
        String msg = new VouRedService().checkRedVoucher(pzGUID, dbSvr);
        // Any non-empty reason from the red-reversal check stops the method before anything is
        // built or saved.
        if (msg != null && msg.length() > 0) {
            throw new BusinessException(msg);
        }
        Map vouM = new NoCaseMap(Util.importPZ(dbSvr, pzGUID, true, null));
        // Clearing the GUID and code lets the save create a new voucher that the validation step
        // numbers, instead of overwriting the source voucher.
        vouM.put("cGUID", null);
        vouM.put("cCode", "");
        vouM.put("dVouDate", SessionHelper.getLoginDate());
        vouM.put("dTranDate", null);
        // iReverse 1 together with cOrignalVouGUID ties the red voucher to the voucher it
        // reverses.
        vouM.put("iReverse", 1);
        vouM.put("cOrignalVouGUID", pzGUID);
        vouM.put("cCreatorGUID", userID);
        // The copy starts as a normal voucher that is not yet audited, posted or cashier-reviewed
        // and carries no bills, whatever state the source voucher had reached.
        vouM.put("iStatus", 1);
        vouM.put("iAuditStatus", null);
        vouM.put("cAuditorGUID", null);
        vouM.put("dAuditDate", null);
        vouM.put("cAuditMemo", null);
        vouM.put("cPosterGUID", null);
        vouM.put("dPostDate", null);
        vouM.put("cCashierGUID", null);
        vouM.put("billList", null);
        // negate leaves null or blank totals as they are. Otherwise a debit total of 150.00
        // becomes -150.00.
        vouM.put("iDebitTotal", negate(vouM.get("iDebitTotal")));
        vouM.put("iCreditTotal", negate(vouM.get("iCreditTotal")));
        vouM.put("iDebitTotal_F", negate(vouM.get("iDebitTotal_F")));
        vouM.put("iCreditTotal_F", negate(vouM.get("iCreditTotal_F")));

        List<Map> redLines = new ArrayList<Map>();
        List<Map> cashFlow = new ArrayList<Map>();
        List<Map> lines = (List<Map>) vouM.get("voucherLine");
        if (lines != null) {
            for (Map line : lines) {
                // Each line gets a new GUID at save time and its check amounts cleared. Every
                // amount and quantity field in RED_LINE_FIELDS changes sign, so the red voucher
                // mirrors the source line by line.
                Map redLine = new NoCaseMap(line);
                redLine.put("cGUID", null);
                redLine.put("iCheckAMT", null);
                redLine.put("iCheckAMT_F", null);
                for (String field : RED_LINE_FIELDS) {
                    redLine.put(field, negate(line.get(field)));
                }
                List<Map> xjll = (List<Map>) line.get("XJLL");
                if (xjll != null && xjll.size() > 0) {
                    List<Map> redXjll = new ArrayList<Map>();
                    for (Map m : xjll) {
                        Map redM = new NoCaseMap(m);
                        // Each cash-flow item takes its account from the line it belongs to, and
                        // its amount changes sign like the line's.
                        redM.put("cAcctGUID", line.get("cAcctGUID"));
                        redM.put("iCashFlowAMT", negate(m.get("iCashFlowAMT")));
                        redXjll.add(redM);
                    }
                    redLine.put("XJLL", redXjll);
                    Map cf = new HashMap();
                    // The cash-flow list is also stored under cashFlow with a zero-based row
                    // index, so iRows 3 gives rowIndex 2. iRows must be present and numeric here,
                    // otherwise the parse throws.
                    cf.put("rowIndex", Integer.parseInt(line.get("iRows").toString()) - 1);
                    cf.put("cflist", redXjll);
                    cashFlow.add(cf);
                }
                redLines.add(redLine);
            }
        }
        vouM.put("voucherLine", redLines);
        vouM.put("cashFlow", cashFlow);

        // Validation or save errors come back as msg and are thrown, so a caller only ever
        // receives the GUID of a saved red voucher.
        Map rtnM = saveVouMap(dbSvr, vouM, "save");
        msg = MapUtils.getString(rtnM, "msg", "");
        if (msg.length() > 0) {
            throw new BusinessException(msg);
        }
        return MapUtils.getString(rtnM, "cVouGUID");
    }

    /**
     * 保存外部系统传入的凭证(web service)
     *
     * @param dbSvr     账套数据库
     * @param userID    制单人(凭证 enter 为空时使用)
     * @param loginDate 登录日期(凭证 date 为空时使用)
     * @param xml       &lt;PzInfo&gt;&lt;voucher&gt;... 格式的凭证
     * @return msg: 错误信息(成功时为空), xml: 返回给外部系统的结果
     */
    public Map saveWbVoucher(DbSvr dbSvr, String userID, String loginDate, String xml) {
        Map rtnM = new HashMap();
        String head = "<?xml version='1.0' encoding='gb2312' ?><root>";
        Map vouM;
        // Any parse failure, such as malformed XML or a non-numeric amount, becomes a format-error
        // message instead of an exception, so the caller always gets the XML reply.
        try {
            vouM = parseWbVoucher(dbSvr, userID, loginDate, xml);
        } catch (Exception e) {
            vouM = new HashMap();
            vouM.put("msg", "凭证格式错误: " + e.getMessage());
        }
        String msg = MapUtils.getString(vouM, "msg", "");
        // A message from parsing, for example an unknown account code, skips the save and falls
        // through to the error reply.
        if (msg.length() == 0) {
            Map saveM = saveVouMap(dbSvr, vouM, "save");
            msg = MapUtils.getString(saveM, "msg", "");
            if (msg.length() == 0) {
                String cVouGUID = MapUtils.getString(saveM, "cVouGUID");
                // parseWbVoucher never sets cCode, so the code in the reply is whatever number the
                // validate and save steps left in the voucher map.
                String cCode = MapUtils.getString(vouM, "cCode", "");
                rtnM.put("msg", null);
                rtnM.put("xml", head + "<vou guid='" + cVouGUID + "' code='" + cCode + "'>0</vou></root>");
                return rtnM;
            }
        }
        // Both parse and save failures end here, with msg set and an error element wrapped in the
        // same root.
        rtnM.put("msg", msg);
        rtnM.put("xml", head + XMLUtil.getNoCdXML("error", msg) + "</root>");
        return rtnM;
    }

    /**
     * 校验(含设置凭证号)后保存
     */
    private Map saveVouMap(DbSvr dbSvr, Map vouM, String saveWhat) {
        // saveWhat goes into the map before validation so the checker can see whether this is a
        // save or a temporary save.
        vouM.put("saveWhat", saveWhat);
        String msg = new VoucherValidateService().checkVoucher(dbSvr, vouM, new HashMap());
        // Any non-null message stops the save; the returned map then holds only msg.
        if (msg != null) {
            Map rtnM = new HashMap();
            rtnM.put("msg", msg);
            return rtnM;
        }
        return new VouSaveDirectService().saveVoucher(vouM);
    }

    /**
     * 修改、删除前检查
     */
    private String checkChangeVoucher(DbSvr dbSvr, String cGUID, String userId, String act) {
        // The blocking reasons are tested in a fixed order and the first one found is reported:
        // disabled (iStatus 2), closed period, posted, audited, cashier-reviewed, written off,
        // then imported into the cash journal. For example, a voucher that is both audited and
        // posted reports posted.
        String msg = "";
        Map vouM = Util.getVoucherByGUID(dbSvr, cGUID, null);
        if (vouM == null) {
            return "凭证已经被删除";
        }
        String GL_VouCodePrefix = Prefer.get("GL_VouCodePrefix");
        String GL_VouCodeLength = Prefer.get("GL_VouCodeLength");
        String cVouCode = MapUtils.getString(vouM, "cCode", "");
        cVouCode = Util.getFormatVouCode(cVouCode, GL_VouCodePrefix, GL_VouCodeLength);
        String voucode = MapUtils.getString(vouM, "cVouTypeCode", "") + "-" + cVouCode;

        String iYear_vou = vouM.get("iYear").toString();
        String iMonth_vou = vouM.get("iMonth").toString();
        Map accCloseM = Util.getAccCloseState(dbSvr, iYear_vou, iMonth_vou, "GL");
        if ("2".equals(MapUtils.getString(vouM, "iStatus"))) {
            msg = "【" + voucode + "】:已经禁用,不能" + act + "凭证!";
        } else if (accCloseM != null) {
            msg = "【" + voucode + "】:本期已经结账,不能" + act + "凭证!";
        } else if (!"".equals(MapUtils.getString(vouM, "cPosterGUID", ""))) {
            msg = "【" + voucode + "】:已经记账,不能" + act + "凭证!";
        } else if (!"".equals(MapUtils.getString(vouM, "cAuditorGUID", ""))) {
            msg = "【" + voucode + "】:已经审核,不能" + act + "凭证!";
        } else if (!"".equals(MapUtils.getString(vouM, "cCashierGUID", ""))) {
            msg = "【" + voucode + "】:已经复核,不能" + act + "凭证!";
        } else if (new VoucherValidateService().isVouCheck(dbSvr, cGUID)) {
            msg = "【" + voucode + "】:已经核销,不能" + act + "凭证!";
        } else {
            // Only this lookup chooses its overload by whether a database was supplied; the other
            // calls above get dbSvr as it is.
            List caImport = dbSvr == null ? Util.getVouCaImport(cGUID) : Util.getVouCaImport(dbSvr, cGUID);
            if (caImport != null && caImport.size() > 0) {
                msg = "【" + voucode + "】:被日记账引入,不能" + act + "凭证!";
            }
        }
        if (!"".equals(msg)) {
            return msg;
        }
        // 只能修改、删除自己的凭证时(外部系统用户 wbxtyh 除外)
        String U3_GL_AltSelfVoucher = Util.getCS(dbSvr, "U3_GL_AltSelfVoucher");
        // The own-vouchers-only setting counts as on for "y" or "true". The creator must then
        // match userId unless the session user's name is wbxtyh. Note that this exemption reads
        // the session, not the userId argument.
        if ("y".equals(U3_GL_AltSelfVoucher) || "true".equals(U3_GL_AltSelfVoucher)) {
            if (!MapUtils.getString(vouM, "cCreatorGUID", "").equals(userId)
                    && !"wbxtyh".equals(SessionHelper.getCurrentUserName())) {
                msg = "【" + voucode + "】:不能" + act + "他人的凭证";
            }
        }
        return msg;
    }

    /**
     * 凭证对象转为保存用的 Map(键不区分大小写), 分录转为 Map 列表(分录对象无分录号, 按顺序编号)
     */
    private Map toVouMap(Voucher voucher) {
        Map vouM = new NoCaseMap(describe(voucher));
        List<Map> lines = new ArrayList<Map>();
        if (voucher.getVoucherLine() != null) {
            for (VoucherLine line : voucher.getVoucherLine()) {
                Map m = new NoCaseMap(describe(line));
                // 分录号按顺序(同存草稿)
                m.put("iRows", Integer.valueOf(lines.size() + 1));
                lines.add(m);
            }
        }
        vouM.put("voucherLine", lines);
        return vouM;
    }

    private Map describe(Object bean) {
        try {
            // describe returns every readable bean property, including the one from getClass,
            // which is removed so it never reaches the save.
            Map m = PropertyUtils.describe(bean);
            m.remove("class");
            return m;
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked, so saveVou itself declares no checked
            // exception.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Null or blank values are returned as they are. Any other value is parsed, so "12.5" becomes
     * the BigDecimal -12.5, and text that is not a number throws NumberFormatException.
     */
    private Object negate(Object value) {
        if (value == null || value.toString().trim().length() == 0) {
            return value;
        }
        return new BigDecimal(value.toString().trim()).negate();
    }

    /**
     * 解析外部系统凭证 &lt;PzInfo&gt;&lt;voucher&gt;&lt;voucher_header/&gt;&lt;voucher_body&gt;&lt;entry/&gt;...
     * 为保存用的 Map; 科目编码找不到时返回 msg
     */
    private Map parseWbVoucher(DbSvr dbSvr, String userID, String loginDate, String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External general and parameter entities and external DTD loading are switched off before
        // the string is parsed.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        // Only the first voucher element is read. If there is none, child and text see a null
        // parent and yield null or "". The header is then empty, no entries are read, and the
        // voucher is built with no lines.
        Element voucher = (Element) doc.getElementsByTagName("voucher").item(0);
        Element header = child(voucher, "voucher_header");
        Map vouM = new NoCaseMap();

        String date = text(header, "date");
        vouM.put("cVouTypeGUID", text(header, "voucher_type"));
        vouM.put("iTranType", text(header, "tran_type"));
        String enter = text(header, "enter");
        // Only the part before the first '^' is kept, so "u01^name" stores u01. An empty value
        // falls back to the userID argument.
        vouM.put("cCreatorGUID", enter.length() > 0 ? enter.split("\\^")[0] : userID);
        vouM.put("dVouDate", date.length() > 0 ? date : loginDate);
        String cashier = text(header, "cashier");
        vouM.put("cCashierGUID", cashier.length() > 0 ? cashier.split("\\^")[0] : null);
        vouM.put("cSysType", text(header, "systype"));
        // A missing attachment count defaults to "0".
        vouM.put("iAffix", text(header, "attachment_number").length() > 0 ? text(header, "attachment_number") : "0");
        vouM.put("cRemark", text(header, "remark"));
        vouM.put("GenTranfVoucher", text(header, "genTranfVoucher"));
        vouM.put("iStatus", 1);
        vouM.put("iReverse", 0);
        List<Map> billList = new ArrayList<Map>();
        Element bills = child(header, "bills");
        if (bills != null) {
            for (Element bill : children(bills, "bill")) {
                Map m = new HashMap();
                m.put("billGUID", bill.getTextContent().trim());
                billList.add(m);
            }
        }
        // With no bill elements, billList is null rather than an empty list.
        vouM.put("billList", billList.size() > 0 ? billList : null);

        // The base currency GUID is looked up once and used for every entry that gives no
        // currency.
        String bwbGUID = MapUtils.getString(Util.getOneBwb(dbSvr), "cGUID");
        BigDecimal debitTotal = BigDecimal.ZERO;
        BigDecimal creditTotal = BigDecimal.ZERO;
        List<Map> lines = new ArrayList<Map>();
        for (Element entry : children(child(voucher, "voucher_body"), "entry")) {
            Map vl = new NoCaseMap();
            String entryId = text(entry, "entry_id");
            // A numeric entry_id sets the row number; without one the row is its position plus
            // one. A non-numeric entry_id throws, and saveWbVoucher reports it as a format error.
            vl.put("iRows", entryId.length() > 0 ? Integer.valueOf(entryId) : Integer.valueOf(lines.size() + 1));
            vl.put("cSummary", text(entry, "abstract"));
            String acctCode = text(entry, "account_code");
            String cAcctGUID = dbSvr.getStringResult("select cGUID from GL_Account where cCode=?", acctCode);
            // The first unknown account code stops parsing. The map comes back with msg and
            // without the lines read so far.
            if (cAcctGUID == null) {
                vouM.put("msg", "科目编码 " + acctCode + " 不存在");
                return vouM;
            }
            vl.put("cAcctGUID", cAcctGUID);
            vl.put("cCurGUID", text(entry, "currency").length() > 0 ? text(entry, "currency") : bwbGUID);
            vl.put("iCurRate", text(entry, "exchange_rate2"));
            // amount turns blank text into zero, so these fields always hold BigDecimal and the
            // casts in the totals below cannot meet null.
            vl.put("iDebitAMT", amount(text(entry, "natural_debit_currency")));
            vl.put("iCreditAMT", amount(text(entry, "natural_credit_currency")));
            vl.put("iDebitAMT_F", amount(text(entry, "primary_debit_amount")));
            vl.put("iCreditAMT_F", amount(text(entry, "primary_credit_amount")));
            vl.put("iDebitQTY", amount(text(entry, "debit_quantity")));
            vl.put("iCreditQTY", amount(text(entry, "credit_quantity")));
            vl.put("iUnitPrice", text(entry, "price"));
            vl.put("cSettleTypeGUID", text(entry, "settlement").length() > 0 ? text(entry, "settlement") : null);
            vl.put("cSettleNo", text(entry, "document_id"));
            vl.put("cTranNo", text(entry, "acctcheck_ywh"));
            vl.put("dTranDate", text(entry, "acctcheck_ywrq"));
            vl.put("cSysType", vouM.get("cSysType"));
            vl.put("iStatus", 1);
            Element aux = child(entry, "auxiliary_accounting");
            if (aux != null) {
                // Each non-empty auxiliary item is stored under its name attribute as the key,
                // beside the line's other fields.
                for (Element item : children(aux, "item")) {
                    if (item.getTextContent().trim().length() > 0) {
                        vl.put(item.getAttribute("name"), item.getTextContent().trim());
                    }
                }
            }
            // Only the natural-currency debit and credit totals are summed; the foreign-currency
            // totals are left unset.
            debitTotal = debitTotal.add((BigDecimal) vl.get("iDebitAMT"));
            creditTotal = creditTotal.add((BigDecimal) vl.get("iCreditAMT"));
            lines.add(vl);
        }
        vouM.put("voucherLine", lines);
        vouM.put("iDebitTotal", debitTotal);
        vouM.put("iCreditTotal", creditTotal);
        return vouM;
    }

    private BigDecimal amount(String value) {
        return value.length() == 0 ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /**
     * child returns the first direct child with the tag, or null when there is none. Unlike
     * getElementsByTagName, it does not search deeper descendants.
     */
    private Element child(Element parent, String tag) {
        List<Element> l = children(parent, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    private List<Element> children(Element parent, String tag) {
        List<Element> l = new ArrayList<Element>();
        // A null parent gives an empty list, which lets missing sections such as an absent
        // voucher_body pass through the loops without a null check.
        if (parent == null) {
            return l;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && tag.equals(n.getNodeName())) {
                l.add((Element) n);
            }
        }
        return l;
    }

    /**
     * text returns the trimmed text, or "" when the element is absent, never null. This is why
     * callers can call length() on the result directly.
     */
    private String text(Element parent, String tag) {
        Element e = child(parent, tag);
        return e == null ? "" : e.getTextContent().trim();
    }
}
