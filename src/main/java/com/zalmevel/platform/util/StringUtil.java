/*
 * Static string helpers used around the network layer: reading file names from Content-Disposition
 * headers, converting between strings and bytes through ISO-8859-1, parsing JSON responses,
 * checking for blank text, and producing ids, date strings and Base64 file contents. The JSON
 * parsers return null instead of throwing. When the server's errcode marks an expired session,
 * they post a notice and logout to the main thread and still return the parsed object. isEmpty
 * treats whitespace-only text as empty, and PushManager relies on it too.
 */
package com.zalmevel.platform.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;

/**
 * string工具类
 */
public class StringUtil {
    /*
     * 通过响应头格式 :attchment:filename="1.png"
     */
    public static String gerFileNameFromContentDisposition(String content) {
        // Content must be non-null. The header is split at ';' and the first segment that names a
        // file wins. A "filename=" segment returns the rest as it stands, so attachment;
        // filename="1.png" yields "1.png" with its quotes kept.
        String[] sp = content.split(";");
        for (int i = 0; i < sp.length; i++) {
            String tem = sp[i];
            if (tem.contains("filename=")) {
                String[] sp1 = tem.split("filename=");
                if (sp1.length > 1) {
                    String resultname = sp1[1];
                    return resultname;
                }
            } else if (tem.contains("filename*=")) {
                // The extended form charset''encoded-name is decoded with its own charset, so
                // filename*=UTF-8''a%20b.txt gives "a b.txt". If decoding fails, the still-encoded
                // name is returned.
                String[] sp1 = tem.split("filename\\*=");
                if (sp1.length > 1) {
                    String[] sp2 = sp1[1].split("''");
                    if (sp2.length > 1) {
                        String charset = sp2[0];
                        String resultname = sp2[1];
                        try {
                            resultname = URLDecoder.decode(resultname, charset);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return resultname;
                    }
                }
            }
        }
        // Reached when no segment matched or when no matching segment had text after its marker.
        return "";
    }
    /**
     * 按 ISO-8859-1 将字符串还原为 byte[]
     */
    public static byte[] hexStringToByteArray(String hexString) {

        try {
            InputStream is = new ByteArrayInputStream(hexString.getBytes("ISO-8859-1"));
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            byte[] imgdata;
            byte[] buffer = new byte[4096];
            while ((ch = is.read(buffer, 0, 4096)) != -1) {
                bytestream.write(buffer, 0, ch);
            }

            imgdata = bytestream.toByteArray();
            return imgdata;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only if reading the in-memory stream throws.
        return null;
    }
    private static byte charToByte(char c) {
        // Returns the char's position in the uppercase hex alphabet, so 'A' gives 10. Any other
        // char, lowercase included, gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 按 ISO-8859-1 将 byte[] 转成字符串
     */
    public static String byteArrayToHexString(byte[] src){
        try {
            // Any exception yields null instead of propagating.
            return StringUtil.InputStreamTOString(new ByteArrayInputStream(src));
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    public static String InputStreamTOString(InputStream in) throws Exception{

        // Reads the stream to its end in 4096-byte chunks and decodes it with ISO-8859-1, so each
        // byte becomes one char. The stream is left open for the caller, and read errors
        // propagate.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int count = -1;
        while((count = in.read(data,0,4096)) != -1)
            outStream.write(data, 0, count);

        data = null;
        return new String(outStream.toByteArray(),"ISO-8859-1");
    }


    public static JSONObject String2Json(ResponseBody body) {
        JSONObject jo = null;
        try {
            // body.string() reads and consumes the body; a read or parse failure leaves jo null.
            jo = new JSONObject(body.string());
        } catch (Exception e) {

        }
        return jo;
    }
    /**
     * String转换Json
     */
    public static JSONObject String2Json(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String errcode = ActivityUtil.getDataFromJson(json,"errcode");
            // errcode 42001 shows "errmsg:42001" and logs out, on the main thread, and the json is
            // still returned.
            if ("42001".equals(errcode)) {
                String errmsg = ActivityUtil.getDataFromJson(json,"errmsg");
                String tips = errmsg + ":" + errcode;
                // 在主线程上弹出提示并下线，本线程照常返回
                loginOutOnMainThread(tips);
            }
            return json;
        } catch (Exception e) {
            // Text that is not a JSON object gives null.
            return null;
        }
    }
    /**
     * String转换Json
     */
    public static JSONObject String2Json(String result, String method, Object param) {
        try {
            JSONObject json = new JSONObject(result);
            String errcode = ActivityUtil.getDataFromJson(json,"errcode");
            // Errcode -3 also triggers logout here, besides 42001. If the "isLogOut" preference is
            // already true, the json is returned with no notice, so a second logout is not
            // started.
            if ("42001".equals(errcode) || "-3".equals(errcode)) {
                boolean isLogOut = WeaverApplication.mPref.getBoolean("isLogOut", false);
                if (isLogOut) {
                    return json;
                }
                String errmsg = ActivityUtil.getDataFromJson(json,"errmsg");
                String tip = errmsg + ":" + errcode;
                // 在主线程上弹出提示并下线，本线程照常返回
                loginOutOnMainThread(tip);
            }
            return json;
        } catch (Exception e) {
            // Text that is not a JSON object gives null.
            return null;
        }
    }

    /** Shows the expiry notice and logs out on the main thread; the calling thread goes on at once. */
    private static void loginOutOnMainThread(final String tips) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loginOutOrShowGeust(tips);
            }
        });
    }

