/*
 * Declares an empty public class with no members of its own.
 */
package com.fentera.androidapp.adapter.frends;

public class PhoneFrendsExpandAdapter {
}
