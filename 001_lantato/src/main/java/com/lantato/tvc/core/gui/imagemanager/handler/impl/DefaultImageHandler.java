/*
 * Stores, scales, annotates and deletes images attached to business objects through an image
 * holder object that is found or created per object and carries each upload in several formats. An
 * upload runs from checkinFile through getOrCreateImageHolderOid (lock, look up, create) into an
 * in-memory copy of the bytes, then through optional EXIF rotation and downsizing.
 * checkinFileFromServer writes the bytes to a temporary directory and checks them in, and
 * generateScaledImages checks the stored file back out to build thumbnail, small, medium, large
 * and default JPEG variants. Annotations are separate objects linked to the holder and keyed by
 * image name; saving one also renders a flattened JPEG of image plus overlay onto the annotation
 * object.
 */
package com.lantato.tvc.core.gui.imagemanager.handler.impl;

import com.lantato.tvc.commons.sanselan.Sanselan;
import com.lantato.tvc.commons.sanselan.common.IImageMetadata;
import com.lantato.tvc.commons.sanselan.formats.jpeg.JpegImageMetadata;
import com.lantato.tvc.commons.sanselan.formats.tiff.TiffField;
import com.lantato.tvc.commons.sanselan.formats.tiff.constants.ExifTagConstants;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.image.SchemaConstants;
import com.lantato.tvc.core.gui.image.util.imgscalr.Scalr;
import com.lantato.tvc.core.gui.image.util.imgscalr.Scalr.Mode;
import com.lantato.tvc.core.gui.image.util.imgscalr.Scalr.Rotation;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imageflow.model.finder.ImageUtils;
import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.mig.MiGBase64;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.servlet.http.HttpServletRequest;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.util.StringList;

/**
 * The class has no per-instance fields, so the shared instance carries no state between calls;
 * everything is read and written through the database helpers.
 */
public class DefaultImageHandler implements ImageHandler
{
    /**
     * Selected on a business object, this follows the image holder relationship to the object at
     * its from end and returns that object's id, which is the holder; connectImageHolder creates
     * the relationship in that direction.
     */
    public static final Statement STMT_IMAGEHOLDER_OID = new StatementBuilder()
        .to(SchemaConstants.imageHolderRel)
        .from()
        .id()
        .toStatement();

    /**
     * Follows the same path as STMT_IMAGEHOLDER_OID but yields the holder's primary image
     * attribute, which createImageHolder and setPrimaryImage fill with a converted file name.
     */
    public static final Statement STMT_PRIMARY_IMAGE = new StatementBuilder()
        .to(SchemaConstants.imageHolderRel)
        .from()
        .attribute(SchemaConstants.primaryImage)
        .value()
        .toStatement();

    /**
     * Evaluated on an annotation object itself, returning the annotation data attribute that
     * saveAnnotation writes.
     */
    public static final Statement STMT_ANNOTATION_DATA = new StatementBuilder()
        .attribute(SchemaConstants.tvcAnnotationDataAttr)
        .value()
        .toStatement();

    private static final Logger logger = Logger.getLogger(DefaultImageHandler.class);

    private static final DefaultImageHandler INSTANCE = new DefaultImageHandler();

    /*
     * Get the singleton instance
     */
    public static DefaultImageHandler getInstance()
    {
        return INSTANCE;
    }

    /**
     * Collects the request's objectId values into a set, which drops duplicates and does not keep
     * the request order in the returned array.
     */
    @Override
    public String[] getImageOids(HttpServletRequest request) throws TVCException
    {
        Set<String> ids = new HashSet<String>();
        ids.addAll(Arrays.asList(request.getParameterValues("objectId")));

        String relatedImageExpression = request.getParameter("relatedImageExpression");
        // When relatedImageExpression is given, it is selected on all ids at once and each
        // non-null result list is merged into the set. Example: objectId A and B, with the
        // expression yielding [C] for A and null for B, returns A, B and C in set order.
        if (StringUtils.isNotBlank(relatedImageExpression))
        {
            List<String> oids[] = BusinessObjectUtils.selectList(CollectionUtils.toArray(ids, String.class),
                relatedImageExpression);
            for (List<String> oidList : oids)
            {
                if (oidList != null)
                {
                    ids.addAll(oidList);
                }
            }
        }

        return CollectionUtils.toArray(ids, String.class);
    }

