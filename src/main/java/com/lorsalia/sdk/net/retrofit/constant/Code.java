package com.lorsalia.sdk.net.retrofit.constant;

/**
 * Named response status codes: success 0, failure -1, expired token 403, forced upgrade 106.
 */
public class Code {

    /*返回成功状态码**/
    public static final int SUCCESS = 0;
    /**返回失败状态码**/
    public static final int FAIL = -1;

    /** token过期 **/
    public static final int TOKEN_EXPIRED = 403;

    /** 强制升级 **/
    public static final int UPDATE= 106;

}
