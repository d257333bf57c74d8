/*
 * Read-only holder of one string field, which stays null unless it is filled reflectively, as Gson
 * does.
 */
package cn.dorsania.bean;

/**
 * @Title: AuthTypeBean
 * @Description: 授权类型（"0"获取用户信息，其他删除授权）；发送邮件时为收件地址
 */
public class AuthTypeBean {
    private String authType;

    public String getAuthType() {
        return authType;
    }
}
