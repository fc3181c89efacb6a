// Stand-in for the Tencent open SDK's UiError, written for this app: a failed QQ request (never given here).
package com.tencent.tauth;

/**
 * This is empty, unlike the SDK's UiError, which carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
