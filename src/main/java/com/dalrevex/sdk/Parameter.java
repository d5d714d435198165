/*
 * Plain holder of one speed test's input: Speed2Operation reads url to decide whether an address
 * is fetched first, and passes the whole object to UploadResultSignal.
 */
package com.dalrevex.sdk;

/**
 * 测速入参: url is the test address (empty means Const.getSpeedAddress); the other fields go
 * with the averages when they are uploaded.
 */
public class Parameter {
    public String url;
    public String account;
    public String password;
    public String order;
    public String initiationOrder;
    public String initiationTime;
    public String up;
    public String city;
    public String mode;
}
