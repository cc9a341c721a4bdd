/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * Authenticates the users of a class session; implemented by the application.
 */
public interface IAuthenticator {
	boolean isSessionActive();

	boolean isNodeInSession(INodeID nodeID);

	boolean validateSession(String user, int sessionHandle, INodeID nodeID);

	boolean authenticate(String user, String password);

	int login(String user, INodeID nodeID);

	boolean isTeacher(String user);
}
