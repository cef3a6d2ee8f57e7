/*
 * Converts between byte arrays and uppercase hex text. toHex writes two characters per byte, high
 * nibble first, and fromHex packs each pair of characters back into one byte. The two static
 * methods share no state, and hex from toHex passed to fromHex gives back the original bytes.
 */
package com.pritatec.idataair.utils;

/**
 * Hex Utilities
 * 
 */
public class MyHex {
    /**
     * 字节数组转换为字符串
     * @param b byte数组，要转换的byte数组
     * @return 转化后的字符串
     */
	public static String toHex(byte[] b)
    {
        // Stays null for both a null and an empty array, so callers get null rather than an empty
        // string in either case.
        String ret = null;
        if (b != null && b.length > 0)
        {
            char c;
            int i;
            StringBuilder builder = new StringBuilder();
            for (byte a : b) {
                /* 两个16进制的数组成一个字节
                 * 左边一个字节，右移4次，高位补0，与0x0f与运算，屏蔽高4位，将a转换为一个16进制数;
                 * 0xf 与上一个字节与运算，屏蔽高位，保留低四位，转换为一个16进制数。
                 */
                i = (a >> 4) & 0x0f;
                // Nibbles 10 to 15 become 'A' to 'F' by offset from 0x41, and 0 to 9 become '0' to
                // '9' from 0x30; byte 0x3C gives 3 → '3'.
                if (i > 9)
                {
                    i -= 10;
                    c = (char) (i + 0x41); // (byte)i+(byte)'A'
                }
                else
                {
                    c = (char) (i + 0x30); //(byte)i+(byte)'0';
                }
                builder.append(c);

                // Same mapping for the low nibble; for 0x3C, 12 → 'C'.
                i = a & 0x0f;
                if (i > 9)
                {
                    i -= 10;
                    c = (char) (i + 0x41); // (byte)i+(byte)'A'
                }
                else
                {
                    c = (char) (i + 0x30);//(byte)i+(byte)'0'
                }
                builder.append(c);
            }
            ret = builder.toString();
        }

        return ret;
    }

    /**
     * 字符串转换为数组
     * 字符串每两个字符与byte的每一位按位或运算，转换为一个byte；
     * 字符串为大写字母时，减去0x41，转换为低4位的数组，加0x0a，转换为0x0a-0x0f之间的数字；
     * 为小写转换与大写类似，减去0x61，转换为低4位的数组
     * @param str0 String str0，要转换的字符串
     * @return 转化后的byte数组
     */
    public static byte[] fromHex(String str0)
    {
        byte[] ByteArray = null;
        if (str0 != null)
        {
            int length = str0.length();
            char[] myC = str0.toCharArray();

            // The array is sized before the length is checked, so "ABC" returns one zero byte and
            // "" returns an empty array; only null input returns null.
            ByteArray = new byte[length / 2];
            if (length > 0)
            {
                if (0 == length % 2)
                {
                    int j = 0, k = 0, m = 0;
                    for (int i = 0; i < length - 1; i += 2, j++)
                    {
                        int a = myC[i];
                        int b = myC[i + 1];
                        // Only '0'-'9', 'A'-'F' and 'a'-'f' assign m; any other character leaves m
                        // as the previous pair set it, or 0 for the first pair.
                        if (a >= 0x41 && a <= 0x46)
                        {
                            m = a - 0x41 + 0x0a;
                        }
                        else if (a >= 0x61 && a <= 0x66)
                        {
                            m = a - 0x61 + 0x0a;
                        }
                        else if (a >= 0x30 && a <= 0x39)
                        {
                            m = a - 0x30;
                        }

                        // Lowercase letters also pass b >= 0x41: for 'f', k = 0x66 - 0x41 + 10 =
                        // 47, and the & 0x0f below reduces it to 15.
                        if (b >= 0x41)
                        {
                            k = b - 0x41 + 0x0a;
                        }
                        else if (b >= 0x61)
                        {
                            k = b - 0x61 + 0x0a;
                        }
                        else if (b >= 0x30)
                        {
                            k = b - 0x30;
                        }

                        // & binds tighter than |, so this is ((m & 0x0f) << 4) | (k & 0x0f); for
                        // "3C", m = 3 and k = 12, giving 0x3C.
                        ByteArray[j] = (byte) ((m & 0x0f) << 4 | k & 0x0f);
                    }
                }
            }
        }
        return ByteArray;
    }
}