    @Override
    public void saveAnnotation(String objectId, String imageName, String annotationValue, String annotationdataURL)
        throws TVCException
    {
        // This path only looks up the holder and never creates one, unlike checkinFile.
        String imageHolderOid = getImageHolderOid(objectId);
        BusinessObject boImageHolder = BusinessObjectUtils.newBusinessObject(imageHolderOid);

        // An empty string means no annotation is linked yet under this image name, which selects
        // the create branch below.
        String annotationOid = getExistingAnnotationObject(imageHolderOid, imageName);

        if (logger.isDebugEnabled())
        {
            logger.debug("Save Annotation");
            logger.debug("  imageHolderOid[" + imageHolderOid + "]");
            logger.debug("  annotationOid[" + annotationOid + "]");
        }

        if (StringUtils.isOnlyWhitespaceOrEmpty(annotationOid))
        {
            // create new annotation
            AttributeList busAttributes = new AttributeList();
            busAttributes.addElement(
                new Attribute(new AttributeType(SchemaConstants.tvcAnnotationDataAttr.get()), annotationValue));

            // The name is auto_ followed by System.nanoTime; the object gets revision 1, the
            // holder's vault and the current transaction user as owner.
            String name = "auto_" + Long.toString(System.nanoTime());

            BusinessObject boAnnotation = BusinessObjectUtils.create(SchemaConstants.tvcImageAnnotationType.get(), name,
                "1",
                boImageHolder.getVault(), SchemaConstants.tvcImageAnnotationPolicy.get(), TxManager.getCurrentUser(),
                busAttributes);
            annotationOid = boAnnotation.getObjectId();

            // Connect annotation to the image holder
            AttributeList relAttributes = new AttributeList();
            // The image name is stored on the relationship, not on the annotation object;
            // getExistingAnnotationObject finds the annotation by reading this attribute back from
            // the holder side.
            relAttributes.addElement(
                new Attribute(new AttributeType(SchemaConstants.tvcAnnotatedImageRelAttr.get()), imageName));
            // The annotation is the from end and the holder the to end, matching the
            // to[...].from.id select used for lookup.
            BusinessObjectUtils.connect(boAnnotation, boImageHolder, SchemaConstants.tvcImageAnnotationRel.get(),
                relAttributes);
        }
        else
        {
            // An existing annotation only has its data replaced; its relationship and image name
            // stay as they are.
            BusinessObjectUtils.setAttribute(annotationOid, SchemaConstants.tvcAnnotationDataAttr.get(),
                annotationValue);
        }

        // Runs in both branches, so the flattened image and its thumbnail and small variants are
        // re-rendered and checked in on every save.
        generateFlatImage(annotationdataURL, imageHolderOid, annotationOid, imageName);
    }

    @Override
    public String getAnnotation(String objectId, String imageName) throws TVCException
    {
        // Returns the stored annotation data for the named image, or an empty string when no
        // annotation is linked under that name.
        String imageHolderOid = getImageHolderOid(objectId);
        String annotationOid = getExistingAnnotationObject(imageHolderOid, imageName);

        if (logger.isDebugEnabled())
        {
            logger.debug("Get Annotation");
            logger.debug("  imageHolderOid[" + imageHolderOid + "]");
            logger.debug("  annotationOid[" + annotationOid + "]");
        }

        if (!StringUtils.isOnlyWhitespaceOrEmpty(annotationOid))
        {
            return BusinessObjectUtils.select(annotationOid, STMT_ANNOTATION_DATA);
        }
        return "";
    }

    // ------------------------------------------------------------------------------------------------------------------------
    // Get images methods
    // ------------------------------------------------------------------------------------------------------------------------

    @Override
    public Image[] getImages(String[] objectIds, Environment env, ImageFormat format) throws TVCException
    {
        // The previewAnnotation flag falls back to the ImageUtils configuration default and is
        // passed on to the URL lookup.
        boolean previewAnnotation = env.getBoolean("previewAnnotation",
            ImageUtils.PREVIEW_ANNOTATION_CONFIGURATION);

        Image[] images = ImageUtils.getObjectImageURLs(objectIds, format, env.getImageData(),
            previewAnnotation);

        // One primary image name is read per object id, from that object's holder.
        String[] primaryImages = getPrimaryImages(objectIds);

        if (primaryImages != null && images != null)
        {
            // The primary names of all requested objects go into one list, so an image is marked
            // primary when its converted name matches the primary name of any of them. Example: a
            // list [photo.jpg] marks each image whose file name converts to photo.jpg.
            List<String> primaryList = Arrays.asList(primaryImages);
            for (Image image : images)
            {
                if (primaryList.contains(ImageManagerUtils.getConvertedFileName(image.getFileName())))
                {
                    image.setPrimary(true);
                }
            }
        }

        return images;
    }

    @Override
    public void setPrimaryImage(String objectId, String imageName) throws TVCException
    {
        // The converted name is stored rather than the uploaded one, because getImages compares
        // against the converted name of each image.
        String imageHolderOid = getImageHolderOid(objectId);
        String imageNameJPG = ImageManagerUtils.getConvertedFileName(imageName);
        BusinessObjectUtils.setAttribute(imageHolderOid, SchemaConstants.primaryImage.get(), imageNameJPG);
    }

