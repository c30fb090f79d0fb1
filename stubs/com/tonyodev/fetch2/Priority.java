// Stand-in for the Fetch download library (fetch2 is not served by Maven): com.tonyodev.fetch2.Priority.
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
