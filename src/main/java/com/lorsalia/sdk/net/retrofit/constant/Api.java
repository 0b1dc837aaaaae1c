/*
 * Endpoint paths without a leading slash, appended to a host that ends in "/".
 */
package com.lorsalia.sdk.net.retrofit.constant;

public class Api {

    public static final String SEAL_APPLY_AUTH = "seal/apply/auth";
    public static final String SEAL_APPLY_IMAGES = "seal/apply/images";
    public static final String SEAL_APPLY_USE_LOG = "seal/apply/use/logs";
    public static final String SEAL_APPLY_COMPLETE = "seal/apply/complete";

}
