/*
 * Holds a username, token, branchNo and dbBranchNo, all read-only through getters; Constant keeps
 * one instance for the session.
 */
package com.bradavia.rnsp.bean;

public class Admin {
    private String username;
    private String token;
    private String branchNo;
    private String dbBranchNo;

    public String getUsername() { return username; }
    public String getToken() { return token; }
    public String getBranchNo() { return branchNo; }
    public String getDbBranchNo() { return dbBranchNo; }
}
