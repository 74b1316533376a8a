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
import com.lantato.tvc.core.db.aef.SecurityContextUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.image.SchemaConstants;
import com.lantato.tvc.core.gui.image.util.imgscalr.Scalr;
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
 * Stores images as files on an image holder object connected to the owning object. Derived sizes
 * are kept in separate formats under the converted file name, and annotations live on separate
 * objects connected to the holder.
 */
public class DefaultImageHandler implements ImageHandler {

    /**
     * Object Id on image holder object for image holders related to object Id.
     */
    public static final Statement STMT_IMAGEHOLDER_OID = new StatementBuilder()
            .to(SchemaConstants.imageHolderRel)
            .from()
            .id()
            .toStatement();

    /**
     * The primary image name kept on the holder, read from the owning object.
     */
    public static final Statement STMT_PRIMARY_IMAGE = new StatementBuilder()
            .to(SchemaConstants.imageHolderRel)
            .from()
            .attribute(SchemaConstants.primaryImage)
            .value()
            .toStatement();

    public static final Statement STMT_ANNOTATION_DATA = new StatementBuilder().attribute(SchemaConstants.tvcAnnotationDataAttr)
                                                                       .value()
                                                                       .toStatement();

    private static final Logger logger = Logger.getLogger(DefaultImageHandler.class);

    /**
     * Shared single instance. The class keeps no per-call state in fields.
     */
    private static final DefaultImageHandler INSTANCE = new DefaultImageHandler();

    public static DefaultImageHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public String[] getImageOids(HttpServletRequest request) throws TVCException {
        Set<String> ids = new HashSet<>();

        // Main Object ids

        String[] objectIds = request.getParameterValues("objectId");
        // Returns null when the request carries no objectId, not an empty array.
        if (objectIds == null) {
            return null;
        }
        ids.addAll(Arrays.asList(objectIds));

        // related images

        String relatedImageExpression = request.getParameter("relatedImageExpression");
        if (StringUtils.isNotBlank(relatedImageExpression)) {

            // The related expression is evaluated only against the requested objects, not against
            // images it returns. The set drops duplicates, so the order of the result is not
            // defined.
            List<String>[] oids = BusinessObjectUtils.selectList(CollectionUtils.toArray(ids, String.class),
                    relatedImageExpression);

            for (List<String> oidList : oids) {
                if (oidList != null) {
                    ids.addAll(oidList);
                }
            }

        }

        return CollectionUtils.toArray(ids, String.class);

    }

    @Override
    public void saveAnnotation(String objectId, String imageName, String annotationValue, String annotationdataURL)
            throws TVCException {

        String imageHolderOid = getImageHolderOid(objectId);
        BusinessObject boImageHolder = BusinessObjectUtils.newBusinessObject(imageHolderOid);

        // Check for existing annotation objects
        String annotationOid = getExistingAnnotationObject(imageHolderOid, imageName);

        if (logger.isDebugEnabled()) {
            logger.debug("Save Annotation");
            logger.debug("  imageHolderOid[" + imageHolderOid + "]");
            logger.debug("  annotationOid[" + annotationOid + "]");
        }

        // A blank oid means this image has no annotation yet.
        if (StringUtils.isOnlyWhitespaceOrEmpty(annotationOid)) {

            // Create new annotation object and add attributes
            AttributeList busAttributes = new AttributeList();
            busAttributes.addElement(new Attribute(new AttributeType(SchemaConstants.tvcAnnotationDataAttr.get()),
                    annotationValue));

            // Auto generate name
            String name = "auto_" + Long.toString(System.nanoTime());

            BusinessObject boAnnotation = BusinessObjectUtils.create(SchemaConstants.tvcImageAnnotationType.get(),
                    name, "1",
                    boImageHolder.getVault(),
                    SchemaConstants.tvcImageAnnotationPolicy.get(),
                    TxManager.getCurrentUser(),
                    busAttributes);

            annotationOid = boAnnotation.getObjectId();

            // connect annotation object to image holder
            AttributeList relAttributes = new AttributeList();
            relAttributes.addElement(new Attribute(new AttributeType(SchemaConstants.tvcAnnotatedImageRelAttr.get()),
                    imageName));

            // The annotation is the from side, so the holder finds it through to[...].from.id in
            // getExistingAnnotationObject.
            BusinessObjectUtils.connect(boAnnotation,
                    boImageHolder,
                    SchemaConstants.tvcImageAnnotationRel.get(),
                    relAttributes);

        } else {

            // Update existing annotation data
            BusinessObjectUtils.setAttribute(annotationOid,
                    SchemaConstants.tvcAnnotationDataAttr.get(),
                    annotationValue);
        }

        // The flat image is regenerated whether the annotation was just created or updated.
        generateFlatImage(annotationdataURL, imageHolderOid, annotationOid, imageName);

    }

