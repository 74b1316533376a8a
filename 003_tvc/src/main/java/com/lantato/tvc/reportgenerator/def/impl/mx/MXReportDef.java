package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.core.db.domain.to.DomainObjectTO;
import com.lantato.tvc.core.util.cache.loader.BusinessObjectSource;
import com.lantato.tvc.reportgenerator.ReportDef;

/**
 * A report definition that can be rebuilt from the transfer object of its business object.
 */
public interface MXReportDef extends ReportDef, BusinessObjectSource
{
   /**
    * Initialize the object from the <code>DomainObjectTO</code>
    * @param d The transfer object.
    */
   void init(DomainObjectTO d);
}
