/*
 * Read-only holder of a mobile number and a password, each null when absent from the parsed JSON.
 */
package cn.dorsania.bean;

/**
 * @Title: UserLoginBean
 * @Description: 扫码登录的手机号及密码
 */
public class UserLoginBean {
    private String mobile;
    private String pwd;

    public String getMobile() {
        return mobile;
    }

    public String getPwd() {
        return pwd;
    }
}
