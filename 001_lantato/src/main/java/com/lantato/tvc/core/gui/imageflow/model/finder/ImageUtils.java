/*
 * Turns object ids into image URLs for a requested format. One select reads each object's
 * image-holder or image relationship and the files attached to it. A proxy is built for each
 * chosen file, and ImageRequestData returns all URLs in one batch. getObjectImageURLs takes every
 * file in the format and may swap in an annotated version, while getPrimaryImageURLs takes one
 * primary file per object. Both rely on parallel lists: the selected lists share indexes, and
 * proxies, source ids and returned URLs line up by position.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.matrixone.fcs.common.ImageRequestData;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.image.SchemaConstants;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectProxy;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.util.StringList;

public class ImageUtils {

	// Constants

	private static final Logger logger = Logger.getLogger(ImageUtils.class);

	/**
	 * Flag for usage of image annotations. If false, annotated images will not be
	 * selected in this class.
	 */
	public static final boolean PREVIEW_ANNOTATION_CONFIGURATION = TVCSystem
			.getInstance().getBooleanProperty(
					"tvc.core.imageManager.previewAnnotation",
					TVCSystemProperties.IMAGE_MANAGER_PREVIEW_ANNOTATION_DEFAULT);

	// Static utility methods

	/**
	 * Get the image for an object as URLs
	 */
	public static Image[] getObjectImageURLs(final String objectId, ImageFormat imageFormat, final HashMap<String, String> imageData)
			throws TVCException {
		// A null id gives null, not an empty array. Otherwise the single id goes through the batch
		// path.
		if (objectId == null) {
			return null;
		}
		return getObjectImageURLs(new String[] { objectId }, imageFormat, imageData);
	}

	/**
	 * Get images for objects as URLs
	 */
	public static Image[] getObjectImageURLs(final String[] objectIds, final ImageFormat imageFormat,
			final HashMap<String, String> imageData) throws TVCException {

		// Passes false, so this overload never swaps in annotated images, whatever the system
		// property says.
		return getObjectImageURLs(objectIds, imageFormat, imageData, false);
	}

	/**
	 * Get images for objects as URLs
	 * 
	 * @param previewAnnotation Defaults to non annotated images if this preference
	 *        configuration is set to false.
	 */
	public static Image[] getObjectImageURLs(final String[] objectIds, ImageFormat imageFormat,
			final HashMap<String, String> imageData, boolean previewAnnotation) throws TVCException {
		// Null ids give null, and a null format falls back to LARGE.
		if (objectIds == null) {
			return null;
		}
		if (imageFormat == null) {
			imageFormat = ImageFormat.LARGE;
		}

		// Annotated images are used only when both the caller and the system property, read once
		// when the class loads, ask for them.
		previewAnnotation = previewAnnotation && PREVIEW_ANNOTATION_CONFIGURATION;

		// Only generic, thumbnail and small requests have an annotated counterpart format; no
		// other format is ever swapped.
		Map<String, String> annotationFormatMapping = new HashMap<String, String>();
		annotationFormatMapping.put(ImageFormat.GENERIC.getName(), SchemaConstants.tvcAnnotatedImageFormat.get());
		annotationFormatMapping.put(ImageFormat.THUMBNAIL.getName(),
				SchemaConstants.tvcAnnotatedThumbnailImageFormat.get());
		annotationFormatMapping.put(ImageFormat.SMALL.getName(), SchemaConstants.tvcAnnotatedSmallImageFormat.get());

		// Index layout: 0 and 1 test for an outgoing image relationship and an incoming
		// image-holder relationship. 2-5 read file format, name, business object id and size
		// through the holder, and 6-9 read the same through the image relationship. 10 is the
		// object's own id. 11-12 and 13-14 read annotation attribute values and annotation object
		// ids on each path.
		final String[] stmts = { s(SchemaConstants.imageRel, true, null), s(SchemaConstants.imageHolderRel, false, null),
				s(SchemaConstants.imageHolderRel, false, "format.file.format"),
				s(SchemaConstants.imageHolderRel, false, "format.file.name"),
				s(SchemaConstants.imageHolderRel, false, "format.file.format.businessobject.id"),
				s(SchemaConstants.imageHolderRel, false, "format.file.size"),
				s(SchemaConstants.imageRel, true, "format.file.format"),
				s(SchemaConstants.imageRel, true, "format.file.name"),
				s(SchemaConstants.imageRel, true, "format.file.format.businessobject.id"),
				s(SchemaConstants.imageRel, true, "format.file.size"), "id",
				s(SchemaConstants.imageHolderRel, false, s(SchemaConstants.tvcImageAnnotationRel, false, null) + ".attribute["
						+ SchemaConstants.tvcAnnotatedImageRelAttr + "]"),
				s(SchemaConstants.imageHolderRel, false, s(SchemaConstants.tvcImageAnnotationRel, false, "id")),
				s(SchemaConstants.imageRel, true, s(SchemaConstants.tvcImageAnnotationRel, false, null) + ".attribute["
						+ SchemaConstants.tvcAnnotatedImageRelAttr + "]"),
				s(SchemaConstants.imageRel, true, s(SchemaConstants.tvcImageAnnotationRel, false, "id")) };

		final BusinessObjectWithSelectList bowsl =
				BusinessObjectUtils.select(objectIds, StringUtils.toStringList(stmts));

		final ArrayList<BusinessObjectProxy> bops = new ArrayList<BusinessObjectProxy>();
		final Map<String, String> fileSizes = new HashMap<String, String>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		final List<String> oids = new ArrayList<String>();
		for (final Object item : bowsl) {
			final BusinessObjectWithSelect bows = (BusinessObjectWithSelect)item;

			final boolean hasImage = StringUtils.isTrue(bows.getSelectData(stmts[0]), false);
			final boolean hasImageHolder = StringUtils.isTrue(bows.getSelectData(stmts[1]), false);

			StringList formats = null;
			StringList names = null;
			StringList ids = null;
			StringList sizes = null;
			StringList annotationsIds = null;
			StringList annotationsImages = null;
			// The holder path wins when an object has both. With neither, formats stays null and
			// the object is skipped.
			if (hasImageHolder) {
				formats = bows.getSelectDataList(stmts[2]);
				names = bows.getSelectDataList(stmts[3]);
				ids = bows.getSelectDataList(stmts[4]);
				sizes = bows.getSelectDataList(stmts[5]);
				annotationsImages = bows.getSelectDataList(stmts[11]);
				annotationsIds = bows.getSelectDataList(stmts[12]);
			} else if (hasImage) {
				formats = bows.getSelectDataList(stmts[6]);
				names = bows.getSelectDataList(stmts[7]);
				ids = bows.getSelectDataList(stmts[8]);
				sizes = bows.getSelectDataList(stmts[9]);
				annotationsImages = bows.getSelectDataList(stmts[13]);
				annotationsIds = bows.getSelectDataList(stmts[14]);
			}

			if ((formats == null) || (names == null)) {
				continue;
			}

			Map<String, String> annotationNameMapping = new HashMap<String, String>();

			// formats, names, ids and sizes are parallel, so index i describes one file.
			for (int i = 0; i < formats.size(); i++) {
				String format = (String)formats.get(i);
				String name = (String)names.get(i);
				String id = (String)ids.get(i);
				String size = (String)sizes.get(i);

				// ignore incomplete images
				if (StringUtils.isOnlyWhitespaceOrEmpty(format) || StringUtils.isOnlyWhitespaceOrEmpty(name)
						|| StringUtils.isOnlyWhitespaceOrEmpty(id) || StringUtils.isOnlyWhitespaceOrEmpty(size)) {
					continue;
				}

				// Maps the raw file name and its converted name to the raw file name; used
				// to look up the annotation of an image.
				if (ImageFormat.GENERIC.getName().equals(format)) {
					// The map fills as the loop runs. A requested-format file therefore finds its
					// annotation only if the matching generic file came earlier in the lists;
					// otherwise the lookup gives null and no index is found.
					annotationNameMapping.put(name, name);
					annotationNameMapping.put(ImageManagerUtils.getConvertedFileName(name), name);
				}

				// Only files in the requested format become images, and one object can contribute
				// several.
				if (format.equals(imageFormat.getName())) {

					// We want to find the ID of the annotated image.
					final String actual = name;
					// The name that annotationNameMapping resolves is looked up in the annotation
					// attribute list, and the same index in annotationsIds gives the annotated
					// object.
					if (previewAnnotation && annotationFormatMapping.containsKey(imageFormat.getName())) {
						int annotaiontIndex =
								(annotationsImages != null) ? annotationsImages.indexOf(annotationNameMapping.get(name))
										: -1;

						if (annotaiontIndex != -1) {
							String annotatedId = (String)annotationsIds.get(annotaiontIndex);
							if (StringUtils.isNotBlank(annotatedId)) {
								String annotationFormat = annotationFormatMapping.get(imageFormat.getName());
								// The swap happens only if the annotated object has a file in the
								// annotated format. This is checked with a separate select for
								// each such image.
								StringList annotationFormats =
										BusinessObjectUtils.selectList(annotatedId, Statement.FORMAT_FILE_FORMAT);
								if (annotationFormats.contains(annotationFormat)) {
									// Set the values to be the annotated image.
									id = annotatedId;
									format = annotationFormat;
									name = ImageManagerUtils.getConvertedFileName(name);
								}
							}

						}
					}

					// fileNames maps the proxy's file name, converted or not, back to the original
					// name. fileSizes keys the size by that original name. Both can then be
					// recovered from a proxy after the URL call.
					fileNames.put(name, actual);
					fileSizes.put(actual, size);

					bops.add(new BusinessObjectProxy(id, format, name));
					// oids stays aligned with bops and records the source object of each proxy.
					oids.add(bows.getSelectData("id"));
				}
			}
		}

		// If no file matched, the result is null rather than an empty array.
		if (!bops.isEmpty()) {
			try {
				// URLs come back in the order of bops, so index i pairs each URL with its proxy
				// and its source id. The original file name fills two Image fields.
				final String[] urls = ImageRequestData.getImageURLS(TxManager.getLocalTxContext().getContext(), bops,
						imageData);
				final Image[] ret = new Image[urls.length];
				for (int i = 0; i < urls.length; i++) {
					final BusinessObjectProxy bop = bops.get(i);
					final String actual = fileNames.get(bop.getFileName());
					// A size that is not a number raises NumberFormatException. Like any failure
					// in this block, it is rethrown as TVCException.
					ret[i] = new Image(oids.get(i), urls[i], actual, actual, Long.parseLong(fileSizes.get(actual)));
				}
				return ret;
			} catch (final Exception e) {
				throw new TVCException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * Gives at most one image per object. It is the file named by the holder's primary image
	 * attribute, or the first file of the primary image relationship, in the requested format.
	 */
	public static Image[] getPrimaryImageURLs(final String[] objectIds, ImageFormat imageFormat,
			final HashMap<String, String> imageData) throws TVCException {
		if (objectIds == null) {
			return null;
		}
		if (imageFormat == null) {
			imageFormat = ImageFormat.LARGE;
		}
		// Index layout: 0 and 1 test for the image holder and the primary image relationship. 2-4
		// read holder attributes. 5-7 and 8-10 read file format, name and business object id on
		// each path. 11 is the object's id.
		final String[] stmts = { s(SchemaConstants.imageHolderRel, false, null),
				s(SchemaConstants.primaryImageRel, true, null),
				s(SchemaConstants.imageHolderRel, false,
						SelectUtils.toAttributeSelect(SchemaConstants.primaryImage.get())),
				s(SchemaConstants.imageHolderRel, false,
						SelectUtils.toAttributeSelect(SchemaConstants.primaryImageFromAltPath.get())),
				s(SchemaConstants.imageHolderRel, false,
						SelectUtils.toAttributeSelect(SchemaConstants.traverseAltPath.get())),
				s(SchemaConstants.imageHolderRel, false, "format.file.format"),
				s(SchemaConstants.imageHolderRel, false, "format.file.name"),
				s(SchemaConstants.imageHolderRel, false, "format.file.format.businessobject.id"),
				s(SchemaConstants.primaryImageRel, true, "format.file.format"),
				s(SchemaConstants.primaryImageRel, true, "format.file.name"),
				s(SchemaConstants.primaryImageRel, true, "format.file.format.businessobject.id"), "id" };

		final BusinessObjectWithSelectList bowsl =
				BusinessObjectUtils.select(objectIds, StringUtils.toStringList(stmts));

		final ArrayList<BusinessObjectProxy> bops = new ArrayList<BusinessObjectProxy>(objectIds.length);
		final Iterator<?> itr = bowsl.iterator();
		final List<String> fileOids = new ArrayList<String>();
		while (itr.hasNext()) {
			final BusinessObjectWithSelect bows = (BusinessObjectWithSelect)itr.next();

			final boolean hasImageHolder = StringUtils.isTrue(bows.getSelectData(stmts[0]), false);
			final boolean hasPrimaryImage = StringUtils.isTrue(bows.getSelectData(stmts[1]), false);

			BusinessObjectProxy bop = null;
			// The holder path comes first. A blank primary image attribute, or one flagged to come
			// from the alternate path, only logs a warning and leaves the object without an image.
			if (hasImageHolder) {
				final String primaryImage = bows.getSelectData(stmts[2]);
				final String primaryImageFromAltPath = bows.getSelectData(stmts[3]);

				if (StringUtils.isOnlyWhitespaceOrEmpty(primaryImage)) {
					logger.warn("Primary Image attribute is empty...");
				} else if (StringUtils.isTrueOrYes(primaryImageFromAltPath)) {
					logger.warn("The 'Primary Image From Alt Path' is set to Yes, and we don't handle this yet...");
				} else {
					bop = find(primaryImage, imageFormat, bows.getSelectDataList(stmts[5]),
							bows.getSelectDataList(stmts[6]), bows.getSelectDataList(stmts[7]));
				}
			} else if (hasPrimaryImage) {
				// Without a holder no name is given, so the first file in the requested format is
				// taken.
				bop = find(null, imageFormat, bows.getSelectDataList(stmts[8]), bows.getSelectDataList(stmts[9]),
						bows.getSelectDataList(stmts[10]));
			} else {
				logger.info("Object doesn't have any images... [objectId=" + bows.getSelectData("id") + "]");
			}

			// Objects without a match are dropped, so the result can be shorter than objectIds.
			// fileOids keeps each proxy's source id by position.
			if (bop != null) {
				bops.add(bop);
				fileOids.add(bows.getSelectData("id"));
			}
		}

		if (!bops.isEmpty()) {
			try {
				final int count = fileOids.size();
				final List<Image> ret = new ArrayList<Image>(count);
				final String[] urls = ImageRequestData.getImageURLS(TxManager.getLocalTxContext().getContext(), bops,
						imageData);
				for (int i = 0; i < count; i++) {
					// These images carry no file size, unlike those from getObjectImageURLs.
					ret.add(new Image(fileOids.get(i), urls[i], bops.get(i).getFileName()));
				}
				return CollectionUtils.toArray(ret, Image.class);
			} catch (final Exception e) {
				throw new TVCException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * Scans the parallel lists for the first entry whose format equals the requested one and, when
	 * imageName is set, whose name equals it. For example, formats [A, B] and names [x, y] with B
	 * requested and no name give the proxy for y. Missing lists or no match give null.
	 */
	private static BusinessObjectProxy find(final String imageName, final ImageFormat imageFormat, final StringList formats,
			final StringList names, final StringList objectIds) {
		if ((names != null) && (formats != null) && (objectIds != null)) {
			for (int i = 0; i < names.size(); i++) {
				final String format = (String)formats.get(i);
				final String name = (String)names.get(i);
				final String oid = (String)objectIds.get(i);

				if (((imageName == null) || name.equals(imageName)) && format.equals(imageFormat.getName())) {
					return new BusinessObjectProxy(oid, format, name);
				}
			}
		}
		return null;
	}

	/**
	 * Builds a select path across relationship R, the value of rel.get(). from=true gives from[R],
	 * extended to from[R].to.property when a property is set; from=false gives
	 * to[R].from.property. Nested calls chain paths: s(A,false,s(B,false,"id")) yields
	 * to[A].from.to[B].from.id.
	 */
	private static String s(final SymbolicName rel, final boolean from, final String property) {
		final StringBuilder s = new StringBuilder();
		if (from) {
			s.append("from[").append(rel.get()).append("]");
			if (property != null) {
				s.append(".to.").append(property);
			}
		} else {
			s.append("to[").append(rel.get()).append("]");
			if (property != null) {
				s.append(".from.").append(property);
			}
		}
		return s.toString();
	}

}
