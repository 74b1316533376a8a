/*
 * Shared SymbolicName constants, each pairing a symbolic key with a plain name. They cover the
 * relationships, types, policies, attributes, vault and formats used by the image code.
 */
package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;

/**
 * Interface fields are implicitly public static final, so each constant is created once, when the
 * interface is initialized.
 */
public interface SchemaConstants {
	
	SymbolicName imageRel = new SymbolicName("relationship_Image","Image");
	/**
	 * PrimaryImageHandler uses this for the outgoing path from an object to its image.
	 */
	SymbolicName primaryImageRel = new SymbolicName("relationship_PrimaryImage","Primary Image");
	/**
	 * PrimaryImageHandler uses this for the incoming path from a holder object.
	 */
	SymbolicName imageHolderRel = new SymbolicName("relationship_ImageHolder","Image Holder");
	SymbolicName imageHolderPolicy = new SymbolicName("policy_ImageHolder","Image Holder");
	SymbolicName imageHolderType = new SymbolicName("type_ImageHolder","Image Holder");
	/**
	 * Both resolvers in PrimaryImageHandler read this attribute as the file name to match against
	 * the listed files.
	 */
	SymbolicName primaryImage = new SymbolicName("attribute_PrimaryImage","Primary Image");
	SymbolicName primaryImageFromAltPath = new SymbolicName("attribute_PrimaryImageFromAltPath","Primary Image From Alt Path");
	SymbolicName traverseAltPath = new SymbolicName("attribute_TraverseAltPath","Traverse Alt Path");
	SymbolicName vault_eServiceProduction = new SymbolicName("vault_eServiceProduction","eService Production");
	SymbolicName tvcImageAnnotationType = new SymbolicName("type_TVCImageAnnotation","TVC Image Annotation");
	SymbolicName tvcImageAnnotationPolicy = new SymbolicName("policy_TVCImageAnnotation","TVC Image Annotation");
	SymbolicName tvcImageAnnotationRel = new SymbolicName("relationship_TVCImageAnnotation","TVC Image Annotation");
	SymbolicName tvcAnnotatedImageRelAttr = new SymbolicName("attribute_TVCAnnotatedImage","TVC Annotated Image");
	SymbolicName tvcAnnotationDataAttr = new SymbolicName("attribute_TVCAnnotationData","TVC Annotation Data");
	SymbolicName tvcAnnotatedImageFormat = new SymbolicName("format_TVCAnnotatedImage","TVC Annotated Image");
	SymbolicName tvcAnnotatedThumbnailImageFormat = new SymbolicName("format_TVCAnnotatedThumbnailImage","TVC Annotated Thumbnail Image");
	SymbolicName tvcAnnotatedSmallImageFormat = new SymbolicName("format_TVCAnnotatedSmallImage","TVC Annotated Small Image");

}
