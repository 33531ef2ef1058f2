/*
 * Stand-in for the Branch SDK (not served by any registry): an error of a session start.
 */
package io.branch.referral;

public class BranchError {
    private final int errorCode;
    private final String message;

    public BranchError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
