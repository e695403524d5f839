// Stand-in for the download manager's status listener (shrunk name c): progress, completion and failure of a download.
package com.a.a;

public interface c {
    /** Progress: bytes written so far and the total (-1 when the server does not say). */
    void a(int id, long bytesDone, long total);

    /** Completion: the file is at its destination path. */
    void a(int id, String path);

    /** Failure: the HTTP status (or -1 for an I/O error) and a message. */
    void a(int id, int code, String message);
}
