package com.bradavia.rnsp.bean;

public class Admin {
    private String username;
    private String token;
    private String branchNo;
    private String dbBranchNo;
    private String branchName;

    public String getUsername() { return username; }
    public String getToken() { return token; }
    public String getBranchNo() { return branchNo; }
    public String getDbBranchNo() { return dbBranchNo; }
    public String getBranchName() { return branchName; }
}
