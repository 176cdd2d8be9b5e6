// Stand-in for the BeeCloud payment SDK's BCResult: the base of every answer the SDK hands its callbacks.
package cn.beecloud.async;

public class BCResult {
}
