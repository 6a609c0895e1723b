package unnamed;

import java.io.Serializable;

/**
 * Decides whether a subject may access a target.
 */
public abstract class AccessPolicy implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Encodes the reply to an access decision request.
	 */
	public static enum AccessDecision {
		/**
		 * Access is allowed.
		 */
		ALLOWED,

		/**
		 * Access is denied.
		 */
		DENIED,

		/**
		 * No decision could be made.
		 */
		INDETERMINATE
	}

	/**
	 * Returns one of three decisions; INDETERMINATE is a distinct result, not a form of DENIED.
	 */
	public abstract AccessDecision checkPermission(AccessSubject subject,
			AccessObject target);

	/**
	 * Same decision as checkPermission, with the subject's name also supplied.
	 */
	public abstract AccessDecision checkPermissionWithName(AccessSubject subject,
			AccessObject target, String subjectName);

	public abstract AccessDecision checkRelationship(AccessSubject subject,
			AccessObject target, AccessObject subjectTarget);

	/**
	 * Adds no members beyond its own serialVersionUID.
	 */
	public abstract static class AccessPolicyBase extends AccessPolicy implements Serializable {
		private static final long serialVersionUID = 1L;
	}
}
