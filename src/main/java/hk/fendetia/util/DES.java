package hk.fendetia.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The store's channel cipher: Base64 of DES/CBC/PKCS5Padding, the 8-byte key doubling as the IV.
 */
public class DES {

    public static String decryptDES(String decryptString, String decryptKey) throws Exception {
        byte[] key = decryptKey.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        return new String(cipher.doFinal(Base64.decode(decryptString, Base64.DEFAULT)), "UTF-8");
    }
}
