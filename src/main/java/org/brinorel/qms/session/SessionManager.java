/*
 * Hands out one attribute session per perspective id, kept in a static map.
 */
package org.brinorel.qms.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one session a perspective, shared by every instance.
 */
public class SessionManager {
	private static final Map<String, ISession> sessions = new HashMap<String, ISession>();

	public static SessionManager newInstance() {
		return new SessionManager();
	}

	public ISession getSession(String perspectiveId) {
		// The first lookup for an id makes an empty session; each later lookup returns that same
		// session, so attributes set once stay visible.
		return sessions.computeIfAbsent(perspectiveId, id -> new Session());
	}

	private static class Session implements ISession {
		private final Map<String, Object> attributes = new HashMap<String, Object>();

		public Object getAttribute(String name) {
			return attributes.get(name);
		}

		public void setAttribute(String name, Object value) {
			attributes.put(name, value);
		}
	}
}
