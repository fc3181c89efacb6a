/*
 * Binds BaseJson's type parameter to a List of Buddy and declares nothing else.
 */
package com.fentera.api.json.account;

import com.fentera.api.json.BaseJson;
import com.fentera.api.json.buddy.Buddy;

import java.util.List;

public class AccountMemberJson extends BaseJson<List<Buddy>> {

}
