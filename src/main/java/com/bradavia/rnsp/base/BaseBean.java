package com.bradavia.rnsp.base;

/**
 * The server's envelope: code 0 is success, any other code a refusal explained by msg.
 */
public class BaseBean {
    private int code;
    private String msg;
    private Object data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
