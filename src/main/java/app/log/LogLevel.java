/*
 * Log severities in ascending order; the minimum-level check compares them by this declaration
 * order.
 */
package app.log;

public enum LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, OFF }
