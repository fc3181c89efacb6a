/*
 * Binds BaseJson's type parameter to a List of Voucher and adds no members.
 */
package com.fentera.api.json.system;

import com.fentera.api.json.BaseJson;

import java.util.List;

public class VoucherJson extends BaseJson<List<Voucher>> {

}
