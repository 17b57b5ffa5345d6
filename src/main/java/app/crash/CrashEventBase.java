/*
 * Declares an abstract base type with no members that implements the deeplink Component interface.
 */
package app.crash;

import app.deeplink.Component;

public abstract class CrashEventBase implements Component {}
