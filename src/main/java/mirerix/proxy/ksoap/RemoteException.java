/*
 * Checked exception that ISocketProxy uses for call failures; each constructor passes its
 * arguments straight to Exception.
 */
package mirerix.proxy.ksoap;

public class RemoteException extends java.lang.Exception {
    public RemoteException() {
        super();
    }

    public RemoteException(final String detailMessage) {
        super(detailMessage);
    }

    public RemoteException(Throwable throwable) {
        super(throwable);
    }

    public RemoteException(final String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
