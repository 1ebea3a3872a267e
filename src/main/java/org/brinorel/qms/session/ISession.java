/*
 * Named attributes of a session, read and written by name.
 */
package org.brinorel.qms.session;

public interface ISession {
	public Object getAttribute(String name);
	public void setAttribute(String name, Object value);
}
