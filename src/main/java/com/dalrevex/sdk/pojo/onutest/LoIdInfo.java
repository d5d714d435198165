/*
 * Mutable holder that GetLoIdInfoReply fills from the LOID, PASSWORD, SN and SNPWD keys of a
 * successful reply line. Every field starts as null and its setter stores the value with no check,
 * so an empty or absent value is kept exactly as the parser returns it.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * LoID and SN of the ONU with their passwords; a field left null is not sent.
 */
public class LoIdInfo {
    private String loId;
    private String password;
    private String onuSn;
    private String snPwd;

    public String getLoId() {
        return loId;
    }

    public void setLoId(String loId) {
        this.loId = loId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOnuSn() {
        return onuSn;
    }

    public void setOnuSn(String onuSn) {
        this.onuSn = onuSn;
    }

    public String getSnPwd() {
        return snPwd;
    }

    public void setSnPwd(String snPwd) {
        this.snPwd = snPwd;
    }
}
