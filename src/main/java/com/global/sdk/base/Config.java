package com.global.sdk.base;

/**
 * The SDK's runtime state.
 */
public class Config {
    private static final Config sInstance = new Config();

    private User mUser;
    private RoleInfo mRoleInfo;
    private String language;

    public static Config getInstance() {
        return sInstance;
    }

    /** The signed-in user, or null. */
    public User getmUser() {
        return mUser;
    }

    public void setmUser(User user) {
        mUser = user;
    }

    /** The role that the game last reported, or null. */
    public RoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        mRoleInfo = roleInfo;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private boolean onlineCustomerOpen;

    /** Whether the online customer service is open. */
    public boolean isOnlineCustomerOpen() {
        return onlineCustomerOpen;
    }

    public static class User {
        private final String uid;
        private final String token;
        private boolean paid;

        public User(String uid, String token, boolean paid) {
            this.uid = uid;
            this.token = token;
            this.paid = paid;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public boolean isPaid() {
            return paid;
        }

        public void setPaid(boolean paid) {
            this.paid = paid;
        }
    }

    public static class RoleInfo {
        public String roleId;
        public String roleName;
        public String serverId;
        public String serverName;
    }
}
