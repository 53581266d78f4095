/*
 * Turns account detail rows into AccountVo objects for an interface. params[0] is passed as the
 * list to AccountService.queryAccountDetailByList, and each returned row map becomes one vo. The
 * ibank, icontact and iscur flags become true only when their text equals true, ignoring case. The
 * currency guid is wrapped in a one-item list, and the assist item type guids come from
 * GL_AccountLine, with one query per account.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.aos.fap.vo.AccountVo;
import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * @ClassName: GetAccountService
 * @Description: 提供给接口的，科目相关的类
 */
public class GetAccountService implements IService {

    public Object doService(Object... params) {

        AccountService acc = new AccountService();
        List<AccountVo> vos = new ArrayList<AccountVo>();
        List<Map> accounts = acc.queryAccountDetailByList((List) params[0]);
        if (CollectionUtil.isNotEmpty(accounts)) {
            for (Map account : accounts) {
                AccountVo vo = new AccountVo();
                // Concatenating with "" turns a missing key into the text null rather than a null
                // reference.
                vo.setcGuid(account.get("cguid") + "");
                vo.setcUomGuid(account.get("cuomguid") + "");
                vo.setcUomName(account.get("cuomname") + "");
                // ObjectUtils.toString gives "" for null, so a missing flag yields false.
                if (ObjectUtils.toString(account.get("ibank")).equalsIgnoreCase("true")) {
                    vo.setiBank(true);
                }
                else {
                    vo.setiBank(false);
                }

                if (ObjectUtils.toString(account.get("icontact")).equalsIgnoreCase("true")) {
                    vo.setiContact(true);
                }
                else {
                    vo.setiContact(false);
                }

                if (ObjectUtils.toString(account.get("iscur")).equalsIgnoreCase("true")) {
                    vo.setiFcurCheck(true);
                }
                else {
                    vo.setiFcurCheck(false);
                }
                List<String> cCurGuidList = new ArrayList<String>();
                // A missing ccurguid becomes an empty string in the list.
                cCurGuidList.add(ObjectUtils.toString(account.get("ccurguid")));
                vo.setcCurGuidList(cCurGuidList);

                List<String> cAssistItemGuidList = new ArrayList<String>();
                // The query is bound to this account's cguid, so each account costs one extra
                // database round trip.
                DbSvr conn = DbSvr.getDbService(null);
                List<Map> accItem = conn.getListResult("select cAcctItemTypeGUID from GL_AccountLine where cAcctGUID=?",
                        new Object[] { account.get("cguid") + "" });
                if (null != accItem) {
                    for (int i = 0; i < accItem.size(); i++) {
                        cAssistItemGuidList.add(accItem.get(i).get("cAcctItemTypeGUID") + "");
                    }
                }

                vo.setcAssistItemGuidList(cAssistItemGuidList);
                vos.add(vo);
            }
        }
        return vos;
    }

}