    @Override
    public void deleteImage(String objectId, String imageName) throws TVCException
    {
        // The uploaded original sits under the generic format with its own name, while the five
        // scaled variants carry the converted name, so both names are needed.
        String imageNameJPG = ImageManagerUtils.getConvertedFileName(imageName);
        String imageHolderOid = getImageHolderOid(objectId);
        StringBuilder sb = new StringBuilder();
        deleteFileMqlAppend(sb, imageHolderOid, imageName, ImageFormat.GENERIC.getName());
        deleteFileMqlAppend(sb, imageHolderOid, imageNameJPG, ImageFormat.THUMBNAIL.getName());
        deleteFileMqlAppend(sb, imageHolderOid, imageNameJPG, ImageFormat.SMALL.getName());
        deleteFileMqlAppend(sb, imageHolderOid, imageNameJPG, ImageFormat.MEDIUM.getName());
        deleteFileMqlAppend(sb, imageHolderOid, imageNameJPG, ImageFormat.LARGE.getName());
        deleteFileMqlAppend(sb, imageHolderOid, imageNameJPG, ImageFormat.DEFAULT.getName());
        // All six delete statements end up in one semicolon-separated MQL string that runs in a
        // single call.
        String mql = sb.toString();
        if (logger.isDebugEnabled())
        {
            logger.debug("Delete image");
            logger.debug("  mql[" + mql + "]");
        }

        MQLUtils.mql(mql);

        // The annotation keyed by the original image name is removed after the files, then the
        // holder link is dropped if no file is left on the holder.
        deleteAnnotation(imageHolderOid, imageName);

        deleteImageHolderIfEmpty(imageHolderOid);
    }

    private void deleteImageHolderIfEmpty(String imageHolderId) throws TVCException
    {
        // Removes only the relationship between holder and object, found through
        // from[imageHolderRel].id on the holder; the holder object itself is kept. Once unlinked,
        // getImageHolderOid no longer finds it, so the next upload creates a new holder.
        if (!hasImages(imageHolderId))
        {
            String holderRelId = BusinessObjectUtils.select(imageHolderId,
                "from[" + SchemaConstants.imageHolderRel.get() + "].id");
            RelationshipUtils.delete(holderRelId);
        }
    }

    private boolean hasImages(String imageHolderId) throws TVCException
    {
        StringList formats = BusinessObjectUtils.selectList(imageHolderId, Statement.FORMAT_FILE_FORMAT);
        // The holder counts as empty only when the select yields exactly one blank entry. Example:
        // [""] gives false and the holder is unlinked; ["a.jpg"] or two entries give true.
        return formats.size() != 1 || !StringUtils.isBlank(formats.get(0));
    }

    /*
     * Delete annotation (annotation)
     */
    public void deleteAnnotation(String imageHolderOid, String imageName) throws TVCException
    {
        // With no annotation linked under this image name, nothing is deleted.
        String annotationOid = getExistingAnnotationObject(imageHolderOid, imageName);

        if (!StringUtils.isOnlyWhitespaceOrEmpty(annotationOid))
        {
            BusinessObjectUtils.delete(annotationOid);
        }
    }

    /*
     * Append MQL that deletes an image file
     */
    public void deleteFileMqlAppend(StringBuilder sb, String imageHolderOid, String imageName, String formatName)
    {
        // Each call appends one statement ending in a semicolon, so repeated calls on one builder
        // produce a script of several statements; the file name goes through MQLUtils.escapeString
        // and is wrapped in double quotes.
        sb.append("escape delete businessobject ")
            .append(imageHolderOid)
            .append(" format \"")
            .append(formatName)
            .append("\" file \"")
            .append(MQLUtils.escapeString(imageName))
            .append("\"")
            .append(";")
            .toString();
    }

    /*
     * Get the exif orientation value of the InputStream
     */
    public Integer getExifOrientation(InputStream imageStream, String fileName)
    {
        // Returns null whenever the orientation cannot be read: metadata that is not JPEG metadata
        // fails the cast, a missing tag leaves the field null, and both end in the catch below
        // along with read errors. Callers read null as no rotation data.
        Integer orientation = null;
        try
        {
            IImageMetadata metadata = Sanselan.getMetadata(imageStream, fileName);
            JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
            TiffField field = jpegMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_ORIENTATION);
            orientation = (Integer) field.getValue();
        }
        catch (Exception e)
        {
            // no readable orientation
        }

