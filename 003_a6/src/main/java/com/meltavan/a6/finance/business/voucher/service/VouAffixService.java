/*
 * Reports voucher attachment counts from three sources (files in a per-account, per-voucher folder
 * under the web root, a database record, and the attachment platform), each returned in a map
 * under a fixed key. updateVouAffixNum writes a count and then reads it back from the table.
 * upgradeHistoryAffix copies files from the per-account folder layout into the shared upload
 * folder, inserts one aos_file_files row per file, and then writes a marker row into
 * gl_voucheraffix so that later calls return at once.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.VouAffixUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.veng.servlet.FileServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:凭证附件业务逻辑处理
 *
 */
public class VouAffixService {
    /**
     * 功能描述:通过凭证guid查询凭证下附件的实际个数
     * @param paramM 凭证guid
     * @return
     */
    public  Map<String,Long> getVouAffixRealNum(Map paramM){
        // A missing or blank voucher GUID returns null rather than a map, so callers must check
        // for null before reading "affixRealNum".
        if(paramM == null
                || paramM.get("cVouGUID") == null
                || "".equals(paramM.get("cVouGUID").toString().trim())
                ) {
            return null;
        }

        Map<String,Long> rtnM = new HashMap<String,Long>();
        long fileNum = 0;//文件个数
        String cVouGUID=paramM.get("cVouGUID").toString();
        //获取当前帐套号
        String accountId=DbSvr.getDbService(null).getDsId();
        //获取的文件路径
        String filePath = FileServlet.getWebRootAbsolutePath()
                +"gl\\pz\\affixUploaded\\" +accountId+"\\"+cVouGUID;
        //新建文件进行判断
        File fileFolder= new File(filePath);
        // The GUID is used as a folder name only when it is a single path segment. Otherwise, or
        // when no such folder exists, the count stays 0.
        if (isSinglePathName(cVouGUID) && fileFolder.isDirectory()){//文件夹存在
            //读取文件夹下的文件进行判断
            File[] flist= fileFolder.listFiles();
            // Counts every entry in the folder, subfolders included.
            fileNum = flist.length;
        }
        rtnM.put("affixRealNum", fileNum);
        return rtnM;
    }

    /**
     * 判断名称是否为单一的文件夹名称(不含路径分隔符及上级目录)
     */
    private static boolean isSinglePathName(String name){
        // Rejects names containing '/', '\' or a NUL character, and names equal to "." or ".."
        // after trimming. For example, "..\x" fails on the backslash.
        return name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0
                && !".".equals(name.trim())
                && !"..".equals(name.trim());
    }

    /**
     * 功能描述:通过凭证guid获取凭证下附件数量,从数据库表中获取
     * @param paramM 凭证guid
     * @return
     */
    public  Map<String,Long> getVouAffixNumFromDbRecord(Map paramM){
        if(paramM == null
                || paramM.get("cVouGUID") == null
                || "".equals(paramM.get("cVouGUID").toString().trim())
                ) {
            return null;
        }

        Map<String,Long> rtnM = new HashMap<String,Long>();
        long fileNum = 0;//文件个数
        String cVouGUID=paramM.get("cVouGUID").toString();
        String numStr= VouAffixUtil.getVouAffxDbRecord(cVouGUID);
        // A null result leaves the count at 0. Text that Long.parseLong cannot read throws
        // NumberFormatException.
        if(numStr!=null)
            fileNum = Long.parseLong(numStr);
        rtnM.put("affixRealNum", fileNum);
        return rtnM;
    }

    /**
     * 功能描述:通过凭证guid获取凭证下附件数量,从附件平台中获取
     * @param paramM 凭证guid
     * @return
     */
    public  Map<String,Long> getVouAffixNumFromPT(Map paramM){
        if(paramM == null
                || paramM.get("cVouGUID") == null
                || "".equals(paramM.get("cVouGUID").toString().trim())
                ) {
            return null;
        }

        Map<String,Long> rtnM = new HashMap<String,Long>();
        long fileNum = 0;//文件个数
        String cVouGUID=paramM.get("cVouGUID").toString();
        String numStr= VouAffixUtil.getVouAffxFromPT(cVouGUID);
        // Same null and parse handling as the database-record variant, but the count comes from
        // the attachment platform.
        if(numStr!=null)
            fileNum = Long.parseLong(numStr);
        rtnM.put("affixRealNum", fileNum);
        return rtnM;
    }



    /**
     * 功能描述:从表中获取凭证附件的数量
     * @param paramM 入参集合,凭证guid
     * @return
     */
    public Map<String,Long>  getVouAffixDbNum(Map paramM){
        Map<String,Long> rtnM = new HashMap<String,Long>();

        // -1 marks a missing GUID. Unlike the getters above, this method still returns a map, and
        // a blank GUID is not rejected here.
        long affixNum=-1;
        if(paramM == null || paramM.get("cVouGUID")==null){
            rtnM.put("affixNum", affixNum);
            return  rtnM;
        }
        String cVouGUID=paramM.get("cVouGUID").toString();
        affixNum =VouAffixUtil.getVouAffixDbNum(cVouGUID);
        rtnM.put("affixNum", affixNum);

        return rtnM;
    }

    /**
     * 功能描述:更新凭证附件的数量,并返回更新后的数量
     * @param paramM 入参集合,凭证guid以及附件数量
     * @return
     */

