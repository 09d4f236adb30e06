/*
 * Stand-in for the AES helper the app calls (security.crypto.aes.Crypto), which no registry
 * serves: AES/CBC/PKCS5Padding with a 128-bit key derived from key and salt by
 * PBKDF2WithHmacSHA1, the given IV, and Base64 text (no line breaks) that is safe in JSON.
 * The panel stand-in uses the same class. Throws no checked exception: bad input to decrypt
 * raises IllegalArgumentException.
 */
package security.crypto.aes;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final int ITERATIONS = 1000;
    private static final Map<String, SecretKeySpec> keys = new HashMap<>();

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private Crypto(SecretKeySpec key, byte[] iv) {
        this.key = key;
        this.iv = new IvParameterSpec(iv);
    }

    public static synchronized Crypto getInstance(String key, String salt, byte[] iv) {
        String name = key + "\u0000" + salt;
        SecretKeySpec spec = keys.get(name);
        if (spec == null) {
            try {
                byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                        new PBEKeySpec(key.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, 128)).getEncoded();
                spec = new SecretKeySpec(derived, "AES");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            keys.put(name, spec);
        }
        return new Crypto(spec, iv);
    }

    public String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a message of this key: " + e.getMessage());
        }
    }
}
