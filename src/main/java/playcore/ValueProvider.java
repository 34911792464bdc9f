/*
 * One-method supplier that Providers and UpdateTaskHelperProvider build on.
 */
package playcore;

public interface ValueProvider {
    Object get();
}
