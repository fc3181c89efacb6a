/*
 * An empty public class with no fields, methods or behavior.
 */
package com.fentera.androidapp.views.ucenter;

public class ActivityAddressSelect {

}
