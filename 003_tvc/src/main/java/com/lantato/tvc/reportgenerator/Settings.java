/*
 * Defines the key names under which report settings are stored in ReportSettings. Its typed
 * getters look these keys up and read only the first value, trimmed. ReportSettings.create fills
 * them from properties text, sending keys prefixed with "transformProperty." to the transformer
 * properties instead.
 */
package com.lantato.tvc.reportgenerator;

public interface Settings
{
    String USE_LATEST_FOP = "useLatestFOP";
    /**
     * When absent, isGeneratedOnDemand falls back to true.
     */
    String ON_DEMAND = "file.on.demand";
    String OPEN_REPORT_ON_COMPLETE = "openReportOnComplete";
    String FILE_PREFIX = "file.prefix";
    /**
     * getFileNameSuffix strips one leading dot, so ".pdf" is returned as "pdf".
     */
    String FILE_SUFFIX = "file.suffix";
    String CONTENT_TYPE = "file.contentType";
    String CONVERTER_CLASS = "converterClass";
    String OUTPUT_HANDLERS = "outputHandlers";
    String POST_PROCESSORS = "postProcessors";
    String XML_SERIALIZER_CLASS = "xmlSerializerClass";
    String QUEUE_NAME = "queue.name";
    String CREATE_AS_SUPERUSER = "createAsSuperUser";
    String CHECKOUT_IMAGES_AS_SUPERUSER = "checkoutImagesAsSuperUser";
    String TRANSACTION_TYPE = "transactionType";
    String PAGE_HEADER = "pageHeader";
    String PRE_PROCESSOR_CLASS = "preProcessorClass";
    String JOBINFO_MACRO = "jobInfoMacro";
    String DOWNLOAD_URL = "downloadURL";
    String CHECKIN_TO_JOB_DISABLED = "disableCheckinToJob";
    String SHOW_SUB_REPORT_INFO_ON_STATUS_PAGE = "showSubReportInfoOnStatusPage";
    String SHOW_STACK_TRACE = "showStackTrace";
}
