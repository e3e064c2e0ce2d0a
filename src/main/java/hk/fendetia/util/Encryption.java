package hk.fendetia.util;

public class Encryption {

    /** Decrypts a channel body the store sent under Config.key. */
    public static String desEncrypt(String data) throws Exception {
        return DES.decryptDES(data, Config.key);
    }
}
