/*
 * Gson-style holder for one reply about the viewer and one profile: whether a connection request
 * and a follow request exist, and which side sent each. There are only getters and no setters, so
 * the fields are filled reflectively, as Gson's converter does.
 */
package com.velrador.welcome.myapplication;

/**
 * Reply of fetch_connection_and_follow_request: the connection and follow state between the
 * viewer and a profile. connection_request is "pending" or "accept", send_by and send_by_in_follow
 * are "me" or "him" (who sent it); empty when there is none.
 */
public class connectionOrFollow {
    private String connection_request;
    private String send_by;
    private String follow_request;
    private String send_by_in_follow;

    public String getConnection_request() {
        return connection_request;
    }

    public String getSend_by() {
        return send_by;
    }

    public String getFollow_request() {
        return follow_request;
    }

    public String getSend_by_in_follow() {
        return send_by_in_follow;
    }
}
