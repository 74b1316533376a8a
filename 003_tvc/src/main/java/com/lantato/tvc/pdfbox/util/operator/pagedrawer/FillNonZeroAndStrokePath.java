package com.lantato.tvc.pdfbox.util.operator.pagedrawer;

import com.lantato.tvc.pdfbox.cos.COSBase;
import com.lantato.tvc.pdfbox.pdfviewer.PageDrawer;
import com.lantato.tvc.pdfbox.util.PDFOperator;
import com.lantato.tvc.pdfbox.util.operator.OperatorProcessor;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;

/**
 * Non zero fill and stroke path operator.
 *
 */
public class FillNonZeroAndStrokePath extends OperatorProcessor
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException
    {
        //save the path before it is cleared using the fill operator
        PageDrawer drawer = (PageDrawer)context;
        // Cloning is needed because the fill resets the shared path object, so a plain reference
        // would leave nothing to stroke. The fill runs first, so the stroke is painted over it.
        GeneralPath currentPath = (GeneralPath) drawer.getLinePath().clone();

        //fill the path.
        context.processOperator( "f", arguments );

        //set current path back to what it was previously
        drawer.setLinePath( currentPath );

        //stroke path
        context.processOperator( "S", arguments );
    }
}
