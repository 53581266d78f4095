/*
 * Exposes web-service operations over one ledger account set: saving, deleting and reversing
 * vouchers, reporting voucher states, and looking up voucher types, account sets, users, supplier
 * data and master-data GUIDs by code. Saving and reversing run through SimulateLogin.doProcess
 * with a fixed user and a login date, handing the work to a PzSaver or PzReder whose getRtn result
 * is read once doProcess returns. The other operations open a DbSvr for the given account ID and
 * reply with '#'-joined strings or hand-built gb2312 XML text. The class keeps no fields;
 * deleteVoucher writes the account ID into the HTTP session.
 */
package com.meltavan.a6.finance.business.voucher.webservice.impl;

import com.meltavan.a6.finance.business.voucher.service.VouCrudExcludeRService;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.XMLUtil;
import com.meltavan.a6.finance.business.voucher.webservice.inf.IPzWS;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.BusinessKeyMgr;
import com.meltavan.platform.veng.servlet.SimulateLogin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;
import org.codehaus.xfire.transport.http.XFireServletController;

/**
 * Each public method is one web-service operation; most return null when the lookup finds nothing,
 * rather than throwing.
 */
public class PzWS implements IPzWS {

    @Override
    public  String saveVoucher(String accountID, String userID, String importXML) {

        // XFire supplies the servlet request and response of the current call; both are passed on
        // to SimulateLogin.
        HttpServletRequest request = XFireServletController.getRequest();
        HttpServletResponse response = XFireServletController.getResponse();
        String userid = "wbxtyh";
        String userpass = "";
        // Uses the session's login date when there is one, else today's date formatted as
        // yyyy-MM-dd.
        String date = SessionHelper.getLoginDate();
        if (date == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = new Date();
            date = sdf.format(d);
        }
        String act = request.getParameter("act");
        String closeFlag = request.getParameter("closeFlag");
        String browseArr = request.getParameter("browseArr");
        String cVouGUID = "";
        // cVouGUID takes the first comma-separated entry of browseArr, so "g1,g2" yields "g1".
        if (browseArr != null && browseArr.split(",") != null && browseArr.split(",").length > 0) {
            cVouGUID = browseArr.split(",")[0];
        }
        //模拟登陆
        SimulateLogin sl = new SimulateLogin("pt_login",
                null, "login");
        // Login parameters for the simulated login: user, pwd, account and date, keyed as
        // doProcess receives them.
        Map<String, String> m = new HashMap<String, String>();
        m.put("user", userid);
        m.put("pwd", userpass);
        m.put("account", accountID);
        m.put("date", date);
        // The saver keeps the caller's account, user and import XML; its result is only read after
        // doProcess has run it, so getRtn must follow doProcess.
        PzSaver ps = new PzSaver(accountID, userID, importXML);
        sl.doProcess(request, response, m, ps);
        // Logs the raw inputs to standard output.
        System.out.println(accountID + "_" + userID + "_" + importXML);
        String s = ps.getRtn();

        System.out.println(s);
        return s;
    }

    @Override
    public  String getVoucherState(String accountID, String pzGUIDStr) {
        String rtn = null;
        DbSvr dbSvr = DbSvr.getDbService(accountID);
        // GUIDs arrive joined by '#', so "g1#g2" is looked up as two separate vouchers.
        String[] guidArr = pzGUIDStr.split("#");
        if (guidArr != null && guidArr.length > 0) {
            rtn = "<?xml version='1.0' encoding='gb2312' ?><root><state>";
            for (int i = 0; i < guidArr.length; i++) {
                Map vouM = dbSvr.getOneRecorder(
                        "select * from v_gl_voucher where cGUID=?", new Object[]{guidArr[i]});
                // A GUID with no matching row is skipped, so the reply may hold fewer vou elements
                // than GUIDs sent.
                if (vouM != null) {
                    // State codes are checked in order: iStatus "0" gives 3 (deleted), then a
                    // poster gives 2 (posted), then an auditor gives 1 (audited), else 0; a
                    // deleted voucher reports 3 even if it was posted.
                    int zt = 0;//登账
                    if (vouM.get("iStatus").toString().equals("0")) {
                        zt = 3;//删除
                    } else if (vouM.get("cPosterGUID") != null) {
                        zt = 2;//过账
                    } else if (vouM.get("cAuditorGUID") != null) {
                        zt = 1;//审核
                    }
                    String voutype = vouM.get("cVouTypeName").toString();
                    String code = vouM.get("cCode") == null ? "" : vouM.get("cCode").toString();
                    // Keeps the first ten characters of the voucher date's string form, the
                    // yyyy-MM-dd part of a timestamp.
                    String date = vouM.get("dVouDate").toString().substring(0, 10);
                    // Each found voucher becomes one vou element carrying GUID, type name, code
                    // and date as attributes and the state code as text.
                    rtn = rtn + "<vou guid='" + guidArr[i] + "' voutype='" + voutype + "' code='" + code + "' date='" + date + "'>" + zt + "</vou>";
                }
            }
            rtn = rtn + "</state></root>";
        }
        return rtn;
    }

