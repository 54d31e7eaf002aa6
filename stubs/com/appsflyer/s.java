// Stand-in for the AppsFlyer attribution SDK: the callback type through which it reports a
// resolved deep link (ˊ) or a failure (ˎ).
package com.appsflyer;

import java.util.Map;

public class s {
    public interface c {
        void ˊ(Map<String, String> values);

        void ˎ(String error);
    }
}
