package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.output.OutputHandler;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessor;
import com.lantato.tvc.reportgenerator.preprocess.PreProcessor;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Represents a report which will be, or already is, in the report generation queue and ready for processing.
 */
public interface Report {

    /**
     * Retrieves the report's object ID.
     * @return The ID.
     */
    public String getId();

    /**
     * Retrieves the report's object name 
     * @return The name, or <code>null</code> if not supplied.
     */
    public String getName();

    /**
     * Retrieves report-wide settings for this instance.
     * @return The settings. Could not be <code>null</code>.
     */
    public ReportSettings getSettings();


    /**
     * Retrieves information about the report's format.
     * 
     * @return The format. Could not be <code>null</code>.
     */
    public Format getFormat();

    /**
     * Retrieves the report's locale.
     * @return The locale, or <code>null</code> if the default locale should be used.
     */
    public Locale getLocale();

    /**
     * Retrieves the date when this object was created.
     * @return The date. Could not be <code>null</code>.
     */
    public Date getCreateDate();

    /**
     * Defines whether this report has a "source object", i.e., an object used to fill the report with data. 
     * If <code>true</code>, then {@link #getSourceObject()} may be used to retrieve it.
     * @return <code>true</code> if source object is a single object or a set of objects.
     * @see #addSourceObject(ObjectRef)
     */
    public boolean hasSourceObject();

    /**
     * Add the specified source object to this report. 
     * @param sourceObjectId Id of source object.
     * @throws TVCException if an error occurred while adding the object.
     * @see #addSourceObject(ObjectRef)
     */
    public void addSourceObject(String sourceObjectId)
            throws TVCException;

    /**
     * Add the specified source object to this report. 
     * @param sourceObject the object.
     * @see #addSourceObject(ObjectRef)
     */
    public void addSourceObject(ObjectRef sourceObject);
        
    /**
     * Returns the number of source objects.
     * @return The number of source objects.
     * @see #addSourceObject(ObjectRef)
     */
    public int getSourceObjectCount();	
	
    /**
     * Convenience method which retrieves the source object, or the first if more than one exists.
     * @return Source object.
     * @see #addSourceObject(ObjectRef)
     */
    public ObjectRef getSourceObject();
        
    /**
     * Bulk version of {@link #getSourceObject()}.
     * @return Bulk version.
     * @see #addSourceObject(ObjectRef)
     */
    public Iterator<ObjectRef> getSourceObjects();

    
    /**
     * Remove the specified source object.
     * @param objectId Id of object to remove.
     * @return The deleted object or <code>null</code> if no object was deleted.
     */
    public ObjectRef removeSourceObject(String objectId);

    
    /**
     * Removes all source objects.
     */
    public void removeSourceObjects();
    
    
    /**
     * Retrieves info about the report definition holding settings needed to generate this report.
     * 
     * @return Info. Could not be <code>null</code>.
     */
    public ObjectRef getReportDef();

    /**
     * Retrieves the context provider. The context provider could be used to initialize the context 
     * when report generation is initiated, or when accessing services beyond this interface...
     * @return The context provider, or <code>null</code> if no provider is available.
     */
    public ContextProvider getContextProvider();

    /**
     * Retrieves the actual data extractor instance which retrieves the attributes to be reported on.  
     * @return The data extractor. Could not be <code>null</code>.
     */
    public DataExtractor getDataExtractor();

    /**
     * Retrieves the report's filename.
     * 
     * @return The filename. Could not be <code>null</code>.
     * @see #setFileName(String)
     */
    public String getFileName();

    /**
     * Specifies the report's filename.
     * @param filename The filename. Could not be <code>null</code>.
     * @see #getFileName()
     */
    public void setFileName(String filename);

    /**
     * This will override the content-type used during the output phase.
     * @param contentType A content mime type.
     * @see #getContentType()
     */
    public void setContentType(String contentType);

    /**
     * Retrieves the content type preferred by this report.
     * @return The content type. Could not be <code>null</code>.
     */
    public String getContentType();

    /**
     * Retrieves the name of the style sheet to use to be used during the transformation/conversion phase.
     * @return The style sheet name, or <code>null</code> if no style sheet is provided.
     */
    public String getStyleSheet();

    /**
     * Specifies whether or not the conversion should be omitted. Note that you should take care when disabling this converter,
     * since a report definition could be set up so the other steps rely on conversion.
     * @param disable <code>true</code> to omit conversion. By default this is set to <code>false</code>.
     */
    public void setDisableConverter(boolean disable);

    /**
     * Retrieves the converter used during the conversion phase.
     * @return The converter. Could not be <code>null</code>.
     */
    public Converter getConverter();

    /**
     * Specifies whether or not output handlers should be omitted.
     * @param disable Set to <code>true</code> to disable all output handlers.
     */
    public void setDisableOutputHandlers(boolean disable);

    /**
     * Retrieves output handlers specified for this report.
     * @return Output handlers. Could not be <code>null</code>.
     */
    public OutputHandler[] getOutputHandlers();

    /**
     * Retrieves post-processors specified for this report.
     * @return Post-processors. Could not be <code>null</code>.
     */
    public PostProcessor[] getPostProcessors();

    /**
     * Specifies whether or not post-processors should be omitted.
     * @param disable Set to <code>true</code> to disable all post-processors.
     */
    public void setDisablePostProcessors(boolean disable);


    /**
     * Retrieves pre-processor used.
     * @return Pre-processor, or <code>null</code> if no pre-processor was specified for this report.
     */
    public PreProcessor getPreProcessor();

    /**
     * Reports might need parameters to generate correctly. This method accepts parameters coming from a source
     * outside the system. E.g., it might originate from the web interface.
     * @param name The parameter's name.
     * @param values The parameter's values.
     */
    void handleParameters(String name, String[] values);

    /**
     * Defines whether this report instance is serializable.
     * @return <code>true</code> if this report instance is serializable.
     */
    public boolean isSerializable();


    /**
     * Creates a report using the specified parameters. This implementation enqueues the report for processing,
     * and then returns an object which could be use to abort or get status on the report being generated.
     * 
     * @return The handle.
     * @throws TVCException if an unexpected error occurred.
     * @see #setEnqueuer(Enqueuer)
     */
    public Handle createReport()
            throws TVCException;

    /**
     * Assigns a new enqueuer to this report. Use this method if you wish to run this report in a specific
     * thread or connection context (in the web application or similar).
     * 
     * @param enqueuer The enqueuer to use.
     * @see #createReport()
     */
    public void setEnqueuer(Enqueuer enqueuer);

    /**
     * Retrieves an URL used to download the raw result. This URL should be ignored if <code>null</code> is returned by
     * this method.
     * 
     * @return The URL.
     */
    String getDownloadURL();

}
