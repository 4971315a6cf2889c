/*
 * Unchecked exception type that declares no members of its own.
 */
package unnamed;

public final class SignInException extends RuntimeException {}
