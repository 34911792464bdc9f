package app.token;

import o2.i_2;

public interface TokenProvider {
    String getToken();
    i_2<String> getTokenTask();

    void deleteToken();
}
