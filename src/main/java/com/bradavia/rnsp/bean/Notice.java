/*
 * Holds a notice's noticeNo, title, content and createDate as strings, all read-only.
 */
package com.bradavia.rnsp.bean;

public class Notice {
    private String noticeNo;
    private String title;
    private String content;
    private String createDate;

    public String getNoticeNo() { return noticeNo; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCreateDate() { return createDate; }
}
