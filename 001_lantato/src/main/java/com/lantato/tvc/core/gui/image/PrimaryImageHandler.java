/*
 * Finds an object's primary image and fills an ImageCell with an ImageURL. prepareEvaluation asks
 * each resolver to add its bus selects for the column's format. populateCell then asks the
 * resolvers in order, Primary Image relationship first and Image Holder second, and keeps the
 * first non-null URL. A resolver matches the primary-image attribute value against the file names
 * under the related object and builds the URL through ImageURLFactory.
 */
package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrimaryImageHandler implements DataHandler {

    private static interface ImageResolver {

        void addSelectables(ImageFormat format, EvaluationInput input);

        ImageURL createURL(ImageFormat imageFormat, EvaluatedData data);
    }

    /**
     * Resolver following an incoming Image Holder relationship. Files come from the object on the
     * from side, and the primary file name comes from that object's Primary Image attribute.
     */
    private static class ImageHolder extends ImageResolverImpl {
        private ImageHolder() {
            super(String.format("to[%s].from", SchemaConstants.imageHolderRel.get()), String.format("to[%s].from.attribute[%s]", SchemaConstants.imageHolderRel.get(), SchemaConstants.primaryImage.get()));
        }
    }

    private static class ImageResolverImpl implements ImageResolver {

        private final String baseFileSelect;
        private final String id;
        private final String primary;

        /**
         * The id select is the base plus ".id"; for example, "from[X].to" becomes "from[X].to.id".
         */
        private ImageResolverImpl(String baseFileSelect, String primarySelect) {
            this.baseFileSelect = baseFileSelect;
            this.id = baseFileSelect + ".id";
            this.primary = primarySelect;
        }

        @Override
        public void addSelectables(ImageFormat format, EvaluationInput input) {
            input.addSelectBus(id);
            input.addSelectBus(primary);
            String base = getBaseFileSelect(format);
            // All five file properties share one base, so createURL can read their value lists
            // side by side.
            String[] selects = new String[] {"format", "name", "modified", "store", "location"};
            for (String select : selects) {
                input.addSelectBus(base + select);
            }
        }

        /**
         * A null format selects files of every format; otherwise only files of the named format
         * are selected.
         */
        private String getBaseFileSelect(ImageFormat format) {
            if (format != null) {
                return String.format("%s.format[%s].file.", baseFileSelect, format.getName());
            } else {
                return String.format("%s.format.file.", baseFileSelect);
            }
        }

        @Override
        public ImageURL createURL(final ImageFormat imageFormat, EvaluatedData data) {
            SelectedData object = data.getObjectData();
            String fileName = object.getSelectValue(primary);
            // Without a primary file name this resolver gives up, so the next resolver gets its
            // turn.
            if (StringUtils.isOnlyWhitespaceOrEmpty(fileName)) { return null; }

            String objectId = object.getSelectValue(this.id);
            String base = getBaseFileSelect(imageFormat);
            Iterator<String> formats = object.getSelectValues(base + "format");
            Iterator<String> fileNames = object.getSelectValues(base + "name");
            Iterator<String> modifieds = object.getSelectValues(base + "modified");
            Iterator<String> stores = object.getSelectValues(base + "store");
            Iterator<String> locations = object.getSelectValues(base + "location");
            // images is built only when no format was requested. With a specific format, the first
            // file whose name equals the primary name is returned directly.
            Map<String, String[]> images = imageFormat == null ? new HashMap<String, String[]>() : null;
            // Only fileNames is tested. The other four iterators are advanced in step, which
            // assumes all five selects return the same count and order.
            while (fileNames.hasNext()) {
                String format = formats.next();
                String name = fileNames.next();
                String modified = modifieds.next();
                String store = stores.next();
                String location = locations.next();
                if (name.equals(fileName)) {
                    // found exact match
                    if (images == null) {
                        // a specific format was requested, use the first match
                        return ImageURLFactory.getInstance().create(objectId, format, fileName, modified, store, location, data.getEnv().getImageData());
                    } else {
                        // add format to the lookup-map
                        images.put(format, new String[] {fileName, modified, store, location});
                    }
                }
            }

            if (images != null) {
                // Without a requested format, matched files are picked in this preference order.
                // For example, if the primary file exists as SMALL and LARGE, SMALL wins. A file
                // present only in GENERIC format yields null.
                ImageFormat[] imageFormats = new ImageFormat[] {ImageFormat.THUMBNAIL, ImageFormat.SMALL, ImageFormat.MEDIUM, ImageFormat.LARGE,
                        ImageFormat.DEFAULT};
                for (ImageFormat fmt : imageFormats) {
                    // The map keys are format names taken from the selects, so the lookup uses
                    // getName().
                    String[] values = images.get(fmt.getName());
                    if (values != null) { return ImageURLFactory.getInstance().create(objectId, fmt.getName(), values[0], values[1], values[2], values[3],
                            data.getEnv().getImageData()); }
                }
            }

            return null;
        }
    }

    /**
     * Resolver following the outgoing Primary Image relationship to the image object. The primary
     * file name is read from that relationship's attribute.
     */
    private static class PrimareImage extends ImageResolverImpl {
        private PrimareImage() {
            super(String.format("from[%s].to", SchemaConstants.primaryImageRel.get()), String.format("from[%s].attribute[%s]",
                    SchemaConstants.primaryImageRel.get(), SchemaConstants.primaryImage.get()));
        }
    }

    /**
     * The same array order is used in prepareEvaluation and populateCell, so the Primary Image
     * path always wins over Image Holder.
     */
    private static final ImageResolver[] RESOLVERS = new ImageResolver[] {new PrimareImage(), new ImageHolder()};

    @Override
    public void prepareEvaluation(Column column, EvaluationInput input) {
        // A format setting that matches no ImageFormat yields null, which makes the resolvers
        // select every format and pick by preference.
        ImageFormat format = ImageFormat.parse(column.getSettings().getFormat());
        for (ImageResolver resolver : RESOLVERS) {
            resolver.addSelectables(format, input);
        }
    }

    @Override
    public Cell createCell(Column column, EvaluatedData data) {
        // The cell starts empty; populateCell fills it later.
        return new ImageCell(column);
    }

    @Override
    public void populateCell(Cell cell, EvaluatedData data) {
        ImageCell ic = (ImageCell) cell;
        // The format is parsed the same way as in prepareEvaluation, so the select keys match
        // those added there.
        ImageFormat format = ImageFormat.parse(cell.getColumn().getSettings().getFormat());
        for (ImageResolver resolver : RESOLVERS) {
            ImageURL url = resolver.createURL(format, data);
            // If no resolver finds a URL, the cell is left unset.
            if(url!=null){
                ic.set(url);
                break;
            }
        }
    }
}
