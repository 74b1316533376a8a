/*
 * Encodes the seven fields of an image URL into a single arg parameter of an FCS dynamicImage URL,
 * and decodes that parameter back. The list is written with Java serialization, then deflated,
 * then Base64-encoded as ASCII; deserialize undoes the same chain in reverse order and accepts
 * only ArrayList and String classes. create clears null or oversized cookies and, when it does,
 * switches to serving from the store via the MCS URL. parse requires exactly seven items in the
 * order getURL writes them; the server URL itself is not stored in the list but taken from the URL
 * prefix.
 */
package com.lantato.tvc.core.gui.image.old;

import com.lantato.tvc.batik.util.Base64DecodeStream;
import com.lantato.tvc.batik.util.Base64EncoderStream;
import com.lantato.tvc.commons.io.IOUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.image.ImageURL;
import com.lantato.tvc.core.util.URLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ImageURLImpl extends ImageURL {

    /**
     * Example: a 2000-character cookie string exceeds this limit, so create sets cookies to "",
     * location to the store and fcsURL to the MCS URL.
     */
    private static final int COOKIE_MAX_SIZE = 1960;

    private ImageURLImpl(String oid, String format, String fileName, String cookies, String modifiedDate,
            String mcsURL, String location, String fcsURL) {
        super(oid, format, fileName, cookies, modifiedDate, mcsURL, location, fcsURL);
    }

    @Override
    public String getURL() {
        // The order here must match the indexes read in parse.
        List<String> list = new ArrayList<String>();
        list.add(getOid());
        list.add(getFormat());
        list.add(getFileName());
        list.add(getCookies());
        list.add(getModifiedDate());
        list.add(getMcsURL());
        list.add(getLocation());
        String url = String.format("%s/%s/dynamicImage", getFcsURL(), "servlet/fcs");
        return URLUtils.addParam(url, "arg", serialize(list));
    }

    public static ImageURL create(String oid, String format, String fileName, String modifiedDate, String cookies,
            String store, String mcsURL, String location, String fcsURL) {
        if (cookies == null || cookies.length() > COOKIE_MAX_SIZE) {
            cookies = "";
            location = store;
            fcsURL = mcsURL;
        }
        return new ImageURLImpl(oid, format, fileName, cookies, modifiedDate, mcsURL, location, fcsURL);
    }

    public static ImageURL parse(String fcsURL, String data) throws TVCException {
        List<String> items = deserialize(data);
        int len = items.size();
        if (len != 7)
            throw new TVCException("Unexpected arguments count: " + len);
        // oid, cookie, modifiedDate and mcsURL are trimmed, while format, fileName and location
        // are kept exactly as decoded.
        String oid = items.get(0).trim();
        String format = items.get(1);
        String fileName = items.get(2);
        String cookie = items.get(3).trim();
        String modifiedDate = items.get(4).trim();
        String mcsURL = items.get(5).trim();
        String location = items.get(6);
        return new ImageURLImpl(oid, format, fileName, cookie, modifiedDate, mcsURL, location, fcsURL);
    }

    private static String serialize(List<String> list) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            Base64EncoderStream encoder = new Base64EncoderStream(buf);
            DeflaterOutputStream deflater = new DeflaterOutputStream(encoder);
            // Closing the outermost stream finishes the deflater's compressed output, which has to
            // happen before the buffer is read.
            ObjectOutputStream out = new ObjectOutputStream(deflater);
            out.writeObject(list);
            out.flush();
            out.close();
            return buf.toString("ascii");
        } catch (IOException e) {
            // Wrapped as an unchecked exception because getURL declares no checked exceptions.
            throw new RuntimeException("Could not serialize URL argument list", e);
        }
    }

    private static List<String> deserialize(String data) throws TVCException {
        ObjectInputStream in = null;
        try {
            ByteArrayInputStream buf = new ByteArrayInputStream(data.getBytes("ascii"));
            Base64DecodeStream decoder = new Base64DecodeStream(buf);
            InflaterInputStream inflater = new InflaterInputStream(decoder);
            in = new ObjectInputStream(inflater) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // the data comes from the request; accept only the list of strings written by serialize
                    String name = desc.getName();
                    if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in image URL argument");
                    }
                    return super.resolveClass(desc);
                }
            };
            @SuppressWarnings("unchecked")
            List<String> items = (List<String>) in.readObject();
            return items;
        } catch (IOException e) {
            throw new TVCException(e);
        } catch (ClassNotFoundException e) {
            throw new TVCException(e);
        } finally {
            // Runs on success and on failure; in is still null if building the stream chain failed
            // before it was assigned.
            IOUtils.closeQuietly(in);
        }
    }

}
