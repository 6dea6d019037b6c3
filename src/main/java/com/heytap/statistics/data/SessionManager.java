package com.heytap.statistics.data;

import java.util.UUID;

/**
 * The id of the current app session; a new one starts at each app start.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private volatile String sessionId = UUID.randomUUID().toString();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void renewSession() {
        sessionId = UUID.randomUUID().toString();
    }
}
