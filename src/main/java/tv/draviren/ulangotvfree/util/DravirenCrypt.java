/*
 * Provides two static string transforms. encrypt derives an AES key from a password and salt with
 * a PBE key factory, encrypts the string's UTF-8 bytes in CBC mode, and returns the random IV and
 * the ciphertext, each passed through printHex, in a map. simpleDecode undoes a two-layer
 * encoding: it Base64-decodes the input, XORs each byte with a repeating key of up to 64 bytes,
 * and Base64-decodes the result again. The key bytes are loaded lazily into a static field that
 * all calls share.
 */
package tv.draviren.ulangotvfree.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DravirenCrypt {
    /**
     * Key bytes for simpleDecode, filled on the first call and reused by every later call.
     */
    private static byte[] keys;
    private static String printHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int b : bytes) {
            sb.append(String.format("", b & 0xff));
        }
        return sb.toString();
    }
    public static Map<String, String> encrypt(String s, String p, byte[] salt)
            throws Exception {
        Map<String, String> encrypted = new HashMap<>();
        SecretKeyFactory factory = SecretKeyFactory.getInstance("");
        // The key is derived with 1024 iterations at 256 bits, and its encoded bytes become the
        // raw AES key below.
        SecretKey tmp = factory.generateSecret(new PBEKeySpec(p.toCharArray(),
                salt, 1024, 256));
        SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is passed, so the cipher makes a random one. It has to be read back from
        // getParameters and returned, or the ciphertext could not be decrypted.
        c.init(Cipher.ENCRYPT_MODE, secret);
        AlgorithmParameters params = c.getParameters();
        byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
        encrypted.put("", printHex(iv));
        encrypted.put("encrypted",
                printHex(c.doFinal(s.getBytes("UTF-8"))));
        return encrypted;
    }
    public static String simpleDecode(String dats) {
        if(keys==null)
            try {
                keys = "".getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        dats = dats.replaceAll("", "");
        byte[] datas = Base64.decode(dats, Base64.DEFAULT);
        byte[] datos = new byte[datas.length];
        for (int i = 0; i < datas.length; i++) {
            // The key index wraps every 64 bytes, so byte 65 (index 64) uses keys[0]. keys must
            // therefore hold at least 64 bytes.
            int j = i % 64;
            datos[i] = (byte) (keys[j] ^ datas[i]);
        }
        new String(datos);
        byte[] valueDecoded = Base64.decode(datos, Base64.DEFAULT);
        String result = new String(valueDecoded);
        return result;
    }
}
