/*
 * Creates, deletes, backs up and disconnects account-set databases on the server of the default
 * data source. The constructor reads that source's connection settings and sets the shared db
 * field, so the other methods need it to have run first. Account creation writes an accinfo row,
 * registers a data source for it, builds the database through the IDbClass for the server type and
 * maps the account to user "init". Each operation turns auto-commit on for its statements and sets
 * it off again at the end of its normal path.
 */
package com.meltavan.a6.finance.business.acctclose.service;

import com.meltavan.aos.account.bean.Account;
import com.meltavan.aos.account.service.dbclass.IDbClass;
import com.meltavan.aos.account.service.dbclass.dbclassfactory.DbClassFactory;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.platform.config.xmlObject.Ds;
import com.meltavan.platform.config.xmlObject.Link;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.jdbc.datasource.Dm;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class AccountDbService {

	/**
	 * Assigned only by getDs, which the constructor calls.
	 */
	private DbSvr db;

	/****************** 实际类构造类 *********************************/
	private IDbClass dbc = null;

	/**
	 * Applied to the Account that createDb builds, not to the accinfo map.
	 */
	private String encodeType = "GBK";

	/**
	 * Connection settings copied from the default data source; each new account's Link and accinfo
	 * row reuse them, so every account set shares this server and login.
	 */
	private String username;
	private String pwd;
	private String ip;
	private String port;
	private String dbtype;
	private String version;
	/**
	 * Set to the account id by createDb and used as the id of the registered data source.
	 */
	private String id;

	public AccountDbService() {
		Ds ds = this.getDs();
		username = ds.getLink().getUser();
		pwd = ds.getLink().getPwd();
		ip = ds.getLink().getIp();
		port = ds.getLink().getPort();
		dbtype = ds.getType();
		version = ds.getVersion();
	}

	public Ds getDs() {
		// 获取数据库数据源信息
		db = DbSvr.getDefaultDbService();
		return Dm.searchDs(db.getDsId());
	}

	/**
	 * Uses the default database path that AccountsUtil derives from the account id.
	 */
	public Map<String, String> createDb(String accid, String accname, String dbname) {
		return createDb(accid, accname, dbname, AccountsUtil.getAcctDbPath(accid));
	}

	/**
	 * 职责：建新账套： 将相关信息写入数据库，同时新建实际的账套集。
	 */
	public Map<String, String> createDb(String accid, String accname, String dbname, String dbpath) {
		id = accid;
		db.setAutoCommit(true);
		String dbType = db.getDbType().name();
		/*
		 * 1、写数据库表
		 */
		Map acctMap = getAcct(accid, accname, dbname);
		Account acct = new Account(acctMap);
		acct.setEncodetype(encodeType);
		db.insertRow("accinfo", acctMap);
		// The limit is checked after the insert; when it is reached the new accinfo row is deleted
		// before the CodeException is thrown, so no row is left behind.
		if (Dm.isReachMaxDb()) {// 账套数已超出最大数
			db.deleteRow("accinfo", "accid", new Object[] { accid });
			throw new CodeException("finance_gl_acctclose_error_maxDs", new String[] {});
		}

		/*
		 * 2、注册数据源
		 */
		Ds ds = new Ds();
		ds.setId(id);
		ds.setName(accname);
		ds.setEncrypt("false");
		Link link = new Link();
		link.setDbname(dbname);
		link.setIp(ip);
		link.setPort(port);
		link.setUser(username);
		link.setPwd(pwd);
		link.setTimeout("20000");
		ds.setLink(link);
		ds.setType(dbtype);
		ds.setVersion(version);
		ds.setCharset("utf-8");
		ds.setInner("true");
		// Removing any source with the same id first lets a repeated account id replace the
		// earlier registration.
		Dm.removeDataSource(id);
		Dm.addNotProductXmlDataSource(ds);

		/*
		 * 3、创建数据库帐套集
		 */
		dbc = DbClassFactory.createDbClass(dbType);

		// A failure here is printed, not thrown. Free is attempted, the accinfo row and data source
		// are removed again, and the method returns null without running step 4.
		try {
			dbc.createAccount(acct, db, false, dbpath);
		} catch (Exception e) {
			e.printStackTrace();
			if (!(dbc == null)) {
				try {
					dbc.Free(db, acct);
				} catch (Exception ex) {
				}
			}
			db.deleteRow("accinfo", "accid", new Object[] { accid });
			Dm.removeDataSource(id);
			db.setAutoCommit(false);
			return null;
		}
		/*
		 * 4、在用户帐套对应表中保证有该账套
		 */
		db.deleteRow("Acct_UserAccts", "cAcctID", new Object[] { accid });
		db.update("insert into Acct_UserAccts(cAcctID,cUserID) values(?,?)", new Object[] { accid, "init" });
		db.setAutoCommit(false);
		// Returns the map written to accinfo; callers get null when the database build failed.
		return acctMap;
	}

	/**
	 * Builds the accinfo column map from the account arguments and the shared connection settings;
	 * DBPATH holds the server ip.
	 */
	public Map getAcct(String accid, String accname, String dbname) {
		Map m = new HashMap();
		m.put("ACCID", accid);
		m.put("ACCNAME", accname);
		m.put("DBNAME", dbname);
		m.put("DBTYPE", dbtype);
		m.put("cDbVersion", version);
		m.put("CONNUSER", username);
		m.put("CONNPSW", pwd);
		m.put("DBPATH", ip);
		m.put("PORT", port);
		m.put("cCreateUser", "init");
		m.put("ISJOBBACKUP", 1);
		m.put("ISHIDDEN", 0);
		m.put("CRDATE", new Date());
		return m;
	}

	/**
	 * Returns without action when no accinfo row exists for the id. A backup file name is built
	 * first, e.g. dbname "ACC01" gives "ACC01_" plus a yyyyMMddHHmmss stamp, "_D_Backup" and the
	 * suffix mapped to the upper-cased database type.
	 */
	public void deleteAccount(String accid) {
		db.setAutoCommit(true);
		String sql = "select * from accinfo where ACCID=?";
		Map map = db.getOneRecorder(sql, new Object[] { accid });
		if (CollectionUtil.isBlankMap(map)) {
			return;
		}
		IDbClass dbc = DbClassFactory.createDbClass(db.getDatabaseType());
		try {
			Account acct = new Account(map);
			Map mSet = AccountsUtil.getJobSetInfo(db);
			String saveDir = AccountsUtil.changeDirStr((String) mSet.get("HandPath"));
			String noDirFileName = acct.getDbname() + "_" + DateUtil.date2Str(new Date(), "yyyyMMddHHmmss") + "_D_Backup"
					+ AccountsUtil.fileSuffixsMap.get(this.db.getDatabaseType().toUpperCase());
			String filename = saveDir + File.separator + noDirFileName;
			dbc.logBackupInfo(acct, filename);
			dbc.deleteAccount(acct, db, filename);
		} catch (Exception e) {
			// A failure re-registers the database from the stored row and is printed, not thrown;
			// the accinfo row and data source are still removed below.
			AccountsUtil.registOneDb(map);
			e.printStackTrace();
		}
		db.deleteRow("accinfo", "accid", new Object[] { accid });
		db.setAutoCommit(false);
		Dm.removeDataSource(accid);
	}

	/**
	 * Lists sessions with sp_who and builds one kill statement per session whose dbname equals the
	 * argument exactly. All kills run as a single batch, and nothing runs when no session matches.
	 */
	public void killAccountThread(String dbname) {
		if (StringUtils.isBlank(dbname)) {
			return;
		}
		db.setAutoCommit(true);
		List<Eso> listspid = new ArrayList<Eso>();
		String spwho = "exec sp_who";
		Eso eso = new Eso(spwho, null);
		List<Map> listsp = db.executeQuery(eso);
		if (CollectionUtils.isEmpty(listsp)) {
			return;
		}
		for (Map process : listsp) {
			if (MapUtils.getString(process, "dbname", "").equals(dbname)) {
				spwho = "kill " + MapUtils.getString(process, "spid", "");
				eso = new Eso(spwho, null);
				listspid.add(eso);
			}
		}
		if (CollectionUtils.isNotEmpty(listspid)) {
			db.executeAllEso(listspid);
		}
		db.setAutoCommit(false);
	}

	/**
	 * Takes a manual backup, named like deleteAccount's but with "_M_Backup", into the HandPath
	 * directory from the job settings.
	 */
	public void backupAccount(String accid) {
		db.setAutoCommit(true);
		IDbClass dbc = null;
		Map mSet = AccountsUtil.getJobSetInfo(db);
		String saveDir = AccountsUtil.changeDirStr((String) mSet.get("HandPath"));
		String sql = "select * from accinfo where ACCID=?";
		Map map = db.getOneRecorder(sql, new Object[] { accid });
		Account acct = new Account(map);
		String dbname = acct.getDbname();
		try {
			String fileName = dbname + "_" + DateUtil.date2Str(new Date(), "yyyyMMddHHmmss") + "_M_Backup"
					+ AccountsUtil.fileSuffixsMap.get(this.db.getDatabaseType().toUpperCase());
			String filename = saveDir + File.separator + fileName;

			dbc = DbClassFactory.createDbClass(db.getDatabaseType());
			dbc.handBackupAccount(acct, db, filename);
			dbc.logBackupInfo(acct, filename);
			// Only reached when the backup and its log succeed; stores the bare file name and the
			// directory in separate columns.
			db.update("insert into Acct_backups(cAcctID, cFileName, cFileDir) values(?,?,?)",
					new Object[] { accid, fileName, saveDir });
		} catch (Exception e) {
			e.printStackTrace();
			if (!(dbc == null)) {
				try {
					dbc.Free(db, acct);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		db.setAutoCommit(false);
	}

}
