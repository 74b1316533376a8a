/*
 * A serializable OutputStream that forwards every write, flush and close to a RemoteOutputStream.
 * Code on the receiving side of an RMI call can use it wherever an ordinary OutputStream is
 * expected. Each single-byte write becomes one call on the remote object.
 */
package com.lantato.tvc.reportgenerator.remote.rmi;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

public class ProxyOutputStream extends OutputStream implements Serializable {
	private static final long serialVersionUID = 1L;

	private RemoteOutputStream out = null;    
	
	public ProxyOutputStream(RemoteOutputStream out) throws RemoteException {
		this.out = out;
	}
	
	public void write(int b) throws RemoteException, IOException {
		this.out.write(b);
	}
	
	public void write(byte b[]) throws RemoteException, IOException {
		this.out.write(b);
	}
	
	public void write(byte b[], int off, int len) throws RemoteException, IOException {
		this.out.write(b, off, len);
	}
	
	public void close() throws RemoteException, IOException {
		this.out.close();
	}
	
	public void flush() throws RemoteException, IOException {
		this.out.flush();
	}
	
}
