/*
 * Converts text to uppercase hex ciphertext and back. The seed is hashed into a 128-bit AES key,
 * the text bytes are encrypted with the JCE "AES" cipher and then hex-encoded, and decrypt
 * reverses each step with the same key. The hex helpers and encryptInt also work on their own.
 */
package gmf.zju.cn.sewingNB;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptMethod
{
   public static final String SEED = "SEED_PLACEHOLDER";// 自定义默认种子
   private static final int ADD_NUM = 0x38;

   /**
     * @Description 加密
     * @param seed  种子
     * @param rawText 待加密的字符串
     * @return String 返回十六进制的密文
     */
   public static String encrypt(String seed, String rawText) throws Exception
   {
       byte[] rawKey = getRawKey(seed.getBytes());
       // getBytes() here and new String() in decrypt both use the platform default charset, so
       // text round-trips only where both sides share it.
       byte[] result = encrypt(rawKey, rawText.getBytes());
       return toHex(result);
   }

   /**
     * @Description 解密
     * @param seed  种子
     * @param encrypted 十六进制的密文
     * @return String 返回解密的原文
     */
   public static String decrypt(String seed, String encrypted) throws Exception
   {
       byte[] rawKey = getRawKey(seed.getBytes());
       byte[] result = decrypt(rawKey, toByte(encrypted));
       return new String(result);
   }

   // 生成密匙
   private static byte[] getRawKey(byte[] seed) throws Exception
   {
       // 种子的SHA-256取前16字节为128位密匙，各平台相同（"Crypto"的SHA1PRNG在Android 9及以后已没有）
       return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
   }

   // 加密
   private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception
   {
       SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
       // Plain "AES" takes the provider's default mode and padding; decrypt must request the same
       // transformation to get the bytes back.
       Cipher cipher = Cipher.getInstance("AES");
       cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
       return cipher.doFinal(clear);
   }

   // 解密
   private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception
   {
       SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
       Cipher cipher = Cipher.getInstance("AES");
       cipher.init(Cipher.DECRYPT_MODE, skeySpec);
       return cipher.doFinal(encrypted);
   }

   private static final String HEX = "0123456789ABCDEF";

   public static String toHex(String txt)
   {
       return toHex(txt.getBytes());
   }

   public static String fromHex(String hex)
   {
       return new String(toByte(hex));
   }

   public static byte[] toByte(String hexString)
   {
       // An odd length drops the last digit, and a non-hex pair throws NumberFormatException.
       int len = hexString.length()/2;
       byte[] result = new byte[len];
       // "FF" parses to 255, and byteValue() wraps it to -1.
       for (int i = 0; i < len; i++)
           result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
       return result;
   }

   public static String toHex(byte[] buf)
   {
       if (buf == null)
           return "";
       StringBuffer result = new StringBuffer(2*buf.length);
       for (int i = 0; i < buf.length; i++) {
           appendHex(result, buf[i]);
       }
       return result.toString();
   }

   private static void appendHex(StringBuffer sb, byte b)
   {
       // The masks undo sign extension: for b = -1, (b>>4)&0x0f and b&0x0f are both 15, giving
       // "FF".
       sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));

   }

   //////////////////////////////////////////////////
   // 一些简单的加密方法，作用不大
   public static int encryptInt(int value)
   {
       // This equals 55 - value, so 0 gives 55 and 55 gives 0; applying it twice returns the
       // input.
       return (~value + ADD_NUM);
   }

}
