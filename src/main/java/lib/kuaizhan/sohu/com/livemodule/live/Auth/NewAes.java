package lib.kuaizhan.sohu.com.livemodule.live.Auth;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The live protocol's secrets travel encrypted with the timestamp string the request sent:
 * AES/CBC/PKCS5Padding, key and IV the MD5 of that string, Base64 text.
 */
public class NewAes {

    public static String Decrypt(String cipherText, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
    }
}
