// A replacement for Fast Android Networking's Priority (com.androidnetworking.common): requests are not
// queued, so the priority is taken and not weighed.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
