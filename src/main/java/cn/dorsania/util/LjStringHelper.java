/*
 * String helpers: a null-or-empty test and a version comparison.
 */
package cn.dorsania.util;

/**
 * @Title: LjStringHelper
 * @Description: 字符串工具
 */
public class LjStringHelper {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    // 按“.”分段比较版本号，每段位数多者大，位数相同按字符比较
    public static int compareVersion(String a, String b) {
        // The arguments must not be null; split treats the dot as a regex, so it is escaped.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A missing segment counts as "0", so "2.0" and "2.0.0" compare equal.
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // The longer segment wins, so "1.10.0" against "1.9.0" gives 2−1 = 1, meaning a is
            // newer. Equal lengths compare by character, ignoring case. Only the sign is
            // meaningful, and "01" ranks above "1".
            int d = p.length() != q.length() ? p.length() - q.length() : p.compareToIgnoreCase(q);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
