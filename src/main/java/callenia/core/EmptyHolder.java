/*
 * Empty final class with no members.
 */
package callenia.core;

public final class EmptyHolder {
}
