package weaver.fw.com;

/**
 * 天融信 VPN 登录页。本工程不含该 VPN 客户端，这里只保留它的偏好设置键。
 */
public class TopVPNLoginActivity extends BaseActivity {

    public enum TopVPNInfo {
        /**
         * 是否选用该 VPN（偏好设置键）
         */
        IS_TOP_VPN("isTopVpn");

        private final String value;

        TopVPNInfo(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
