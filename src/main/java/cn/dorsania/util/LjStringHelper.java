package cn.dorsania.util;

/**
 * @Title: LjStringHelper
 * @Description: 字符串工具
 */
public class LjStringHelper {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
