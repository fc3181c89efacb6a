/*
 * An empty public class with no fields or methods of its own.
 */
package com.fentera.service;

public class AccountService {

}
