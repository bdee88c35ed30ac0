/*
 * Decrypts XXTEA-encrypted bytes with a text key and returns the result as a UTF-8 string.
 * decryptToString encodes the key as UTF-8, and decryptBytes packs data and key into little-endian
 * ints, cutting or zero-padding the key to 16 bytes. decodeBlocks then reverses the rounds in
 * place, and toByteArray reads the final int as the plaintext byte count. A failed length check
 * passes null up through every layer.
 */
package com.cysarel.view.crypto;

import java.io.UnsupportedEncodingException;

public final class XxteaCipher {
	/**
	 * mix 是一个非线性化的函数，负责产生编码之后的结果值。
	 */
	private static int mix(int sum, int y, int z, int p, int e, int[] k) {
		// Precedence makes p & 3 ^ e mean (p & 3) ^ e, which is always 0 to 3, so k needs exactly
		// four ints; shifts also bind tighter than ^.
		return ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
	}

	/**
	 * 解密约定为字节数组（数据和密钥均为字节数组）
	 */
	private static byte[] decryptBytes(byte[] data, byte[] key) {
		// Empty data comes back unchanged and decodes to an empty string.
		if (data.length == 0) {
			return data;
		}
		int[] dataInts = toIntArray(data, false);
		int[] keyInts = toIntArray(padKey(key), false);

		return toByteArray(decodeBlocks(dataInts, keyInts), true);

	}

	/**
	 * 解密（字节数组和字符串作密钥）
	 */
	private static byte[] decryptBytesWithKey(byte[] data, String key) {
		byte[] result = null;
		try {
			// The key is measured in UTF-8 bytes, so a character outside ASCII uses several of the
			// 16 key bytes.
			result = decryptBytes(data, key.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * 解密（字节数组和密钥字符串）
	 */
	public static String decryptToString(byte[] data, String key) {
		String result = null;
		try {
			byte[] bytes = decryptBytesWithKey(data, key);
			if (null != bytes) {
				result = new String(bytes, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}


	/**
	 * 整型数组解密：按 XXTEA 算法对数据进行 6 + 52 / (n + 1) 轮逆向运算，每轮从数组末尾向前逐个还原。
	 */
	private static int[] decodeBlocks(int[] data, int[] key) {

		int p;
		int q;

		int y;  
        int z;  
        int e;  
  
        int sum;  
  
        //密钥  
        int k[] = key; 
        int c[] = data;

        // n is the last index; fewer than two ints come back untouched and are then checked by
        // toByteArray as they stand.
        int n = c.length -1;  
  
        if (n < 1) {  
            return c;  
        }  
  
        y = c[0];  
  
        // Example: 4 ints give n = 3 and q = 6 + 52 / 4 = 19 rounds.
        q = 6 + 52 / (n + 1);  
        
        final int DELTA = 0x9e3779b9;  

        // sum starts at q times DELTA with int wrap-around and drops by DELTA each round until it
        // is 0; e is derived from it once per round.
        for (sum = q * DELTA; sum != 0; sum -= DELTA) {
			e = (sum >>> 2) & 3;
			// Runs from the end down to index 1, because each step needs c[p - 1], still
			// unrestored, as z and the value just restored to its right in y.
			for (p = n; p > 0; p--) {
				z = c[p - 1];
				y = c[p] - mix(sum, y, z, p, e, k);
				c[p] = y;
			}
			z = c[n];
			// After the inner loop p is 0, and c[0] wraps around to use the last element as z.
			y = c[0] - mix(sum, y, z, p, e, k);
			c[0] = y;
        }  
  
        return c;  
	}

	/**
	 * 用户输入的密钥字节数组可能不足 128 位，因此需要将密钥字节数组补全为 128 位（超出部分截断）.
	 */
	private static byte[] padKey(byte[] key) {
		byte[] paddedKey;
		// 4 << 2 is 16 bytes, which is the four ints that mix indexes.
		if (key.length != 4 << 2) {
			paddedKey = new byte[4 << 2];
			if (key.length < paddedKey.length) {
				System.arraycopy(key, 0, paddedKey, 0, key.length);
			} else {
				System.arraycopy(key, 0, paddedKey, 0, paddedKey.length);
			}
			key = paddedKey;
		}
		return key;
	}

	/**
	 * 将字节数组转换为整型数组，不足的位补零（由于一个int占4个字节，因此除以 4，在有余数的情况下总数上加上 1）.
	 */
	private static int[] toIntArray(byte[] data, boolean includeLength) {
		// Rounds up to whole ints: 5 bytes give 2 ints.
		int n = (((data.length & 3) == 0) ? (data.length >>> 2) : ((data.length >>> 2) + 1));
		int[] result;

		if (includeLength) {
			result = new int[n + 1];
			result[n] = data.length;
		} else {
			result = new int[n];
		}
		n = data.length;
		for (int i = 0; i < n; ++i) {
			// Byte i goes into int i / 4 at bit offset 8 * (i % 4), so bytes 01 02 03 04 05 give
			// 0x04030201 and 0x00000005, with the tail padded by zeros.
			result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
		}
		return result;
	}

	/**
	 * 将整型数组转换为字节数组（由于一个int占4个字节，因此数组的长度乘以4）.
	 */
	private static byte[] toByteArray(int[] data, boolean includeLength) {
		int n = data.length << 2;

		if (includeLength) {
			final int m = data[data.length - 1];
			n -= 4;
			// The stored length must fall within the last 4 data bytes: 3 ints give n = 8 once the
			// length int is dropped, so m must be 5 to 8, or else null.
			if ((m < n - 3) || (m > n)) {
				return null;
			}
			n = m;
		}

		byte[] result = new byte[n];

		for (int i = 0; i < n; ++i) {
			// Bytes come out in the same little-endian order that toIntArray packs them in.
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}
}
