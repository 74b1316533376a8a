/*
 * Provides a graphic factory that reads SVG and produces PNG by running a Batik transcoder over
 * the source. createGraphic transcodes only to measure the document size, which is rounded to
 * whole pixels. convertGraphic transcodes again at the requested scale, keeps the rendered image
 * in writeImage instead of writing to the output stream, and saves it to a temp file from the
 * GraphicEnv. The resolution field sets both the pixel-to-millimetre transcoding hint and the
 * pixels per inch recorded in each returned GraphicImpl. Warnings and errors are reported to the
 * env, while fatal errors propagate out of both methods.
 */
package com.lantato.tvc.reportgenerator.xfc;

import com.lantato.tvc.batik.transcoder.ErrorHandler;
import com.lantato.tvc.batik.transcoder.SVGAbstractTranscoder;
import com.lantato.tvc.batik.transcoder.TranscoderException;
import com.lantato.tvc.batik.transcoder.TranscoderInput;
import com.lantato.tvc.batik.transcoder.TranscoderOutput;
import com.lantato.tvc.batik.transcoder.XMLAbstractTranscoder;
import com.lantato.tvc.batik.transcoder.image.ImageTranscoder;
import com.lantato.tvc.xmlmind.fo.graphic.Graphic;
import com.lantato.tvc.xmlmind.fo.graphic.GraphicEnv;
import com.lantato.tvc.xmlmind.fo.graphic.GraphicFactory;
import com.lantato.tvc.xmlmind.fo.graphic.GraphicFactoryImpl;
import com.lantato.tvc.xmlmind.fo.graphic.GraphicImpl;
import com.lantato.tvc.xmlmind.fo.graphic.GraphicUtil;
import com.lantato.tvc.xmlmind.fo.util.URLUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Batik based implementation of SVG handling.
 */
public final class SVGGraphicFactory implements GraphicFactory {
  
	//Pixels / Inch.
  private double resolution = 96;
  
  /**
   * Non-positive input falls back to 96, so resolution stays positive and initTranscoder never
   * divides by zero.
   */
  public void setResolution(double res) {
    if ( res <= 0 ) {
      res = 96;
    }
    this.resolution = res;
  }
  private static final String INPUT_FORMATS[] = {
    "image/svg+xml"
  };
  private static final String OUTPUT_FORMATS[] = {
    "image/png"
  };    

  public double getResolution() {
    return resolution;
  }
  
    
  public String[] getInputFormats() {
    return INPUT_FORMATS;
  }
  
  public String[] getOutputFormats() {
    return OUTPUT_FORMATS;
  }
  
  public Graphic createGraphic( String location,
                                String format,
                                Object clientData,
                                GraphicEnv env ) throws Exception {
    // Transcodes only to learn the document size; the output goes to a byte buffer that is
    // discarded.
    ImageSizeCapture transcoder = new ImageSizeCapture( new ErrorHandlerImpl(env), resolution );
        
    InputStream in = URLUtil.openStream( location );
    try {
    
      TranscoderInput input = new TranscoderInput( in );
  		// Data URIs are not set as the input URI.
      if ( !location.startsWith("data:") ) {
          // Set URI.
          input.setURI( location );
      }
			
			// The transcoder output is not used.
			OutputStream notUsed = new ByteArrayOutputStream();

			TranscoderOutput output = new TranscoderOutput(notUsed);
    
      //Perform the transcoding.
      transcoder.transcode( input, output );
          
    } finally {
      // The input stream is closed even when transcoding throws.
      in.close();
    }
      
    int[] size = transcoder.getImageSize();
        
    return new GraphicImpl(
    		location, 
    		format,
    		size[0],  // pixelWidth
    		size[1],  // pixelHeight
    		resolution,  // pixelsPerUnitWidth
    		resolution,  // pixelsPerUnitHeight
    		2,
    		clientData );
  }
  
