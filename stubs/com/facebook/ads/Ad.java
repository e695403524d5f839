// Stand-in for the Facebook Audience Network's Ad interface (the type handed to listeners).
package com.facebook.ads;

public interface Ad {
}
