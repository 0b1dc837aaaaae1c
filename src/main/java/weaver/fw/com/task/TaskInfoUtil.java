package weaver.fw.com.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.common.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;

public class TaskInfoUtil {
    public static void setUploadLocationLastTime(long time) {
        WeaverApplication.mPref.edit().putLong("UploadLocationLastTime", time).apply();
    }

    public static long getUploadLocationLastTime() {
        return WeaverApplication.mPref.getLong("UploadLocationLastTime", 0);
    }

    public static boolean isAcceptSendMessage(int type,String starttime,String endtime) {
        switch (type) {
            case 1:
                return true;
            case 2:
                return isBelongCalendar(starttime,endtime);
        }
        return false;
    }


    public static int getDelayMillis(int delayMillis, long lastTime){
        long millis = System.currentTimeMillis() - lastTime;

        if(millis >= delayMillis){
            return 0;
        }
        return delayMillis;
    }

    public static void dealTaskResult(Context context,JSONObject result){

        try{
            int action_type = result.optInt("action_type", -1);
            String action_setting = result.optString("action_setting");

            switch (action_type) {
                case 0:
                    break;
                case 1:

                    try {
                        AppClose.getInstance().closeAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    try{
                        FileUtils.cleanFiles(context);
                        FileUtils.cleanInternalCache(context);
                        FileUtils.cleanExternalCache(context);
                        ImageLoader.getInstance().getDiskCache().clear();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try{
                        WebView webView = new WebView(context);
                        //禁止自动保存密码
                        webView.getSettings().setSavePassword(false);
                        //清空页面内容
                        webView.loadDataWithBaseURL(null, "",
                                "text/html", "utf-8", null);
                        webView.clearCache(true);
                        webView.clearHistory();

                        webView.removeJavascriptInterface("searchBoxJavaBridge_");
                        webView.removeJavascriptInterface("accessibility");
                        webView.removeJavascriptInterface("accessibilityTraversal");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case 3:
                    if (!TextUtils.isEmpty(action_setting)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", action_setting);
                        intent.putExtra("server", WeaverApplication.application.getServerAddressNoEmp());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
                case 4:

                    if (!TextUtils.isEmpty(action_setting)) {
                        ActivityUtil.DisplayShortToast(WeaverApplication.application, action_setting);
                    }
                    break;
                case 5:
                    if (!TextUtils.isEmpty(action_setting)) {
                        ActivityUtil.DisplayShortToast(WeaverApplication.application, action_setting);
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static boolean hasTaskInfo(){

        if(TaskInfoManager.taskInfo != null && TaskInfoManager.taskInfo.getMain_task_cycle() > 0){
            if(TaskInfoManager.taskInfo.getTasklist() != null && TaskInfoManager.taskInfo.getTasklist().size() > 0){
                return true;
            }else {
                return  false;
            }
        }else {
            return false;
        }
    }

    public static boolean hasMainTaskCycle(){

        if(TaskInfoManager.taskInfo != null && TaskInfoManager.taskInfo.getMain_task_cycle() > 0){
            return true;

        }else {
            return false;
        }
    }

    public static boolean isBelongCalendar(String starttime, String endtime) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date nowTime = sdf.parse(sdf.format(new Date()));

            Date beginTime = sdf.parse(starttime);
            Date endTime = sdf.parse(endtime);

            return belongCalendar(nowTime, beginTime, endTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        //设置开始时间
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        //设置结束时间
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        //结束时间早于开始时间时视为跨天，结束时间顺延一天
        boolean crossDay = false;
        if (endTime.getHours() < beginTime.getHours()) {
            end.add(Calendar.DATE, 1);
            crossDay = true;
        } else if (endTime.getHours() == beginTime.getHours()) {
            if (endTime.getMinutes() < beginTime.getMinutes()) {
                end.add(Calendar.DATE, 1);
                crossDay = true;
            }
        }

        //跨天时，早于开始时间的当前时间属于次日
        if (crossDay && date.before(begin)) {
            date.add(Calendar.DATE, 1);
        }

        //判断当前时间是否在时间段之内
        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }

}
