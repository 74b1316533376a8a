package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.SimpleCell;
import com.lantato.tvc.core.util.json.JSONWriteable;
import com.lantato.tvc.core.util.json.JSONWriter;

/**
 * Table cell that renders an {@link ImageURL} in a table cell.
 * <p>
 * By default the cell will render the image <strong>file name</strong> (not a full URL!).
 * </p>
 */
public class ImageCell extends SimpleCell<ImageURL> implements JSONWriteable
{
    
    public ImageCell(Column column)
    {
        super(column);
    }

    @Override
    public String getDisplayValue()
    {
        ImageURL url = get();
        if(url != null) {
            return url.getFileName();
        }
        return "";
    }

    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.json.JSONWriteable#toJSON(com.lantato.tvc.core.util.json.JSONWriter)
     */
    @Override
    public void toJSON(JSONWriter writer)
    {
        // Writes the image attributes only when there is an image
        ImageURL url = get();
        // With no image nothing is written, so the JSON carries no image keys at all rather than
        // null values.
        if(url != null) {
            writer.write("imageUrl", url.getURL());
            writer.write("imageFileName", url.getFileName());
            writer.write("imageFileFormat", url.getFormat());
        }
    }
}
