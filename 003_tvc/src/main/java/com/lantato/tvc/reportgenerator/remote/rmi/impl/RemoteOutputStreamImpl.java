/*
 * A server-side RMI object, exported through UnicastRemoteObject, that writes incoming remote
 * calls into a local OutputStream given at construction. Paired with ProxyOutputStream, it lets a
 * remote caller stream bytes back into this JVM. Every method is synchronized on the instance, so
 * concurrent remote calls reach the wrapped stream one at a time and their byte chunks do not
 * interleave.
 */
package com.lantato.tvc.reportgenerator.remote.rmi.impl;

import com.lantato.tvc.reportgenerator.remote.rmi.RemoteOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteOutputStreamImpl extends UnicastRemoteObject implements RemoteOutputStream, Serializable {
	
	private static final long serialVersionUID = 4795698732373612959L;
	
	private final OutputStream out;

	public RemoteOutputStreamImpl(OutputStream out) throws RemoteException {
		this.out = out;
	}

	public synchronized void write(int b) throws RemoteException, IOException {
		this.out.write(b);
	}

	public synchronized void write(byte[] b)  throws RemoteException, IOException {
		this.out.write(b);
	}

	public synchronized void write(byte[] b, int offset, int length) throws RemoteException, IOException{
		this.out.write(b, offset, length);
	}

	public synchronized void close() throws RemoteException, IOException {
		this.out.close();
	}
	
	public synchronized void flush() throws RemoteException, IOException {		
		this.out.flush();
	}

}
