// Stand-in for the BeeCloud payment SDK's BCCallback: called on a worker thread with the payment's result.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
