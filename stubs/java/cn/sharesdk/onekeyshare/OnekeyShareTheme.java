// Stand-in for onekeyshare's OnekeyShareTheme, written for this app: the share panel's look (kept, not shown).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme { CLASSIC }
