/*
 * Declares an empty internal singleton object with no members or behavior.
 */
package com.quanovia.quanovia.logging

internal object AndroidCameraResolutionLogger
