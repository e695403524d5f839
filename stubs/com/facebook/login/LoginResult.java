// Stand-in for the Facebook SDK's LoginResult: a plain value; the sign-in stand-in never produces one.
package com.facebook.login;

public class LoginResult {
}
