// Stand-in for the Chuanglan face-check SDK (com.chuanglan.cllc, not served), written for this project.
package com.chuanglan.cllc;

public interface InitListener {
    void getInitStatus(int code, String result);
}
