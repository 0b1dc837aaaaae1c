package weaver.fw.com;

/**
 * 登录页的基类：登录页检查更新时总是检查应用更新
 */
public class BaseLoginActivity extends BaseActivity {

    /**
     * 向服务器检查更新
     *
     * @param shoudloadDateAfterUpdate 检查完后是否加载服务器配置
     */
    public void updateDataFromServer(String cid, boolean shoudloadDateAfterUpdate) {
        updateDataFromServer(cid, shoudloadDateAfterUpdate, true);
    }
}
