/*
 * Creates or opens a named local database through the shared EM_DBHelper, then builds this
 * module's tables in it. Each table builder collects column names into a map from column name to
 * SQL type and hands the table name and map to the helper. Most columns are "text"; the
 * HR_RESOURCE tables also carry a "real" column. checkSHUDB is the entry point: it opens or
 * creates the file first and only then runs initSHUDB, so the table builders always work against a
 * database the helper already holds. The public *Temp builders are not part of that sequence and
 * must be called on their own.
 */
package com.zalmevel.platform.sqlite;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EM_DataBase {
    /**
     * Passed unchanged as the version argument to both the create call and the open call, so both
     * paths report the same value to the helper.
     */
    private static final int viersion = 33;

	/**
	 * Branches on whether the helper reports the named database as existing: a missing file is
	 * created and an existing one is opened, both with the same version.
	 */
	public static void checkSHUDB(Context context, String dataBaseTemp){
        if (!EM_DBHelper.getEMDBHelper().exist(context, dataBaseTemp)) {
            EM_DBHelper.getEMDBHelper().createDatabase(context, dataBaseTemp, viersion);
        } else {
            EM_DBHelper.getEMDBHelper().openDatabase(context, dataBaseTemp, viersion);
        }
        // Runs on both branches, so the table builders run on every call, not only when the file
        // is first created.
        initSHUDB(context);
	}

	/**
	 * Builds ten tables in a fixed sequence. The temp tables and AcountHistory are not built here.
	 * This method relies on a database having already been created or opened through the helper,
	 * as checkSHUDB does.
	 */
	public static void initSHUDB(Context context){
        createDingWork();//创建钉工作通的表
        createDingWorkReply();//创建钉工作通的回复表
        createReadMsg();//创建消息已读的表
        createReciverMsgStatus();//消息接收人已读未读的表
        createAtMsgData();//@了的消息的表
        createHrAllUser();//所有的人的数据
        createHrResouce();//全部通讯录表
        createRecent();//最近联系人表
        createEsearchHistory();//e搜历史表
        createCallDataBase();//通话记录表
	}
	//通话记录表
	private static void createCallDataBase(){
        // Maps each column name to its SQL type. A HashMap keeps no order, so the order of the
        // array below is not carried into the map, and a repeated name would collapse into one
        // entry.
        Map<String, String> Call_Data = new HashMap<String, String>();
        String[] columns = new String[]{
        		"base_user_id",
        		"mobile",//手机号码
        		"mobile_prefix",//手机号码前缀
        		"position",//职位
        		"department",//部门
                "deptlist",//部门列表信息
                "base_user_name",
                "extra1",
                "extra2",
                "extra3"
        };

        // Every one of the ten columns gets the "text" type.
        for (int i = 0; i < columns.length; i++) {
        	Call_Data.put(columns[i], "text");
        }

        // Table name "Call_Data"; this table goes through the helper's creadTableAutoincrementKey
        // call rather than creadTable.
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("Call_Data", Call_Data);
	}
	/**
	 * Builds "Call_Data_temp" with the same ten text columns as Call_Data. It is public and is not
	 * called from initSHUDB, so callers decide when it runs.
	 */
	public static void createCallDataBaseTemp(){
        Map<String, String> Call_Data_temp = new HashMap<String, String>();
        String[] columns = new String[]{
                "base_user_id",
                "mobile",//手机号码
                "mobile_prefix",//手机号码前缀
                "position",//职位
                "department",//部门
                "deptlist",//部门列表信息
                "base_user_name",//名字
                "extra1",
                "extra2",
                "extra3"
        };

        for (int i = 0; i < columns.length; i++) {
            Call_Data_temp.put(columns[i], "text");
        }
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("Call_Data_temp", Call_Data_temp);
	}

	//e搜历史表
	private static void createEsearchHistory(){
        // Ten text columns, all typed "text" by the loop below.
        Map<String, String> E_Search_History = new HashMap<String, String>();
        String[] columns = new String[]{
				"msgid",
				"answer_amount",
				"answer_url",
				"question",
                "icon_url",
                "alert_title",
                "extra1",
                "extra2",
                "extra3",
                "extra4"
        };

        for (int i = 0; i < columns.length; i++) {
            E_Search_History.put(columns[i], "text");
        }
        // Unlike the other builders, this one uses creadTable and names "msgid", one of its own
        // columns, as an extra argument, instead of calling creadTableAutoincrementKey.
        EM_DBHelper.getEMDBHelper().creadTable("E_Search_History", "msgid", E_Search_History);
	}
	/**
	 * Builds "AcountHistory" from six text columns. initSHUDB does not include it in its sequence.
	 */
	private static void createAccoutHistory(){
        Map<String, String> COORDINATE = new HashMap<String, String>();
        String[] columns = new String[]{
            "dpue",
			"kogh",
            "ojgated",
            "time",
            "extra1",
            "extra2"
        };

        for (int i = 0; i < columns.length; i++) {
            COORDINATE.put(columns[i], "text");
        }
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("AcountHistory", COORDINATE);

    }

    //所有人的DB
	private static void createHrAllUser(){
        // Fourteen text columns, including the two pinyin name columns.
        Map<String, String> HrmAllUser = new HashMap<String, String>();
        String[] columns = new String[]{
        		"userId",
                "user_type",//用户类型
                "user_name",//名字
                "simple_pinyin_name", //简单拼音
                "user_avatar",//头像地址
                "full_pinyin_name", //全拼，完整拼音字符串
                "gender", //性别
                "status",//状态
                "work_cond_txt",//工作状态
                "work_cond_icon",//工作icon
                "extra1",
                "extra2",
                "extra3",
                "extra4"
        };

        for (int i = 0; i < columns.length; i++) {
            HrmAllUser.put(columns[i], "text");
        }
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmAllUser", HrmAllUser);
        // Runs after the table is built because an index needs its table to exist. It indexes the
        // userId column.
        EM_DBHelper.getEMDBHelper().createIndex("HrmAllUser", "userId");
    }

    /**
     * Same fourteen columns and the same userId index as HrmAllUser, under the name
     * "HrmAllUser_temp"; public and not called from initSHUDB.
     */
    public static void createHrmAllUserTemp(){
        Map<String, String> AllUser_temp = new HashMap<String, String>();
        String[] columns = new String[]{
                "userId",
                "user_type",//用户类型
                "user_name",//名字
                "simple_pinyin_name", //简单拼音
                "user_avatar",//头像地址
                "full_pinyin_name", //全拼，完整拼音字符串
                "gender", //性别
                "status",//状态
                "work_cond_txt",//工作状态
                "work_cond_icon",//工作icon
                "extra1",
                "extra2",
                "extra3",
                "extra4"
        };

        for (int i = 0; i < columns.length; i++) {
            AllUser_temp.put(columns[i], "text");
        }
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmAllUser_temp", AllUser_temp);
        EM_DBHelper.getEMDBHelper().createIndex("HrmAllUser_temp", "userId");
    }
	
	//创建最近联系人的表
	private static void createRecent(){
        // Twenty text columns, identical to the first twenty entries of the HR_RESOURCE list,
        // stored as "HrmResourceRecent".
        Map<String, String> HRRecent = new HashMap<String, String>();
        String[] columns = new String[]{
        		"corpid",
        		"id",
        		"total_count",
        		"parentId",
        		"name",
            	"deptId",
            	"isPerson",
            	"baseUserId",
            	"tenantId",
            	"userId",
            	"baseUserName",
            	"position",
            	"show_color",
            	"show_name",
            	"imageurl",
            	"englishName",
            	"telephone",
            	"extral",
        	    "extra2",
        	    "extra3"
        };

        for (int i = 0; i < columns.length; i++) {
        	HRRecent.put(columns[i], "text");
        }
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmResourceRecent", HRRecent);
	}
	
	//创建通讯录表.
	private static void createHrResouce(){
        // Twenty-five columns, typed "text" by the loop, with one more column added after it.
        Map<String, String> HR_RESOURCE = new HashMap<String, String>();
        String[] columns = new String[]{
        		"corpid",
                "id",
                "total_count",
                "parentId",
                "name",
                "deptId",
                "isPerson",
                "baseUserId",
                "tenantId",
                "userId",
                "baseUserName",
                "position",
                "show_color",
                "show_name",
                "imageurl",
                "englishName",
                "telephone",
                "extral",
        	    "extra2",
        	    "extra3",
                "mobile_prefix",//手机号码前缀
            	"hrm_name_simple_pingyin",
            	"hrm_name_full_pingyin",
            	"base_name_simple_pingyin",
                "email"
        };
        for (int i = 0; i < columns.length; i++) {
        	HR_RESOURCE.put(columns[i], "text");
        }
        // Added after the loop so "showorder" gets the "real" type; a put with the same key would
        // replace any "text" entry for it. Together with its temp twin, this is the only non-text
        // column in the file.
        HR_RESOURCE.put("showorder", "real");
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HR_RESOURCE", HR_RESOURCE);
	}

	/**
	 * Column list matches createHrResouce exactly, including the "real" showorder column, and the
	 * table is named "HR_RESOURCE_temp"; public and not called from initSHUDB.
	 */
	public static void createHrResouceTemp(){
        Map<String, String> HR_RESOURCE_temp = new HashMap<String, String>();
        String[] columns = new String[]{
                "corpid",
                "id",
                "total_count",
                "parentId",
                "name",
                "deptId",
                "isPerson",
                "baseUserId",
                "tenantId",
                "userId",
                "baseUserName",
                "position",//职位
                "show_color",//是否给显示颜色
                "show_name",//最后的显示名称
                "imageurl",
                "englishName",
                "telephone",//电话
                "extral",
                "extra2",
                "extra3",
                "mobile_prefix",//手机号码前缀
                "hrm_name_simple_pingyin",//Hrm名字拼音首字母
                "hrm_name_full_pingyin",//Hrm名字全拼
                "base_name_simple_pingyin",
                "email"//邮箱
        };
        for (int i = 0; i < columns.length; i++) {
            HR_RESOURCE_temp.put(columns[i], "text");
        }
        HR_RESOURCE_temp.put("showorder", "real");
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HR_RESOURCE_temp", HR_RESOURCE_temp);
    }

	//@了消息的表
	private static void createAtMsgData(){
        // Five text columns.
        Map<String, String> AtMsgData = new HashMap<String, String>();
        String[] columns = new String[]{
                "At_Msg_UUID",
                "target_Id",
                "Send_User_id",
                "extra1",
                "extra2"
        };
        for (int i = 0; i < columns.length; i++) {
            AtMsgData.put(columns[i], "text");
        }
        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("AtMsgData", AtMsgData);
    }

	//创建消息接收人已读未读的表.
	private static void createReciverMsgStatus(){
        // Four text columns.
        Map<String, String> ReciverMsgStatus = new HashMap<String, String>();
        String[] columns = new String[]{
                "Read_User_id",
                "Reciver_Msg_UUID",
                "extra1",
                "extra2"
        };
        for (int i = 0; i < columns.length; i++) {
            ReciverMsgStatus.put(columns[i], "text");
        }

        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("ReciverMsgStatus", ReciverMsgStatus);
    }

	//创建消息已读的表
	private static void createReadMsg(){
        // Eight text columns. Their own comments mark the reader ids and receiver ids fields as
        // lists of ids held in single text columns.
        Map<String, String> MsgReadStatus = new HashMap<String, String>();
        String[] columns = new String[]{
            "conversation_id",    //会话id
                "msg_send_id",        //消息id
                "has_read_user_ids",//已读人的ids
                "msg_only_uuid",    //这个消息的uuid
                "msg_reciver_ids",//应该接收消息的人的ids
                "extra1",
                "extra2",
                "extra3"
        };

        for (int i = 0; i < columns.length; i++) {
            MsgReadStatus.put(columns[i], "text");
        }

        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("MsgReadStatus", MsgReadStatus);
    }

	//创建钉工作通的回复表
	private static void createDingWorkReply(){
        // Six text columns; reply_date is stored as text like the rest.
        Map<String, String> DingReply = new HashMap<String, String>();
        String[] columns = new String[]{
        		"servicer_dingId",
        		"reply_user_id",
        		"reply_date",
        		"reply_content",
                "extra1",
                "extra2"
        };

        for (int i = 0; i < columns.length; i++) {
        	DingReply.put(columns[i], "text");
        }

        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("DingReply", DingReply);
    }

	//创建钉工作通的表
	private static void createDingWork(){
        // Eleven text columns.
        Map<String, String> DingWork = new HashMap<String, String>();
        String[] columns = new String[]{
        		"conversationid",
        		"ding_confirm",
        		"ding_content",
        		"ding_sendId",
        		"ding_time",
        		"ding_reciver",
        		"messageId",
                "service_ding_msgId",
                "extral",
        	    "extra2",
        	    "extra3"
        };

        for (int i = 0; i < columns.length; i++) {
        	DingWork.put(columns[i], "text");
        }

        EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("DingWork", DingWork);
    }

}
