package weaver.fw.com.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalmevel.platform.service.EService;

import java.util.List;

public class TaskInfoManager {

    private int uploadLocationTaskType;
    private int uploadLocationTaskCycle;
    private int uploadLocationTaskTimeType;
    private String uploadLocationTaskId;
    private String uploadLocationTaskStartTime;
    private String uploadLocationTaskEndTime;

    private int reportActiveTaskType;
    private int reportActiveTaskCycle;
    private int reportActiveTaskTimeType;
    private String reportActiveTaskId;
    private String reportActiveTaskStartTime;
    private String reportActiveTaskEndTime;

    private int reportStepsTaskType;
    private int reportStepsTaskCycle;
    private int reportStepsTaskTimeType;
    private String reportStepsTaskId;
    private String reportStepsTaskStartTime;
    private String reportStepsTaskEndTime;

    private int requestPopTaskType;
    private int requestPopTaskCycle;
    private int requestPopTaskTimeType;
    private String requestPopTaskId;
    private String requestPopTaskStartTime;
    private String requestPopTaskEndTime;

    private Context context;
    private static TaskInfoManager instance;
    public static TaskInfo taskInfo;

    private boolean enableUploadLocation = false;
    private boolean enableReportActive = false;
    private boolean enableReportSteps = false;
    private boolean enableRequestPop = false;
    private boolean enable_relogin = false;
    private boolean enable_login = false;
    private boolean enable_openlink = false;
    private boolean enable_sendmsg = false;


    private TaskInfoManager() {
    }

