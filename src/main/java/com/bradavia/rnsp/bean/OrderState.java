/*
 * Holds one timestamped entry: a createDate and its content.
 */
package com.bradavia.rnsp.bean;

public class OrderState {
    private String createDate;
    private String content;

    public String getCreateDate() { return createDate; }
    public String getContent() { return content; }
}
