/*
 * Gson-mapped user group details: a key, a number and a name, all read-only strings.
 */
package com.melladex.puzzle.bean;

/**
 * 用户群：groupKey 用于手Q加群链接
 */
public class UserGroupBean {
    private String groupKey;
    private String groupNumber;
    private String groupName;

    public String getGroupKey() {
        return groupKey;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getGroupName() {
        return groupName;
    }
}
