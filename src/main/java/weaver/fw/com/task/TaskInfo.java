package weaver.fw.com.task;

import java.util.List;

public class TaskInfo {

    private int errcode;

    private String errmsg;

    private String version;

    private int main_task_cycle;

    private List<Tasklist> tasklist;

    public void setErrcode(int errcode){
        this.errcode = errcode;
    }

    public int getErrcode(){
        return errcode;
    }


    public void setErrmsg(String errmsg){
        this.errmsg = errmsg;
    }

    public String getErrmsg(){
        return errmsg;
    }


    public void setVersion(String version){
        this.version = version;
    }

    public String getVersion(){
        return version;
    }


    public void setMain_task_cycle(int main_task_cycle){
        this.main_task_cycle = main_task_cycle;
    }

    public int getMain_task_cycle(){
        return main_task_cycle;
    }


    public void setTasklist(List<Tasklist> tasklist){
        this.tasklist = tasklist;
    }

    public List<Tasklist> getTasklist(){
        return tasklist;
    }

    public class  Tasklist{

        /**
         * 任务标识
         */
        private String	task_id;
        /**
         * 任务类型 1：上报活跃状态，2:上传定位，3:上报步数，4:请求pop
         */
        private int	task_type;
        /**
         * 任务时间间隔
         */
        private int	task_cycle;
        /**
         * 任务时间 1：任意时间，2：时间段
         */
        private int	task_time_type;
        /**
         * 开始时间格式：HH:mm
         */
        private String	task_starttime;
        /**
         * 结束时间
         */
        private String	task_endtime;

        /**
         * 当任务类型为2时，标记是否允许重新登录
         */
        private int enable_relogin=0;

        /**
         * 当任务类型为2时，标记是否允许登录
         */
        private int enable_login=0;

        /**
         * 当任务类型为2时，标记是否允许打开链接消息
         */
        private int enable_openlink=0;

        /**
         * 当任务类型为2时，标记是否允许一直发送消息
         */
        private int enable_sendmsg=0;

        /**
         * 当任务类型为2时，标记是否启用定时上传定位
         */
        private int enable_timimg=0;

        public void setTask_id(String task_id){
            this.task_id = task_id;
        }

        public String getTask_id(){
            return task_id;
        }


        public void setTask_type(int task_type){
            this.task_type = task_type;
        }

        public int getTask_type(){
            return task_type;
        }


        public void setTask_cycle(int task_cycle){
            this.task_cycle = task_cycle;
        }

        public int getTask_cycle(){
            return task_cycle;
        }


        public void setTask_time_type(int task_time_type){
            this.task_time_type = task_time_type;
        }

        public int getTask_time_type(){
            return task_time_type;
        }


        public void setTask_starttime(String task_starttime){
            this.task_starttime = task_starttime;
        }

        public String getTask_starttime(){
            return task_starttime;
        }


        public void setTask_endtime(String task_endtime){
            this.task_endtime = task_endtime;
        }

        public String getTask_endtime(){
            return task_endtime;
        }

        public int getEnable_relogin() {
            return enable_relogin;
        }

        public void setEnable_relogin(int enable_relogin) {
            this.enable_relogin = enable_relogin;
        }

        public int getEnable_login() {
            return enable_login;
        }

        public void setEnable_login(int enable_login) {
            this.enable_login = enable_login;
        }

        public int getEnable_openlink() {
            return enable_openlink;
        }

        public void setEnable_openlink(int enable_openlink) {
            this.enable_openlink = enable_openlink;
        }

        public int getEnable_sendmsg() {
            return enable_sendmsg;
        }

        public void setEnable_sendmsg(int enable_sendmsg) {
            this.enable_sendmsg = enable_sendmsg;
        }

        public int getEnable_timimg() {
            return enable_timimg;
        }

        public void setEnable_timimg(int enable_timimg) {
            this.enable_timimg = enable_timimg;
        }
    }
}
