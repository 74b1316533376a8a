package com.lantato.tvc.core.util;

import com.lantato.tvc.batik.ext.awt.image.codec.png.PNGEncodeParam;
import com.lantato.tvc.batik.ext.awt.image.codec.png.PNGImageEncoder;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.image.util.GifEncoder;
import com.lantato.tvc.log4j.Logger;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.ImageIcon;

import matrix.db.BusinessObject;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Vault;

/**
 * Utility class for the manipulation of images.
 *
 * 
 */
public final class ImageUtils {
    
    private static final Logger logger = Logger.getLogger(ImageUtils.class);
 
    /**
     * Type icons are cached by type name; every access is synchronized on the cache object.
     */
    private static final ObjectCache<String, Image> TYPE_ICON_CACHE = new ObjectCache<String, Image>("typeImageCache", 1);

    /**
     * When this flag is false, every type icon is read from the database.
     */
    private static boolean useTypeIconCache = true;
    private static Image typeIcon;

    /**
     * Default and only Constructor. (private)
     */
    private ImageUtils() {
    }


    /**
     * Get InputStream for the image
     * @param image Image to get Stream for
     * @return InputStream
     * @throws IOException
     */
    public static InputStream getStream(Image image) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        gifencode(image, baos);
        return new ByteArrayInputStream(baos.toByteArray());	
    }
    
    /**
     * Get gif encoding of the image
     * @param image Image to get encoding of
     * @param out OutputStream to write encoding to 
     * @throws IOException
     */
    public static void gifencode(Image image, OutputStream out) throws IOException {
        if (image != null) {
            (new GifEncoder(image, out)).encode();
            out.flush();
        }    
    }
    
    /**
     * Get gif encoding of the image
     * @param image Image to encode
     * @return Gif encoding of the image.
     * @throws IOException
     */
    public static byte[] gifencode(Image image) throws IOException {
        if (image != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            (new GifEncoder(image, baos)).encode();
            return baos.toByteArray();
        } else {
            return new byte[0];  
        }    
    }
    
    /**
     * Returns -1 for a null image. If encoding fails, the byte count written so far is returned.
     */
    public static int getGIFImageSize(Image image) {
        if (image != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                (new GifEncoder(image, baos)).encode();
            } catch (IOException e) {
                logger.warn("Unable to gif encode image",e);
            }
            return baos.size();
        }
        return -1;
    }
    
    /**
     * Get businessobject image
     * @param objectId object id of object to get image for
     * @return Image for object
     */
    public static Image getImage(String objectId) {
        
        if (logger.isDebugEnabled()) {
            logger.debug("Getting businessobject image [objectId=" + objectId + "]");
        }

        BusinessObject businessobject = null;
        Image image;
        byte[] imageData = null;  
        try {
            businessobject = new BusinessObject(objectId);
            Context ctx = TxManager.getLocalTxContext().getContext();

            imageData = businessobject.getImage(ctx);
            if (imageData == null || imageData.length == 0) {
                // Get same image as used on icon
                imageData = businessobject.getIcon(ctx);
            }
        }
        catch (Exception e) {
        }

        image = getImage(imageData);
        if (image == null) {
        	image = getDefaultTypeIcon();
        }
        return image;
    }


    /**
     * Get image of either a type or a specific object
     * @param typeName Name of type to get image for
     * @param objectId Object id of object to get image for, preferably set to null
     * @return Image that was fetched
     */
    public static Image getTypeImage(String typeName, String objectId) {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting businesstype icon [type=" + typeName + ", oid=" + objectId + "]");
        }		
        BusinessType type = null;

        // If type was not provided, then get it based on objectid
        if (typeName == null && objectId != null) {
            try {
            typeName = BusinessObjectUtils.select(objectId, "type");
            type = new BusinessType(typeName, new Vault(""));
            }
            catch (TVCException e) {
                logger.debug("Unable to get type from object [objectId="+objectId+"]", e);
                return null;
            }
        } else {
            type = new BusinessType(typeName, new Vault(""));
        }
        return (type != null ? getImage(type) : null);
    }

    public static Image getCachedTypeIcon(String typeName) {
        Image image = null;
        if (useTypeIconCache) {
        	synchronized (TYPE_ICON_CACHE) {
        		image = TYPE_ICON_CACHE.get(typeName);
			}
        }
        return image;
    }
    
    /**
     * Get image for the provided type
     * @param businessType Type to get image for
     * @return Image for type
     */
    private static Image getImage(BusinessType businessType) {
        Image image = null;
    	String typeName = businessType.getName();
    	image = getCachedTypeIcon(typeName);
        if (image != null) return image;
        
        byte[] imageData = null;  
        try {
            businessType.open(TxManager.getLocalTxContext().getContext());
            imageData = businessType.getIcon();
        }
        catch (Exception me) {
            logger.error("Error while getting icon",me);
        }
        finally {
            try {
				if (businessType.isOpen()) {
					businessType.close(TxManager.getLocalTxContext().getContext());
				}
			} catch (Exception e) {
			}
        }
        
        image = getImage(imageData);
        // The default icon is never cached per type, so a type whose icon is missing is queried
        // again on every call.
        if (image == null) {
        	image = getDefaultTypeIcon();
        } else if (useTypeIconCache) {
        	synchronized (TYPE_ICON_CACHE) {
        		// Checked again under the lock so that a concurrent fill is kept rather than
        		// overwritten.
        		if (TYPE_ICON_CACHE.get(businessType.getName())==null) {
        			TYPE_ICON_CACHE.set(businessType.getName(), image);
				}
        	}
        }
        return image;
    }
    
    /**
     * Built lazily once from embedded image bytes and then shared by all callers.
     */
    public static synchronized Image getDefaultTypeIcon() {
    	if (typeIcon == null) { 
    		synchronized (ImageUtils.class) {
    			if (typeIcon == null) {
			        ImageIcon icon = null; 
			        byte[] type = new byte[] {71, 73, 70, 56, 57, 97, 16, 0, 16, 0, -13, 0, 0, 0, 0, 0, 0, 0, 0, -4, -4, 0, -4, -4, -4, 125, 125, 125, -67, -67, -67, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 33, -7, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 16, 0, 16, 0, 0, 4, 76, 16, -56, 73, -85, 12, -40, -38, 32, -122, -64, 32, 72, 5, 94, -39, -99, -63, 120, -102, 101, 58, -111, 39, 33, -49, 115, -54, -107, 68, 87, 122, -123, 109, 18, -125, -96, 112, -48, 3, -36, 58, 64, -99, -46, -89, 3, 10, 9, -92, 98, 40, -32, -20, 112, 2, -59, 74, 78, 8, -53, 80, -100, -63, -101, -9, 91, 16, -12, 68, 26, 35, 58, -51, -90, 68, 0, 0, 59};
			        icon = new ImageIcon(type);
			        typeIcon = icon.getImage();
    			}
    		}
    	}
        return typeIcon;
    }
    
    /** Get image corresponding to the provided image data.
     * @param imageData Array of data representing an image
     * @return Image for provided data, or null if there is no data
     */
    private static Image getImage(byte[] imageData) {
        // Null or empty data yields null, so callers can substitute the default icon.
        if (imageData == null || imageData.length == 0) {
            return null;
        }
        ImageIcon icon = null;   
        icon = new ImageIcon(imageData); 	
        return icon.getImage();
    }
 
    
    public static void generatePNG(BufferedImage image,OutputStream out) throws IOException {
        PNGEncodeParam.RGB params = new PNGEncodeParam.RGB();
        PNGImageEncoder encoder = new PNGImageEncoder(out,params);
        encoder.encode(image);
    }
}