    public Map updateVouAffixNum(Map paramM){
        Map rtnM = new HashMap();
        if(paramM.get("cVouGUID")==null||paramM.get("cVouGUID").toString().trim().length()==0){
            return null;
        }
        if(paramM.get("affixNum")==null||paramM.get("affixNum").toString().trim().length()==0){
            return null;
        }
        String cVouGUID=paramM.get("cVouGUID").toString().trim();
        long affixNum =Long.parseLong( paramM.get("affixNum").toString());
        VouAffixUtil.updateVouAffixNum(cVouGUID,affixNum);
        // The count is read back after the update, so the returned value is what the table now
        // holds rather than the value passed in.
        affixNum =VouAffixUtil.getVouAffixDbNum(cVouGUID);
        rtnM.put("affixNum", affixNum);
        return rtnM;
    }

    /**
     * 功能描述:升级的时候需要把旧的附件文件夹下的文件复制到附件平台并存入数据库中
     */
    public void upgradeHistoryAffix() {
        DbSvr dbSvr=DbSvr.getDbService(null);
        String sql="select cguid from gl_voucheraffix where cvouguid='upgraded'";
        // A gl_voucheraffix row with cvouguid 'upgraded' marks the migration as done, which makes
        // this method a one-time step.
        if(dbSvr.isHasResult(sql)){
            return;
        }
        File accidFile=new File(FileServlet.getWebRootAbsolutePath()
                +"gl\\pz\\affixUploaded\\" +dbSvr.getDsId());
        // Files are read from the account's folder but written directly into the parent
        // affixUploaded folder.
        String cnewpath=FileServlet.getWebRootAbsolutePath()
                +"gl\\pz\\affixUploaded\\";
        String userId=SessionHelper.getCurrentUserId();
        List<Object[]>params=new ArrayList<Object[]>();
        if(accidFile.exists()){
            File []vouFiles=accidFile.listFiles();
            if(vouFiles!=null&&vouFiles.length>0){
                InputStream ins=null;
                OutputStream outs=null;
                try{
                    for(File vouFile:vouFiles){
                        // Each subfolder name is taken as the voucher GUID and stored as the
                        // file's group GUID.
                        String cvouguid=vouFile.getName();
                        File []affixFiles=vouFile.listFiles();
                        if(affixFiles!=null&&affixFiles.length>0){

                            for(File affixFile:affixFiles){
                                String caffixname=affixFile.getName();
                                // The type is the text after the last dot, so "a.b.pdf" gives
                                // "pdf" and a name without a dot gives "".
                                int index=caffixname.lastIndexOf(".");
                                String fileType="";
                                if(index>-1){
                                    fileType=caffixname.substring(index+1);
                                }
                                // The file's last-modified time, formatted yyyy-MM-dd, is stored
                                // as its upload day.
                                Date createDate=new Date(affixFile.lastModified());
                                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                                String ccreateDate=sdf.format(createDate);
                                ins=new FileInputStream(affixFile);
                                //copy to file path
                                String cguid=SimpleKey.getInstance().genKey();
                                String ctimestamp=SimpleKey.getInstance().genKey();
                                // Prefixing a new key keeps target names distinct when vouchers
                                // share an original file name, and the original name is kept
                                // separately as cFileRealName.
                                String cnewname=cguid+"_"+caffixname;
                                outs=new FileOutputStream(cnewpath+cnewname);
                                // Copies the file in 1024-byte chunks until read returns -1.
                                byte[]bs= new byte[1024];
                                int length=-1;
                                while((length=ins.read(bs))!=-1){
                                    outs.write(bs,0,length);
                                }
                                outs.flush();
                                outs.close();
                                ins.close();
                                // Values are in the column order of the insert below, with temp
                                // flag "0", a forward-slash relative URL and the source label.
                                Object[]fileParams={
                                        cguid,cnewname,"gl/pz/affixUploaded",
                                        fileType,ccreateDate,"0",cvouguid,ctimestamp,
                                        caffixname,userId,"凭证"};
                                params.add(fileParams);
                            }
                        }
                    }
                }catch(Exception e){
                    // Any failure stops the copy loop; nothing is inserted and the marker is not
                    // written, so the migration runs again next time.
                    e.printStackTrace();
                    return;
                }finally{
                    //release streams left open when copying failed
                    try{
                        if(outs!=null) outs.close();
                    }catch(Exception ignore){
                    }
                    try{
                        if(ins!=null) ins.close();
                    }catch(Exception ignore){
                    }
                }

            }
        }
        // Rows are inserted in one batch only if files were found, but the marker below is written
        // either way, so a missing or empty folder also counts as migrated.
        if(params.size()>0){
            sql="insert into aos_file_files(cGuid,cFileName,cFileUrl,cFileType,"
                    + "cUploadDay,cTempFlag,cGroupGuid,cTimestamp,cFileRealName,cUserID,cFileSource)"
                    + "values(?,?,?,?,?,?,?,?,?,?,?)";
            dbSvr.batchUpdate(sql, params);
        }
        //update the upgraded flag;
        sql="insert into gl_voucheraffix(cGUID, cVouGUID)"
                + "values('"+SimpleKey.getInstance().genKey()+"','upgraded')";
        dbSvr.update(sql);

    }
}