    //过期信息提示框
    public static void loginOutOrShowGeust(String tips) {
        try {
            // Only the first BaseActivity in the open list shows the notice and logs out; if none
            // is open, nothing happens.
            for (Activity activity : AppClose.getInstance().getActivitys()) {
                if (activity instanceof BaseActivity) {
                    ActivityUtil.DisplayToast(activity, tips);
                    ((BaseActivity) activity).logOUt();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONArray string2JsonArray(String result) {
        try {
            JSONArray json = new JSONArray(result);
            return json;
        } catch (Exception e) {
            // Text that is not a JSON array gives null.
            return null;
        }
    }

    /**
     * 去除所有非数字字符
     */
    public static String getFilterNum(String str) {
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Prints whether the whole string is digits, then strips every non-digit, so "a1-2 b3"
        // gives "123".
        System.out.println(m.matches()+"---");
        return m.replaceAll("").trim();
    }
    /**
     * 获取uid
     */
    public static String getUid(){
        // A random UUID in its 36-char hyphenated form; getUUID gives the same kind of value
        // without hyphens, as 32 hex chars.
        return UUID.randomUUID().toString();
    }

    /**
     * @param str  验证的字符串
     * @return
     *      验证字符串是否为空
     */
    public static boolean isEmpty(String str) {
        // Only space, tab, CR and LF count as blank, so " \t\n" is empty but a string of U+00A0 is
        // not.
        if (str == null  || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (32 != c  // 空格
                && 9 != c // 水平制表符(Tab) 
                && 13 != c // 回车
                && 10 != c) { // 换行
                return false;
            }
        }
        return true;
    }
    /**
     * @param str  验证的字符串
     * @return
     *      验证字符串是否不为空
     */
    public static boolean isNotEmpty(String str){
        return !isEmpty(str);
    }
    /**
     * 生成32位的唯一字符串
     * */
    public static String getUUID(){
        return UUID.randomUUID().toString().replace("-","");
    }

    public static String getCurrentDateString(String pattern){
        // A new formatter is made on each call and uses the default locale and time zone; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        return sdf.format(date);
    }
    //将文件转成Base64 字符串
    public static String encodeBase64FileToString(String path){
        try {
            File file = new File(path);
            FileInputStream inputFile = new FileInputStream(file);
            // The buffer is sized from the file length cast to int and filled by one read. A
            // missing or unreadable file returns "".
            byte[] buffer = new byte[(int)file.length()];
            inputFile.read(buffer);
            inputFile.close();
            // NO_WRAP puts the Base64 text on a single line, with no line breaks.
            String base64 =  Base64.encodeToString(buffer, Base64.NO_WRAP);
            return  base64;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
