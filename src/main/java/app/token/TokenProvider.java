/*
 * Gives access to a messaging token: synchronous read, asynchronous task, and deletion.
 */
package app.token;

import com.google.android.gms.tasks.Task;

public interface TokenProvider {
    String getToken();
    Task<String> getTokenTask();

    void deleteToken();
}
