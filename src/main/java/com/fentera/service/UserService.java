/*
 * Single-method contract, implemented by UserServiceImpl by refetching the operated user.
 */
package com.fentera.service;

public interface UserService {

	void updateUser();
}
