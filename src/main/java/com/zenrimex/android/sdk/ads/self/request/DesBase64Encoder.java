/*
 * Encrypts a string with Triple DES in CBC mode with PKCS5 padding and turns the ciphertext into
 * Base64 text with its own encoder. encrypt UTF-8 encodes the input, encrypts it and calls
 * base64Encode; any exception is printed and null is returned. base64Encode maps each 3 bytes to 4
 * characters, pads the tail with "=", and adds a space after every 60 output characters.
 */
package com.zenrimex.android.sdk.ads.self.request;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DESede加密算法
 *
 */
public class DesBase64Encoder {

	public static String encrypt(String source){
		try {
			
			DESedeKeySpec dks = new DESedeKeySpec("".getBytes());
			SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(dks);
			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey,new IvParameterSpec("".getBytes()));
			byte[] bytes = source.getBytes("UTF-8");
			bytes = cipher.doFinal(bytes);
			return base64Encode(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * The standard Base64 alphabet; a 6-bit value is the index of its character.
	 */
	private static final char[] ALPHABET = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
        'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
        'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
        'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
        'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', '+', '/' };

	public static String base64Encode(byte[] in) {
        int iLen = in.length;
        // Only the starting capacity; the buffer grows as needed.
        StringBuffer sb = new StringBuffer(iLen * 3 / 2);
        int ip = 0;
        int lineCount = 0;
        while (ip <= iLen - 3) {
            // Example: bytes 0x4D 0x61 0x6E give i = 0x4D616E, split into 6-bit indices 19, 22, 5
            // and 46, which yields "TWFu".
            int i = ((in[ip++] & 0xFF) << 16) | ((in[ip++] & 0xFF) << 8)
                    | (in[ip++] & 0xFF);
            sb.append(ALPHABET[(i >> 18) & 0x3f]);
            sb.append(ALPHABET[(i >> 12) & 0x3f]);
            sb.append(ALPHABET[(i >> 6) & 0x3f]);
            sb.append(ALPHABET[i & 0x3f]);
            // A space follows every 15th group of 4 characters; a 45-byte input therefore ends
            // with a space.
            lineCount++;
            //每输出60个字符插入一个空格
            if (lineCount > 14) {
            	sb.append(' ');
                lineCount = 0;
            }
        }
        
        // 最后的补位
        if (ip == iLen - 2) {
            // Two leftover bytes give three characters plus "=".
            int i = ((in[ip++] & 0xFF) << 16) | ((in[ip++] & 0xFF) << 8);
            sb.append(ALPHABET[(i >> 18) & 0x3f]);
            sb.append(ALPHABET[(i >> 12) & 0x3f]);
            sb.append(ALPHABET[(i >> 6) & 0x3f]);
            sb.append('=');
        } else if (ip == iLen - 1) {
            // One leftover byte gives two characters plus "=="; an empty input gives an empty
            // string.
            int i = ((in[ip++] & 0xFF) << 16);
            sb.append(ALPHABET[(i >> 18) & 0x3f]);
            sb.append(ALPHABET[(i >> 12) & 0x3f]);
            sb.append("==");
        }
        return sb.toString();
	}
	
}
