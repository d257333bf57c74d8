/*
 * Plain stand-in for the UMeng share SDK (a sign-in service this project can't have): the platforms used.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
