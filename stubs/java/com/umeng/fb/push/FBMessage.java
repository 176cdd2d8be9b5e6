// Stand-in for Umeng's feedback SDK FBMessage: wraps the custom text of a push message.
package com.umeng.fb.push;

public class FBMessage {

    public final String custom;

    public FBMessage(String custom) {
        this.custom = custom;
    }
}
