/*
 * Supplies the top panel image field. For each object whose type is not excluded, it fills a
 * string cell with a marker text followed by the URL of the object's small primary image, or an
 * empty string when there is none. prepareEvaluation requests the object type. populateCell
 * compares that type, raw and symbolic, against the column's comma-separated ExcludeFileTypes
 * setting. DefaultImageRenderer reads the cell back by finding the marker and taking the value
 * after it.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imageflow.model.finder.ImageUtils;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

public class DefaultImageHandler implements DataHandler {

	private static final Logger logger = Logger.getLogger(DefaultImageHandler.class);

	protected static final String IMAGEDROPZONE = "Image Drop Zone";
	private static final String EXCLUDE_TYPES = "ExcludeFileTypes";

	@Override
	public Cell createCell(Column column, EvaluatedData data) {
		return new StringCell(column);
	}

	@Override
	public void populateCell(Cell cell, EvaluatedData data) {
		Environment env = data.getEnv();
		String types = cell.getColumn().getSettings().getSetting(EXCLUDE_TYPES);
		List<String> exlcudeTypes = StringUtils.splitToList(types,",");

		String typeKindOf = data.getObjectData().getSelectValue(Statement.TYPE_KINDOF);
		String symKindOf = AEFUtils.getSymbolicNameForAdmin(Statement.TYPE.getStatement(), typeKindOf);
		try {
			// An object is skipped when either its raw type or its symbolic type name appears in
			// the exclude list.
			if (!exlcudeTypes.contains(symKindOf) && !exlcudeTypes.contains(typeKindOf)) {
				Image[] images = null;
				String[] objectIds = {data.getObjectId()};

				images = ImageUtils.getPrimaryImageURLs(objectIds, ImageFormat.SMALL, env.getImageData());

				// The marker goes in before the URL or empty string, so an included object gets
				// exactly two values here and an excluded one gets none.
				cell.addValue(IMAGEDROPZONE);
				// Either we add primary image or an empty
				if (images != null) {
					cell.addValue(images[0].getURL());
				} else {
					cell.addValue("");
				}

			}

		} catch (TVCException e) {
			// A TVCException from the image lookup is logged, and the cell keeps whatever was
			// added before it.
			logger.error(e.getMessage(), e);

		}

	}

	@Override
	public void prepareEvaluation(Column column, EvaluationInput input) {
		input.addSelectBus(Statement.TYPE_KINDOF);
	}

}
