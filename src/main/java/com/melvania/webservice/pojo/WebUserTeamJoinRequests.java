/*
 * Wraps a batch of team-join requests together with a token, a platform value and a status code.
 * It exposes each of them through getters and setters and adds no logic.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

public class WebUserTeamJoinRequests {

    private String token;
    /**
     * Boxed, so it can be null when unset, whereas status is a primitive and reads 0.
     */
    private Long platform;
    private int status;
    /**
     * Starts as an empty list, so the getter returns non-null unless a caller passes null to the
     * setter.
     */
    private ArrayList<WebUserTeamJoinRequest> userTeamJoinRequests = new ArrayList<WebUserTeamJoinRequest>();

    /**
     * Hands back the stored list itself, so adding to the result changes this object.
     */
    public ArrayList<WebUserTeamJoinRequest> getUserTeamJoinRequests() {
        return userTeamJoinRequests;
    }

    public void setUserTeamJoinRequests(
            ArrayList<WebUserTeamJoinRequest> userTeamJoinRequests) {
        this.userTeamJoinRequests = userTeamJoinRequests;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getPlatform() {
        return platform;
    }

    public void setPlatform(Long platform) {
        this.platform = platform;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
