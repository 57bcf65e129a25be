// Stand-in for React Native's Callback: hands results back to a JavaScript function.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
