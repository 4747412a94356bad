// Stand-in for Facebook's sign-in and Graph server, which can't be had here: it issues tokens
// and keeps in memory what each token's calls post, under ids it makes, so a run can read them.
package com.facebook;

import com.facebook.android.FacebookError;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class GraphServer {

    /** Each issued token and the id of the user it signed in. */
    static final Map<String, String> tokens = new LinkedHashMap<>();

    /** Each post and photo by its id: "user", "message", "description", "caption", "width", "height". */
    public static final Map<String, Map<String, Object>> posts = new LinkedHashMap<>();

    private static long lastId = 0;

    private GraphServer() {
    }

    public static synchronized String signIn() {
        String token = UUID.randomUUID().toString();
        tokens.put(token, newId());
        return token;
    }

    /** The user that an issued, unexpired token (expiry in ms, 0 for none) belongs to. */
    public static synchronized String user(String token, long expires) {
        if (!tokens.containsKey(token) || (expires != 0 && System.currentTimeMillis() >= expires)) {
            throw new FacebookError("Invalid OAuth access token.");
        }
        return tokens.get(token);
    }

    /** Keeps a post of the token's user and answers its new id. */
    public static synchronized String post(String token, long expires, Map<String, Object> fields) {
        Map<String, Object> post = new LinkedHashMap<>(fields);
        post.put("user", user(token, expires));
        String id = newId();
        posts.put(id, post);
        return id;
    }

    private static String newId() {
        return String.valueOf(++lastId);
    }
}
