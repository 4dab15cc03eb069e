// Stand-in for Umeng's share SDK (com.umeng.socialize, not served by the registries): the share
// targets the app names, written for this project.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
