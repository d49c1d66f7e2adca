package com.dalviren.you.config;

/**
 * 阿里云OSS的配置：按版本（Test / Preview / Release）选择 endpoint、bucket 与图片访问前缀
 */
public class OSSConfig {

    public static String ACCESS_KEY_ID;
    public static String ACCESS_KEY_SECRET;
    /** OSS 的 endpoint */
    public static String OSS_BUCKET_HOST_ID;
    public static String OSS_BUCKET;
    /** 上传对象的目录前缀 */
    public static String PATH;
    /** 图片的访问前缀，后接对象名 */
    public static String IMAGE_URL_PRE;

    /**
     * Any value other than "Preview" or "Release" takes the test configuration, as
     * HttpHelper.initHost does.
     */
    public static void initOSSConfig(String version) {
        // Keys and endpoint are the same for every version; only the bucket and PATH differ.
        ACCESS_KEY_ID = "sales-app";
        ACCESS_KEY_SECRET = "sales-app-secret";
        OSS_BUCKET_HOST_ID = "https://oss.example";
        if ("Release".equals(version)) {
            OSS_BUCKET = "sales";
            PATH = "release/";
        } else if ("Preview".equals(version)) {
            OSS_BUCKET = "sales-preview";
            PATH = "preview/";
        } else {
            OSS_BUCKET = "sales-test";
            PATH = "test/";
        }
        // For "Release" this is the endpoint followed by "/sales/". A null version falls to the
        // test bucket.
        IMAGE_URL_PRE = OSS_BUCKET_HOST_ID + "/" + OSS_BUCKET + "/";
    }
}
