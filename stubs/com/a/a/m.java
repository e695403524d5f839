// Stand-in for the download manager's request priority (shrunk name m): higher runs first.
package com.a.a;

public enum m {
    LOW, NORMAL, HIGH
}
