/*
 * Stores one file per user under a fixed relative path. Each file is named after the Base64 form
 * of the UTF-8 bytes of the user name plus a .ser suffix. For example, path prefs and user bob
 * give prefs/Ym9i.ser beneath the shared root. Both constructor arguments are required, and the
 * serializer defaults to StandardSerializer.
 */
package com.lantato.tvc.core.util.store.file;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.Base64;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.core.util.store.StandardSerializer;

import java.io.UnsupportedEncodingException;

public class UserFileStorageHandler<T> extends FileStorageHandler<T> {

	private String path;
	private String userName;
	
	public UserFileStorageHandler(String path, String userName) {
		this(StandardSerializer.getInstance(), path, userName);
	}
	
	public UserFileStorageHandler(Serializer<? super T> serializer, String path, String userName) {
		super(serializer);
		if(path == null)
			throw new NullPointerException();
		if(userName == null)
			throw new NullPointerException();

		this.path = path;
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	
	@Override
	protected final String getFilePath() throws TVCException {
		try {
			byte[] utf = userName.getBytes("utf-8");
			byte[] base64 = Base64.encodeBase64(utf, false);
			return path + "/" + new String(base64, "ISO-8859-1") + ".ser";
		} catch (UnsupportedEncodingException e) {
			throw new TVCException(e);
		}
	}
}