    @Override
    public String getAnnotation(String objectId, String imageName) throws TVCException {
        String imageHolderOid = getImageHolderOid(objectId);
        // Check for existing annotation objects
        String annotationOid = getExistingAnnotationObject(imageHolderOid, imageName);

        if (logger.isDebugEnabled()) {
            logger.debug("Get Annotation");
            logger.debug("  imageHolderOid[" + imageHolderOid + "]");
            logger.debug("  annotationOid[" + annotationOid + "]");
        }

        if (!StringUtils.isOnlyWhitespaceOrEmpty(annotationOid)) {
            return BusinessObjectUtils.select(annotationOid, STMT_ANNOTATION_DATA);
        }

        // Returns an empty string, not null, when there is no annotation.
        return "";
    }

    /**
     * Get array of images from one or more object.
     *
     * @param objectIds
     *            Objects to get images from.
     * @param env
     *            Environment configuration.
     * @param format
     *            Image format to get.
     *
     * @return Array of images as url.
     */
    @Override
    public Image[] getImages(String[] objectIds, Environment env, ImageFormat format) throws TVCException {

        boolean previewAnnotation = env.getBoolean("previewAnnotation", ImageUtils.PREVIEW_ANNOTATION_CONFIGURATION);

        Image[] images = ImageUtils.getObjectImageURLs(objectIds, format, env.getImageData(), previewAnnotation);

        String[] primaryImages = getPrimaryImages(objectIds);
        if (primaryImages != null && images != null) {
            List<String> primaryList = Arrays.asList(primaryImages);
            for (Image image : images) {
                // Primary names are stored in converted form, so file names are converted before
                // comparing. The primary names of all requested objects are pooled, so an image
                // matching any object's primary name is marked.
                if (primaryList.contains(ImageManagerUtils.getConvertedFileName(image.getFileName()))) {
                    image.setPrimary(true);
                }
            }
        }

        return images;
    }

    /**
     * Set the primary image on a object.
     *
     * @param objectId
     *            Object id
     * @param imageName
     *            Name of the image to set as primary.
     */
    @Override
    public void setPrimaryImage(String objectId, String imageName) throws TVCException {
        String imageHolderOid = getImageHolderOid(objectId);
        // Stored in converted form to match createImageHolder and getImages.
        String imageNameJPG = ImageManagerUtils.getConvertedFileName(imageName);
        BusinessObjectUtils.setAttribute(imageHolderOid,
                SchemaConstants.primaryImage.get(),
                imageNameJPG);
    }

    /**
     * Delete image from business object.
     *
     * @param objectId
     *            Object id.
     * @param imageName
     *            Name of the image to delete.
     */
    @Override
    public void deleteImage(String objectId, String imageName) throws TVCException {

        String imageNameJPG = ImageManagerUtils.getConvertedFileName(imageName);
        String imageHolderOid = getImageHolderOid(objectId);

        if (logger.isDebugEnabled()) {
            logger.debug("About to delete file image formats...");
        }

        // The generic format keeps the uploaded name, while every derived format is stored under
        // the converted name. Each deletion must therefore use the matching name.
        MQLUtils.mql(deleteFileMql(imageHolderOid, imageName, ImageFormat.GENERIC.getName()));
        MQLUtils.mql(deleteFileMql(imageHolderOid, imageNameJPG, ImageFormat.THUMBNAIL.getName()));
        MQLUtils.mql(deleteFileMql(imageHolderOid, imageNameJPG, ImageFormat.SMALL.getName()));
        MQLUtils.mql(deleteFileMql(imageHolderOid, imageNameJPG, ImageFormat.MEDIUM.getName()));
        MQLUtils.mql(deleteFileMql(imageHolderOid, imageNameJPG, ImageFormat.LARGE.getName()));
        MQLUtils.mql(deleteFileMql(imageHolderOid, imageNameJPG, ImageFormat.DEFAULT.getName()));

        // The annotation is matched by the unconverted image name, the same value that
        // saveAnnotation stores on the relationship.
        deleteAnnotation(imageHolderOid, imageName);

        // This runs last, so the emptiness check sees the holder after all its files have been
        // removed.
        deleteImageHolderIfEmpty(imageHolderOid);
    }

