// Stand-in for the Sobot customer-service SDK (not served by the registries): who is asking the
// service, written for this project.
package com.sobot.chat.api.model;

import java.io.Serializable;
import java.util.Map;

public class Information implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appkey;
    private String uid;
    private String uname;
    private String tel;
    private Map<String, String> customInfo;

    public void setAppkey(String appkey) { this.appkey = appkey; }
    public String getAppkey() { return appkey; }
    public void setUid(String uid) { this.uid = uid; }
    public String getUid() { return uid; }
    public void setUname(String uname) { this.uname = uname; }
    public String getUname() { return uname; }
    public void setTel(String tel) { this.tel = tel; }
    public String getTel() { return tel; }
    public void setCustomInfo(Map<String, String> customInfo) { this.customInfo = customInfo; }
    public Map<String, String> getCustomInfo() { return customInfo; }
}
