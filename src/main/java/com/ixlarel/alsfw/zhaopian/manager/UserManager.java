/*
 * Keeps the current user in memory and stores it as Gson JSON under the key "user" in the "user"
 * preferences. init must run before isLogin or getUser can reflect a saved user; until then the
 * user is null. saveUser updates memory and storage together.
 */
package com.ixlarel.alsfw.zhaopian.manager;

import com.google.gson.Gson;
import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.util.SpUtils;

/**
 * Stand-in for the sign-in service, which is not rebuilt: keeps the saved user only. Nobody is
 * logged in until saveUser is called (only tests call it).
 */
public final class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private User user;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new SpUtils is built on each call, which needs App to be created.
     */
    private SpUtils sp() {
        return new SpUtils(App.getInstance(), "user");
    }

    public void init() {
        // A missing key yields null, which leaves the user logged out.
        String json = sp().getString("user", null);
        user = json == null ? null : new Gson().fromJson(json, User.class);
    }

    public void saveUser(User user) {
        this.user = user;
        // Saving null writes Gson's "null" text, which init reads back as null, so the user stays
        // logged out across launches.
        sp().putString("user", new Gson().toJson(user));
    }

    public boolean isLogin() {
        return user != null;
    }

    public User getUser() {
        return user;
    }

    /**
     * Immutable once built, because all three fields are final and have only getters.
     */
    public static final class User {
        private final String loginType;
        private final String username;
        private final String nickName;

        public User(String loginType, String username, String nickName) {
            this.loginType = loginType;
            this.username = username;
            this.nickName = nickName;
        }

        public String getLoginType() {
            return loginType;
        }

        public String getUsername() {
            return username;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
