/*
 * A remote interface that mirrors the OutputStream write, flush and close methods so an output
 * stream can be driven across RMI. Each method declares RemoteException for transport failures as
 * well as ordinary IOException.
 */
package com.lantato.tvc.reportgenerator.remote.rmi;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteOutputStream extends Remote{
    
    public void write(int b)throws RemoteException, IOException;
	public void write(byte [] b) throws RemoteException, IOException;
	public void write(byte [] b, int off, int len) throws RemoteException, IOException;
	public void close() throws RemoteException, IOException;
	public void flush() throws RemoteException, IOException;

}
