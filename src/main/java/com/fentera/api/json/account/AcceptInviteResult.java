/*
 * An empty class with no fields or methods, used as AcceptInviteJson's payload type.
 */
package com.fentera.api.json.account;

public class AcceptInviteResult {
}
