/*
 * Contract for producing a flow's images from an environment. ImageFlow calls it and caches
 * non-null results.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.imageflow.model.Image;

public interface ImageFinder {

	Image[] getImages(Environment env) throws TVCException;

}
