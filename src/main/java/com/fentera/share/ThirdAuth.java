package com.fentera.share;

/**
 * 第三方授权
 * 
 */
public class ThirdAuth {
}
