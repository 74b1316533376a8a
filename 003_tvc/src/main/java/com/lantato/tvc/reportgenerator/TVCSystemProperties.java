/*
 * Names the system property keys read by the report generator. Where a default exists, it is the
 * constant with the same name plus a _DEFAULT suffix. As interface fields, all of these are
 * implicitly public, static and final.
 */
package com.lantato.tvc.reportgenerator;

public interface TVCSystemProperties
{
    String CONFIG_NAME = "tvc.reportgenerator.config.name";
    String BROKEN_IMAGE_NAME = "tvc.reportgenerator.brokenImageName";
    String BROKEN_IMAGE_NAME_DEFAULT = "0";
    String FILE_IMAGE_SIZE_THRESHOLD = "tvc.reportgenerator.image.fileSizeThreshold";
    /**
     * 1024000 is 1000 × 1024 bytes, used when the threshold property is not set.
     */
    Integer FILE_IMAGE_SIZE_THRESHOLD_DEFAULT = new Integer(1024000); // 1MB
    String ROOT_DIR = "tvc.reportgenerator.rootDir";
    /**
     * A null default means no root directory is preset.
     */
    String ROOT_DIR_DEFAULT = null;

    String LOAD_XML_REPORTS = "tvc.reportgenerator.loadXMLReports";
    Boolean LOAD_XML_REPORTS_DEFAULT = Boolean.TRUE;

    String OMIT_XMLFILES_WITH_WRONG_SUFFIX = "tvc.reportgenerator.omitXMLFilesWithWrongSuffix";
    boolean OMIT_XMLFILES_WITH_WRONG_SUFFIX_DEFAULT = true;

    String OPEN_REPORTS_ON_COMPLETE = "tvc.reportgenerator.openReportsOnComplete";
    boolean OPEN_REPORTS_ON_COMPLETE_DEFAULT = false;

    String PRINT_CONFIG_PAGE_NAME = "tvc.reportgenerator.output.print.config.page.name";
    String PRINT_CONFIG_PAGE_NAME_DEFAULT = "TVC Report Generator Print Output Handler Configuration";

    String SORT_REPORTS_BY = "tvc.reportgenerator.sortReportsBy";
    /**
     * The default holds two comma-separated names, format and then displayname.
     */
    String SORT_REPORTS_BY_DEFAULT = "format,displayname";

    String SHOW_STACK_TRACE_ON_ERRORPAGE = "tvc.reportgenerator.showStackTrace.onErrorPage";
    boolean SHOW_STACK_TRACE_ON_ERRORPAGE_DEFAULT = false;
}