    /**
     * Deletes image holder if there are no more images left.
     *
     * @param imageHolderId
     *            Image holder id to delete if empty.
     */
    private void deleteImageHolderIfEmpty(String imageHolderId) throws TVCException {

        // Check for existence of files

        if (!hasImages(imageHolderId)) {

            // There are no images in the image holder. Delete image holder.

            String holderRelId = BusinessObjectUtils.select(imageHolderId,
                    "from[" + SchemaConstants.imageHolderRel.get() + "].id");

            // Only the relationship to the owning object is removed here. The holder object itself
            // is not deleted by this code.
            RelationshipUtils.delete(holderRelId);
        }

    }

    /**
     * Check if image holder has any images left.
     *
     * @param imageHolderId
     *            Object id of the image holder.
     * @return true if object holder has images, false if not.
     */
    private boolean hasImages(String imageHolderId) throws TVCException {

        StringList formats = BusinessObjectUtils.selectList(imageHolderId, Statement.FORMAT_FILE_FORMAT);

        // An object with no files returns a single blank format entry. Only that exact shape
        // counts as empty, so a list of size 0 counts as having images.
        return !(formats.size() == 1 && StringUtils.isBlank((String) formats.get(0)));

    }
     
    public void deleteAnnotation(String imageHolderOid, String imageName) throws TVCException {

        String annotationOid = getExistingAnnotationObject(imageHolderOid, imageName);
        if (!StringUtils.isOnlyWhitespaceOrEmpty(annotationOid)) {
            BusinessObjectUtils.delete(annotationOid);
        }

    }

    /**
     * Create mql delete file string.
     *
     * @param imageHolderOid
     *            Image holder object id.
     * @param imageName
     *            Name of image file to delete.
     * @param formatName
     *            Format to delete the image file from.
     *
     * @return String containing mql.
     */
    public String deleteFileMql(String imageHolderOid, String imageName, String formatName) {

        StringBuilder sb = new StringBuilder();
        // Only the file name is escaped. The object id and format name go in verbatim inside the
        // quotes.
        sb.append("escape delete businessobject ").append(imageHolderOid).append(" format \"").append(formatName)
                .append("\" file \"").append(MQLUtils.escapeString(imageName)).append("\"").append(";");

        return sb.toString();
    }

