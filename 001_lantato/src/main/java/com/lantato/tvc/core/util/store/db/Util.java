/*
 * Turns objects into strings that the storage handlers can save, and back again, with the
 * Serializer supplying the bytes. Bytes from a binary serializer are Base64-encoded and kept as
 * ISO-8859-1 text; other bytes use the system encoding. A null object or empty output becomes an
 * empty string, which deserializes to null.
 */
package com.lantato.tvc.core.util.store.db;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.Base64;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

final class Util {

    private final static Logger logger=Logger.getLogger(Util.class);
    
    private Util() {
        // Do not allow an instance to be created
    }
    
    protected static <S,T extends S> String serialize(Serializer<S> serializer,T object) throws Exception {
        if(serializer==null) throw new NullPointerException();
        if(object==null) return "";
        ByteArrayOutputStream buffer=new ByteArrayOutputStream();
        serializer.write(object,buffer);
        if(logger.isDebugEnabled()) logger.debug("The object was serialized to "+buffer.size()+" bytes");
        // Stored as empty, so deserialize later returns null for it.
        if(buffer.size()==0) return "";
        byte[] raw=buffer.toByteArray(); // Copy raw data
        buffer=null; // deallocate memory
        if(serializer.isBinary()) {
            byte[] base64=Base64.encodeBase64(raw,false);
            raw=null; // deallocate memory
            // Base64 output is ASCII, so ISO-8859-1 maps each byte to one char.
            return new String(base64,"ISO-8859-1");
        }
        return new String(raw,TVCSystem.getInstance().getEncoding());
    }

    protected static <T> T deserialize(Serializer<T> serializer,String serialized) throws Exception {
        if(serializer==null) throw new NullPointerException();
        if(StringUtils.isOnlyWhitespaceOrEmpty(serialized)) return null;
        // Decode data
        byte[] raw=null;
        // Must match the branch serialize took, so reading needs a serializer with the same
        // isBinary result.
        if(serializer.isBinary()) {
            raw=Base64.decodeBase64(serialized.getBytes("ISO-8859-1"));
        }
        else {
            raw=serialized.getBytes(TVCSystem.getInstance().getEncoding());
        }
        // Deserialize data
        return serializer.read(new ByteArrayInputStream(raw));
    }

}
