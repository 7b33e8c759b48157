/*
 * Four ordered levels, from OFF up to AGGRESSIVE, with no attached behaviour.
 */
package suggest;

public enum Aggressiveness { OFF, MILD, NORMAL, AGGRESSIVE }
