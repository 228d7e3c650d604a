// A stand-in for the Facebook SDK's FacebookException (com.facebook); the login stand-in never fails.
package com.facebook;

public class FacebookException extends RuntimeException {
}
