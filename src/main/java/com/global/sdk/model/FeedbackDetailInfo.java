package com.global.sdk.model;

import java.util.List;

/**
 * A feedback with its chat: data of the server's feedback/detail and feedback/submit answers.
 */
public class FeedbackDetailInfo {
    private String id;
    private String title;
    private String type;
    private String cr_time;
    private String email;
    private long uid;
    private String server;
    private String role_name;
    private int rt;
    private List<ChatBean> chat;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getCr_time() {
        return cr_time;
    }

    public String getEmail() {
        return email;
    }

    public long getUid() {
        return uid;
    }

    public String getServer() {
        return server;
    }

    public String getRole_name() {
        return role_name;
    }

    /** 1 when the online customer service is offered for this feedback. */
    public int getRt() {
        return rt;
    }

    /** The messages, oldest first. */
    public List<ChatBean> getChat() {
        return chat;
    }

    public static class ChatBean {
        private String content;
        private String cr_time;
        private int is_admin;
        private List<String> img;

        public String getContent() {
            return content;
        }

        public String getCr_time() {
            return cr_time;
        }

        /** 1 for a message of the customer service, 0 for the player's. */
        public int getIs_admin() {
            return is_admin;
        }

        /** The urls of the attached images. */
        public List<String> getImg() {
            return img;
        }
    }
}
