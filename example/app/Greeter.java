/*
 * Remote interface that adds hello, taking a name, to the inherited version call.
 */
package app;

import java.rmi.RemoteException;

public interface Greeter extends Base {
  String hello(String name) throws RemoteException;
}