  /**
   * Disables XML validation and sets millimetres per pixel as 25.4 / resolution; at 96 ppi that is
   * about 0.2646, and at 300 ppi about 0.0847.
   */
  private static void initTranscoder(SVGAbstractTranscoder transcoder, ErrorHandler errorHandler, double resolution) {
  	transcoder.setErrorHandler(errorHandler);
  	transcoder.addTranscodingHint(XMLAbstractTranscoder.KEY_XML_PARSER_VALIDATING, false);
    // 25.4 mm/inch and resolution pixels/inch.
    float res = (float) (25.4/resolution);
    transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_PIXEL_UNIT_TO_MILLIMETER, new Float(res));    	
  }
  
  // Converts the source image into an image of the target format with the given 
  // scale value and writes it to a temporary file.
  public Graphic convertGraphic( Graphic graphic,
                                 String format,
                                 double xScale,
                                 double yScale,
                                 Object clientData,
                                 GraphicEnv env ) throws Exception {
    // The transcoder applies the scale factors while sizing the image and captures the rendered
    // result instead of writing it to the output.
    ImageScalingTranscoder transcoder = new ImageScalingTranscoder( xScale, yScale, new ErrorHandlerImpl(env), resolution );
    
    String location = graphic.getLocation();
    InputStream in = URLUtil.openStream( location );
    try {
        TranscoderInput input = new TranscoderInput( in );
        // Data URIs are not set as the input URI.
        if ( !location.startsWith("data:") ) {
            // Set URI.
            input.setURI( location );
        }
        
        // The transcoder output is not used.
        OutputStream notUsed = new ByteArrayOutputStream();

        TranscoderOutput output = new TranscoderOutput(notUsed);
        //Perform the transcoding (this will trigger transcoder writeImage.)
        transcoder.transcode( input, output );
    } finally {
      in.close();
    }    
    
    // The image was captured by writeImage during transcode; it is written to a temp file whose
    // suffix is derived from the target format, with the same resolution on both axes.
    BufferedImage scaledImage = transcoder.getScaledImage();
    File outFile = env.createTempFile( GraphicUtil.formatToSuffix( format ) );
    GraphicFactoryImpl.writeImage(scaledImage, resolution, resolution, format, outFile);
      
    // Unlike createGraphic, the returned location is the temp file and the pixel size is taken
    // from the scaled image.
    return new GraphicImpl(
    		URLUtil.fileToLocation(outFile),
    		format,
    		scaledImage.getWidth(),
    		scaledImage.getHeight(),
    		resolution,  // pixelsPerInchWidth
    		resolution,  // pixelsPerInchHeight,
    		2,
    		clientData );
  }

  //Transcoder implementation to capture the scaled image.
  private static final class ImageScalingTranscoder extends ImageTranscoder {
	  	
	  	private final double xScale;
	  	private final double yScale;
	  	
	  	private BufferedImage scaledImage;
	  		  	
	  	public ImageScalingTranscoder(double xScale, double yScale, ErrorHandler errorHandler, double resolution) {
	  		this.xScale = xScale;
	  		this.yScale = yScale;
    		SVGGraphicFactory.initTranscoder(this, errorHandler, resolution);
	  	}
	  	
	    @Override
			protected void setImageSize(float docWidth, float docHeight) {
				// Exactly 1.0 on both axes keeps the document size; otherwise each axis is
				// multiplied, so a 200x100 document with xScale 1.5 and yScale 0.5 renders at
				// 300x50.
				if ( xScale==1.0 && yScale==1.0 ) {
			    	width = docWidth;
			    	height = docHeight;
				} else {
					 this.width = (float) (docWidth * xScale);
					 this.height = (float) (docHeight * yScale);
				}
			}
		  
	    @Override
			public BufferedImage createImage(int width, int height) {
		  	// TYPE_INT_ARGB carries an alpha channel, so areas the SVG leaves unpainted stay
		  	// transparent.
		  	return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
			@Override
			public void writeImage(BufferedImage img,TranscoderOutput output)throws TranscoderException {
				// Keeps the rendered image instead of encoding it, which is why the
				// TranscoderOutput passed in is never read.
				this.scaledImage = img;
			}
			/**
			 * Returns the image rendered by the transcoder with scale applied. 
			 * 
			 * @return the rendered image, or null before transcoding.
			 */
			public BufferedImage getScaledImage() {
				return scaledImage;
			}
			
	  }
  
  //Transcoder implementation to capture image size.
  private static final class ImageSizeCapture extends SVGAbstractTranscoder {
  	
  	public ImageSizeCapture(ErrorHandler errorHandler, double resolution) {
			SVGGraphicFactory.initTranscoder(this, errorHandler, resolution);
		}
  	
    @Override
		protected void setImageSize(float docWidth, float docHeight) {
        // Keeps the document size unscaled in the inherited width and height for getImageSize to
        // read after transcoding.
        this.width = docWidth;
        this.height = docHeight;
		}
	  
		/**
		 * Return the width and height of the transcoded image.
		 * 
		 * @return the width and height of the transcoded image.
		 */
		public int[] getImageSize() {
			// Adding 0.5 before the int cast rounds non-negative sizes to the nearest pixel, so
			// 120.5 becomes 121 and 120.4 becomes 120.
			int w = (int)(width + 0.5);
			int h = (int)(height + 0.5);
			return new int[] { w, h };
		}
	  
  }
  
  /**
   * Routes warnings and errors to the GraphicEnv as warnings so transcoding continues; fatalError
   * rethrows, so createGraphic or convertGraphic fails.
   */
  private static final class ErrorHandlerImpl implements ErrorHandler {

  	private final GraphicEnv graphicEnv;
  	
  	public ErrorHandlerImpl(GraphicEnv env) {
  		graphicEnv = env;
  	}
  	public void warning(TranscoderException e) throws TranscoderException {
  		graphicEnv.reportWarning("SVG transcoder warning: " + e);
  	}
  	@Override
	  public void error(TranscoderException e) throws TranscoderException {
	  	graphicEnv.reportWarning("SVG transcoder error: " + e);
    }
    public void fatalError(TranscoderException e) throws TranscoderException {
    	throw e;
    }
  	
  }
}
