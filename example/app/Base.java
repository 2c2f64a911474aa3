/*
 * Remote interface with one call, version, which may throw RemoteException.
 */
package app;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Base extends Remote {
  int version() throws RemoteException;
}
