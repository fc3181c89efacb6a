// Stand-in for ShareSDK's Platform, written for this app: the share target a PlatformActionListener is told of (none here).
package cn.sharesdk.framework;

public class Platform {
}
