// Stand-in for the Facebook SDK's FacebookRequestError: the error of a graph request that failed.
package com.facebook;

public final class FacebookRequestError {
}
