// Stand-in for Sapphire's Status: ok, or an error with its exception.
package org.eclipse.sapphire.modeling;

public final class Status {

	private final Throwable exception;

	private Status(Throwable exception) {
		this.exception = exception;
	}

	public static Status createOkStatus() {
		return new Status(null);
	}

	public static Status createErrorStatus(Throwable exception) {
		return new Status(exception);
	}

	public boolean ok() {
		return exception == null;
	}

	@Override
	public String toString() {
		return ok() ? "ok" : "error: " + exception; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
