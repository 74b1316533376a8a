/*
 * Builds a dynamic image URL whose single arg parameter carries file details, serialised,
 * deflated, encrypted and Mime64-encoded. create looks up the file's checkout location, hash and
 * size through the current transaction's context and passes them to the private constructor, which
 * packs them into arg. getURL then appends arg to the FCS URL. If any step of create throws, a
 * NoFcsImageURL is returned instead.
 */
package com.lantato.tvc.core.gui.image.v6;

import com.matrixone.jdl.bosBusinessObjectFile;
import com.matrixone.jdl.bosFCSReturnSt;
import com.matrixone.jdl.bosLocationSt;
import com.matrixone.util.Security;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.image.ImageURL;
import com.lantato.tvc.core.util.URLUtils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.util.Mime64;

@SuppressWarnings("unchecked")
public class ImageURLImpl extends ImageURL {

	/**
	 * Holds the encoded payload for the URL, and stays null if packing in the constructor fails.
	 */
	private String arg;

    private ImageURLImpl(String oid, String format, String fileName, String cookies,
            String modifiedDate, String mcsURL, String location, String fcsURL,
            bosLocationSt fcsLocation,
            String hashName, Long size) {
		super(oid, format, fileName, cookies, modifiedDate, mcsURL, location, fcsURL);

		try {
			// The order is fixed: file name, hash name, location, size, MCS URL, then a false
			// flag. Positions matter to whatever decodes arg, so keep the order when changing this
			// list.
			List list = new ArrayList();
			list.add(getFileName());
			list.add(hashName);
			list.add(fcsLocation);
			list.add(size);
			list.add(getMcsURL());
			list.add(false);

    	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	    java.util.zip.DeflaterOutputStream deflater = new java.util.zip.DeflaterOutputStream(baos);
    	    ObjectOutputStream oos = new ObjectOutputStream(deflater);
    	    oos.writeObject(list);
    	    oos.flush();
    	    // Closing finishes the deflater, so the byte array holds the complete compressed
    	    // stream before it is encrypted.
    	    oos.close();

    		arg = Mime64.encode(Security.encrypt(baos.toByteArray()));
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

    public static ImageURL create(String oid, String format, String fileName,
    		String modifiedDate, String cookies, String store,
    		String mcsURL, String location, String fcsURL) {

        try {
            Context ctx = TxManager.getLocalTxContext().getContext();
            BusinessObjectProxy proxy = new BusinessObjectProxy(oid, format, fileName);
            bosBusinessObjectFile file = ctx.getInterface().allocBusinessObjectFile(ctx.getSession(), proxy.getOID());
            bosLocationSt loc = file.getCheckoutFCSLocation(proxy.getFormat(), proxy.getFileName(), null);

            bosFCSReturnSt fcsReturn;
            try {
                // The fcsURL argument is replaced here by one computed for the checkout location.
                fcsURL = FcsSupport.getURL(ctx, "dynamicImage", false, null, loc, mcsURL);
                // For a location that is not a store, the proxy is pointed at that location before
                // checkout.
                if (!loc.isStore) {
                    proxy.setLocationOverride(loc.locationName);
                }

                fcsReturn = file.checkoutFCSNew(proxy.getBosBop(), true);
            } finally {
                ctx.getInterface().freeBusinessObjectFile(ctx.getSession(), file);
            }
            return new ImageURLImpl(oid, format, fileName, cookies, modifiedDate, mcsURL, location, fcsURL, loc, fcsReturn.hashName, new Long(fcsReturn.size));

        } catch(Throwable t) {
        	return new NoFcsImageURL(oid, format, fileName, cookies, modifiedDate, mcsURL, location, fcsURL);
    	}
    }

    @Override
	public String getURL() {
		StringBuilder url = new StringBuilder().append(getFcsURL()).append("/").append("dynamicImage");
		URLUtils.addParam(url, "arg", arg);

		return url.toString();
	}
}
