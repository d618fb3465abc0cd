package com.obvara.kechengbiao.yimilan.desktop;

/**
 *可能丢失用户信息类
 */

public class LostUserInfo {
}
