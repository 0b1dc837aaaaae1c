/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, using a
 * caller-supplied key and the fixed iv field. Ciphertext is carried as Base64 text. encrypt
 * UTF-8-encodes the input, calls des3EncodeCBC and Base64-encodes the result; decrypt runs the
 * same steps in reverse through des3DecodeCBC. Crypto failures come back as an empty string rather
 * than an exception. One shared instance is handed out by getInstance.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 文件安全管理
 */

public class ConcealManager {

    private static ConcealManager instance;

    /**
     * Lazily creates the shared instance on first call; the constructor ignores ctx.
     */
    public static ConcealManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new ConcealManager(ctx);
        }
        return instance;
    }

    /**
     * DESede in CBC mode needs an 8-byte IV; any other length makes cipher.init throw, which both
     * cipher methods catch and turn into null.
     */
    private final byte[] iv = "weaver12".getBytes();

    private ConcealManager(Context ctx) {
    }

    public boolean encryptFile(Context ctx, File in, String secretKey) {
        return false;
    }

    public File deCryptFile(Context ctx, File in, String secretKey) {
        return null;
    }

    /**
     * EncodingFormat is used as the key bytes, not as a charset. DESedeKeySpec needs at least 24
     * key bytes; a shorter key fails, so "" is returned. Base64.DEFAULT output includes line
     * breaks.
     */
    public String encrypt(String szSrc, String EncodingFormat) {
        String DesName = "";
        try {
            // A null szSrc throws NullPointerException, which is not caught here.
            byte[] encData = des3EncodeCBC(szSrc.getBytes("UTF8"), EncodingFormat.getBytes());
            if (encData != null) {
                DesName = Base64.encodeToString(encData, Base64.DEFAULT);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return DesName;
    }

    public String decrypt(String szSrc, String EncodingFormat) {
        String DesName = "";
        try {

            // A wrong key, corrupted Base64 or bad padding makes des3DecodeCBC return null, so the
            // result is "".
            byte[] buff = des3DecodeCBC(Base64.decode(szSrc,Base64.DEFAULT), EncodingFormat);
            if (buff != null) {
                DesName = new String(buff, "UTF8");
            }

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return DesName;
    }

    public byte[] des3DecodeCBC(byte[] decrypt, String key) {
        try {

            SecretKey deskey = null;
            DESedeKeySpec spec = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
            deskey = keyfactory.generateSecret(spec);

            // PKCS5 pads to 8-byte blocks, e.g. 5 bytes of input give 8 bytes of ciphertext and 8
            // bytes give 16.
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            IvParameterSpec ips = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
            byte[] decryptData = cipher.doFinal(decrypt);

            return decryptData;

        } catch (Exception e) {
            // Any failure (bad key, IV, padding or algorithm) is printed and null is returned.
            e.printStackTrace();
        }
        return null;

    }

    public byte[] des3EncodeCBC(byte[] encrypt, byte[] key) {
        try {

            SecretKey deskey = null;
            DESedeKeySpec spec = new DESedeKeySpec(key);
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
            deskey = keyfactory.generateSecret(spec);

            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            IvParameterSpec ips = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
            byte[] encryptData = cipher.doFinal(encrypt);

            return encryptData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