    @Override
    public  String[] getVoucherType(String accountID) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        // Only active voucher types, ordered by code, so the array order follows cCode.
        List vouTypeList = dbSvr.getListResult("select * from gl_vouchertype where iStatus=1 order by cCode");
        if (vouTypeList == null || vouTypeList.size() == 0) {
            return null;
        }
        String[] rtn = new String[vouTypeList.size()];
        for (int i = 0; i < vouTypeList.size(); i++) {
            Map vtM = (Map) vouTypeList.get(i);
            // Each entry is "cGUID#cName".
            rtn[i] = vtM.get("cGUID").toString() + "#" + vtM.get("cName").toString();
        }
        return rtn;
    }

    @Override
    public  String deleteVoucher(String accountID, String userId, String pzGUID) {

        HttpServletRequest request = XFireServletController.getRequest();
        HttpSession session = request.getSession();
        // Stores the account ID in the HTTP session for this call.
        session.setAttribute("accountID", accountID);
        System.out.println("deleteVoucher 请求地址：" + request.getRemoteAddr() + ",会话创建时间：" + session.getCreationTime());
        System.out.println(accountID + "_" + userId + "_" + pzGUID);
        VouCrudExcludeRService pzService = new VouCrudExcludeRService();
        DbSvr dbSvr = DbSvr.getDbService(accountID);
        // The voucher row is fetched before deletion so its iTranType is still available for the
        // delete step.
        Map vouM = Util.getVoucherByGUID(dbSvr, pzGUID, null);
        // deleteVoucherPre returns a non-empty message when the voucher may not be deleted; "WS"
        // marks the web-service caller.
        String msg = pzService.deleteVoucherPre(dbSvr, userId, pzGUID, "WS");
        if (msg != null && msg.length() > 0) {
            // A message saying the voucher was already deleted is prefixed "err001_", any other
            // refusal "err000_", so callers can tell the two apart.
            if (msg.indexOf("凭证已经被删除") >= 0) {
                return "err001_" + msg;
            }
            return "err000_" + msg;
        }
        // MapUtils.getString falls back to "" when the row or its iTranType is missing; on success
        // the GUID itself is returned.
        Util.deleteVoucher(dbSvr, pzGUID, null, MapUtils.getString(vouM, "iTranType", ""));
        return pzGUID;

    }


    @Override
    public  String redVoucher(String accountID, String userId,
                                     String pzGUID) {
        System.out.println(accountID + "_" + userId + "_" + pzGUID);

        HttpServletRequest request = XFireServletController.getRequest();
        HttpServletResponse response = XFireServletController.getResponse();
        String userid = "wbxtyh";
        String userpass = "";
        String date = SessionHelper.getLoginDate();
        if (date == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = new Date();
            date = sdf.format(d);
        }
        //模拟登陆
        SimulateLogin sl = new SimulateLogin("pt_login",
                null, "login");
        Map<String, String> m = new HashMap<String, String>();
        m.put("user", userid);
        m.put("pwd", userpass);
        m.put("account", accountID);
        m.put("date", date);

        // The reverser carries account, user and voucher GUID; its result is read via getRtn only
        // after doProcess.
        PzReder pr = new PzReder(accountID, userId, pzGUID);
        sl.doProcess(request, response, m, pr);
        String s = pr.getRtn();
        System.out.println(s);
        return s;
    }

    @Override
    public  String[] getAccount() {
        System.out.println("税务端配置链接，获取帐套信息");
        // Account sets are read from the "acc_sys" service rather than from a per-account
        // database.
        DbSvr dbSvr = DbSvr.getDbService("acc_sys");
        List accountList = dbSvr.getListResult("select * from accinfo");
        if (accountList == null || accountList.size() == 0) {
            return null;
        }
        String[] rtn = new String[accountList.size()];
        for (int i = 0; i < accountList.size(); i++) {
            Map m = (Map) accountList.get(i);
            // Each entry is "ACCID#ACCNAME"; a null column shows up as the text "null" through
            // string concatenation.
            rtn[i] = m.get("ACCID") + "#" + m.get("ACCNAME");
        }
        System.out.println(accountList);
        return rtn;
    }

    @Override
    public  String[] getUser(String accountID) {
        System.out.println("税务端配置帐套，获取用户信息，链接帐套：" + accountID);
        DbSvr dbSvr = null;
        // A failure to open the account's database is rethrown as a CodeException carrying the
        // account ID.
        try {
            dbSvr = DbSvr.getDbService(accountID);
        } catch (Exception e) {
            throw new CodeException("finance_gl_voucher.webservice1", new String[]{accountID});
        }
        // Only enabled users; each entry is "cGUID#cRealName".
        List userList = dbSvr.getListResult("select * from aos_rms_user where iENABLE=1");
        if (userList == null || userList.size() == 0) {
            return null;
        }
        String[] rtn = new String[userList.size()];
        for (int i = 0; i < userList.size(); i++) {
            Map m = (Map) userList.get(i);
            rtn[i] = m.get("cGUID") + "#" + m.get("cRealName");
        }
        return rtn;
    }

    @Override
    public  String syncRzInfo(String accountID) {
        StringBuffer xml = new StringBuffer();
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        List<Map> areaList = dbSvr.getListResult("select * from CM_AreaClass");
        List<Map> supplierClassList = dbSvr.getListResult("select * from CM_SupplierClass where iStatus=1");
        // Supplier classes and suppliers are limited to iStatus=1, while area classes are all
        // read.
        List<Map> supplierList = dbSvr.getListResult("select * from CM_Supplier where iStatus=1");

        // The three sections are always emitted in this order; an empty query leaves its section
        // with no Record elements.
        xml.append("<?xml version='1.0' encoding='gb2312' ?><SyncInfo>");
        //行政区域类别
        xml.append("<DistrictClass>");
        if (areaList != null && areaList.size() > 0) {
            for (Map m : areaList) {
                xml.append("<Record>")
                        .append(XMLUtil.getNoCdXML("cGUID", m.get("cGUID")))
                        .append(XMLUtil.getNoCdXML("cCode", m.get("cCode")))
                        .append(XMLUtil.getNoCdXML("cName", m.get("cName")))
                        .append(XMLUtil.getNoCdXML("cParentID", m.get("cParentID")))
                        .append(XMLUtil.getNoCdXML("iLeaf", m.get("iLeaf")))
                        .append("</Record>");
            }
        }
        xml.append("</DistrictClass>");
        //供应商类别
        xml.append("<SupplierClass>");
        if (supplierClassList != null && supplierClassList.size() > 0) {
            for (Map m : supplierClassList) {
                xml.append("<Record>")
                        .append(XMLUtil.getNoCdXML("cGUID", m.get("cGUID")))
                        .append(XMLUtil.getNoCdXML("cCode", m.get("cCode")))
                        .append(XMLUtil.getNoCdXML("cName", m.get("cName")))
                        .append(XMLUtil.getNoCdXML("cParentID", m.get("cParentID")))
                        .append(XMLUtil.getNoCdXML("iLeaf", m.get("iLeaf")))
                        .append("</Record>");
            }
        }
        xml.append("</SupplierClass>");
        //供应商
        xml.append("<Supplier>");
        if (supplierList != null && supplierList.size() > 0) {
            for (Map m : supplierList) {
                xml.append("<Record>")
                        .append(XMLUtil.getNoCdXML("cGUID", m.get("cGUID")))
                        .append(XMLUtil.getNoCdXML("cCode", m.get("cCode")))
                        .append(XMLUtil.getNoCdXML("cName", m.get("cName")))
                        .append(XMLUtil.getNoCdXML("cClassGUID", m.get("cClassGUID")))
                        .append(XMLUtil.getNoCdXML("cAreaGUID", m.get("cAreaGUID")))
                        .append(XMLUtil.getNoCdXML("cRegCode", m.get("cRegCode")))
                        .append("</Record>");
            }
        }
        xml.append("</Supplier>");
        xml.append("</SyncInfo>");
        return xml.toString();
    }

    @Override
    public  String getAcctProperties(String accountID, String kmCode) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        String xml = "<?xml version='1.0' encoding='gb2312' ?><root>";
        String sql_1 = "select * from V_GL_Account where cCode=?";
        Map acctM = dbSvr.getOneRecorder(sql_1, new Object[]{kmCode});
        // An unknown code and a disabled account both return a root element holding only a msg
        // element.
        if (acctM == null) {
            return xml + "<msg>科目" + kmCode + "不存在，请重新选择</msg></root>";
        }
        if (!acctM.get("iStatus").toString().equals("1")) {
            return xml + "<msg>科目" + kmCode + "被禁用，请重新选择</msg></root>";
        }
        // iContact is always written for an active account.
        xml = xml + "<iContact>" + acctM.get("iContact").toString() + "</iContact>";
        // uomName appears only when the account has a non-empty unit name.
        if (acctM.get("Uom_cName") != null && acctM.get("Uom_cName").toString().length() > 0) {
            xml = xml + "<uomName>" + acctM.get("Uom_cName").toString() + "</uomName>";
        }
        String sql = "select * from V_GL_AccountLine where cAcctGUID=?";
        List<Map> acctItemList = dbSvr.getListResult(sql, new Object[]{acctM.get("cGUID").toString()});
        if (acctItemList != null && acctItemList.size() > 0) {
            xml = xml + "<acctItem>";
            for (Map m : acctItemList) {
                // Each account line's cIDFieldName becomes an empty element, so a value X yields
                // <X/>.
                xml = xml + "<" + m.get("cIDFieldName") + "/>";
            }
            xml = xml + "</acctItem>";
        }
        return xml + "</root>";
    }

    @Override
    public  String getAcctGUID(String accountID, String acctCode) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        // A blank or null code returns the version flag ("-1", "0" or "1") instead of a GUID, so
        // callers must tell the two apart.
        if (acctCode == null || "".equals(acctCode.trim())) {
            String PTVersionFlag = getPTVersionFlag(dbSvr);
            return PTVersionFlag;
        }
        // Only active leaf accounts match; otherwise null is returned.
        String acctGUID = dbSvr.getStringResult("select cGUID from gl_account where iStatus=1 and iLeaf=1 and cCode=?", new Object[]{acctCode});
        if (acctGUID == null) {
            return null;
        }
        return acctGUID;
    }

    @Override
    public  String getCustomerGUID(String accountID, String custCode) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        // Only active leaf customers match the code; otherwise null.
        String custGUID = dbSvr.getStringResult("select cGUID from cm_customer where iStatus=1 and iLeaf=1 and cCode=?", new Object[]{custCode});
        if (custGUID == null) {
            return null;
        }
        return custGUID;
    }

    @Override
    public  String getDeptGUID(String accountID, String deptCode) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        // Only active leaf departments match the code; otherwise null.
        String deptGUID = dbSvr.getStringResult("select cGUID from cm_department where iStatus=1 and iLeaf=1 and cCode=?", new Object[]{deptCode});
        if (deptGUID == null) {
            return null;
        }
        return deptGUID;
    }

    @Override
    public  String getSupGUID(String accountID, String supCode) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        // Only active leaf suppliers match the code; otherwise null.
        String supGUID = dbSvr.getStringResult("select cGUID from cm_supplier where iStatus=1 and iLeaf=1 and cCode=?", new Object[]{supCode});
        if (supGUID == null) {
            return null;
        }
        return supGUID;
    }

    @Override
    public  String getEmpGUID(String accountID, String empCode) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        // Only active leaf employees match the code; otherwise null.
        String empGUID = dbSvr.getStringResult("select cGUID from cm_employee where iStatus=1 and iLeaf=1 and cCode=?", new Object[]{empCode});
        if (empGUID == null) {
            return null;
        }
        return empGUID;
    }

    @Override
    public  String getMatGUID(String accountID, String matCode) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        // Materials are filtered on iValid=1 instead of iLeaf, together with iStatus=1.
        String matGUID = dbSvr.getStringResult("select cGUID from cm_material where iStatus=1 and iValid=1 and cCode=?", new Object[]{matCode});
        if (matGUID == null) {
            return null;
        }
        return matGUID;
    }

    @Override
    public  String getStorGUID(String accountID, String storCode) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        // Only active leaf storehouses match the code; otherwise null.
        String storGUID = dbSvr.getStringResult("select cGUID from cm_storehouse where iStatus=1 and iLeaf=1 and cCode=?", new Object[]{storCode});
        if (storGUID == null) {
            return null;
        }
        return storGUID;
    }

    @Override
    public  String getAcctItemGUID(String accountID, String itemCode, String itemtype) {
        DbSvr dbSvr = null;
        dbSvr = DbSvr.getDbService(accountID);
        // itemtype must be letters, digits or underscores, because it is appended to the table
        // name; "1" gives gl_acctiitemtype1, and anything else returns null before any query.
        if (itemtype == null || !itemtype.matches("\\w+")) {
            return null;
        }
        String table = "gl_acctiitemtype" + itemtype;
        String itemGUID = null;
        // Query errors, such as a table that does not exist for that type, are printed and end as
        // a null result.
        try {
            itemGUID = dbSvr.getStringResult("select cGUID from " + table + " where iStatus=1 and iLeaf=1 and cCode=?", new Object[]{itemCode});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (itemGUID == null) {
            return null;
        }
        return itemGUID;
    }


    @Override
    public  String test(String testStr) {
        BusinessKeyMgr kmgr = new BusinessKeyMgr();
        // Creates a nine-length simple key for a fixed key name and generates one value from it.
        BusinessKey kg = new BusinessKey(kmgr.createSimpleKey("pzcode_974497326061831419_20084",9));
        String new_cCode = kg.genKey(null);
        // The last nine characters are parsed as an int and incremented, so "...000000041" becomes
        // "42" with leading zeros dropped; the method always returns null.
        new_cCode = new_cCode.substring(new_cCode.length() - 9, new_cCode.length());
        new_cCode = String.valueOf(Integer.parseInt(new_cCode)+1);
        System.out.println(new_cCode);
        return null;
    }

    private  String getProductVersion(DbSvr dbSvr) {
        // "top 1" is SQL Server syntax; which row supplies cDataVersion is not ordered.
        return dbSvr.getStringResult("select top 1 cDataVersion from co_versioninfo");
    }

    private  String getPTVersion(String cProductVersion) {
        // Null or blank version text gives "-1".
        if (cProductVersion == null || "".equals(cProductVersion.trim())) {
            return "-1";
        }
        // Only the four listed prefixes match, in upper or lower case of the first letter, and
        // each needs the trailing dot; they give "1", any other version "0".
        if (cProductVersion.startsWith("A6 6.")
                || cProductVersion.startsWith("a6 6.")
                || cProductVersion.startsWith("A3 3.")
                || cProductVersion.startsWith("a3 3.")) {
            return "1";
        }
        return "0";
    }

    /**
     * Chains the version query and the prefix check; getAcctGUID uses this flag for a blank code.
     */
    private  String getPTVersionFlag(DbSvr dbSvr) {
        return getPTVersion(getProductVersion(dbSvr));
    }


}
