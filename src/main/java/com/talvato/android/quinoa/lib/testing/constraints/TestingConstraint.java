package com.talvato.android.quinoa.lib.testing.constraints;

/**
 * A condition a testing scenario needs, with the message shown when it does not hold.
 */
public interface TestingConstraint {

    boolean isSatisfied();

    String getErrorMessage();
}