    /**
     * Get the EXIF orientation value of a image
     *
     * @param imageStream
     *            Image content.
     * @param fileName
     *            Image filename.
     * @return EXIF orientation value, or null if it cannot be read.
     */
    public Integer getExifOrientation(InputStream imageStream, String fileName) {

        Integer orientation = null;

        // Every failure yields null rather than an exception. This covers metadata that is not
        // JPEG (ClassCastException), a missing orientation tag (null field) and a value that is
        // not an Integer.
        try {

            IImageMetadata metadata = Sanselan.getMetadata(imageStream, fileName);
            JpegImageMetadata jpegMetadata = (JpegImageMetadata)metadata;
            TiffField field = jpegMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_ORIENTATION);
            orientation = (Integer)field.getValue();

        } catch (Exception ex) {
            return null;
        }
        return orientation;

    }

    /**
     * Check for EXIF orientation and rotate accordingly, then checkin the image and its scaled versions.
     *
     * @param imageHolderOid
     *            Image holder to attach image to.
     * @param baos
     *            Image buffer to store the rotated image in.
     * @param fileName
     *            Image filename.
     * @param format
     *            Image format.
     * @param orientation
     *            EXIF orientation.
     * @param maxSize
     *            Image maximum size (px).
     */
    public void checkinExifRotatedFile(String imageHolderOid, ByteArrayOutputStream baos, String fileName, String format,
            Integer orientation, int maxSize) throws TVCException {

        // Unboxing requires a non-null orientation. checkinFile only calls this after a null
        // check.
        int orientationValue = orientation.intValue();

        Scalr.Rotation rotation = null;
        // Only the pure rotations map to a Scalr rotation: 3 is 180°, 6 is 90° clockwise and 8 is
        // 270° clockwise. Values 1, 2, 4, 5 and 7 leave rotation null, so the pixels are kept as
        // decoded.
        if (orientationValue == 3)
            rotation = Scalr.Rotation.CW_180;
        else if (orientationValue == 6)
            rotation = Scalr.Rotation.CW_90;
        else if (orientationValue == 8)
            rotation = Scalr.Rotation.CW_270;

        try {

            InputStream is = new ByteArrayInputStream(baos.toByteArray());

            BufferedImage image = ImageIO.read(is);
            if (rotation != null) {
                image = Scalr.rotate(image, rotation);
            }

            // A maxSize of 0 or less means no limit. AUTOMATIC fits the longer side, e.g.
            // 4000×3000 with maxSize 1000 becomes 1000×750.
            if (maxSize > 0 && (image.getWidth() > maxSize || image.getHeight() > maxSize)) {

                // This path stores the file under the converted name from scaleAndCheckin, not
                // under fileName.
                scaleAndCheckin(image, imageHolderOid, format, fileName, maxSize, Scalr.Mode.AUTOMATIC);

            } else {

                // Replace the original bytes with the rotated image
                baos.reset();
                // The stored file is always re-encoded as JPEG from the decoded pixels, even when
                // no rotation or scaling was needed.
                ImageIO.write(image, "jpg", baos);
                is = new ByteArrayInputStream(baos.toByteArray());

                checkinFileFromServer(fileName, is, imageHolderOid, format);

                baos.flush();
                baos.close();

            }

            // The scaled formats are derived from the file that was just checked in, so they must
            // be generated after the checkin.
            generateScaledImages(imageHolderOid, format, fileName);

        } catch (IOException e) {
            throw new TVCException("Failed checkin EXIF rotated image");
        }

    }

    /**
     * Get ByteArrayOutputStream off a input stream.
     *
     * @param is
     *            Input stream to get byte buffer from.
     * @return ByteArrayOutputStream
     */
    public ByteArrayOutputStream getByteArrayOutputStream(InputStream is) throws TVCException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int read = 0;
        byte[] buffer = new byte[1024];
        try {

            // Reads to the end of the stream and leaves closing it to the caller.
            while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, read);
            }

            baos.flush();

        } catch (IOException e) {
            throw new TVCException("Failed to get ByteArrayOutputStream");
        }
        return baos;
    }

    /**
     * Check in input stream to image holder business object.
     *
     * @param objectId
     *            Object id of the object related to image.
     * @param imageStream
     *            Input stream of the image.
     * @param fileName
     *            Name of the image file.
     * @param fileSize
     *            Size of the image.
     * @param format
     *            Format of the image.
     * @param maxSize
     *            Maximum size of image.
     * @return Map with checked in image data.
     */
    @Override
    public Map<String, Object> checkinFile(String objectId, InputStream imageStream, String fileName, String fileSize,
            String format, int maxSize) throws TVCException {

        Map<String, Object> fileMap = new HashMap<>();

        String userName = TxManager.getCurrentUser();

        // The holder is looked up or created under a privileged context. The current user is read
        // outside the action and passed in, so a new holder uses that user's default organization
        // and project.
        String imageHolderOid = TxManager.getLocalTxContext().doPrivileged(new TxAction<String>() {

            @Override
            public String run() throws Exception {
                return getOrCreateImageHolderOid(objectId, fileName, 1, userName);
            }
        });

        // The upload is buffered completely in memory because its bytes are read several times:
        // for EXIF, for ImageIO and for checkin. Each read gets its own ByteArrayInputStream.
        ByteArrayOutputStream baos = getByteArrayOutputStream(imageStream);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());

        String fileSuffix = ImageManagerUtils.getFileSuffix(fileName);

        // If file is a JPG or JPEG image. Then try to get EXIF orientation value.
        if ("jpg".equalsIgnoreCase(fileSuffix) || "jpeg".equalsIgnoreCase(fileSuffix)) {

            // A separate stream is used here, so the stream in is still unread for the paths
            // below.
            Integer orientation = getExifOrientation(new ByteArrayInputStream(baos.toByteArray()), fileName);

            // Null means the orientation could not be read. Any value read, including 1, goes
            // through the re-encode path, even when no rotation applies.
            if (orientation != null) {

                checkinExifRotatedFile(imageHolderOid, baos, fileName, format, orientation, maxSize);

            } else {

                // Check if image needs to be scaled
                if (maxSize > 0) {
                    try {
                        BufferedImage image = ImageIO.read(is);
                        if (image.getWidth() > maxSize || image.getHeight() > maxSize) {
                            scaleAndCheckin(image, imageHolderOid, format, fileName, maxSize, Scalr.Mode.AUTOMATIC);
                        } else {
                            is = new ByteArrayInputStream(baos.toByteArray());
                            checkinFileFromServer(fileName, is, imageHolderOid, format);
                        }
                    } catch (IOException e) {
                        throw new TVCException("Failed to checking image");
                    }
                } else {
                    checkinFileFromServer(fileName, is, imageHolderOid, format);
                }

                generateScaledImages(imageHolderOid, format, fileName);
            }

        } else {

            checkinFileFromServer(fileName, is, imageHolderOid, format);

            generateScaledImages(imageHolderOid, format, fileName);

        }

        fileMap.put("name", fileName);
        // The size is echoed from the caller, not measured from the bytes.
        fileMap.put("size", fileSize);
        fileMap.put("delete_url", "notused");

        return fileMap;

    }

    /**
     * Checkin file to imageholder business object from server
     *
     * @param fileName
     *            Image filename.
     * @param is
     *            InputStream on the file content.
     * @param imageHolderOid
     *            Image holder object id.
     * @param format
     *            Image format.
     */
    public void checkinFileFromServer(String fileName, InputStream is, String imageHolderOid, String format)
            throws TVCException {

        File tempDir = null;

        try {
            tempDir = IOUtils.newTempDir();
            // The file name comes from the upload, so it is resolved in a way that cannot leave
            // the temporary directory.
            File checkinFile = resolveInDir(tempDir, fileName);
            try (OutputStream out = new FileOutputStream(checkinFile)) {
                IOUtils.copyStream(is, out);
            }

            BusinessObjectUtils.checkinFileFromServer(imageHolderOid, checkinFile, format, null, true, true);

        } catch (IOException e) {
            throw new TVCException(e);
        } finally {
            // The temporary directory is removed on success and on failure.
            IOUtils.deleteTree(tempDir);
        }

    }

    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // The trailing separator stops a sibling directory that shares a prefix from passing, e.g.
        // tmp12 against tmp1. A name such as "../a.jpg" resolves outside the directory and is
        // rejected. An empty name or "." resolves to the directory itself, which lacks the
        // trailing separator and is rejected too.
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Scale images to default sizes and store all in image holder business object.
     *
     * @param imageHolderObjectId
     *            Image holder object id.
     * @param format
     *            Format of image.
     * @param fileName
     *            Image filename.
     */
    public void generateScaledImages(String imageHolderObjectId, String format, String fileName) throws TVCException {
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BusinessObjectUtils.checkoutFile(imageHolderObjectId, format, fileName, false, baos);

            byte[] imageInByte = baos.toByteArray();

            InputStream in = new ByteArrayInputStream(imageInByte);
            BufferedImage image = ImageIO.read(in);
            // The image is copied onto an opaque RGB canvas because every derived size is written
            // as JPEG, which has no alpha channel.
            BufferedImage convertedImg = new BufferedImage(image.getWidth(), image.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2D = convertedImg.createGraphics();
            graphics2D.setRenderingHints(graphics2D.getRenderingHints());
            graphics2D.drawImage(image, 0, 0, null);
            // The first draw blends transparent areas against the black of the new canvas. Filling
            // white and drawing again turns transparent areas white instead.
            if (image.getColorModel().getTransparency() != Transparency.OPAQUE) {
                graphics2D.setColor(Color.WHITE);
                graphics2D.fillRect(0, 0, image.getWidth(), image.getHeight());
                graphics2D.drawRenderedImage(image, null);
            }

            // FIT_TO_HEIGHT keeps the aspect ratio, e.g. 4000×3000 becomes 56×42 for the
            // thumbnail. DEFAULT passes 0, so it is stored at full size as JPEG.
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.THUMBNAIL.getName(), fileName, 42,
                    Scalr.Mode.FIT_TO_HEIGHT);
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.SMALL.getName(), fileName, 64,
                    Scalr.Mode.FIT_TO_HEIGHT);
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.MEDIUM.getName(), fileName, 102,
                    Scalr.Mode.FIT_TO_HEIGHT);
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.LARGE.getName(), fileName, 480,
                    Scalr.Mode.FIT_TO_HEIGHT);
            scaleAndCheckin(convertedImg, imageHolderObjectId, ImageFormat.DEFAULT.getName(), fileName, 0,
                    Scalr.Mode.FIT_TO_HEIGHT);

        } catch (IOException e) {
            throw new TVCException("Failed to generate scaled images.", e, "tvc.core.imagemanager.scale.error", null);
        }

    }

    /**
     * Scale and checkin image and other formats to the imageholder business object.
     *
     * @param image
     *            BufferedImage pointing to the image to scale.
     * @param imageHolderObjectId
     *            image holder business object id
     * @param format
     *            image format
     * @param fileName
     *            image filename
     * @param size
     *            new size of image in pixels
     * @param mode
     *            scaling mode
     */
    public void scaleAndCheckin(BufferedImage image, String imageHolderObjectId, String format, String fileName,
            int size, Scalr.Mode mode) throws TVCException {
        try {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // Every variant is stored under the converted name, whatever name the caller
                // passes.
                String scaledImageName = ImageManagerUtils.getConvertedFileName(fileName);

                // A size of 0 or less skips resizing and only re-encodes the image.
                if (size > 0) {
                    image = Scalr.resize(image, mode, size);
                }

                ImageIO.write(image, "jpg", baos);

                InputStream is = new ByteArrayInputStream(baos.toByteArray());

                checkinFileFromServer(scaledImageName, is, imageHolderObjectId, format);
            }
        } catch (IOException e) {
            throw new TVCException(e);
        }

    }

    /**
     * Get image holder OID for an object.
     *
     * @param objectId
     *            Object Id to get object ID for image holder.
     * @return Object ID for image holder.
     */
    public String getImageHolderOid(String objectId) throws TVCException {
        return BusinessObjectUtils.select(objectId, STMT_IMAGEHOLDER_OID.getStatement());
    }

    /**
     * Get primary images for an object.
     *
     * @param objectIds
     *            Object Id to get image names for.
     * @return New array with image names.
     */
    public String[] getPrimaryImages(String[] objectIds) throws TVCException {
        return BusinessObjectUtils.select(objectIds, STMT_PRIMARY_IMAGE.getStatement());
    }

    /**
     * Get existing image holder for objectId or create a new one if none exists. The object is locked while doing
     * so, retrying if the lock cannot be obtained.
     *
     * @param objectId
     *            Object ID to create a image holder for
     * @param fileName
     *            Filename of the image
     * @param count
     *            Count shown in the debug log
     * @param userName
     *            User whose default organization and project are used
     * @return OID of the image holder
     */
    public String getOrCreateImageHolderOid(String objectId, String fileName, int count, String userName)
            throws TVCException {

        if (logger.isDebugEnabled()) {
            logger.debug("About to get image holder oid " + count + " number" + ((count > 1) ? "s" : "")
                    + " [filename=" + fileName + "] [objectId=" + objectId + "]");
        }

        int retryAttempts = 0;
        boolean hasLock = false;

        // The floors keep a subclass from overriding these to zero. Any object still waits at
        // least 50 ms between attempts and retries at least 3 times.
        long retryDelay = Math.max(getRetryDelay(), 50);
        int maxRetryCount = Math.max(getMaxRetryCount(), 3);

        do {

            try {

                BusinessObjectUtils.lock(objectId);
                hasLock = true;

            } catch (TVCException tvce) {

                try {
                    if (logger.isDebugEnabled()) {
                        logger.debug("The object could not be locked. Waiting at least " + retryDelay
                                + " ms. before trying again.");
                    }
                    Thread.sleep(retryDelay);
                } catch (InterruptedException ie) {
                    // Do nothing
                }

                // The post-increment compares the count before it rises. With the default of 50
                // the method gives up after the 51st failed lock, having slept about 51 × 300 ms,
                // roughly 15 s.
                if (retryAttempts++ == maxRetryCount) {
                    throw new TVCException("Could not get/create image holder " + retryAttempts
                            + " retry attempts. Giving up.");
                }
            }

        } while (!hasLock);

        try {

            String imageHolderOid = getImageHolderOid(objectId);

            if (StringUtils.isOnlyWhitespaceOrEmpty(imageHolderOid)) {
                imageHolderOid = createImageHolder(objectId, fileName, userName);
            }

            return imageHolderOid;

        } catch (TVCException e) {
            // Any failure while reading or creating the holder is reported with this generic
            // message. The unlock in finally still runs first.
            throw new TVCException("Failed to get/create image holder object");
        } finally {
            // The lock is only held once the loop above has exited, so this unlock always pairs
            // with a successful lock. It also runs when the lookup or creation fails.
            BusinessObjectUtils.unlock(objectId);
        }

    }

    /**
     * Create imageholder business object and connection it to objectId.
     *
     * @param objectId
     *            Object ID to create a image holder for.
     * @param fileName
     *            Filename of the image.
     * @param userName
     *            User whose default organization and project are used.
     * @return OID of the newly created image holder.
     */
    public String createImageHolder(String objectId, String fileName, String userName) throws TVCException {

        if (logger.isDebugEnabled()) {
            logger.debug("Create image holder");
            logger.debug("  objectId[" + objectId + "]");
            logger.debug("  fileName[" + fileName + "]");
        }

        String organization = null;
        String project = null;

        // Without a default organization and project, both are passed as null.
        String[] values = SecurityContextUtils.getDefaultOrganizationAndProject(userName);
        if (values != null) {
            organization = values[0];
            project = values[1];
        }

        // Auto generate name
        String name = "auto_" + Long.toString(System.nanoTime());

        Map<String, String> attributes = new HashMap<>();
        // The first file checked into a new holder becomes its primary image.
        attributes.put(SchemaConstants.primaryImage.get(),
                ImageManagerUtils.getConvertedFileName(fileName));

        String imgHolderOid = BusinessObjectUtils.create(SchemaConstants.imageHolderType.get(),
                name, "",
                SchemaConstants.vault_eServiceProduction.get(),
                SchemaConstants.imageHolderPolicy.get(),
                null,
                "User Agent",
                organization, project,
                attributes);

        connectImageHolder(objectId, imgHolderOid);

        return imgHolderOid;
    }

    /**
     * Connect one object to image holder object.
     *
     * @param objectId
     *            Object Id to connect.
     * @param imageHolderOid
     *            OID of the image holder.
     */
    public void connectImageHolder(String objectId, String imageHolderOid) throws TVCException {
        // The holder is the from side and the object the to side, which is what
        // STMT_IMAGEHOLDER_OID and deleteImageHolderIfEmpty select through.
        BusinessObjectUtils.connect(imageHolderOid, objectId, SchemaConstants.imageHolderRel.get());
    }

    /**
     * Returns the milliseconds to wait in between object lock retries. Currently set to 300.
     *
     * @return number of milliseconds to wait.
     */
    public long getRetryDelay() {
        return 300;
    }

    /**
     * Returns the maximum number of object lock retries. Currently set to 50.
     *
     * @return amount of retries allowed.
     */
    public int getMaxRetryCount() {
        return 50;
    }

    /**
     * Get OID of existing Annotation object for the imageholder oid and image name provided.
     *
     * @param imageHolderOid
     *            Image holder Oid.
     * @param imageName
     *            Name of the image.
     *
     * @return Oid of the annotation object, else if no annotation is found, empty string.
     */
    public String getExistingAnnotationObject(String imageHolderOid, String imageName) throws TVCException {
        String[] holderOids = new String[] { imageHolderOid };
        // The two selects walk the same relationships, and the code pairs them by index, so name i
        // belongs to id i. Index 0 holds the result for the single holder passed in.
        List<String> names = BusinessObjectUtils.selectList(holderOids, "to[" + SchemaConstants.tvcImageAnnotationRel
                + "].attribute[" + SchemaConstants.tvcAnnotatedImageRelAttr + "]")[0];
        List<String> ids = BusinessObjectUtils.selectList(holderOids,
                "to[" + SchemaConstants.tvcImageAnnotationRel + "].from.id")[0];
        if (names != null && ids != null) {
            // The first relationship whose attribute equals imageName wins. An empty string, never
            // null, means none was found.
            for (int i = 0; i < names.size() && i < ids.size(); i++) {
                if (names.get(i) != null && names.get(i).equals(imageName)) {
                    return ids.get(i);
                }
            }
        }
        return "";

    }

    public void generateFlatImage(String annotationdataURL, String imageHolderOid, String annotationOid,
            String imageName) throws TVCException {

        if (logger.isDebugEnabled()) {
            logger.debug("Generate flat image for [" + imageName + "]");
        }

        try {

            byte[] annotationBytes = MiGBase64.decodeFast(annotationdataURL.getBytes());
            BufferedImage annotationImg = ImageIO.read(new ByteArrayInputStream(annotationBytes));

            // Original image is read from the generic format
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The original is read from the generic format under the unconverted name, which
            // matches where deleteImage removes it.
            BusinessObjectUtils.checkoutFile(imageHolderOid, "generic", imageName, false, baos);
            byte[] origBytes = baos.toByteArray();
            BufferedImage origImg = ImageIO.read(new ByteArrayInputStream(origBytes));

            // Determine size
            int w = Math.max(origImg.getWidth(), annotationImg.getWidth());
            int h = Math.max(origImg.getHeight(), annotationImg.getHeight());

            // Create new image
            BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

            Graphics2D graphics2D = combined.createGraphics();
            graphics2D.setRenderingHints(graphics2D.getRenderingHints());

            // Draw a white background
            graphics2D.setColor(Color.WHITE);
            graphics2D.fillRect(0, 0, w, h);

            // Write the original image
            graphics2D.drawImage(origImg, 0, 0, null);
            // The same re-fill as in generateScaledImages. It runs before the annotation is drawn,
            // so the annotation stays on top.
            if (origImg.getColorModel().getTransparency() != Transparency.OPAQUE) {
                graphics2D.setColor(Color.WHITE);
                graphics2D.fillRect(0, 0, origImg.getWidth(), origImg.getHeight());
                graphics2D.drawRenderedImage(origImg, null);
            }

            // Write the annotations on top
            graphics2D.drawImage(annotationImg, 0, 0, null);

            // Write object to server
            String scaledImageName = ImageManagerUtils.getConvertedFileName(imageName);
            File tempDir = IOUtils.newTempDir();
            try {
                File checkinFile = resolveInDir(tempDir, scaledImageName);

                // Write in top quality
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(checkinFile));
                        ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

                    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
                    Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
                    ImageWriter jpegWriter = writers.next();
                    ImageWriteParam param = jpegWriter.getDefaultWriteParam();
                    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    param.setCompressionQuality(1.0f);

                    jpegWriter.setOutput(ios);
                    jpegWriter.write(null, new IIOImage(combined, null, null), param);

                    ImageIO.write(combined, "jpg", bos);

                    jpegWriter.dispose();

                    InputStream is = new ByteArrayInputStream(bos.toByteArray());

                    // The flat image goes onto the annotation object, not onto the image holder.
                    checkinFileFromServer(scaledImageName, is, annotationOid,
                            SchemaConstants.tvcAnnotatedImageFormat.get());

                }

            } finally {
                IOUtils.deleteTree(tempDir);
            }

            // Write smaller scalings

            scaleAndCheckin(combined, annotationOid, SchemaConstants.tvcAnnotatedThumbnailImageFormat.get(),
                    scaledImageName, 42, Scalr.Mode.FIT_TO_HEIGHT);

            scaleAndCheckin(combined, annotationOid, SchemaConstants.tvcAnnotatedSmallImageFormat.get(),
                    scaledImageName, 64, Scalr.Mode.FIT_TO_HEIGHT);

        } catch (Exception e) {
            throw new TVCException(e.getMessage());
        }
    }

    @Override
    public String getAnnotatedImageUrl(HttpServletRequest request, String objectId, String imageName)
            throws TVCException {

        String imageHolderOid = getImageHolderOid(objectId);
        if (!StringUtils.isOnlyWhitespaceOrEmpty(imageHolderOid)) {
            String annotationOid = getExistingAnnotationObject(imageHolderOid, imageName);

            if (!StringUtils.isOnlyWhitespaceOrEmpty(annotationOid)) {

                String annotatedImageName = ImageManagerUtils.getConvertedFileName(imageName);

                StringBuilder actionUrl = new StringBuilder();
                actionUrl.append(ActionUtils.getActionURL(request, "/downloadFile"));
                URLUtils.addParam(actionUrl, "objectId", annotationOid);
                URLUtils.addParam(actionUrl, "format", SchemaConstants.tvcAnnotatedImageFormat.get());
                URLUtils.addParam(actionUrl, "file", annotatedImageName);
                URLUtils.addParam(actionUrl, "lock", "false");
                // The timestamp makes every URL distinct, so a cached copy of an earlier flat
                // image is not reused.
                URLUtils.addParam(actionUrl, "timeStamp", String.valueOf(System.currentTimeMillis()));

                String url = actionUrl.toString();

                if (logger.isDebugEnabled()) {
                    logger.debug("Annotated image url [" + url + "]");
                }

                return url;

            }
        }

        // Null when the object has no holder or the image has no annotation.
        return null;

    }

}