    public void init(Context context, TaskInfo info) {

        try {
            this.context = context;
            TaskInfoManager.taskInfo = info;
            initData();

            if(TaskInfoUtil.hasTaskInfo()){
                Intent i = new Intent(context, EService.class);
                if(Build.VERSION.SDK_INT >= 26){
                    context.startForegroundService(i);
                }else {
                    context.startService(i);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static TaskInfoManager getInstance() {
        if (instance == null) {
            synchronized (TaskInfo.class) {
                if (instance == null) {
                    instance = new TaskInfoManager();
                }
            }
        }
        return instance;
    }


    private void initData() {
        if (taskInfo == null || taskInfo.getErrcode() != 0) {
            return;
        }

        List<TaskInfo.Tasklist> tasks = taskInfo.getTasklist();
        if (tasks == null || tasks.size()<=0){
            return;
        }

        String task_id;
        int task_type;
        int task_cycle;
        int task_time_type;
        String task_starttime;
        String task_endtime;

        int enable_relogin;
        int enable_login;
        int enable_openlink;
        int enable_sendmsg;
        int enable_timimg;

        for (TaskInfo.Tasklist task : tasks) {
            task_id = task.getTask_id();
            task_type = task.getTask_type();
            task_cycle = task.getTask_cycle();
            task_time_type = task.getTask_time_type();
            task_starttime = task.getTask_starttime();
            task_endtime = task.getTask_endtime();

            enable_relogin = task.getEnable_relogin();
            enable_login = task.getEnable_login();
            enable_openlink = task.getEnable_openlink();
            enable_sendmsg = task.getEnable_sendmsg();
            enable_timimg = task.getEnable_timimg();

            switch (task.getTask_type()) {
                case 1:
                    setEnableReportActive(true);
                    setReportActiveTaskId(task_id);
                    setReportActiveTaskType(task_type);
                    setReportActiveTaskCycle(task_cycle*1000);
                    setReportActiveTimeType(task_time_type);
                    setReportActiveTaskStartTime(task_starttime);
                    setReportActiveTaskEndTime(task_endtime);
                    break;
                case 2:

                    setEnable_relogin(enable_relogin == 1);
                    setEnable_login(enable_login == 1);
                    setEnable_openlink(enable_openlink == 1);
                    setEnable_sendmsg(enable_sendmsg == 1);
                    setEnableUploadLocation(enable_timimg == 1);

                    setUploadLocationTaskId(task_id);
                    setUploadLocationTaskType(task_type);
                    setUploadLocationTaskCycle(task_cycle*1000);
                    setUploadLocationTaskTimeType(task_time_type);
                    setUploadLocationTaskStartTime(task_starttime);
                    setUploadLocationTaskEndTime(task_endtime);
                    break;
                case 3:
                    setEnableReportSteps(true);
                    setReportStepsTaskId(task_id);
                    setReportStepsTaskType(task_type);
                    setReportStepsTaskCycle(task_cycle*1000);
                    setReportStepsTaskTimeType(task_time_type);
                    setReportStepsTaskStartTime(task_starttime);
                    setReportStepsTaskEndTime(task_endtime);
                    break;
                case 4:
                    setEnableRequestPop(true);
                    setRequestPopTaskId(task_id);
                    setRequestPopTaskType(task_type);
                    setRequestPopTaskCycle(task_cycle*1000);
                    setRequestPopTaskTimeType(task_time_type);
                    setRequestPopTaskStartTime(task_starttime);
                    setRequestPopTaskEndTime(task_endtime);
                    break;
            }
        }
    }


    public boolean isEnable_relogin() {
        return enable_relogin;
    }

    public void setEnable_relogin(boolean enable_relogin) {
        this.enable_relogin = enable_relogin;
    }

    public boolean isEnable_login() {
        return enable_login;
    }

    public void setEnable_login(boolean enable_login) {
        this.enable_login = enable_login;
    }

    public boolean isEnable_openlink() {
        return enable_openlink;
    }

    public void setEnable_openlink(boolean enable_openlink) {
        this.enable_openlink = enable_openlink;
    }

    public boolean isEnable_sendmsg() {
        return enable_sendmsg;
    }

    public void setEnable_sendmsg(boolean enable_sendmsg) {
        this.enable_sendmsg = enable_sendmsg;
    }

    public boolean isEnableUploadLocation() {
        return enableUploadLocation;
    }

    public void setEnableUploadLocation(boolean enableUploadLocation) {
        this.enableUploadLocation = enableUploadLocation;
    }

    public boolean isEnableReportActive() {
        return enableReportActive;
    }

    public void setEnableReportActive(boolean enableReportActive) {
        this.enableReportActive = enableReportActive;
    }

    public boolean isEnableReportSteps() {
        return enableReportSteps;
    }

    public void setEnableReportSteps(boolean enableReportSteps) {
        this.enableReportSteps = enableReportSteps;
    }

    public boolean isEnableRequestPop() {
        return enableRequestPop;
    }

    public void setEnableRequestPop(boolean enableRequestPop) {
        this.enableRequestPop = enableRequestPop;
    }

    public String getUploadLocationTaskId() {
        return uploadLocationTaskId;
    }

    public void setUploadLocationTaskId(String uploadLocationTaskId) {
        this.uploadLocationTaskId = uploadLocationTaskId;
    }

    public int getUploadLocationTaskType() {
        return uploadLocationTaskType;
    }

    public void setUploadLocationTaskType(int uploadLocationTaskType) {
        this.uploadLocationTaskType = uploadLocationTaskType;
    }

    public int getUploadLocationTaskCycle() {
        return uploadLocationTaskCycle;
    }

    public void setUploadLocationTaskCycle(int uploadLocationTaskCycle) {
        this.uploadLocationTaskCycle = uploadLocationTaskCycle;
    }

    public int getUploadLocationTaskTimeType() {
        return uploadLocationTaskTimeType;
    }

    public void setUploadLocationTaskTimeType(int uploadLocationTaskTimeType) {
        this.uploadLocationTaskTimeType = uploadLocationTaskTimeType;
    }

    public String getUploadLocationTaskStartTime() {
        return uploadLocationTaskStartTime;
    }

    public void setUploadLocationTaskStartTime(String uploadLocationTaskStartTime) {
        this.uploadLocationTaskStartTime = uploadLocationTaskStartTime;
    }

    public String getUploadLocationTaskEndTime() {
        return uploadLocationTaskEndTime;
    }

    public void setUploadLocationTaskEndTime(String uploadLocationTaskEndTime) {
        this.uploadLocationTaskEndTime = uploadLocationTaskEndTime;
    }

    public String getReportActiveTaskId() {
        return reportActiveTaskId;
    }

    public void setReportActiveTaskId(String reportActiveTaskId) {
        this.reportActiveTaskId = reportActiveTaskId;
    }

    public int getReportActiveTaskType() {
        return reportActiveTaskType;
    }

    public void setReportActiveTaskType(int reportActiveTaskType) {
        this.reportActiveTaskType = reportActiveTaskType;
    }

    public int getReportActiveTaskCycle() {
        return reportActiveTaskCycle;
    }

    public void setReportActiveTaskCycle(int reportActiveTaskCycle) {
        this.reportActiveTaskCycle = reportActiveTaskCycle;
    }

    public int getReportActiveTimeType() {
        return reportActiveTaskTimeType;
    }

    public void setReportActiveTimeType(int reportActiveTaskTimeType) {
        this.reportActiveTaskTimeType = reportActiveTaskTimeType;
    }

    public String getReportActiveStartTime() {
        return reportActiveTaskStartTime;
    }

    public void setReportActiveTaskStartTime(String reportActiveTaskStartTime) {
        this.reportActiveTaskStartTime = reportActiveTaskStartTime;
    }

    public String getReportActiveEndTime() {
        return reportActiveTaskEndTime;
    }

    public void setReportActiveTaskEndTime(String reportActiveTaskEndTime) {
        this.reportActiveTaskEndTime = reportActiveTaskEndTime;
    }

    public String getReportStepsTaskId() {
        return reportStepsTaskId;
    }

    public void setReportStepsTaskId(String reportStepsTaskId) {
        this.reportStepsTaskId = reportStepsTaskId;
    }

    public int getReportStepsTaskType() {
        return reportStepsTaskType;
    }

    public void setReportStepsTaskType(int reportStepsTaskType) {
        this.reportStepsTaskType = reportStepsTaskType;
    }

    public int getReportStepsTaskCycle() {
        return reportStepsTaskCycle;
    }

    public void setReportStepsTaskCycle(int reportStepsTaskCycle) {
        this.reportStepsTaskCycle = reportStepsTaskCycle;
    }

    public int getReportStepsTaskTimeType() {
        return reportStepsTaskTimeType;
    }

    public void setReportStepsTaskTimeType(int reportStepsTaskTimeType) {
        this.reportStepsTaskTimeType = reportStepsTaskTimeType;
    }

    public String getReportStepsTaskStartTime() {
        return reportStepsTaskStartTime;
    }

    public void setReportStepsTaskStartTime(String reportStepsTaskStartTime) {
        this.reportStepsTaskStartTime = reportStepsTaskStartTime;
    }

    public String getReportStepsTaskEndTime() {
        return reportStepsTaskEndTime;
    }

    public void setReportStepsTaskEndTime(String reportStepsTaskEndTime) {
        this.reportStepsTaskEndTime = reportStepsTaskEndTime;
    }

    public String getRequestPopTaskId() {
        return requestPopTaskId;
    }

    public void setRequestPopTaskId(String requestPopTaskId) {
        this.requestPopTaskId = requestPopTaskId;
    }

    public int getRequestPopTaskType() {
        return requestPopTaskType;
    }

    public void setRequestPopTaskType(int requestPopTaskType) {
        this.requestPopTaskType = requestPopTaskType;
    }

    public int getRequestPopTaskCycle() {
        return requestPopTaskCycle;
    }

    public void setRequestPopTaskCycle(int requestPopTaskCycle) {
        this.requestPopTaskCycle = requestPopTaskCycle;
    }

    public int getRequestPopTaskTimeType() {
        return requestPopTaskTimeType;
    }

    public void setRequestPopTaskTimeType(int requestPopTaskTimeType) {
        this.requestPopTaskTimeType = requestPopTaskTimeType;
    }

    public String getRequestPopTaskStartTime() {
        return requestPopTaskStartTime;
    }

    public void setRequestPopTaskStartTime(String requestPopTaskStartTime) {
        this.requestPopTaskStartTime = requestPopTaskStartTime;
    }

    public String getRequestPopTaskEndTime() {
        return requestPopTaskEndTime;
    }

    public void setRequestPopTaskEndTime(String requestPopTaskEndTime) {
        this.requestPopTaskEndTime = requestPopTaskEndTime;
    }

    public void clearData() {
        taskInfo = null;
    }

    public static int getRandomDelayPeriod(int maxPeriod) {
        return (int) (Math.random() * (maxPeriod - 1)) + 1;
    }
}
