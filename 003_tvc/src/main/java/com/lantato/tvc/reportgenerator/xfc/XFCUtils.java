package com.lantato.tvc.reportgenerator.xfc;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.reportgenerator.Format;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.xmlmind.fo.converter.Converter;
import com.lantato.tvc.xmlmind.fo.graphic.GraphicFactories;

public class XFCUtils {
	
	static {
		// Register custom graphics factory.
		GraphicFactories.register(new SVGGraphicFactory());
	}
	
	public static Converter newConverter(Report report) {
		return newConverter(report, null);
	}
	
	/**
	 * With no format given, it is taken from the report's format type; if that is missing or
	 * unknown, RTF is used.
	 */
	public static Converter newConverter(Report report, OutputFormat outputFormat) {
		if(outputFormat == null) {
			Format fmt = report.getFormat();
			if(fmt!=null) {
				outputFormat = OutputFormat.parse( fmt.getType().toString() );
			}
		}
		Converter c = newConverter(outputFormat);
		applyProperties(c, report);
		return c;
	}
	
	
	/**
	 * Creates a instance of {@link XFCConverter}
	 * 
	 * @param fmt Format to render, RTF if null.
	 * @return A new converter instance.
	 */
	public static Converter newConverter(OutputFormat fmt) {
		if(fmt == null) {
			fmt = OutputFormat.RTF;
		}
		XFCConverter converter = new XFCConverter();
		XFCUriResolver resolver = new XFCUriResolver(); 
		// Links the resolver to the converter so temp images are deleted after the converter's
		// clean.
		resolver.setReleaseHandler(converter);
		converter.setUriResolver(resolver);
		converter.setProperty("outputFormat", fmt.toString().toLowerCase() );
		
		if(fmt == OutputFormat.RTF ) {
			// RTF output is always Cp1252; other formats use the system encoding.
			converter.setProperty("outputEncoding", "Cp1252");
		} else {
			converter.setProperty("outputEncoding", TVCSystem.getInstance().getEncoding() );
		}
		
		return converter;
	}
	
	/**
	 * Sets the rendering resolution of external graphic objects in pixels per inch.
	 * Values of zero or less leave the property unset.
	 */
	public static void setImageResolution(Converter c, int value) {
		if(value > 0) {
			c.setProperty("imageResolution", Integer.toString(value) );
		}
	}
	
	/**
	 * If set to <b>true</b>, images will be scaled 
	 * prior to insertion in the output document.
	 * 
	 * @param value <b>true</b> to prescale images.
	 * 
	 */
	public static void setPrescaleImages(Converter c, boolean value) {
		c.setProperty("prescaleImages", value ? "true" : "false" );
	}
	
	/**
	 * Sets the single sided layout property.
	 */
	public static void setSingleSidedLayout(Converter c, boolean value) {
		c.setProperty("singleSidedLayout", value ? "true" : "false" );
	}
	
	
	/**
	 * False leaves the property unset instead of clearing it.
	 */
	public static void setRTFTargetMSWord(Converter c, boolean value) {
		if(value) {
			c.setProperty("rtf.target", "MSWord" );
		}
	}
	
	public static void applyProperties(Converter c, Report report) {
		ReportSettings rs = report.getSettings();
		// Defaults to 96 dpi when the report has no setting.
		setImageResolution(c, rs.getSetting("xfcImageResolution", 96));
		setPrescaleImages(c, rs.getSetting("xfcPrescaleImages", false));
		setSingleSidedLayout(c, rs.getSetting("xfcSingleSidedLayout", false));
		setRTFTargetMSWord(c, rs.getSetting("xfcRTFTargetMSWord", false));
	}
}