        return orientation;
    }

    /*
     * Rotate image to correct orientation based on the EXIF meta data
     */
    public void checkinExifRotatedFile(String imageHolderOid, ByteArrayOutputStream baos, String fileName,
        String format, Integer orientation, int maxSize) throws TVCException
    {
        // orientation must be non-null; checkinFile calls this only after getExifOrientation
        // returned a value. Values 3, 6 and 8 map to 180, 90 and 270 degrees clockwise; any other
        // value, such as 1, leaves rotation null, yet the image is still decoded and re-encoded
        // below.
        int orientationValue = orientation.intValue();
        Rotation rotation = null;

        if (orientationValue == 3)
        {
            rotation = Rotation.CW_180;
        }
        else if (orientationValue == 6)
        {
            rotation = Rotation.CW_90;
        }
        else if (orientationValue == 8)
        {
            rotation = Rotation.CW_270;
        }

        try
        {
            // baos holds the full uploaded bytes from getByteArrayOutputStream, so they can be
            // decoded again after the orientation read used its own copy.
            InputStream is = new ByteArrayInputStream(baos.toByteArray());

            BufferedImage image = ImageIO.read(is);

            if (rotation != null)
            {
                image = Scalr.rotate(image, rotation);
            }

            // A maxSize of zero or less disables downsizing. Example: a 4000x3000 image with
            // maxSize 2000 is scaled with Mode.AUTOMATIC, which in imgscalr fits the longer side,
            // to 2000x1500 before check-in.
            if (maxSize > 0 && (image.getWidth() > maxSize || image.getHeight() > maxSize))
            {
                scaleAndCheckin(image, imageHolderOid, format, fileName, maxSize, Mode.AUTOMATIC);
            }
            else
            {
                // Replace the original bytes with the rotated image
                baos.reset();
                // baos is reset and refilled with this JPEG encoding, so the check-in carries the
                // rotated pixels rather than the uploaded bytes.
                ImageIO.write(image, "jpg", baos);
                is = new ByteArrayInputStream(baos.toByteArray());
                checkinFileFromServer(fileName, is, imageHolderOid, format);

                baos.flush();
                baos.close();
            }

            // Both branches have checked in the main file under format by now, and
            // generateScaledImages reads it back from the holder to build the smaller variants.
            generateScaledImages(imageHolderOid, format, fileName);
        }
        catch (IOException e)
        {
            throw new TVCException("Failed checkin EXIF rotated image");
        }
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks until read returns -1 and leaves the
     * input stream open for the caller. Holding the bytes lets checkinFile decode one upload
     * several times from fresh ByteArrayInputStreams: for EXIF, for pixels and for the raw
     * check-in.
     */
    public ByteArrayOutputStream getByteArrayOutputStream(InputStream is) throws TVCException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read = 0;
        byte[] buffer = new byte[1024];
        try
        {
            while ((read = is.read(buffer, 0, buffer.length)) != -1)
            {
                baos.write(buffer, 0, read);
            }
            baos.flush();

            return baos;
        }
        catch (IOException e)
        {
            throw new TVCException("Failed to get ByteArrayOutputStream");
        }
    }

    /**
     * Stores one upload on the object's image holder with its scaled variants and returns a map of
     * name, size and a fixed delete_url. Non-JPEG files are checked in as uploaded, without
     * applying maxSize; JPEGs with a readable EXIF orientation go through checkinExifRotatedFile;
     * other JPEGs are downsized only when maxSize is positive and a side exceeds it.
     */
    @Override
    public Map<String, Object> checkinFile(final String objectId, InputStream imageStream, final String fileName,
        String fileSize,
        String format, int maxSize) throws TVCException
    {
        Map<String, Object> fileMap = new HashMap<String, Object>();

        // Get or create the image holder in a privileged context
        String imageHolderOid = TxManager.getLocalTxContext().doPrivileged(new TxAction<String>()
        {
            @Override
            public String run() throws Exception
            {
                // Runs inside the transaction manager's doPrivileged call, so locking, lookup and
                // holder creation happen in that context; the count of 1 only shapes the debug
                // message.
                return getOrCreateImageHolderOid(objectId, fileName, 1);
            }
        });

        ByteArrayOutputStream baos = getByteArrayOutputStream(imageStream);
        // This stream can be read once; later branches build new streams over baos when they need
        // the bytes again.
        InputStream is = new ByteArrayInputStream(baos.toByteArray());

        String fileSuffix = ImageManagerUtils.getFileSuffix(fileName);
        // The suffix check ignores case, so photo.JPG and photo.jpeg both take the JPEG path.
        if (!"jpg".equalsIgnoreCase(fileSuffix) && !"jpeg".equalsIgnoreCase(fileSuffix))
        {
            checkinFileFromServer(fileName, is, imageHolderOid, format);
            generateScaledImages(imageHolderOid, format, fileName);
        }
        else
        {
            // A separate stream is used for the metadata so that is remains unread for the
            // branches below.
            Integer orientation = getExifOrientation(new ByteArrayInputStream(baos.toByteArray()), fileName);

            if (orientation != null)
            {
                checkinExifRotatedFile(imageHolderOid, baos, fileName, format, orientation, maxSize);
            }
            else
            {

                // Downsize images that are larger than the max size
                if (maxSize > 0)
                {
                    try
                    {
                        BufferedImage image = ImageIO.read(is);
                        // Example: with maxSize 1024, an 800x1200 image exceeds it in height and
                        // is scaled, while an 800x600 image is checked in unchanged from the
                        // original bytes.
                        if (image.getWidth() > maxSize || image.getHeight() > maxSize)
                        {
                            scaleAndCheckin(image, imageHolderOid, format, fileName, maxSize, Mode.AUTOMATIC);
                        }
                        else
                        {
                            is = new ByteArrayInputStream(baos.toByteArray());
                            // A fresh stream over baos is needed because ImageIO.read already
                            // consumed is.
                            checkinFileFromServer(fileName, is, imageHolderOid, format);
                        }
                    }
                    catch (IOException e)
                    {
                        throw new TVCException("Failed to checking image");
                    }
                }
                else
                {
                    checkinFileFromServer(fileName, is, imageHolderOid, format);
                }
                // Runs for every JPEG without orientation data, after the main file is in place.
                generateScaledImages(imageHolderOid, format, fileName);
            }
        }
        fileMap.put("name", fileName);
        // The size is echoed from the caller's fileSize string, not measured from the bytes.
        fileMap.put("size", fileSize);
        fileMap.put("delete_url", "notused");
        return fileMap;
    }

    /*
     * Checkin file from server via a temporary file
     */
    public void checkinFileFromServer(String fileName, InputStream is, String imageHolderOid, String format)
        throws TVCException
    {
        // Copies the stream into a file named fileName in a fresh temporary directory and checks
        // that file into the given object and format; the finally block removes the directory
        // whether the check-in succeeds or fails.
        File tempDir = null;
        try
        {
            tempDir = IOUtils.newTempDir();
            // fileName must be a plain file name, since newFileInDir rejects anything resolving
            // outside the temporary directory.
            File checkinFile = newFileInDir(tempDir, fileName);

            try (OutputStream out = new FileOutputStream(checkinFile))
            {
                IOUtils.copyStream(is, out);
            }

            BusinessObjectUtils.checkinFileFromServer(imageHolderOid, checkinFile, format, null, true, true);

        }
        catch (IOException e)
        {
            throw new TVCException(e);
        }
        finally
        {
            IOUtils.deleteTree(tempDir);
        }
    }

    /*
     * Resolve a file name directly inside the given directory
     */
    private static File newFileInDir(File dir, String name) throws IOException
    {
        File file = new File(dir, name);
        // Compares the canonical parent of the combined path with the canonical directory.
        // Example: a.jpg passes, while ../a.jpg or sub/a.jpg resolve to another parent and raise
        // an IOException, which checkinFileFromServer wraps in a TVCException.
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(dir.getCanonicalFile()))
        {
            throw new IOException("Invalid file name [" + name + "]");
        }
        return file;
    }

    /*
     * Generate scaled images
     */
    public void generateScaledImages(String imageHolderObjectId, String format, String fileName) throws TVCException
    {
        // Checks the stored file back out of the holder, so it scales exactly what was checked in
        // under format. The picture is redrawn onto an opaque RGB canvas, then scaled by height to
        // 42, 64, 102 and 480 pixels for thumbnail, small, medium and large. Example: a 1000x500
        // image gives an 84x42 thumbnail, as FIT_TO_HEIGHT keeps the aspect ratio.
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BusinessObjectUtils.checkoutFile(imageHolderObjectId, format, fileName, false, baos);
            byte[] imageInByte = baos.toByteArray();
            InputStream in = new ByteArrayInputStream(imageInByte);
            BufferedImage image = ImageIO.read(in);

            // TYPE_INT_RGB has no alpha channel, so every variant can be encoded as JPEG.
            BufferedImage convertedImg = new BufferedImage(image.getWidth(),
                image.getHeight(), BufferedImage.TYPE_INT_RGB);

            Graphics2D graphics2D = convertedImg.createGraphics();
            graphics2D.setRenderingHints(graphics2D.getRenderingHints());

            graphics2D.drawImage(image, 0, 0, null);

            // For images with transparency the canvas is filled white and the image drawn again on
            // top, so transparent areas come out white.
            if (image.getColorModel().getTransparency() != Transparency.OPAQUE)
            {
                graphics2D.setColor(Color.WHITE);
                graphics2D.fillRect(0, 0, image.getWidth(), image.getHeight());
                graphics2D.drawRenderedImage(image, null);
            }

            // Scale the image to all the defined types of thumbnail 
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.THUMBNAIL.getName(), fileName, 42,
                Mode.FIT_TO_HEIGHT);
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.SMALL.getName(), fileName, 64,
                Mode.FIT_TO_HEIGHT);
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.MEDIUM.getName(), fileName, 102,
                Mode.FIT_TO_HEIGHT);
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.LARGE.getName(), fileName, 480,
                Mode.FIT_TO_HEIGHT);
            // Size 0 skips resizing in scaleAndCheckin, so DEFAULT is a full-size JPEG of the
            // converted canvas.
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.DEFAULT.getName(), fileName, 0,
                Mode.FIT_TO_HEIGHT);

        }
        catch (IOException e)
        {
            throw new TVCException("Failed to generate scaled images.", e, "tvc.core.imagemanager.scale.error", null);
        }
    }

    /*
     * Resize image and checkin to scaled file format
     */
    public void scaleAndCheckin(BufferedImage image, String imageHolderObjectId, String format, String fileName,
        int size, Mode mode) throws TVCException
    {
        // Scales only when size is positive, encodes the result as JPEG and checks it in under the
        // converted file name in the given format, so the variants of one upload share a name and
        // differ by format. IOExceptions are wrapped in TVCException.
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try
            {
                String scaledImageName = ImageManagerUtils.getConvertedFileName(fileName);
                if (size > 0)
                {
                    // resize returns a new image and leaves the caller's one unchanged, which lets
                    // generateScaledImages pass one canvas to each size.
                    image = Scalr.resize(image, mode, size);
                }
                ImageIO.write(image, "jpg", baos);
                InputStream is = new ByteArrayInputStream(baos.toByteArray());
                checkinFileFromServer(scaledImageName, is, imageHolderObjectId, format);

            }
            finally
            {
                if (baos != null)
                {
                    baos.close();
                }
            }
        }
        catch (IOException e)
        {
            throw new TVCException(e);
        }
    }

    /**
     * Callers treat a blank result as no holder yet.
     */
    public String getImageHolderOid(String objectId) throws TVCException
    {
        return BusinessObjectUtils.select(objectId, STMT_IMAGEHOLDER_OID.getStatement());
    }

    public String[] getPrimaryImages(String[] objectIds) throws TVCException
    {
        return BusinessObjectUtils.select(objectIds, STMT_PRIMARY_IMAGE.getStatement());
    }

    // ------------------------------------------------------------------------------------------------------------------------
    // (Get) imageHolderOid and annotationholderOid methods
    // ------------------------------------------------------------------------------------------------------------------------

    public String getOrCreateImageHolderOid(String objectId, String fileName, int count) throws TVCException
    {
        // Locks the object before the lookup so that two uploads to the same object cannot both
        // find no holder and each create one; lookup and possible creation run while the lock is
        // held, and the finally block releases it.
        if (logger.isDebugEnabled())
        {
            logger.debug("About to get image holder oid " + count + " number"
                + (count > 1 ? "s" : "") + " [filename=" + fileName + "] [objectId=" + objectId
                + "]");
        }

        int retryAttempts = 0;
        boolean hasLock = false;
        // The overridable getters are clamped: a subclass returning 0 ms still waits 50 ms, and a
        // retry count below 3 becomes 3.
        long retryDelay = Math.max(getRetryDelay(), 50L ); // Ensure minimum retry time
        int maxRetryCount = Math.max(getMaxRetryCount(), 3);  // Ensure minimum number of retries

        // Retry until the object is locked or the retry count is exceeded
        do
        {
            try
            {
                BusinessObjectUtils.lock(objectId);
                hasLock = true;
            }
            catch (TVCException tvce)
            {
                try
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("The object could not be locked. Waiting at least " + retryDelay
                            + " ms. before trying again.");
                    }
                    // An interrupt only cuts the current wait short; the loop goes on.
                    Thread.sleep(retryDelay);
                }
                catch (InterruptedException ie)
                {
                }

                // The post-increment compares the old count, so with the defaults the loop gives
                // up on the 51st failed lock, after about 51 x 300 ms = 15.3 s of sleeping, and
                // reports 51 attempts.
                if (retryAttempts++ == maxRetryCount)
                {
                    throw new TVCException("Could not get/create image holder " + retryAttempts + " retry attempts. Giving up.");
                }
            }
        }
        while (!hasLock);

        try
        {
            String imageHolderOid = getImageHolderOid(objectId);

            // A blank lookup means the object has no holder yet, so one is created and linked
            // under the same lock.
            if (StringUtils.isOnlyWhitespaceOrEmpty(imageHolderOid))
            {
                imageHolderOid = createImageHolder(objectId, fileName);
            }

            return imageHolderOid;
        }
        catch (TVCException e)
        {
            // Any lookup or creation failure is rethrown with a generic message, and the lock is
            // still released in the finally block.
            throw new TVCException("Failed to get/create image holder object");
        }
        finally
        {
            // Unlock the object
            BusinessObjectUtils.unlock(objectId);
        }
    }

    /**
     * Creates a holder named auto_ plus System.nanoTime, with an empty revision, in the
     * eServiceProduction vault and owned by User Agent, then links it to the object. The primary
     * image attribute starts as the converted name of the uploaded file, so the first image on an
     * object is its primary one until setPrimaryImage changes it.
     */
    public String createImageHolder(String objectId, String fileName) throws TVCException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Create image holder");
            logger.debug("  objectId[" + objectId + "]");
            logger.debug("  fileName[" + fileName + "]");
        }
        String name = "auto_" + Long.toString(System.nanoTime());
        AttributeList al = new AttributeList();
        al.addElement(
            new Attribute(new AttributeType(SchemaConstants.primaryImage.get()),
                ImageManagerUtils.getConvertedFileName(fileName)));
        BusinessObject imgHolder = BusinessObjectUtils.create(SchemaConstants.imageHolderType.get(), name, "",
            SchemaConstants.vault_eServiceProduction.get(), SchemaConstants.imageHolderPolicy.get(), "User Agent", al);
        // connect the image holder to the object
        connectImageHolder(objectId, imgHolder.getObjectId());

        return imgHolder.getObjectId();
    }

    public void connectImageHolder(String objectId, String imageHolderOid) throws TVCException
    {
        // The holder is the from end and the object the to end, the direction in which
        // STMT_IMAGEHOLDER_OID and deleteImageHolderIfEmpty select.
        BusinessObjectUtils.connect(imageHolderOid, objectId, SchemaConstants.imageHolderRel.get());
    }

    /*
     * Amount of time to wait when locking objects.
     */
    public long getRetryDelay()
    {
        // Wait between lock attempts in milliseconds; getOrCreateImageHolderOid raises anything
        // below 50 to 50.
        return 300; // ms
    }

    public int getMaxRetryCount()
    {
        // getOrCreateImageHolderOid raises anything below 3 to 3.
        return 50; // 50 attempts, total wait time 15s
    }

    /**
     * Runs two selects on the holder, one for the image name on each annotation relationship and
     * one for the annotation id at its from end, and pairs them by position. The first name equal
     * to imageName returns the id at the same index; with no match, or either list null, the
     * result is an empty string. Example: names [a.png, b.png] and ids [X, Y] give Y for b.png.
     */
    public String getExistingAnnotationObject(String imageHolderOid, String imageName) throws TVCException
    {
        String[] holderOids = new String[] { imageHolderOid };
        List<String> names = BusinessObjectUtils.selectList(holderOids, "to[" + SchemaConstants.tvcImageAnnotationRel
            + "].attribute[" + SchemaConstants.tvcAnnotatedImageRelAttr + "]")[0];
        List<String> ids = BusinessObjectUtils.selectList(holderOids,
            "to[" + SchemaConstants.tvcImageAnnotationRel + "].from.id")[0];
        if (names != null && ids != null)
        {
            // The loop stops at the shorter list, so a length mismatch cannot index past either
            // one.
            for (int i = 0; i < names.size() && i < ids.size(); i++)
            {
                if (names.get(i) != null && names.get(i).equals(imageName))
                {
                    return ids.get(i);
                }
            }
        }
        return "";
    }

    /*
     * Generate flat image from annotation
     */
    public void generateFlatImage(String annotationdataURL, String imageHolderOid, String annotationOid,
        String imageName) throws TVCException
    {
        // Decodes the overlay from Base64, draws it over the original generic-format file and
        // checks the result into the annotation object as a full JPEG plus 42 and 64 pixel high
        // variants. Example: an 800x600 original with a 1024x768 overlay gives a 1024x768 canvas
        // where the area outside the original stays white. Any failure is rethrown as a
        // TVCException carrying only the original message.
        if (logger.isDebugEnabled())
        {
            logger.debug("Generate flat image for [" + imageName + "]");
        }

        try
        {
            // 1. Read annotation into BufferedImage
            byte[] annotationBytes = MiGBase64.decodeFast(annotationdataURL.getBytes());
            BufferedImage annotationImg = ImageIO.read(new ByteArrayInputStream(annotationBytes));

            // 2. Checkout original image from the image holder
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads the original under the generic format with the uploaded name, the same place
            // deleteImage removes it from.
            BusinessObjectUtils.checkoutFile(imageHolderOid, "generic", imageName, false, baos);
            byte[] origBytes = baos.toByteArray();

            // 3. Read origBytes into BufferedImage
            BufferedImage origImg = ImageIO.read(new ByteArrayInputStream(origBytes));

            // 4. Create combined image
            int w = Math.max(origImg.getWidth(), annotationImg.getWidth());
            int h = Math.max(origImg.getHeight(), annotationImg.getHeight());
            BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

            // 5. Paint both images
            Graphics2D graphics2D = combined.createGraphics();
            graphics2D.setRenderingHints(graphics2D.getRenderingHints());
            // Fill if semi transparent images
            graphics2D.setColor(Color.WHITE);
            // Filling white first makes any area the original does not cover white in the JPEG.
            graphics2D.fillRect(0, 0, w, h);

            graphics2D.drawImage(origImg, 0, 0, null);
            // For non-opaque originals, the original's area is refilled white and the image drawn
            // again before the overlay goes on top.
            if (origImg.getColorModel().getTransparency() != Transparency.OPAQUE)
            {
                graphics2D.setColor(Color.WHITE);
                graphics2D.fillRect(0, 0, origImg.getWidth(), origImg.getHeight());
                graphics2D.drawRenderedImage(origImg, null);
            }
            // Draw annotationImage
            graphics2D.drawImage(annotationImg, 0, 0, null);

            // 6. Convert imageName to .jpg
            String scaledImageName = ImageManagerUtils.getConvertedFileName(imageName);

            File tempDir = null;

            // tempDir exists before the try, so the finally block below always has a directory to
            // remove.
            tempDir = IOUtils.newTempDir();

            try
            {
                // Applies the same name check as checkinFileFromServer to the converted file name.
                File checkinFile = newFileInDir(tempDir, scaledImageName);
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(checkinFile));
                    ByteArrayOutputStream bos = new ByteArrayOutputStream())
                {
                    ImageOutputStream ios = ImageIO.createImageOutputStream(out);

                    // Uses the first registered JPEG writer with explicit compression at quality
                    // 1.0, writing to the file in tempDir.
                    Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
                    ImageWriter jpegWriter = writers.next();
                    ImageWriteParam param = jpegWriter.getDefaultWriteParam();
                    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    param.setCompressionQuality(1f);

                    jpegWriter.setOutput(ios);
                    jpegWriter.write(null, new IIOImage(combined, null, null), param);

                    ImageIO.write(combined, "jpg", bos);

                    jpegWriter.dispose();

                    InputStream is = new ByteArrayInputStream(bos.toByteArray());

                    // 7. Checkin combined image on annotation objects
                    checkinFileFromServer(scaledImageName, is, annotationOid,
                        SchemaConstants.tvcAnnotatedImageFormat.get());
                }
            }
            finally
            {
                // The temporary directory is removed whether or not the check-in succeeded.
                IOUtils.deleteTree(tempDir);
            }

            // 8. Create thumbnail from combinedImage
            scaleAndCheckin(combined, annotationOid, SchemaConstants.tvcAnnotatedThumbnailImageFormat.get(),
                scaledImageName, 42, Mode.FIT_TO_HEIGHT);

            // 9. Create small image from combinedImage
            scaleAndCheckin(combined, annotationOid, SchemaConstants.tvcAnnotatedSmallImageFormat.get(),
                scaledImageName, 64, Mode.FIT_TO_HEIGHT);

        }
        catch (Exception e)
        {
            throw new TVCException(e.getMessage());
        }
    }

    @Override
    public String getAnnotatedImageUrl(HttpServletRequest request, String objectId, String imageName)
        throws TVCException
    {
        // Returns a download URL for the flattened annotated image, or null when the object has no
        // holder or the image has no annotation.
        String imageHolderOid = getImageHolderOid(objectId);

        if (!StringUtils.isOnlyWhitespaceOrEmpty(imageHolderOid))
        {
            String annotationOid = getExistingAnnotationObject(imageHolderOid, imageName);

            if (!StringUtils.isOnlyWhitespaceOrEmpty(annotationOid))
            {
                // Object, format and converted file name match what generateFlatImage checks in,
                // and lock is set to false for the download.
                String annotatedImageName = ImageManagerUtils.getConvertedFileName(imageName);

                StringBuilder actionUrl = new StringBuilder();
                actionUrl.append(ActionUtils.getActionURL(request, "/downloadFile"));
                URLUtils.addParam(actionUrl, "objectId", annotationOid);
                URLUtils.addParam(actionUrl, "format", SchemaConstants.tvcAnnotatedImageFormat.get());
                URLUtils.addParam(actionUrl, "file", annotatedImageName);
                URLUtils.addParam(actionUrl, "lock", "false");
                // The current time makes each returned URL distinct, even for the same annotation.
                URLUtils.addParam(actionUrl, "timeStamp", String.valueOf(System.currentTimeMillis()));
                String url = actionUrl.toString();

                if (logger.isDebugEnabled())
                {
                    logger.debug("Annotated image url [" + url + "]");
                }

                return url;
            }
            return null;
        }
        return null;
    }

}
