// Stand-in for Google Play services Tasks (no Play services app here): getResult() of a failed Task throws this.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
