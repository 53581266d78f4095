/*
 * Copies one table between two SQL Server databases. It deletes all rows of desDb.dbo.table, then
 * inserts select * from srcDb.dbo.table, with both statements sent in one executeAllEso call. The
 * table defaults to FI_FinancialIndicators.
 */
package com.meltavan.a6.finance.business.fi.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.util.ArrayList;
import java.util.List;

public class FiSynService {

	
	private String srcDbName;
	private String desDbName;
	private String table;
	
	public FiSynService(String srcDbName,String desDbName){
		super();
		this.srcDbName = srcDbName;
		this.desDbName = desDbName;
		this.table = "FI_FinancialIndicators"; 
	}
	
	public FiSynService(String srcDbName,String desDbName,String table){
		super();
		this.srcDbName = srcDbName;
		this.desDbName = desDbName;
		this.table=table;
	}
	
	public void syn(){
		DbSvr dbsvr = DbSvr.getDbService(null);
		StringBuilder sb = new StringBuilder();
		//1、 删除目的数据库中所有的数据
		sb.append("delete from ").append(desDbName).append(".dbo.").append(table);
		Eso eso = new SqlInfo(sb.toString()).getEso(null);
		List<Eso> list = new ArrayList<Eso>();
		list.add(eso);
		//2、向目的数据库中添加所有数据
		sb = new StringBuilder();
		// select * maps columns by position, so both tables need the same columns in the same
		// order. The delete is queued ahead so the target holds only the copied rows.
		sb.append("insert into ").append(desDbName).append(".dbo.").append(table).append("  select * from ")
		.append(srcDbName).append(".dbo.").append(table);
		eso = new SqlInfo(sb.toString()).getEso(null);
		list.add(eso);
		
		dbsvr.executeAllEso(list);
	}
	
}
